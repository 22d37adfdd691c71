/*
 * Saves, restores and clears the Facebook access token under one key of a private preferences
 * file, so a session outlives the app process.
 */
package com.cyvarix.broadcast;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

/**
 * Keeps the Facebook session in the application preferences.
 */
public class SessionStore {
	private static final String PREFS = "com.cyvarix.broadcast.prefs";
	private static final String TOKEN = "FACEBOOK_ACCESS_TOKEN";

	public static boolean save(Facebook session, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		editor.putString(TOKEN, session.getAccessToken());
		// Returns whether the write succeeded.
		return editor.commit();
	}

	public static boolean restore(Facebook session, Context context) {
		SharedPreferences savedSession = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// If no token was saved, the session gets null, and the result is whatever the Facebook
		// object then reports as validity.
		session.setAccessToken(savedSession.getString(TOKEN, null));
		return session.isSessionValid();
	}

	public static void clear(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		editor.remove(TOKEN);
		editor.commit();
	}
}
