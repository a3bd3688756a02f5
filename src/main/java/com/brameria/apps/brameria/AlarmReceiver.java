/*
 * Turns an alarm broadcast into a user notification. When the baby_name, table and content extras
 * are all non-empty, it posts an auto-cancelling notification titled with the baby name. The
 * notification shows the content text and opens LoginMainActivity with its parent stack when
 * tapped.
 */
package com.brameria.apps.brameria;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {
	private final String TAG = "AlarmReceiver";

	private SharedPreferences pref;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG,"onReceive");
		 
		pref = PreferenceManager.getDefaultSharedPreferences(context);
		String babyName = intent.getStringExtra("baby_name");
		String table = intent.getStringExtra("table");
		String content = intent.getStringExtra("content");
			
		// Any missing or empty extra means no notification is shown.
		if(babyName!=null && !babyName.equals("") && table!=null && !table.equals("") && content!=null && !content.equals(""))
		{
			Intent resultIntent = new Intent(context, LoginMainActivity.class);

			TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);

			taskStackBuilder.addParentStack(LoginMainActivity.class);
			taskStackBuilder.addNextIntent(resultIntent);

			// FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with request
			// code 0 rather than creating a new one.
			PendingIntent resultPendingIntent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationManager mNotificationManager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);  

			// Every notification is posted under this fixed id, so a new alarm replaces the one
			// currently shown.
			int id = 1;
				
			NotificationCompat.Builder mNotifyBuilder  = new NotificationCompat.Builder(context)
				.setVisibility(1)
				.setContentTitle(String.format(context.getString(R.string.notify_title), babyName))
				.setContentText(content)
				.setAutoCancel(true)
				.setSmallIcon(R.mipmap.ic_launcher_round);

			mNotifyBuilder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
			mNotifyBuilder.setContentIntent(resultPendingIntent);
			// The sound is taken as an android.resource URI within this app's own package.
			mNotifyBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/2131165184"));

			mNotificationManager.notify(id, mNotifyBuilder.build());
		}
	}
}
