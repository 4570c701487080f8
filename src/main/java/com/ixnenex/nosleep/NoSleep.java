/*
 * A home-screen widget that toggles keeping the phone awake. onUpdate makes a tap on the widget
 * image send a broadcast back to this provider. onReceive handles that broadcast by starting or
 * stopping LocalService, showing or cancelling a persistent notification, and swapping the widget
 * image. The static OnOff flag holds the current state between broadcasts and is flipped after
 * each tap.
 */
package com.ixnenex.nosleep;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

public class NoSleep extends AppWidgetProvider {
	
	public static String ACTION_WIDGET_RECEIVER = "ActionReceiverWidget";
	public static boolean OnOff = false; 

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[]appWidgetIds) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.main);
	
		// The broadcast names this provider explicitly and carries the custom action, so the tap
		// comes back through onReceive below.
		Intent active = new Intent(context, NoSleep.class);
		active.setAction(ACTION_WIDGET_RECEIVER);
		active.putExtra("msg", "Phone is awake");
		PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, 0, active,
				0);
		remoteViews.setOnClickPendingIntent(R.id.droid, actionPendingIntent);
		appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
	
	}
		
	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the widget's tap action is handled here. Every broadcast, including update
		// requests, then reaches the superclass call at the end, which dispatches updates to
		// onUpdate.
		if (intent.getAction().equals(ACTION_WIDGET_RECEIVER)){
			try{
			intent.getStringExtra("msg");
			}catch(NullPointerException npe)
			{
				Log.e("Error", "msg = null");
			}
			// This wraps the incoming tap intent, so a tap on the notification or on the widget
			// afterwards sends the same toggle broadcast.
			PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, intent,
					0);
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
						
			Notification noty = new Notification(R.drawable.redroid, "Phone is awake", System.currentTimeMillis());
			// FLAG_NO_CLEAR stops the notification from being cleared by the user, so it stays
			// until it is cancelled in the off branch.
			noty.flags = Notification.FLAG_NO_CLEAR; 
			// title, text intent
			noty.setLatestEventInfo(context, "NoSleep is running", "Phone is always awake now", contentIntent);
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.main);
			remoteViews.setOnClickPendingIntent(R.id.droid, contentIntent);
			ComponentName thisWidget = new ComponentName(context, NoSleep.class);
			
			// False means keeping awake is currently off, so this tap turns it on. Notification id
			// 1 must match the cancel call below.
			if(!OnOff)
			{
				//start service to wake
				context.startService(new Intent(context, LocalService.class));
				mNotificationManager.notify(1, noty);
				remoteViews.setImageViewResource(R.id.droid, R.drawable.rdroid);
				
			}else
			{
				//stop the service
				context.stopService(new Intent(context, LocalService.class));
				
				mNotificationManager.cancel(1);
				remoteViews.setImageViewResource(R.id.droid, R.drawable.droid);
		
			}
			
			
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			
			manager.updateAppWidget(thisWidget, remoteViews);
			
			// The flag is flipped only after the work for the old state is done. Being static, it
			// persists between broadcasts for as long as the process lives.
			OnOff = !OnOff;
		
		}
		super.onReceive(context, intent);
	}

}
