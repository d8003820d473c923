// Stand-in for the ad SDK's AdManager (net.youmi.android), which no registry serves: it only
// takes the app's keys, and no ad service is reached.
package net.youmi.android;

import android.app.Activity;

public class AdManager {

	public static void init(Activity activity, String appId, String appSecret, int refreshSeconds,
			boolean testMode) {
	}
}
