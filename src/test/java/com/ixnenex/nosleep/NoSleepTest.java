/*
 * Drives the NoSleep widget provider through a launcher-like shadow. Before each test a widget is
 * placed, then its droid image is tapped and the main looper drained. The tests then check the
 * started or stopped service, the ongoing notification with id 1 and the image resource. The
 * static NoSleep.OnOff flag is reset first so that each test starts from the off state, since a
 * static value would otherwise carry over between tests.
 */
package com.ixnenex.nosleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RemoteViews;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NoSleepTest.LauncherAppWidgetManager.class)
public class NoSleepTest {

	/** Applies an update sent to the provider to each of its widgets, as a launcher does. */
	@Implements(AppWidgetManager.class)
	public static class LauncherAppWidgetManager extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private ShadowAppWidgetManager launcher;
	private ShadowNotificationManager notifications;
	private int widgetId;

	@Before
	public void placeWidget() {
		NoSleep.OnOff = false;
		launcher = shadowOf(AppWidgetManager.getInstance(app));
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		widgetId = launcher.createWidget(NoSleep.class, R.layout.main);
	}

	private ImageView droid() {
		return (ImageView) launcher.getViewFor(widgetId).findViewById(R.id.droid);
	}

	private int image() {
		// Reads which drawable resource the shadow recorded the image being built from, so the
		// tests compare resource ids rather than bitmaps.
		return shadowOf(droid().getDrawable()).getCreatedFromResId();
	}

	private void tap() {
		droid().performClick();
		// Runs the work the click posted to the main looper, so its effects are visible when the
		// test checks them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tapsToggleServiceNotificationAndImage() {
		assertEquals(R.drawable.droid, image());

		tap();
		assertEquals(LocalService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		Notification noty = notifications.getNotification(1);
		assertTrue((noty.flags & Notification.FLAG_NO_CLEAR) != 0);
		assertEquals(R.drawable.redroid, noty.icon);
		assertEquals("NoSleep is running", noty.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(R.drawable.rdroid, image());

		// Rebuilding the widget view checks that the click handler survives re-inflation, so the
		// second tap must work from the restored views alone.
		launcher.reconstructWidgetViewAsIfPhoneWasRotated(widgetId);
		tap();
		assertEquals(LocalService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// Stopping removes notification 1, so the lookup returns null.
		assertNull(notifications.getNotification(1));
		assertEquals(R.drawable.droid, image());
	}

	@Test
	public void otherActionsSkipTheToggle() {
		// A plain update broadcast for this widget must leave the off state alone: no service
		// start, no notification and the default image.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, NoSleep.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId}));
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(0, notifications.size());
		assertEquals(R.drawable.droid, image());
	}
}
