/*
 * A dialog preference for choosing a `.ttf` file by browsing from the filesystem root. Tapping a
 * directory lists its contents. Tapping a font file sets `_path`, which OK persists and passes to
 * the change listener. The button clears the stored path and cancels the dialog.
 */
package com.lantevo.kptword.ctrls;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantevo.kptword.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilePathPreference extends DialogPreference
		implements AdapterView.OnItemClickListener, View.OnClickListener {
	private static final String ROOT = "/";
	
	private ListView _list = null;
	/**
	 * Chosen file path. Only file taps and the clear button change it, so browsing directories
	 * leaves it untouched.
	 */
	private String _path = "";
	private TextView _text = null;
	private Button _button = null;
	
	public FilePathPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setDialogLayoutResource(R.layout.filepath_preference);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		
		_list = (ListView)view.findViewById(R.id.listView1);
		_list.setOnItemClickListener(this);
		
		_text = (TextView)view.findViewById(R.id.textView1);
		// The label starts at the stored path while the listing starts at the root.
		_path = getPersistedString("");
		_text.setText(_path);
		
		_button = (Button)view.findViewById(R.id.button1);
		_button.setOnClickListener(this);
		
		FilePathAdapter adapter = getListAdapter(ROOT);
		_list.setAdapter(adapter);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// _path is persisted and the listener runs only on OK.
		if (positiveResult) {
			persistString(_path);
			if (getOnPreferenceChangeListener() != null) {
				getOnPreferenceChangeListener().onPreferenceChange(this, _path);
			}
		}
		super.onDialogClosed(positiveResult);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The `File` comes from the tag set by `FilePathAdapter`, so `position` is not needed.
		File f = (File)view.getTag();
		// The label shows the path just tapped, even a directory, while `_path` may still hold an
		// earlier file.
		_text.setText(f.getPath());
		if (f.isDirectory()) {
			FilePathAdapter adapter = getListAdapter(f.getPath());
			// If the directory cannot be listed, a toast is shown and the previous listing stays.
			if (adapter != null) {
				_list.setAdapter(adapter);
			}
		} else {
			_path = f.getPath();
			
			Toast.makeText(this.getContext(), "已选定："+_path, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns null when `listFiles` gives null. Entry 0 is the root and entry 1 is the parent,
	 * which is the root again at "/". For example, "/sdcard/fonts" yields "/", "/sdcard", then its
	 * subdirectories and font files, in `listFiles` order.
	 */
	public FilePathAdapter getListAdapter(String path) {
		File f = new File(path);
		File[] flist = f.listFiles();
		List<File> files = new ArrayList<File>();
		if (flist != null) {
			files.add(new File(ROOT));
			if (path.equals(ROOT)) {
				files.add(new File("/"));
			} else {
				files.add(f.getParentFile());
			}
			// only directories and .ttf font files are listed
			for(int i=0; i < flist.length; i++) {
				if (flist[i].isDirectory()) {
					files.add(flist[i]);
				} else if (flist[i].getName().toLowerCase().endsWith(".ttf")) {
					files.add(flist[i]);
				}
			}

			return new FilePathAdapter(this.getContext(), files);
		} else {
			Toast.makeText(this.getContext(), path+"：不能访问！", Toast.LENGTH_SHORT).show();
		}
		
		return null;
	}

	@Override
	public void onClick(View v) {
		// Persists the cleared choice and cancels, so the listener is not called.
		_path = "";
		persistString(_path);
		this.getDialog().cancel();
	}
}
