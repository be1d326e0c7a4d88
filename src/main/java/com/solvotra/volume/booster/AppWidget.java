/*
 * Runs a home-screen widget with a single button. A click opens MainActivity and rebinds the
 * button. onUpdate attaches a broadcast PendingIntent to the button, and that intent names this
 * provider explicitly but carries no action. onReceive treats an action-less intent as a click. It
 * starts MainActivity in a new task and pushes the same button layout to every instance of this
 * provider. Broadcasts that do have an action go to the base class, which dispatches them to
 * onUpdate and the other lifecycle callbacks.
 */
package com.solvotra.volume.booster;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class AppWidget extends AppWidgetProvider
{
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		// Request code 0 and flags 0 give every widget instance the same PendingIntent for this
		// explicit component.
		PendingIntent pendingIntentMain = PendingIntent.getBroadcast(context, 0, new Intent(context, AppWidget.class), 0);
		
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_button_layout);
		views.setOnClickPendingIntent(R.id.widget_button, pendingIntentMain);
		
		appWidgetManager.updateAppWidget(appWidgetIds, views);
	}
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The widget button broadcasts an intent without an action
		if (intent.getAction() == null)
		{
			try
			{
				openAppAndRefresh(context);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			super.onReceive(context, intent);
		}
	}
	
	private void openAppAndRefresh(Context context) throws InterruptedException 
	{
		PendingIntent pendingIntentMain = PendingIntent.getBroadcast(context, 0, new Intent(context, AppWidget.class), 0);
		
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_button_layout);
		views.setOnClickPendingIntent(R.id.widget_button, pendingIntentMain);
		
		Intent intent = new Intent(context, MainActivity.class);
		// NEW_TASK is required because a receiver's context is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		
		// Naming the provider class rather than specific ids updates every placed instance of this
		// widget.
		ComponentName thisWidget = new ComponentName(context, this.getClass());
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.updateAppWidget(thisWidget, views); 
	}
}
