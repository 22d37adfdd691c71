/*
 * Keeps static lists of login and logout listeners and calls each one, in the order it was added,
 * when a Facebook session event is reported. Listeners are never removed, and a listener added
 * twice is called twice.
 */
package com.cyvarix.broadcast;

import java.util.LinkedList;

/**
 * Tells the registered listeners of Facebook logins and logouts.
 */
public class SessionEvents {
	/**
	 * LinkedList is not synchronized. Adding a listener from inside one of the callbacks below
	 * makes the running loop's iterator throw ConcurrentModificationException.
	 */
	private static LinkedList<AuthListener> mAuthListeners = new LinkedList<AuthListener>();
	private static LinkedList<LogoutListener> mLogoutListeners = new LinkedList<LogoutListener>();

	public static void addAuthListener(AuthListener listener) {
		mAuthListeners.add(listener);
	}

	public static void addLogoutListener(LogoutListener listener) {
		mLogoutListeners.add(listener);
	}

	public static void onLoginSuccess() {
		for (AuthListener listener : mAuthListeners) {
			listener.onAuthSucceed();
		}
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : mAuthListeners) {
			listener.onAuthFail(error);
		}
	}

	public static void onLogoutBegin() {
		for (LogoutListener listener : mLogoutListeners) {
			listener.onLogoutBegin();
		}
	}

	public static void onLogoutFinish() {
		for (LogoutListener listener : mLogoutListeners) {
			listener.onLogoutFinish();
		}
	}

	public static interface AuthListener {
		public void onAuthSucceed();

		public void onAuthFail(String error);
	}

	public static interface LogoutListener {
		public void onLogoutBegin();

		public void onLogoutFinish();
	}
}
