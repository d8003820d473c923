/*
 * Shows a window of a chapter list as rows of two text lines, one prefixed with the chapter
 * number. Positions from the list view are relative to `_start`, and `_data` is indexed at `_start
 * + position`. `SetRange` and `SetItemFocused` change the window or an item's flag, then
 * invalidate the list so rows are rebuilt. The static font settings are shared by every instance
 * and are read again on each `getView` call, so changes show on the next redraw.
 */
package com.lantevo.kptword;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.List;

public class BookAdapter extends BaseAdapter {
	/**
	 * Matched against entries 0 to 3 of `APP.font_entries_values`. A value that matches none
	 * leaves a row's text sizes as they were, which on a reused row are the sizes set earlier.
	 */
	public static String FONT_SIZE = "normal";
	/**
	 * ARGB color for focused chapters. Other chapters are drawn opaque white.
	 */
	public static int FONT_COLOR = 0xff00bbff;
	/**
	 * Empty selects the default typeface. Otherwise it is a font file path, loaded again for every
	 * row drawn.
	 */
	public static String FONT_TTF = "";
	public int SELECT_POSITION = 0;
	private Activity _activity = null;
	private List<Book.Chapter> _data = null;
	/**
	 * `_start` is inclusive and `_end` is exclusive, both as indices into `_data`.
	 */
	private int _start = 0;
	private int _end = 0;
	
	public BookAdapter (Activity act, List<Book.Chapter> data) {
		_activity = act;
		_data = data;
		_start = 0;
		_end = _data.size();
	}
	
	/**
	 * Callers must keep 0 <= start <= end <= list size. For example, `SetRange(10, 30)` shows
	 * chapters 10 to 29 as positions 0 to 19.
	 */
	public void SetRange(int start, int end) {
		_start = start;
		_end = end;
		
		this.notifyDataSetInvalidated();
	}
	
	/**
	 * `position` is relative to the window: with `_start` at 10, position 3 marks chapter 13. The
	 * flag is stored on the chapter object itself, so it stays after the range changes.
	 */
	public void SetItemFocused(int position, boolean b) {
		int pos = this._start+position;
		_data.get(pos).Focused = b;
		
		this.notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		return this._end - this._start;
	}

	@Override
	public Book.Chapter getItem(int position) {
		if (position < this.getCount()) {
			return _data.get(this._start+position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		// The id is the absolute index into `_data`, or -1 outside the window.
		if (position >=0 && position < this._end - this._start) {
			return this._start + position;
		} else {
			return -1;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// A recycled view is assumed to be a `BookItemView` built by this adapter, so both text
		// views are present.
		if( convertView != null ) {
			view = convertView;
		} else {
			view = new BookItemView(_activity);
		}
		
		TextView korea = (TextView)view.findViewById(R.id.textView1);
		TextView chinese = (TextView)view.findViewById(R.id.textView2);
		
		if (FONT_SIZE.equals(APP.font_entries_values[0])) {
			korea.setTextSize(15);
			chinese.setTextSize(12);
		} else if (FONT_SIZE.equals(APP.font_entries_values[1])) {
			korea.setTextSize(18);
			chinese.setTextSize(15);
		} else if (FONT_SIZE.equals(APP.font_entries_values[2])) {
			korea.setTextSize(24);
			chinese.setTextSize(20);
		}
		if (FONT_SIZE.equals(APP.font_entries_values[3])) {
			korea.setTextSize(32);
			chinese.setTextSize(27);
		}

		if (FONT_TTF.length() > 0) {
			File ff = new File(FONT_TTF);
			// A missing file leaves the typeface the row already had. The toast appears once for
			// each row drawn.
			if(!ff.exists()) {
				Toast.makeText(_activity, "找不到指定的字库文件！使用系统字库！", Toast.LENGTH_SHORT).show();
			} else {
				Typeface tt = Typeface.createFromFile(FONT_TTF);
				if (tt != null) {
					korea.setTypeface(tt);
					chinese.setTypeface(tt);
				} else {
					Toast.makeText(_activity, "字库格式错误!", Toast.LENGTH_SHORT).show();
				}
				
			}
		} else {
			// With no font file set, both lines are reset to the default typeface.
			korea.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
			chinese.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
		}
		
		// Converts the relative position to an absolute index, matching `getItem`.
		Book.Chapter item = _data.get(this._start+position);
		if(korea != null && chinese != null) {
			if (item.Focused) {
				korea.setTextColor(FONT_COLOR);
				chinese.setTextColor(FONT_COLOR);
			} else {
				korea.setTextColor(0xffffffff);
				chinese.setTextColor(0xffffffff);
			}
			// `Id` is zero-based and is shown one-based: `Id` 0 is displayed as "1.".
			korea.setText((item.Id+1) + "." + item.Korea);
			chinese.setText(item.Chinese);
		}
	
		return view;
	}

	/**
	 * Row view that inflates `adapter_item` inside a `LinearLayout`. `Checkable` lets a list's
	 * choice mode mark it, and being checked paints a red background while unchecked paints black.
	 */
	public class BookItemView extends LinearLayout implements Checkable {
		private boolean _checked = false;
		
		public BookItemView(Context context) {
			super(context);
			LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = li.inflate(R.layout.adapter_item, null);
			this.addView(v);
		}

		public BookItemView(Context context, AttributeSet attrs) {
			super(context, attrs);
			LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = li.inflate(R.layout.adapter_item, null);
			this.addView(v);
		}

		public boolean isChecked() {
			return this._checked ;
		}

		public void setChecked(boolean checked) {
			this._checked = checked;
			if (checked) {
				this.setBackgroundColor(0xffff0000);
			} else {
				this.setBackgroundColor(0xff000000);
			}
		}

		public void toggle() {
			
		}
		
		
	}

}
