/*
 * Shows a SeekBar that starts at the persisted int and persists its position only when the dialog
 * closes with OK and the change listener accepts it; subclasses change the view by overriding
 * onCreateDialogView and getDialogValue together.
 */
package com.kevin.particles;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * Dialog preference that saves an int picked on a SeekBar running from 0 to android:max.
 */
public class SeekBarPreference extends DialogPreference {
	private final int mMax;
	private SeekBar mSeekBar;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMax = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
	}

	@Override
	protected View onCreateDialogView() {
		mSeekBar = new SeekBar(getContext());
		mSeekBar.setMax(mMax);
		mSeekBar.setProgress(getPersistedInt(0));
		return mSeekBar;
	}

	/**
	 * The value that the dialog's views show.
	 */
	protected int getDialogValue() {
		return mSeekBar.getProgress();
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		int value = getDialogValue();
		if (positiveResult && callChangeListener(value)) {
			persistInt(value);
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		if (!restorePersistedValue) {
			// When no value is saved yet, the android:defaultValue read by onGetDefaultValue is
			// written at once, so the dialog opens on it.
			persistInt((Integer) defaultValue);
		}
	}
}
