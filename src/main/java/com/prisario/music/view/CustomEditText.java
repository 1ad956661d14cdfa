package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * EditText that hands the back key to its listener before the input method takes it.
 */
public class CustomEditText extends EditText {
	private EditBackListener listener;

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEditBackListener(EditBackListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Only the release is handled, so one press calls the listener once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
				&& listener != null) {
			listener.onEditBack();
			// Returning true consumes the release, so the input method and the activity do not
			// handle this back press as well.
			return true;
		}
		// Without a listener, back behaves as usual.
		return super.onKeyPreIme(keyCode, event);
	}
}
