/*
 * Stand-in for Firebase's instance id, which needs a Firebase project and its servers. The token
 * is made once per process, here, instead of by Firebase.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId
{
	private static FirebaseInstanceId instance;

	private final String token = UUID.randomUUID().toString();

	public static synchronized FirebaseInstanceId getInstance()
	{
		if (instance == null)
			instance = new FirebaseInstanceId();
		return instance;
	}

	public String getToken()
	{
		return token;
	}
}
