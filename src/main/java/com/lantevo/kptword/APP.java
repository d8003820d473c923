/*
 * Static helpers and shared state used by the activities: preference key names, the font option
 * values that the main activity loads, one shared MediaPlayer, banner-ad setup, asset audio
 * playback, and music-stream volume access. Every caller of PlayAssetMusic reuses the same
 * _player, so starting a clip stops any clip already playing on it.
 */
package com.lantevo.kptword;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.LinearLayout;

import net.youmi.android.AdManager;
import net.youmi.android.AdView;

public class APP {
	
	/**
	 * Stays null until ActivityMain.onCreate fills it from the font_entries_values array resource.
	 * Index 1 is read as the default font size, so it must be loaded before any config is read.
	 */
	public static String[] font_entries_values = null;
	
	/**
	 * One player shared by every caller of PlayAssetMusic. ActivityMain registers itself as its
	 * completion listener.
	 */
	public static MediaPlayer _player = new MediaPlayer();
	
	public static final String CONFIG_FIRST_SETUP = "first_setup";
	public static final String CONFIG_PLAYBAR_MODE = "playbar_mode";
	public static final String CONFIG_FONT_SIZE = "display_size";
	public static final String CONFIG_FONT_COLOR = "display_color";
	public static final String CONFIG_FONT_TTF = "display_ttf";
	public static final String CONFIG_CURRENT_PAGE = "current_page";
	/**
	 * Holds chapter indexes, each followed by a semicolon, e.g. "3;17;". An empty string means no
	 * focused items.
	 */
	public static final String CONFIG_FOCUS_ITEMS = "focus_items";  //;分割
	public static final String CONFIG_SOUND_VOLUMN = "sound_volumn";

	// 创建广告
    public static void CreateAd(Activity act){
    	// 有米广告的应用id和密码
		AdManager.init(act, "YOUR_APP_ID", "YOUR_APP_SECRET", 30,
				false);
		// The activity's layout must contain a LinearLayout with id linearLayout1, because the
		// banner is appended to it.
		LinearLayout adLayout = (LinearLayout)act.findViewById(R.id.linearLayout1);
		AdView banner=new AdView(act);
		adLayout.addView(banner);
    }
    
    /**
     * Stops the current clip if there is one, then reset() returns the player to idle so that
     * setDataSource is allowed. The start offset and length locate the clip inside the packed
     * asset. Any exception, such as a missing asset, is printed and swallowed.
     */
    public static void PlayAssetMusic(Activity act, String music){
    	try {
    	    AssetFileDescriptor afd = act.getResources().getAssets()
    	            .openFd(music);

    	    long start = afd.getStartOffset();
    	    long offset = afd.getLength();
    	    if (APP._player.isPlaying()) {
    	    	APP._player.stop();
    	    }
    	    APP._player.reset();
    	    APP._player.setDataSource(afd.getFileDescriptor(), start, offset);
    	    afd.close();
    	    APP._player.prepare();
    	    APP._player.start();

    	} catch (Exception e) {
    	    e.printStackTrace();
    	}
	}
    
	/**
	 * volumn is a stream index from 0 to getStreamMaxVolume, not a percentage. FLAG_PLAY_SOUND
	 * plays a feedback tone when the volume changes.
	 */
	public static void setVolumn(Activity act, int volumn) {
		AudioManager am = (AudioManager) act.getSystemService(Context.AUDIO_SERVICE);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, volumn, AudioManager.FLAG_PLAY_SOUND);
	}
	
	public static int getVolumn(Activity act) {
		AudioManager am = (AudioManager) act.getSystemService(Context.AUDIO_SERVICE);
		return am.getStreamVolume(AudioManager.STREAM_MUSIC);
	}
}
