// Stand-in for the ad SDK's banner view (net.youmi.android), which no registry serves: a grey
// strip of a banner's height that holds the banner's place and shows no ad.
package net.youmi.android;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	public AdView(Activity activity) {
		super(activity);
		setBackgroundColor(0xff333333);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				(int) (50 * getResources().getDisplayMetrics().density));
	}
}
