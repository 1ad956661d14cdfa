package com.prisario.music.activity.base;

import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;

/**
 * Base of the app's dialogs; each takes the screen's width.
 */
public class BaseFragment extends DialogFragment {

	@Override
	public void onStart() {
		super.onStart();
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
