/*
 * Backs a file browser list of `File` objects. Entries 0 and 1 show fixed navigation labels and
 * the rest show the file name. The icon follows whether the entry is a directory. Each row is
 * tagged with its `File` so a click handler can read it back.
 */
package com.lantevo.kptword.ctrls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantevo.kptword.R;

import java.io.File;
import java.util.List;

public class FilePathAdapter extends BaseAdapter {
	private Context _context = null;
	private List<File> _files = null;
	
	public FilePathAdapter(Context context, List<File> files) {
		this._context = context;
		this._files = files;
	}

	@Override
	public int getCount() {
		return this._files.size();
	}

	@Override
	public Object getItem(int position) {
		return _files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater li = (LayoutInflater)this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = li.inflate(R.layout.filepath_item, null);
		}
		
		TextView filename = (TextView)v.findViewById(R.id.textView1);
		ImageView icon = (ImageView)v.findViewById(R.id.imageView1);
		// the first two entries are the root and parent directory links
		switch(position) {
		case 0:
			filename.setText("返回根目录");
			break;
		case 1:
			filename.setText("返回上级目录");
			break;
		default:
			filename.setText(this._files.get(position).getName());
			break;
		}
		// The icon comes from the entry itself, so the two navigation entries also get the folder
		// icon when they are directories.
		if (_files.get(position).isDirectory()) {
			icon.setImageResource(R.drawable.folder);
		} else {
			icon.setImageResource(R.drawable.notes);
		}
		
		// Reused rows get a new tag here, so the tag always matches the row's current entry.
		v.setTag(this._files.get(position));
		return v;
	}

}
