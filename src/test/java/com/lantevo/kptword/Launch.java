/*
 * main lets the class run as a plain program: JUnitCore runs the single test, and the exit status
 * is 0 on success and 1 on any failure, including a missing target folder when the PNG is opened
 * for writing.
 */
package com.lantevo.kptword;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (see README): launches ActivityMain in Robolectric as its launcher intent
 * would, draws its window to target/main-screen.png and prints the rows that the shown page shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(Launch.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.lantevo.kptword");
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
		View root = main.getWindow().getDecorView();
		// setup() has already laid the window out, so the decor view's size sets the bitmap's
		// size, and NATIVE graphics mode makes draw produce real pixels.
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ListView page = (ListView) ((ViewFlipper) main.findViewById(R.id.viewFlipper1)).getCurrentView();
		// The page's tag holds its index, printed one higher; only rows laid out on screen are
		// listed, since getChildCount counts those alone.
		System.out.println("Page " + ((Integer) page.getTag() + 1) + ", drawn to target/main-screen.png:");
		for (int i = 0; i < page.getChildCount(); i++) {
			View row = page.getChildAt(i);
			System.out.println(((TextView) row.findViewById(R.id.textView1)).getText() + "  "
					+ ((TextView) row.findViewById(R.id.textView2)).getText());
		}
	}
}
