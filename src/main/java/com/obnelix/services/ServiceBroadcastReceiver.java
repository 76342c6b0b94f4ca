/*
 * Starts the notification check service each time this receiver gets a broadcast, and can first
 * schedule the service to repeat.
 */
package com.obnelix.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;

public class ServiceBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		PreferenceManager.getDefaultSharedPreferences(context);
		int updateFrequency=1;
			if (updateFrequency > 1) {
			// The alarm path cancels any alarm already set for the same service intent. It then
			// schedules an inexact repeat that first fires one minute ahead and then every
			// updateFrequency hours. For example, 3 hours gives an interval of 10,800,000 ms.
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
						Intent i = new Intent(context, NotificationIntentService.class);
			PendingIntent pi = PendingIntent.getService(context, 0, i, 0);
			am.cancel(pi);

			am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + 1000 * 60,
					updateFrequency * 1000 * 60 * 60, pi);
		}
			Intent myIntent = new Intent(context, NotificationIntentService.class);
		context.startService(myIntent);
	}
}
