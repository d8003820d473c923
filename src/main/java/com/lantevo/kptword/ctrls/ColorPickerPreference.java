/*
 * A dialog preference that stores an ARGB color as an int. On binding, it registers as the
 * picker's listener and colors a sample text with the stored value. Each pick recolors the sample,
 * and closing with OK saves the picker's current color.
 */
package com.lantevo.kptword.ctrls;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lantevo.kptword.R;

public class ColorPickerPreference extends DialogPreference implements ColorPickerView.OnColorChangedListener {
	private ColorPickerView _picker = null;
	private TextView _text = null;
	
	public ColorPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setDialogLayoutResource(R.layout.colorpicker_preference);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		_picker = (ColorPickerView)view.findViewById(R.id.colorPicker1);
		_picker.setOnColorChagnedListener(this);
		
		_text = (TextView)view.findViewById(R.id.textView1);
		// 0xff00bbff is used when nothing is stored yet. Only the sample text gets this value; the
		// picker starts at its own centre.
		_text.setTextColor(this.getPersistedInt(0xff00bbff));
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// The picked color is persisted and the change listener runs only on OK.
		int value = _picker.getColor();
		if (positiveResult) {
			persistInt(value);
			if (getOnPreferenceChangeListener() != null) {
				getOnPreferenceChangeListener().onPreferenceChange(this, value);
			}
		}
		super.onDialogClosed(positiveResult);
	}

	@Override
	public void onColorChanged(int color) {
		// `_text` is assigned after the listener is registered, hence the guard.
		if (_text != null) {
			_text.setTextColor(color);
		}
	}
	
	
}
