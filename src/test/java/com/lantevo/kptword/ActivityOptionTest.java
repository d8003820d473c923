/*
 * Tests the settings screen. openSetting starts ActivityMain, opens ActivityOption from its menu
 * and taps one setting, whose dialog each test then drives. The first row of the main list is then
 * checked for the new font size, colour or typeface. The main and option fields are filled on the
 * first call in a test and reused by later calls, so a reopened dialog works on the same screens.
 * Every click helper drains the main looper, so results reach the preferences and the list before
 * assertions run.
 */
package com.lantevo.kptword;

import static com.lantevo.kptword.ActivityMainTest.audio;
import static com.lantevo.kptword.ActivityMainTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lantevo.kptword.ctrls.ColorPickerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ActivityOptionTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private ActivityMain main;
	private ActivityOption option;

	/** Opens the main screen, then the settings from its menu, and taps the setting at index. */
	AlertDialog openSetting(int index) {
		if (option == null) {
			main = Robolectric.setupActivity(ActivityMain.class);
			idle();
			shadowOf(main).clickMenuItem(R.id.item_option);
			option = Robolectric.buildActivity(ActivityOption.class, shadowOf(main).getNextStartedActivity())
					.setup().get();
			idle();
		}
		// Index 0 is font size, 1 font colour, 2 font file and 3 volume.
		option.getListView().performItemClick(null, index, index);
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	ListView page() {
		return (ListView) ((ViewFlipper) main.findViewById(R.id.viewFlipper1)).getCurrentView();
	}

	TextView firstRow(int id) {
		return (TextView) page().getChildAt(0).findViewById(id);
	}

	static void tap(ListView list, View view, int position) {
		list.performItemClick(view, position, position);
		idle();
	}

	static void ok(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	static void cancel(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
	}

	/**
	 * Only ACTION_DOWN is sent; the tests read the sample colour straight after it.
	 */
	static void touch(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	@Test
	public void fontSizeChoiceResizesTheMainList() {
		AlertDialog dialog = openSetting(0);
		// Choice 2 gives 24 and 20 scaled points, and getTextSize returns pixels, so at density
		// 1.5 the first line is 36 px.
		dialog.getListView().performItemClick(null, 2, 2);
		idle();
		float density = main.getResources().getDisplayMetrics().density;
		assertEquals(24 * density, firstRow(R.id.textView1).getTextSize(), 0.01);
		assertEquals(20 * density, firstRow(R.id.textView2).getTextSize(), 0.01);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pickedColourIsPreviewedStoredAndDrawsTheStudyList() {
		// Marks chapter 0, so the first row is a marked row and is drawn in the font colour that
		// is being set.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(APP.CONFIG_FOCUS_ITEMS, "0;").commit();
		AlertDialog dialog = openSetting(1);
		ColorPickerView picker = (ColorPickerView) dialog.findViewById(R.id.colorPicker1);
		// NATIVE graphics mode lets the picker really render into this off-screen bitmap, and it
		// is drawn again before every touch.
		Bitmap screen = Bitmap.createBitmap(picker.getWidth(), picker.getHeight(), Bitmap.Config.ARGB_8888);
		picker.draw(new Canvas(screen));
		touch(picker, 1, 1);
		TextView sample = (TextView) dialog.findViewById(R.id.textView1);
		int red = sample.getCurrentTextColor();
		// The hex string becomes the failure message and shows the actual colour; the top-left
		// corner must give a strong red.
		assertTrue(Integer.toHexString(red), Color.red(red) > 200 && Color.green(red) < 60 && Color.blue(red) < 60);
		picker.draw(new Canvas(screen));
		// A quarter of the width across and 20 px above the bottom must give pink: strong red and
		// middling green.
		touch(picker, picker.getWidth() / 4, picker.getHeight() - 20);
		int pink = sample.getCurrentTextColor();
		assertTrue(Integer.toHexString(pink), Color.red(pink) > 200 && Color.green(pink) > 60 && Color.green(pink) < 200);
		picker.draw(new Canvas(screen));
		ok(dialog);
		assertEquals(pink, PreferenceManager.getDefaultSharedPreferences(main).getInt(APP.CONFIG_FONT_COLOR, 0));
		assertEquals(pink, firstRow(R.id.textView1).getCurrentTextColor());

		dialog = openSetting(1);
		picker = (ColorPickerView) dialog.findViewById(R.id.colorPicker1);
		picker.draw(new Canvas(screen));
		// Red is touched but Cancel is pressed, so the stored colour stays pink.
		touch(picker, 1, 1);
		cancel(dialog);
		assertEquals(pink, PreferenceManager.getDefaultSharedPreferences(main).getInt(APP.CONFIG_FONT_COLOR, 0));
	}

	@Test
	public void fontFileDialogListsFoldersAndFontsAndTheChosenFontDrawsTheList() throws IOException {
		AlertDialog dialog = openSetting(2);
		ListView list = (ListView) dialog.findViewById(R.id.listView1);
		// Item 0 is the go-to-root row and item 1 the current folder's parent, here the root
		// itself, and items from 2 on are the folder's entries.
		assertEquals(new File("/"), list.getAdapter().getItem(1));
		assertEquals("/", ((File) list.getAdapter().getItem(2)).getParent());

		File fonts = folder.newFolder("fonts");
		new File(fonts, "sub").mkdir();
		File ttf = new File(fonts, "a.ttf");
		Files.copy(Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"), ttf.toPath());
		new File(fonts, "b.txt").createNewFile();
		// The tapped view's tag names the folder to open, so a fresh view tagged with the
		// temporary folder opens it; the listing then keeps the subfolder and the .ttf file and
		// drops b.txt.
		View tapped = new View(main);
		tapped.setTag(fonts);
		tap(list, tapped, 2);
		Set<String> names = new HashSet<>();
		for (int i = 2; i < list.getAdapter().getCount(); i++) {
			names.add(((File) list.getAdapter().getItem(i)).getName());
		}
		assertEquals(new HashSet<>(Arrays.asList("sub", "a.ttf")), names);
		View root = list.getAdapter().getView(0, null, list);
		assertEquals("返回根目录", ((TextView) root.findViewById(R.id.textView1)).getText().toString());
		assertEquals(new File("/"), root.getTag());
		assertEquals(fonts.getParentFile(), list.getAdapter().getItem(1));

		// The test does not fix the order of sub and a.ttf, so it looks the font's position up.
		int position = list.getAdapter().getItem(2).equals(ttf) ? 2 : 3;
		tap(list, list.getAdapter().getView(position, null, list), position);
		assertEquals("已选定：" + ttf.getPath(), ShadowToast.getTextOfLatestToast());
		ok(dialog);
		assertEquals(ttf.getPath(), PreferenceManager.getDefaultSharedPreferences(main).getString(APP.CONFIG_FONT_TTF, null));
		assertEquals(ttf.getName(), shadowOf(firstRow(R.id.textView2).getTypeface()).getFontDescription().getFamilyName());

		// Tagging a missing c.ttf and cancelling keeps the stored path, and OK with no new choice
		// keeps it too.
		dialog = openSetting(2);
		View other = new View(main);
		other.setTag(new File(fonts, "c.ttf"));
		tap((ListView) dialog.findViewById(R.id.listView1), other, 2);
		cancel(dialog);
		ok(openSetting(2));
		assertEquals(ttf.getPath(), PreferenceManager.getDefaultSharedPreferences(main).getString(APP.CONFIG_FONT_TTF, null));

		// Redrawing rows after the file is gone shows the fallback toast.
		ttf.delete();
		page().invalidateViews();
		idle();
		assertEquals("找不到指定的字库文件！使用系统字库！", ShadowToast.getTextOfLatestToast());

		dialog = openSetting(2);
		// button1 stores an empty string, not a missing key, so the default null is not returned.
		dialog.findViewById(R.id.button1).performClick();
		idle();
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(main).getString(APP.CONFIG_FONT_TTF, null));
	}

	@Test
	public void volumeSettingSetsTheMusicStream() {
		AlertDialog dialog = openSetting(3);
		int before = audio().getStreamVolume(AudioManager.STREAM_MUSIC);
		((SeekBar) dialog.findViewById(R.id.seekBar1)).setProgress(40);
		cancel(dialog);
		assertEquals(before, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		dialog = openSetting(3);
		((SeekBar) dialog.findViewById(R.id.seekBar1)).setProgress(40);
		ok(dialog);
		int max = audio().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		assertEquals(40 * max / 100, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
