package com.solvotra.volume.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	@Test
	public void startShowsPowerOffAndBanner()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		ImageView power = activity.findViewById(R.id.imageButtonPower);
		assertEquals(R.drawable.off, shadowOf(power.getDrawable()).getCreatedFromResId());
		ImageView banner = activity.findViewById(R.id.inhouseBanner);
		assertNotNull(banner.getDrawable());
	}
}
