/*
 * Stand-in for Firebase's received message, read from the extras of the message intent: the
 * "gcm.notification.title" and "gcm.notification.body" keys make its notification part, and the
 * keys that are not Firebase's own make its data.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage
{
	private static final String NOTIFICATION = "gcm.notification.";

	private final Map<String, String> data = new HashMap<>();
	private Notification notification;

	RemoteMessage(Bundle extras)
	{
		if (extras == null)
			return;
		for (String key : extras.keySet()) {
			if (key.startsWith(NOTIFICATION)) {
				notification = new Notification(extras.getString(NOTIFICATION + "title"),
						extras.getString(NOTIFICATION + "body"));
			} else if (!key.startsWith("gcm.") && !key.startsWith("google.")
					&& !key.equals("from") && !key.equals("collapse_key")) {
				data.put(key, String.valueOf(extras.get(key)));
			}
		}
	}

	public Map<String, String> getData()
	{
		return data;
	}

	/** Null for a data-only message. */
	public Notification getNotification()
	{
		return notification;
	}

	public static class Notification
	{
		private final String title;
		private final String body;

		Notification(String title, String body)
		{
			this.title = title;
			this.body = body;
		}

		public String getTitle()
		{
			return title;
		}

		public String getBody()
		{
			return body;
		}
	}
}
