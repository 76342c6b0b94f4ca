/*
 * Posts a notification with fixed text that opens MainActivity when tapped. The builder is filled
 * first and a task-stack PendingIntent is attached. The notification manager is fetched only when
 * the notification is posted.
 */
package com.obnelix.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.obnelix.youtuber.MainActivity;
import com.obnelix.youtuber.R;

public class CustomNotification {

    private CharSequence mContentTitle;
    private PendingIntent mContentIntent;
    private NotificationManager nm;
    private Notification mNotification;
    private int NOTIFICATION_ID = 1;
    private Context mContext;

    /**
     * Only keeps the context; nothing is built until createNotification is called.
     */
    public CustomNotification(Context context) {
        mContext = context;

	}
	public void createNotification() {

	NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this.mContext);
	mBuilder.setSmallIcon(R.drawable.pd);
	mBuilder.setTicker("NEW MESSAGE");
	mBuilder.setContentTitle("title");
	mBuilder.setContentText("text");

	 // prepare intent which is triggered if the
	 // notification is selected, keeping MainActivity's parent stack

	Intent resultIntent = new Intent(this.mContext, MainActivity.class);
	TaskStackBuilder stackBuilder = TaskStackBuilder.create(this.mContext);
	stackBuilder.addParentStack(MainActivity.class);
	stackBuilder.addNextIntent(resultIntent);
	// Request code 0 with FLAG_UPDATE_CURRENT makes a later call reuse the same PendingIntent and
	// update it, rather than create another.
	PendingIntent pi = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
	mBuilder.setContentIntent(pi);

	nm = (NotificationManager) this.mContext.getSystemService(Context.NOTIFICATION_SERVICE);

	// The fixed id 9999 makes each call replace the notification already shown instead of adding a
	// second one.
	nm.notify(9999, mBuilder.build()); 

	}
}
