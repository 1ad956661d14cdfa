package com.prisario.music.activity.base;

import android.support.v4.app.DialogFragment;

/**
 * Base of the app's dialogs.
 */
public class BaseFragment extends DialogFragment {
}
