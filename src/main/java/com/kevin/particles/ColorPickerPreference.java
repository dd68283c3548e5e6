/*
 * Builds three bars in place of the parent's single SeekBar and packs them back in getDialogValue,
 * which SeekBarPreference's onDialogClosed reads, so saving and the change listener stay in the
 * parent.
 */
package com.kevin.particles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Dialog preference with a red, a green and a blue SeekBar; it saves an opaque ARGB int.
 */
public class ColorPickerPreference extends SeekBarPreference {
	private final SeekBar[] mBars = new SeekBar[3];

	public ColorPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View onCreateDialogView() {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		int color = getPersistedInt(0xffffffff);
		for (int i = 0; i < mBars.length; i++) {
			mBars[i] = new SeekBar(getContext());
			mBars[i].setMax(255);
			// Bar i takes the byte at shift 16, 8 or 0: 0xff123456 shows 0x12, 0x34, 0x56, and
			// getDialogValue ORs them over 0xff000000 to get 0xff123456 back.
			mBars[i].setProgress((color >> (16 - 8 * i)) & 0xff);
			layout.addView(mBars[i]);
		}
		return layout;
	}

	@Override
	protected int getDialogValue() {
		int color = 0xff000000;
		for (int i = 0; i < mBars.length; i++) {
			color |= mBars[i].getProgress() << (16 - 8 * i);
		}
		return color;
	}
}
