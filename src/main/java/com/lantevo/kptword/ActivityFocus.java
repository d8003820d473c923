/*
 * Lists the chapters marked Focused in Book's shared list, two text lines per row, and plays a
 * chapter's audio asset when its row is tapped. SetFocusedList builds the list as a snapshot while
 * onCreate runs. Playback uses this activity's own MediaPlayer, which onDestroy releases.
 */
package com.lantevo.kptword;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityFocus extends Activity {

	private ListView _list = null;
	private SimpleAdapter _adapter = null;
	private MediaPlayer _player = new MediaPlayer();

	private AdapterView.OnItemClickListener _listener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adpter, View view, int position,
				long id) {
			// Rows are the maps built in SetFocusedList. The stored id is the chapter's Id, which
			// names the asset, e.g. Id 12 plays 12.mp3.
			Map<String, Object> temp = (Map<String, Object>) _adapter.getItem(position);
			int i = (Integer) temp.get("id");
			PlayAssetMusic(i + ".mp3");
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.focus);
		
		InitControls();
	}
	
	@Override
	protected void onDestroy() {
		_player.release();
		super.onDestroy();
	}
	
	public void InitControls(){
		_list = (ListView) findViewById(R.id.listView1);
		_list.setOnItemClickListener(_listener);
		SetFocusedList();
	}
	
	public void SetFocusedList(){
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		// Book.Open sets each chapter's Id to its index in this list, so the id kept per row also
		// indexes Book.
		List<Book.Chapter> data = Book.GetChapterList();
		for (int i = 0; i < data.size(); i++) {
			Book.Chapter c = data.get(i);
			if (c.Focused) {
				Map<String, Object> temp = new HashMap<String, Object>();
				temp.put("english", c.Korea);
				temp.put("chinese", c.Chinese);
				temp.put("id", c.Id);
				list.add(temp);
			}
		}
		
		// The row key english shows the Korea field in text1, and chinese shows the Chinese field
		// in text2 of the platform's two-line item.
		_adapter = new SimpleAdapter(this, list,
				android.R.layout.two_line_list_item, new String[] {
						"english", "chinese" }, new int[] {
						android.R.id.text1, android.R.id.text2 });
		
		_list.setAdapter(_adapter);
		
		// The title shows the number of focused rows, which is 0 when none are marked.
		this.setTitle("重点语句：" + list.size() + "个");
	}
	
	/**
	 * Follows the same steps as APP.PlayAssetMusic but uses this activity's player, so it does not
	 * stop a clip on the shared APP._player.
	 */
	private void PlayAssetMusic(String music){
    	try {
    	    AssetFileDescriptor afd = getResources().getAssets()
    	            .openFd(music);

    	    long start = afd.getStartOffset();
    	    long offset = afd.getLength();
    	    if (_player.isPlaying()) {
    	    	_player.stop();
    	    }
    	    _player.reset();
    	    _player.setDataSource(afd.getFileDescriptor(), start, offset);
    	    afd.close();
    	    _player.prepare();
    	    _player.start();

    	} catch (Exception e) {
    	    e.printStackTrace();
    	}
	}
}
