/*
 * Drives ActivityMain in Robolectric the way a user would, then checks the shown page, checked
 * row, player state, volume, clipboard and stored settings. Every test calls start() first, which
 * fills the controller and main fields that the view helpers read. The touch helpers drain the
 * main looper, so posted work is done before assertions run. acceptClips makes every clip a
 * one-second source that prepares at once and is named by its asset offset, and both assertPlaying
 * and the timed waits rely on this.
 */
package com.lantevo.kptword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import net.youmi.android.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {
	private ActivityController<ActivityMain> controller;
	private ActivityMain main;

	/**
	 * Runs before every test; the 1000 ms duration and zero preparation delay are why the series
	 * test waits 1100 ms for a clip to end.
	 */
	@Before
	public void acceptClips() {
		// Robolectric's player takes any clip as 1 s long; a clip is known by its place in the apk.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * setup() creates, starts and resumes the activity and makes its window visible, so rows are
	 * laid out before getChildAt is used.
	 */
	ActivityMain start() {
		controller = Robolectric.buildActivity(ActivityMain.class).setup();
		main = controller.get();
		idle();
		return main;
	}

	ViewFlipper flipper() {
		return (ViewFlipper) main.findViewById(R.id.viewFlipper1);
	}

	ListView page() {
		return (ListView) flipper().getCurrentView();
	}

	ToggleButton toggle(int id) {
		return (ToggleButton) main.findViewById(id);
	}

	TextView rowText(int row, int id) {
		return (TextView) page().getChildAt(row).findViewById(id);
	}

	/**
	 * getChildAt counts only rows on screen, so the adapter position is turned into a child index:
	 * position 99 with row 95 first visible is child 4.
	 */
	void tapRow(int position) {
		page().performItemClick(page().getChildAt(position - page().getFirstVisiblePosition()), position, position);
	}

	/**
	 * Down, a midpoint move and up, 40 ms apart: a 200-pixel move is quick enough to count as a
	 * fling, and equal start and end points make a tap.
	 */
	void swipe(float fromX, float fromY, float toX, float toY) {
		ListView list = page();
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, toY, 0));
		idle();
	}

	/** Long-presses a row of the shown page and picks an item of the context menu that opens. */
	void rowMenu(int row, int itemIndex) {
		page().getChildAt(row).performLongClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, itemIndex, 0);
		idle();
	}

	/**
	 * Rebuilds the data source that the transform above makes from <id>.mp3's start offset, so
	 * equality proves which clip is loaded.
	 */
	void assertPlaying(MediaPlayer player, int id) throws IOException {
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		long offset = main.getAssets().openFd(id + ".mp3").getStartOffset();
		assertEquals(DataSource.toDataSource("asset@" + offset), shadowOf(player).getDataSource());
	}

	/**
	 * Reads the text the same way DialogNotepad does, so dialog messages compare equal.
	 */
	static String raw(int id) {
		InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(id);
		return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}

	static AudioManager audio() {
		return (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
	}

	@Test
	public void startShowsTheBookInPagesOfHundred() {
		start();
		// (n + 99) / 100 rounds up: 101 to 200 chapters make 2 pages and 201 make 3.
		assertEquals((Book.GetChapterCount() + 99) / 100, flipper().getChildCount());
		assertTrue(Book.GetChapterCount() > 100);
		Book.Chapter first = Book.GetChapterById(0);
		assertEquals("1." + first.Korea, rowText(0, R.id.textView1).getText().toString());
		assertEquals(first.Chinese, rowText(0, R.id.textView2).getText().toString());
		assertTrue(((LinearLayout) main.findViewById(R.id.linearLayout1)).getChildAt(0) instanceof AdView);
	}

	@Test
	public void horizontalFlingsTurnPagesAndWrapWhileTapsAndVerticalMovesStayWithTheList() throws IOException {
		start();
		// Two leftward flings go from page 0 to 1 and back to 0, which holds only with exactly two
		// pages; the rightward one then wraps from 0 to the last page.
		swipe(250, 100, 50, 100);
		assertEquals(1, flipper().getDisplayedChild());
		swipe(250, 100, 50, 100);
		assertEquals(0, flipper().getDisplayedChild());
		swipe(50, 100, 250, 100);
		assertEquals(flipper().getChildCount() - 1, flipper().getDisplayedChild());

		// A tap on the top row of the last page; the 200 ms wait lets the list's delayed click
		// run, and clip 100 is the first chapter of page 1.
		swipe(100, 30, 100, 30);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(0, page().getCheckedItemPosition());
		assertPlaying(APP._player, 100);

		// Neither move flips: the first is mostly vertical (dx 50, dy -250) and scrolls the list,
		// and the second is horizontal but only 60 pixels, under the 100-pixel MIN_DISTANCE.
		swipe(100, 300, 150, 50);
		swipe(100, 100, 160, 100);
		assertEquals(flipper().getChildCount() - 1, flipper().getDisplayedChild());
		assertTrue(page().getFirstVisiblePosition() > 0);
	}

	@Test
	public void directoryGoesToTheChosenPage() {
		start();
		shadowOf(main).clickMenuItem(R.id.item_directory);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(flipper().getChildCount(), dialog.getListView().getCount());
		dialog.getListView().performItemClick(null, 1, 1);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, flipper().getDisplayedChild());
	}

	@Test
	public void tappingARowChecksAndPlaysIt() throws IOException {
		start();
		tapRow(2);
		assertEquals(2, page().getCheckedItemPosition());
		assertTrue(toggle(R.id.toggleButton1).isChecked());
		assertPlaying(APP._player, 2);
	}

	@Test
	public void playBarPlaysTheCheckedRowStopsAndHides() throws IOException {
		start();
		ToggleButton play = toggle(R.id.toggleButton1);
		play.performClick();
		assertEquals("请选中要播放的语句！", ShadowToast.getTextOfLatestToast());

		// The click above turned the button on although nothing played, so it is reset before row
		// 4 is checked by hand and clicked again.
		play.setChecked(false);
		page().setItemChecked(4, true);
		play.performClick();
		assertPlaying(APP._player, 4);
		play.performClick();
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(APP._player).getState());

		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		// onPrepareOptionsMenu sets the play-bar item's title from the bar's visibility, so it is
		// called again after each toggle to read the new title.
		main.onPrepareOptionsMenu(menu);
		assertEquals("隐藏播放栏", menu.findItem(R.id.item_playbar).getTitle().toString());
		shadowOf(main).clickMenuItem(R.id.item_playbar);
		assertEquals(View.GONE, main.findViewById(R.id.relativeLayout1).getVisibility());
		main.onPrepareOptionsMenu(menu);
		assertEquals("显示播放栏", menu.findItem(R.id.item_playbar).getTitle().toString());
		shadowOf(main).clickMenuItem(R.id.item_playbar);
		assertEquals(View.VISIBLE, main.findViewById(R.id.relativeLayout1).getVisibility());
	}

	@Test
	public void finishedClipAdvancesInSeriesModeOnlyAndStopsAfterThePage() throws IOException {
		start();
		// toggleButton2 turns series mode on; with one-second clips, 1100 ms lets row 6 end and
		// row 7 start, and the next idle lets the list scroll row 7 to the top.
		toggle(R.id.toggleButton2).performClick();
		tapRow(6);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(7, page().getCheckedItemPosition());
		assertPlaying(APP._player, 7);
		idle();
		assertEquals(7, page().getFirstVisiblePosition());

		// With series mode off, the end of row 7 stops playback and unchecks the play button
		// instead of advancing.
		toggle(R.id.toggleButton2).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertFalse(toggle(R.id.toggleButton1).isChecked());

		toggle(R.id.toggleButton2).performClick();
		// Row 99 is the last row of a 100-row page, and when it ends, play stops rather than
		// moving on to the next page.
		page().setSelection(99);
		idle();
		tapRow(99);
		assertEquals(99, page().getCheckedItemPosition());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertFalse(toggle(R.id.toggleButton1).isChecked());
	}

	@Test
	public void volumeFollowsTheSeekBarAndIsRestoredOnDestroy() {
		int max = audio().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int before = audio().getStreamVolume(AudioManager.STREAM_MUSIC);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(APP.CONFIG_FIRST_SETUP, false).putInt(APP.CONFIG_SOUND_VOLUMN, 40).commit();
		start();
		// The stored volume is a percent of the stream maximum, rounded down: with a maximum of
		// 15, 40 gives 6 and 50 gives 7.
		assertEquals(40 * max / 100, audio().getStreamVolume(AudioManager.STREAM_MUSIC));

		SeekBar seek = (SeekBar) main.findViewById(R.id.seekBar1);
		// The middle of the track between the paddings, which a 0 to 100 seek bar maps to 50.
		float x = seek.getPaddingLeft() + (seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight()) / 2f;
		seek.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
		seek.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 5, 0));
		assertEquals(50 * max / 100, audio().getStreamVolume(AudioManager.STREAM_MUSIC));

		// Destroying the activity puts back the volume the stream had before start.
		controller.pause().stop().destroy();
		assertEquals(before, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void rowMenuMarksUnmarksAndCopies() {
		start();
		Book.Chapter chapter = Book.GetChapterById(3);
		// Menu item 0 marks the row, 1 unmarks it and 2 copies it; a marked row's first line takes
		// BookAdapter.FONT_COLOR and an unmarked one is white.
		rowMenu(3, 0);
		assertTrue(chapter.Focused);
		assertEquals(BookAdapter.FONT_COLOR, rowText(3, R.id.textView1).getCurrentTextColor());
		rowMenu(3, 1);
		assertFalse(chapter.Focused);
		assertEquals(0xffffffff, rowText(3, R.id.textView1).getCurrentTextColor());
		rowMenu(3, 2);
		ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(chapter.Korea, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("已复制：" + chapter.Korea, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void studyListShowsTheMarkedSentencesAndPlaysOnItsOwnPlayer() throws IOException {
		start();
		// Rows 1 and 3 of page 0 are marked, and the study list holds only these in that order, so
		// its position 1 plays clip 3.
		rowMenu(1, 0);
		rowMenu(3, 0);
		shadowOf(main).clickMenuItem(R.id.item_memorize);
		Intent intent = shadowOf(main).getNextStartedActivity();
		List<MediaPlayer> players = new ArrayList<>();
		// Registered after the main activity made its player, so only later players are collected;
		// the first one is the study screen's own, not APP._player.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		ActivityFocus focus = Robolectric.buildActivity(ActivityFocus.class, intent).setup().get();
		idle();
		assertEquals("重点语句：2个", focus.getTitle().toString());
		ListView list = (ListView) focus.findViewById(R.id.listView1);
		assertEquals(2, list.getCount());
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertPlaying(players.get(0), 3);
	}

	@Test
	public void firstStartShowsTheNoteOnceAndHelpShowsTheReadme() {
		start();
		// The first start shows the show_once text; after a destroy and a fresh start no newer
		// dialog exists, so the note appears only once.
		Dialog note = ShadowDialog.getLatestDialog();
		assertEquals(raw(R.raw.show_once), shadowOf((AlertDialog) note).getMessage().toString());
		controller.pause().stop().destroy();
		start();
		assertSame(note, ShadowDialog.getLatestDialog());
		shadowOf(main).clickMenuItem(R.id.item_help);
		assertEquals(raw(R.raw.readme), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void pageSeriesModeAndStudyListAreKeptAcrossRuns() {
		start();
		// Page 1 is shown and its rows 0 and 2, which are chapters 100 and 102, are marked; the
		// restart must bring back the page, series mode and marks.
		swipe(250, 100, 50, 100);
		toggle(R.id.toggleButton2).performClick();
		rowMenu(0, 0);
		rowMenu(2, 0);
		controller.pause().stop().destroy();
		start();
		assertEquals(1, flipper().getDisplayedChild());
		assertTrue(toggle(R.id.toggleButton2).isChecked());
		assertTrue(Book.GetChapterById(100).Focused && Book.GetChapterById(102).Focused);
	}

	@Test
	public void exitFinishes() {
		start();
		shadowOf(main).clickMenuItem(R.id.item_exit);
		assertTrue(main.isFinishing());
	}
}
