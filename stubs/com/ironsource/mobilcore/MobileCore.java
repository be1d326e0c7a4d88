// Stand-in for the MobileCore ad SDK, which no registry serves: it shows no ads. Only the members
// that MainActivity calls; the offer wall only logs that it was asked for.
package com.ironsource.mobilcore;

import android.app.Activity;
import android.util.Log;

public final class MobileCore
{
	public static final String TAG = "MobileCore";

	public enum LOG_TYPE { PRODUCTION }

	public enum AD_UNITS { ALL_UNITS }

	private MobileCore()
	{
	}

	public static void init(Activity activity, String devHash, LOG_TYPE logType, AD_UNITS adUnits)
	{
	}

	public static void showStickee(Activity activity)
	{
	}

	/** Safe from any thread: it only logs. The listener, which the app passes as null, is unused. */
	public static void showOfferWall(Activity activity, Object listener)
	{
		Log.i(TAG, "offer wall requested");
	}

	public static void refreshOffers()
	{
	}
}
