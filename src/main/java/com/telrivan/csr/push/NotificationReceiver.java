/*
 * Handles Parse push broadcasts. When the payload JSON, read from the "com.parse.Data" extra, has
 * a "type" key, the receiver asks Utils to fetch post requirements and shows nothing. Any other
 * payload is stored through Utils and shown as a system notification whose tap opens
 * ActivityNotification on top of its parent stack.
 */
package com.telrivan.csr.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.parse.ParsePushBroadcastReceiver;
import com.telrivan.csr.ActivityNotification;
import com.telrivan.csr.R;
import com.telrivan.csr.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationReceiver extends ParsePushBroadcastReceiver {
	/**
	 * The intent extra that carries the push payload as a JSON string.
	 */
	public static final String PARSE_DATA_KEY = "com.parse.Data";
	private final String TAG = NotificationReceiver.class.getName();

	@Override
	public void onPushReceive(Context context, Intent intent) {
		Log.i(TAG, "onPushReceive triggered!");
		JSONObject pushJsonObject = getDataFromIntent(intent);
		// getDataFromIntent returns null on bad JSON; such a push is dropped.
		if (pushJsonObject == null) {
			return;
		}
		if (pushJsonObject.has("type")) {
			// Only the presence of "type" matters; its value is never read.
			Utils.fetchPostRequirement();
		}else{
			Utils.storeNotification(pushJsonObject);
			Intent resultIntent = new Intent(context, ActivityNotification.class);
			resultIntent.setAction(ParsePushBroadcastReceiver.ACTION_PUSH_OPEN);

			// Building the parent stack means Back from ActivityNotification goes to its declared
			// parent instead of leaving the app.
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			stackBuilder.addParentStack(ActivityNotification.class);
			stackBuilder.addNextIntent(resultIntent);
			// With request code 0 and FLAG_ONE_SHOT, the pending intent can be sent only once.
			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
					0, PendingIntent.FLAG_ONE_SHOT);

			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Bitmap notificationLargeIconBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.notification_icon);
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					context)
			.setSmallIcon(R.drawable.notification_icon)
			.setLargeIcon(notificationLargeIconBitmap)
			.setContentIntent(resultPendingIntent)
			.setContentTitle(getNotificationTitle())
			.setGroupSummary(true)
			.setContentText(getNotificationMessage(intent));

			mBuilder.setAutoCancel(true);
			// The fixed id 1 means each new push replaces the earlier notification instead of
			// adding another.
			mNotificationManager.notify(1,
					mBuilder.build());
		}
	}

	@Override
	public void onPushOpen(Context context, Intent intent) {
		// Keeps the base class's open handling and only adds a log line.
		super.onPushOpen(context, intent);
		Log.i(TAG, "onPushOpen triggered!");
	}

	private void startNotificationActivity(Context context) {
		Intent notificationIntent = new Intent(context,
				ActivityNotification.class);
		// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-activity context
		// such as a receiver.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(notificationIntent);
	}

	private JSONObject getDataFromIntent(Intent intent) {

		JSONObject data = null;
		try {
			data = new JSONObject(intent.getExtras().getString(PARSE_DATA_KEY));
		} catch (JSONException e) {

		}

		return data;
	}

	/**
	 * Parses the extra again and returns an empty string when there is no readable "message", so
	 * the content text is never null.
	 */
	private String getNotificationMessage(Intent intent) {

		JSONObject jsonObj = getDataFromIntent(intent);
		if (jsonObj != null && jsonObj.has("message")) {
			try {
				return jsonObj.getString("message");
			} catch (Exception e) {
				Log.e(TAG,
						"Error in parsing notification message :"
								+ e.getMessage());
			}
		}

		return "";
	}

	private String getNotificationTitle() {
		return "TelriVan";
	}
}
