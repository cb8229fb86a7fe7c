/*
 * Numeric on-screen keyboard bound to a KeyboardView in the host layout. registerEditText turns
 * off the system keyboard for a field and shows this one when the field gains focus or is clicked.
 * showCustomKeyboard records that field as the target of key presses. The key listener edits the
 * target's text at its selection. The keyboard starts hidden, and a done key or loss of focus
 * hides it again.
 */
package com.galriren.utils;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * On-screen keyboard drawn by a KeyboardView of the host layout. It replaces the system keyboard
 * for the EditTexts registered with it: digits and the comma are typed at the cursor, -5 deletes
 * and -4 hides the keyboard.
 */
public class CustomKeyboard {
	private Activity mHostActivity;
	private KeyboardView mKeyboardView;
	/**
	 * Target of the key presses. It is null until a registered field is first shown the keyboard,
	 * and it keeps the last field afterwards.
	 */
	private EditText mEditText;

	public CustomKeyboard(Activity host, int viewid, int layoutid) {
		mHostActivity = host;
		mKeyboardView = (KeyboardView) host.findViewById(viewid);
		mKeyboardView.setKeyboard(new Keyboard(host, layoutid));
		mKeyboardView.setPreviewEnabled(false);
		mKeyboardView.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
			@Override
			public void onKey(int primaryCode, int[] keyCodes) {
				// Keys pressed before any registered field has been targeted are ignored.
				if (mEditText == null) return;
				Editable editable = mEditText.getText();
				// getSelectionStart/End return -1 when the text has no selection, so both ends are
				// clamped to 0.
				int inicio = Math.max(mEditText.getSelectionStart(), 0);
				int fin = Math.max(mEditText.getSelectionEnd(), 0);
				if (primaryCode == Keyboard.KEYCODE_DONE) {
					hideCustomKeyboard();
				} else if (primaryCode == Keyboard.KEYCODE_DELETE) {
					// A selection is deleted as a whole. Otherwise one character before the cursor
					// is removed, and nothing happens at position 0. Example: "12,5" with the
					// cursor at 4 becomes "12,".
					if (inicio != fin) {
						editable.delete(Math.min(inicio, fin), Math.max(inicio, fin));
					} else if (inicio > 0) {
						editable.delete(inicio - 1, inicio);
					}
				} else {
					// The key code is taken as the character itself (code 44 types ','). It
					// replaces any selection, ordered with min/max since the selection may run
					// backwards.
					editable.replace(Math.min(inicio, fin), Math.max(inicio, fin), String.valueOf((char) primaryCode));
				}
			}

			@Override public void onPress(int primaryCode) {}
			@Override public void onRelease(int primaryCode) {}
			@Override public void onText(CharSequence text) {}
			@Override public void swipeLeft() {}
			@Override public void swipeRight() {}
			@Override public void swipeDown() {}
			@Override public void swipeUp() {}
		});
		// Starts hidden until a registered field takes focus.
		hideCustomKeyboard();
	}

	public void registerEditText(int resid) {
		EditText edittext = (EditText) mHostActivity.findViewById(resid);
		edittext.setShowSoftInputOnFocus(false);
		edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) showCustomKeyboard(v);
				else hideCustomKeyboard();
			}
		});
		edittext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reopens the keyboard after it was hidden with the done key while the field kept
				// its focus, where no focus change would fire.
				showCustomKeyboard(v);
			}
		});
		// A field that already has focus when registered gets no focus event, so the keyboard is
		// shown here.
		if (edittext.hasFocus()) showCustomKeyboard(edittext);
	}

	public boolean isCustomKeyboardVisible() {
		return mKeyboardView.getVisibility() == View.VISIBLE;
	}

	public void hideCustomKeyboard() {
		mKeyboardView.setVisibility(View.GONE);
		mKeyboardView.setEnabled(false);
	}

	private void showCustomKeyboard(View v) {
		mEditText = (EditText) v;
		mKeyboardView.setVisibility(View.VISIBLE);
		mKeyboardView.setEnabled(true);
		((InputMethodManager) mHostActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
}
