/*
 * Static helpers that subscribe the current Parse installation to a push channel and check whether
 * it already lists that channel.
 */
package com.telrivan.csr.push;

import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.SaveCallback;

import java.util.List;

public class TelriVanPush {

	public static final String DONATION_REQ_PUSH_CHANNEL = "donationreq";

	private static final String TAG = TelriVanPush.class.getName();

	/**
	 * Subscribing runs in the background and the result is only logged, so isPushChannelRegistered
	 * called right after may still return false.
	 */
	public static void RegisterForPush(String channelName) {

		Log.d(TAG, "register channel name : " + channelName);
		ParsePush.subscribeInBackground(channelName, new SaveCallback() {
			@Override
			public void done(ParseException e) {
				if (e == null) {
					Log.d(TAG,
							"successfully subscribed to the broadcast channel.");
				} else {
					Log.e(TAG, "failed to subscribe for push", e);
				}
			}
		});
	}

	/**
	 * Reads the installation's "channels" list and returns false when there is no installation, no
	 * list, an empty list, or the name is absent.
	 */
	public static boolean isPushChannelRegistered(String channelName) {

		Log.d(TAG, "register channel name : " + channelName);
		boolean result = false;

		ParseInstallation installation = ParseInstallation
				.getCurrentInstallation();
		if (installation != null) {
			List<String> channelList = installation.getList("channels");

			if (channelList != null && !channelList.isEmpty()) {

				result = channelList.contains(channelName);
			}
		}

		return result;
	}

}
