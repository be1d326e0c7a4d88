// Stand-in for the in-house ad service, which can't be had: its banner is a placeholder image and
// it has no full-screen ad to show. Only the members that MainActivity calls.
package com.solvotra.volume.booster;

import android.app.Activity;
import android.widget.ImageView;

public class AdHelper
{
	public AdHelper(Activity activity, String placementId)
	{
	}

	public void loadBanner(ImageView bannerView)
	{
		bannerView.setImageResource(R.drawable.inhouse_banner);
	}

	/** With no ad to show, the callback, when one is given, is told at once that the ad is over. */
	public void showAd(boolean force, Callback callback)
	{
		if (callback != null)
		{
			callback.onFinished();
		}
	}

	public void release()
	{
	}

	public abstract class Callback
	{
		public abstract void onFinished();
	}
}
