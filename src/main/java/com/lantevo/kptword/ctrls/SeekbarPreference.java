/*
 * A dialog preference that stores a seek bar's progress as an int. The value is saved and passed
 * to the change listener only when the dialog closes with OK.
 */
package com.lantevo.kptword.ctrls;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.lantevo.kptword.R;

public class SeekbarPreference extends DialogPreference {
	private SeekBar _seek = null;

	public SeekbarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setDialogLayoutResource(R.layout.seekbar_preference);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		_seek = (SeekBar)view.findViewById(R.id.seekBar1);
		// 80 is used when nothing has been stored yet.
		_seek.setProgress(this.getPersistedInt(80));
		
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// Progress is saved and the listener gets the int value only on OK.
		int value = _seek.getProgress();
		if (positiveResult) {
			persistInt(value);
			if (getOnPreferenceChangeListener() != null) {
				getOnPreferenceChangeListener().onPreferenceChange(this, value);
			}
		}
		super.onDialogClosed(positiveResult);
	}
}
