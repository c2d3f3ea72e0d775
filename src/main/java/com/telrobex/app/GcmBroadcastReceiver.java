/*
 * Forwards each incoming push broadcast to the service class GameActivity registered, starting it
 * under a wake lock that the service's handler releases when done, then reports success to the
 * broadcaster.
 */
package com.telrobex.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.telrobex.JniApp;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		JniApp.log("EPNS: GcmBroadcastReceiver.onReceive - enter");
		
		// Explicitly specify that GcmIntentService will handle the intent. 
		String name = "Acme Games";
		// The registered class's name becomes the target; the default string stays only when none
		// is set.
		if (GameActivity.GcmIntentServiceClass != null)
			name = GameActivity.GcmIntentServiceClass.getName();
		ComponentName comp = new ComponentName(context.getPackageName(), name);
		
		JniApp.log("EPNS: GcmBroadcastReceiver.onReceive - component name set to: " + name);
		// Makes the intent explicit, so it is delivered to that one component in this package.
		intent.setComponent(comp);
		
		// Start the service, keeping the device awake while it is launching. 
		startWakefulService(context, intent);
		
		JniApp.log("EPNS: GcmBroadcastReceiver.onReceive - service started");
		
		setResultCode(Activity.RESULT_OK);
		
		JniApp.log("EPNS: GcmBroadcastReceiver.onReceive - result set");
	}
}
