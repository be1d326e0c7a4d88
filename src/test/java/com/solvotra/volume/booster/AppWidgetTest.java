/*
 * Robolectric tests of AppWidget through the shadow AppWidgetManager. The first clicks the button
 * in a widget's views and checks that MainActivity was started with the new-task flag. The second
 * sends the update broadcast for one widget id and checks that fresh views were applied while no
 * activity was started. Each test idles the main looper so that queued clicks and broadcasts are
 * handled before it asserts.
 */
package com.solvotra.volume.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class AppWidgetTest
{
	private final Application application = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(application));

	@Test
	public void tapOnTheWidgetButtonOpensMainActivityInANewTask()
	{
		int widgetId = widgets.createWidget(AppWidget.class, R.layout.widget_button_layout);

		widgets.getViewFor(widgetId).findViewById(R.id.widget_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent started = shadowOf(application).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	@Test
	public void updateBroadcastPushesTheViewsAndStartsNothing()
	{
		int widgetId = widgets.createWidget(AppWidget.class, R.layout.widget_button_layout);
		// Without this the shadow reapplies an update to the same view, so the not-same check
		// after the broadcast could not tell whether the update ran.
		widgets.setAlwaysRecreateViewsDuringUpdate(true);
		View before = widgets.getViewFor(widgetId);

		application.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.setPackage(application.getPackageName())
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { widgetId }));
		shadowOf(Looper.getMainLooper()).idle();

		assertNotSame(before, widgets.getViewFor(widgetId));
		assertNull(shadowOf(application).getNextStartedActivity());
	}
}
