/*
 * Checks under Robolectric that LocalService takes a wake lock when it is created and releases
 * that same lock when it is destroyed.
 */
package com.ixnenex.nosleep;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.PowerManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class LocalServiceTest {

	@Test
	public void holdsWakeLockFromCreateUntilDestroy() {
		ServiceController<LocalService> service = Robolectric.buildService(LocalService.class).create();
		// Only the newest wake lock recorded by the shadow power manager is read, so creating the
		// service must be what made it.
		PowerManager.WakeLock wl = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wl.isHeld());

		service.destroy();
		assertFalse(wl.isHeld());
	}
}
