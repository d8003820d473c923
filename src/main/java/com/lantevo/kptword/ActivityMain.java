/*
 * Main screen. It loads the phrase book from a raw resource into Book, splits the chapters into
 * pages of 100 shown as ListViews in a ViewFlipper, and plays a chapter's audio when a row is
 * tapped or the play toggle is switched on. Flings reported by ItemFlippedDetector flip pages, and
 * the page-picker dialog and auto-play both report back through _handler. InitConfig reads
 * settings from the default SharedPreferences and SaveConfig writes them in onDestroy. The
 * music-stream volume is set from a percent setting, and the volume found at start is restored on
 * destroy.
 */
package com.lantevo.kptword;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.lantevo.kptword.Book.Chapter;
import com.lantevo.kptword.ItemFlippedDetector.ItemFlippedListener;

import java.io.InputStream;
import java.util.List;

public class ActivityMain extends Activity implements OnItemClickListener, ItemFlippedListener,
	OnSharedPreferenceChangeListener, OnCheckedChangeListener, OnCompletionListener, OnSeekBarChangeListener {
	
	/**
	 * what code for messages that ask _handler to check, and if needed scroll to, the row given in
	 * arg1 on the current page.
	 */
	public static final int HANELER_WHAT_SCROLLTO = 1;
	
	/**
	 * Chapters per page. InitBinding derives _pageCount from it.
	 */
	private int _pageSize = 100;
	private int _pageCount = 1;
	/**
	 * Flipper child index of the page to show. InitConfig reads it from preferences, and
	 * SaveConfig refreshes it from the shown page's tag.
	 */
	private int _pageCurrent = 0;
	private ViewFlipper _flipper = null;
	private GestureDetector _gesture = null;
	/**
	 * True only on first launch. onStart then shows the one-time note and clears the flag.
	 */
	private boolean _bSetup = false;
	/**
	 * Music-stream volume found before InitConfig overrides it. onDestroy puts it back.
	 */
	private int _oldVolumn = 0;
	private ToggleButton _togglePlay = null;
	private ToggleButton _toggleAuto = null;
	private SeekBar _seekVolumn = null;
	private View _playbar = null;
	/**
	 * Last seek bar value, treated as a percent of the maximum stream volume. It is applied only
	 * when the user lets go of the bar.
	 */
	private int _seekProgress = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must be loaded before Init, because InitConfig reads index 1 as the default font size.
		APP.font_entries_values = getResources().getStringArray(R.array.font_entries_values);
		
		// Completion of the shared player drives auto-advance in onCompletion.
		APP._player.setOnCompletionListener(this);
		
		// requestWindowFeature has to be called before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.main);
		
		Init();
		
		// Runs after setContentView because CreateAd looks up linearLayout1 in this layout.
		APP.CreateAd(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// InitConfig set the flag during onCreate. Clearing it keeps later onStart calls, e.g.
		// when returning from another activity, from showing the note again.
		if(_bSetup) {
			DialogNotepad.show(this, R.raw.show_once);
			_bSetup = false;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Saves settings, restores the stream volume found at start, and removes the preference
		// listener that InitConfig registered.
		SaveConfig();
		APP.setVolumn(this, _oldVolumn);
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		
		super.onDestroy();
	}

	/**
	 * Order matters. InitConfig needs the seek bar and toggle from InitViews, and it needs the
	 * chapters from InitData so it can mark focused ones. InitBinding needs the chapters for
	 * paging and _pageCurrent from InitConfig.
	 */
	public void Init(){
		InitViews();
		InitData();
		InitConfig();
		InitBinding();
		
		// While this activity is in front, the hardware volume keys adjust the music stream.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	public void InitViews(){
		ItemFlippedDetector detector = new ItemFlippedDetector();
		detector.setOnItemFilppedListener(this);
		// Each page list forwards its touch events to this detector, which reports flings through
		// onFilpped.
		_gesture = new GestureDetector(detector);
		
		_togglePlay = (ToggleButton) findViewById(R.id.toggleButton1);
		_togglePlay.setOnCheckedChangeListener(this);
		
		_toggleAuto = (ToggleButton) findViewById(R.id.toggleButton2);
		_toggleAuto.setOnCheckedChangeListener(this);
		
		_seekVolumn = (SeekBar) findViewById(R.id.seekBar1);
		_seekVolumn.setOnSeekBarChangeListener(this);

		_playbar = findViewById(R.id.relativeLayout1);
	}
	
	public void InitData(){
		InputStream text = this.getResources().openRawResource(R.raw.book);
		Book.Open(text);
	}
	
	public void InitBinding(){ 
		// Ceiling division: 250 chapters give 2 full pages plus one page of 50, so 3 pages, while
		// 200 give exactly 2. With no chapters the count is 0 and no page is added.
		if (Book.GetChapterCount() % _pageSize == 0) {
			_pageCount = Book.GetChapterCount() / _pageSize;
		} else {
			_pageCount = Book.GetChapterCount() / _pageSize + 1;
		}

		_flipper = (ViewFlipper) findViewById(R.id.viewFlipper1);
		for (int page = 0; page < _pageCount; page++) {
			_flipper.addView(getView(page));
		}
		_flipper.setDisplayedChild(_pageCurrent);
	}
	
	/**
	 * Builds page index as a ListView whose adapter gets the whole chapter list and the range
	 * start to end, e.g. page 2 of 250 chapters covers 200 to 250. The tag stores the page index,
	 * which SaveConfig and the directory menu read back.
	 */
	private View getView(int index){
		//创建边界
		int size = Book.GetChapterCount();
		int start = index * _pageSize;
		int end = Math.min(start + _pageSize, size);
		//创建Adapter
		BookAdapter temp = new BookAdapter(this, Book.GetChapterList());
		temp.SetRange(start, end);
		//创建view
		ListView view = new ListView(this);
		// Single-choice mode lets getCheckedItemPosition track the played row for the play toggle
		// and for onCompletion.
		view.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		view.setTag(index);
		//绑定元素
		view.setAdapter(temp);
		view.setOnItemClickListener(this);
		this.registerForContextMenu(view);
		view.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// When the detector consumes the event, the list does not also handle that touch.
				return _gesture.onTouchEvent(event);
			}
		});
		return view;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
	
		// The class is compared exactly, so only plain ListViews, i.e. the page lists, get the
		// phrase menu.
		Class c = v.getClass();
		if(ListView.class == c){
			getMenuInflater().inflate(R.menu.list_menu, menu);
		}
		
		super.onCreateContextMenu(menu, v, menuInfo);
	}


	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if(item.getMenuInfo() instanceof AdapterContextMenuInfo){
			AdapterContextMenuInfo menuInfo = (AdapterContextMenuInfo) item.getMenuInfo();

			int position = menuInfo.position;
			// position belongs to the adapter of the page now shown, so it is resolved against the
			// flipper's current list.
			ListView list = (ListView) _flipper.getCurrentView();
			BookAdapter adapter = (BookAdapter) list.getAdapter();
			Chapter temp = adapter.getItem(position);
			
			switch(item.getItemId()){
			case R.id.item_add:
				// Focus marks are persisted only by SaveConfig, which reads each Chapter's Focused
				// flag.
				adapter.SetItemFocused(position, true);
				break;
			case R.id.item_remove:
				adapter.SetItemFocused(position, false);
				break;
			case R.id.item_copy:
				ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(temp.Korea);
				Toast.makeText(this, "已复制：" + temp.Korea, Toast.LENGTH_SHORT).show();
				break;
			}
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.item_playbar);
		// isShown is true only when the bar and all its ancestors are visible.
		boolean playbarShown = findViewById(R.id.relativeLayout1).isShown();
		if(playbarShown) {
			item.setTitle("隐藏播放栏").setIcon(android.R.drawable.ic_media_pause);
		} else {
			item.setTitle("显示播放栏").setIcon(android.R.drawable.ic_media_play);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case R.id.item_memorize:
			startActivity(new Intent(this, ActivityFocus.class));
			break;
		case R.id.item_directory:
			// Pages are labelled from 1, while the dialog gets the current page's 0-based tag as
			// the preselected item. The choice comes back through _handler.
			String[] items = new String[_pageCount];
			for(int i = 0 ; i < _pageCount ; i++) {
				items[i] = "第" + (i+1) + "页";
			}
			ListView temp = (ListView) _flipper.getCurrentView();
			DialogSingleChoice.show(this, "请选择前往页", items, (Integer)temp.getTag(), _handler);
			break;
		case R.id.item_playbar:
			// GONE rather than INVISIBLE, so the bar no longer takes space, and isNeedScroll then
			// treats its height as 0.
			if(_playbar.isShown()) {
				_playbar.setVisibility(View.GONE);
			} else {
				_playbar.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.item_option:
			startActivity(new Intent(this, ActivityOption.class));
			break;
		case R.id.item_help:
			DialogNotepad.show(this, R.raw.readme);
			break;
		case R.id.item_exit:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void InitConfig() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		
		// A missing key means first launch. Defaults are then written once, including 80 percent
		// volume and a colour of red 0, green 0xbb, blue 0xff.
		_bSetup = sp.getBoolean(APP.CONFIG_FIRST_SETUP, true);
		if(_bSetup) {
			sp.edit()
			.putBoolean(APP.CONFIG_FIRST_SETUP, false)
			.putString(APP.CONFIG_FONT_SIZE, APP.font_entries_values[1])
			.putInt(APP.CONFIG_FONT_COLOR, Color.rgb(0x00, 0xbb, 0xff))
			.putString(APP.CONFIG_FONT_TTF, "")
			.putInt(APP.CONFIG_SOUND_VOLUMN, 80)
			.commit();
		}
		
		AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		_oldVolumn = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		_seekProgress = sp.getInt(APP.CONFIG_SOUND_VOLUMN, 80);
		_seekVolumn.setProgress(_seekProgress);
		// Converts the percent to a stream index and rounds down. The 1.0 forces double
		// arithmetic, e.g. with max 15 and 80 percent, 80*15/100 = 12.
		int volumn = (int) (_seekProgress * max * 1.0 / 100);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, volumn, AudioManager.FLAG_PLAY_SOUND);
		
		_toggleAuto.setChecked(sp.getBoolean(APP.CONFIG_PLAYBAR_MODE, false));
		BookAdapter.FONT_SIZE = sp.getString(APP.CONFIG_FONT_SIZE, APP.font_entries_values[1]);
		BookAdapter.FONT_COLOR = sp.getInt(APP.CONFIG_FONT_COLOR, Color.rgb(0x00, 0xbb, 0xff));
		BookAdapter.FONT_TTF = sp.getString(APP.CONFIG_FONT_TTF, "");
		// Saved page index, which InitBinding shows later.
		_pageCurrent = sp.getInt(APP.CONFIG_CURRENT_PAGE, 0);
		// A saved "3;17;" splits into "3" and "17" because Java drops trailing empty pieces. An
		// empty string gives one empty piece, which the length check skips. Each index is a
		// position in Book's list as SaveConfig wrote it.
		String[] numbers = sp.getString(APP.CONFIG_FOCUS_ITEMS, "").split(";");
		List<Book.Chapter> data = Book.GetChapterList();
		for(int i = 0 ; i < numbers.length ; i++) {
			if(numbers[i].length() > 0) {
				int index = Integer.parseInt(numbers[i]);
				data.get(index).Focused = true;
			}
		}
		// Registered after the first-launch commit, so those writes do not reach
		// onSharedPreferenceChanged.
		sp.registerOnSharedPreferenceChangeListener(this);
	}
	
	/**
	 * Focused chapters are saved by index, e.g. chapters 3 and 17 give "3;17;", and nothing
	 * focused gives an empty string.
	 */
	private void SaveConfig() {
		ListView list = (ListView) _flipper.getCurrentView();
		// The tag holds the page index set in getView.
		_pageCurrent = (Integer) list.getTag();
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		String s = "";
		List<Book.Chapter> data = Book.GetChapterList();
		for(int i = 0 ; i < data.size() ; i++) {
			if(data.get(i).Focused) {
				s += i + ";";
			}
		}
		
		sp.edit()
		.putInt(APP.CONFIG_CURRENT_PAGE, _pageCurrent)
		.putBoolean(APP.CONFIG_PLAYBAR_MODE, _toggleAuto.isChecked())
		.putString(APP.CONFIG_FOCUS_ITEMS, s)
		.commit();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		if(key.equals(APP.CONFIG_SOUND_VOLUMN)) {
			AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
			int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Uses the same percent-to-index conversion as InitConfig.
			int volumn = (int) (sp.getInt(APP.CONFIG_SOUND_VOLUMN, 80) * max * 1.0 / 100);
			am.setStreamVolume(AudioManager.STREAM_MUSIC,volumn, AudioManager.FLAG_PLAY_SOUND);
		} else if (key.equals(APP.CONFIG_FONT_COLOR) || key.equals(APP.CONFIG_FONT_SIZE) || key.equals(APP.CONFIG_FONT_TTF)) {
			BookAdapter.FONT_SIZE = sp.getString(APP.CONFIG_FONT_SIZE, APP.font_entries_values[1]);
			BookAdapter.FONT_COLOR = sp.getInt(APP.CONFIG_FONT_COLOR, 0x0fffffff);
			BookAdapter.FONT_TTF = sp.getString(APP.CONFIG_FONT_TTF, "");
			// Only the adapter of the page now shown is invalidated so that it redraws.
			ListView view = (ListView) _flipper.getCurrentView();
			BookAdapter adapter = (BookAdapter) view.getAdapter();
			adapter.notifyDataSetInvalidated();
		}
	}
	
	/**
	 * Returns true when the row at postion is not among the laid-out children, or when its bottom
	 * lies below the display height minus the visible play bar's height. For example, with display
	 * 800 and bar 100, a row ending at y 750 needs scrolling. The row bottom is measured within
	 * the list, while the limit uses the whole display height.
	 */
	public boolean isNeedScroll(ListView v, int postion) {
		boolean bReuslt = false;
		
		// Converts the adapter position to a child index among the rows currently laid out.
		int firstVisablePosition = v.getFirstVisiblePosition()-v.getHeaderViewsCount();   
        int nPosition = postion - firstVisablePosition;   
        int nChildCount = v.getChildCount();   
        if (nPosition >= 0 && nPosition < nChildCount) {   
        	View pos = v.getChildAt(nPosition);   
        	// 取底部y坐标位置   
        	int t = pos.getBottom();   
        	// 得到屏幕的高度   
            WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);   
            int h = _playbar.isShown() ? _playbar.getHeight() : 0;
            if ((t > (wm.getDefaultDisplay().getHeight() - h))) {   
            	bReuslt = true;   
            }     
        }else {   
        	bReuslt = true;   
        }   
        
        return bReuslt;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		BookAdapter temp = (BookAdapter) adapter.getAdapter();
		ListView list = (ListView) adapter;
		// The checked row is what the play toggle and auto-advance read as the current clip.
		list.setItemChecked(position, true);
		Chapter c = temp.getItem(position);
		_togglePlay.setChecked(true);
		APP.PlayAssetMusic(this, c.Id + ".mp3");
	}

	public void onFilpped(boolean bLeft) {
		if(bLeft){
			_flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
			_flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
			_flipper.showNext();
		}else{
			_flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
			_flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
			_flipper.showPrevious();
		}
	}
	
	/**
	 * Created on the main thread while the activity is built, so dialog results and scroll
	 * requests touch the views there.
	 */
	private Handler _handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what) {
			// 页面选择对话框确认
			case DialogSingleChoice.HANELER_WHAT_SINGLECHOICE:
				// arg2 is used directly as the flipper child index.
				_flipper.setDisplayedChild(msg.arg2);
				break;
			case ActivityMain.HANELER_WHAT_SCROLLTO:
				ListView list = (ListView) _flipper.getCurrentView();
				list.setItemChecked(msg.arg1, true);
				// Scrolls only when the row is off-screen or below the play bar's top, so a
				// visible row does not jump to the top.
				boolean bNeedScroll = isNeedScroll(list, msg.arg1);
				if(bNeedScroll) {
					list.setSelection(msg.arg1);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch(buttonView.getId()){
		case R.id.toggleButton1:
			if(isChecked) {
				ListView list = (ListView) _flipper.getCurrentView();
				// Returns -1 when no row on the shown page is checked, e.g. after flipping to a
				// page where nothing has been played.
				int position = list.getCheckedItemPosition();
				if(position < 0) {
					Toast.makeText(this, "请选中要播放的语句！", Toast.LENGTH_SHORT).show();
				} else {
					Chapter temp = (Chapter) list.getAdapter().getItem(position);
					_togglePlay.setChecked(true);
					APP.PlayAssetMusic(this, temp.Id+".mp3");
				}
			}else{
				APP._player.stop();
			}
			break;
		}
	}

	/**
	 * Auto-advance stays within the current page. When auto mode is on, the next row plays. At the
	 * page end, or with auto mode off, the play toggle is switched off. With no checked row,
	 * position becomes 0, so the first row plays.
	 */
	public void onCompletion(MediaPlayer mp) {
		ListView list = (ListView) _flipper.getCurrentView();
		int position = list.getCheckedItemPosition()+1;
		if(position < list.getAdapter().getCount()){
			Chapter temp = (Chapter) list.getAdapter().getItem(position);
			if(_toggleAuto.isChecked()) {
				// The handler's scroll case checks the next row, so the following completion
				// advances from that row.
				Message msg = _handler.obtainMessage();
				msg.what = ActivityMain.HANELER_WHAT_SCROLLTO;
				msg.arg1 = position;
				_handler.sendMessage(msg);
				APP.PlayAssetMusic(this, temp.Id+".mp3");
			} else {
				// If the toggle was on, unchecking it fires onCheckedChanged, which stops the
				// player.
				_togglePlay.setChecked(false);
			}
		} else {
			_togglePlay.setChecked(false);
		}
	}

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// The value is only stored here and is applied in onStopTrackingTouch.
		_seekProgress = progress;
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Uses the same percent-to-index conversion as InitConfig, e.g. 50 percent of max 15 gives
		// 7.
		int volumn = (int) (_seekProgress * max * 1.0 / 100);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, volumn, AudioManager.FLAG_PLAY_SOUND);
	}
}
