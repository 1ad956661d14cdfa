package com.prisario.music.view;

/**
 * Told when the back key reaches a CustomEditText before the input method.
 */
public interface EditBackListener {
	/**
	 * Called on the UI thread, once per release of the back key.
	 */
	void onEditBack();
}
