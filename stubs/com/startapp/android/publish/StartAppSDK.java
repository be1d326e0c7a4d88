// Stand-in for the StartApp ad SDK, which no registry serves: it shows no ads. Only the member
// that MainActivity calls.
package com.startapp.android.publish;

import android.app.Activity;

public final class StartAppSDK
{
	private StartAppSDK()
	{
	}

	public static void init(Activity activity, String developerId, String appId, boolean returnAds)
	{
	}
}
