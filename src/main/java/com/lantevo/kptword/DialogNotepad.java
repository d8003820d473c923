/*
 * One static helper; the activity passed in supplies both the resources it reads and the dialog's
 * context.
 */
package com.lantevo.kptword;

import android.app.Activity;
import android.app.AlertDialog;

import java.io.InputStream;
import java.util.Scanner;

public class DialogNotepad {

	/**
	 * Shows the whole UTF-8 text of the raw resource in a dialog that a button closes.
	 */
	public static void show(Activity activity, int rawId) {
		InputStream input = activity.getResources().openRawResource(rawId);
		// Delimiter \\A matches only at the start of input, so next() returns the whole stream; an
		// empty resource throws NoSuchElementException instead.
		String text = new Scanner(input, "UTF-8").useDelimiter("\\A").next();
		
		new AlertDialog.Builder(activity)
		.setTitle(R.string.app_name)
		.setMessage(text)
		.setPositiveButton("关闭", null)
		.show();
	}
}
