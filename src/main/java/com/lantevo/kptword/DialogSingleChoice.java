/*
 * Shows a single-choice dialog and reports the confirmed choice through a `Handler`. One listener
 * serves the list taps and both buttons. It remembers the last tapped index, and only OK posts a
 * message: `what` is `HANELER_WHAT_SINGLECHOICE`, `arg1` is `RESULT_OK` and `arg2` is the index.
 */
package com.lantevo.kptword;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

public class DialogSingleChoice {
	public static final int HANELER_WHAT_SINGLECHOICE = 256;
	public static final int RESULT_OK = 1;
	public static final int RESULT_CANCEL = 0;
	
	public static void show(Activity activity, String title, String[] data, int checkeditem, final Handler handler ) {
		DialogInterface.OnClickListener dialog = new DialogInterface.OnClickListener() {
			private int _selected = -1;
			
			// Seeds the selection and returns the listener itself, so the anonymous class can be
			// built and initialised in one expression.
			public DialogInterface.OnClickListener setCheckedItem(int item) {
				this._selected = item;
				return this;
			}
			
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				// List taps pass an index of 0 or more. The selection starts at checkeditem, so OK
				// without a tap returns that item.
				if (which >= 0 ) {
					this._selected = which;
				} else if (which == DialogInterface.BUTTON_POSITIVE) {
					Message m = handler.obtainMessage();
					m.what = HANELER_WHAT_SINGLECHOICE;
					m.arg1 = RESULT_OK;
					m.arg2 = this._selected;
					handler.sendMessage(m);
				}
			}
		}.setCheckedItem(checkeditem);
		
		new AlertDialog.Builder(activity)
		.setIcon(android.R.drawable.ic_menu_gallery)
		.setTitle(title)
		.setSingleChoiceItems(data, checkeditem, dialog)
		.setPositiveButton("确定", dialog)
		.setNegativeButton("取消", dialog)
		.show();
	}
}
