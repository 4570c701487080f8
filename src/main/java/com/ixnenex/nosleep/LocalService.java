/*
 * Keeps the device fully awake while this service exists, holding a full wake lock from creation
 * until destruction.
 */
package com.ixnenex.nosleep;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

public class LocalService extends Service {

	PowerManager.WakeLock wl;
	int REQUEST_CODE = 11223344;
	private PowerManager pm;
	@Override
	public void onCreate()
	{
		super.onCreate();
		pm = (PowerManager)getSystemService(Context.POWER_SERVICE); 
		wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Tag");
		wl.acquire();
	}
	@Override
	public IBinder onBind(Intent intent) {
		Log.v(this.getClass().getName(), "onBind(..)");
		// Returning null means clients can only start and stop this service, not bind to it.
		return null;
	}
	@Override
	public void onDestroy()
	{
		// The lock is released only here, when the service is stopped.
		if (wl != null) 
			wl.release();
	}
}
