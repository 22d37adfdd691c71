/*
 * Wraps a single Facebook client for the app: login, logout, a "stream.publish" post dialog and a
 * session check. getInstance creates the one instance on first call, and its constructor restores
 * any saved session and registers auth and logout listeners with SessionEvents. SessionListener
 * keeps storage in step, saving the session on successful auth and clearing it when logout
 * finishes. Every getInstance call replaces the shared context that the later login, logout and
 * post calls use.
 */
package com.cyvarix.broadcast;

import android.content.Context;
import android.os.Bundle;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import org.json.JSONObject;

public class FacebookHelper {
	public static final String TAG = "FacebookHelper";
	private SessionListener mSessionListener = new SessionListener();
	private Facebook mFacebook = new Facebook();
	private String mFacebookPostAttachment;
	/**
	 * Static and overwritten by each getInstance call, so dialogs open on the context most
	 * recently passed in.
	 */
	private static Context mContext;
	private static FacebookHelper mFacebookHelper;
	
	/**
	 * Runs once, from getInstance, after mContext is set, so the session restore reads with that
	 * context; listeners are registered only this one time.
	 */
	private FacebookHelper() {	
		// restore the facebook session if it was saved
		SessionStore.restore(mFacebook, mContext);	
		
		// add listeners to the mFacebook
		SessionEvents.addAuthListener(new SampleAuthListener());
		SessionEvents.addLogoutListener(new SampleLogoutListener());
		
		SessionEvents.addAuthListener(mSessionListener);
		SessionEvents.addLogoutListener(mSessionListener);		
	}
	
	public static FacebookHelper getInstance(Context context) {
		mContext = context;
		if(mFacebookHelper == null)
			mFacebookHelper = new FacebookHelper();
		return mFacebookHelper;
	}

	public void facebook_login(Facebook.DialogListener listener) {
		mFacebook.authorize(mContext, Globals.facebookAppId, Globals.FBPERMISSIONS, listener);
	}

	public void facebook_logout(AsyncFacebookRunner.RequestListener logoutRequestListener) {
		// Does nothing without a valid session; otherwise signals logout start, then logs out
		// asynchronously and reports to the given listener.
		if (mFacebook.isSessionValid()) {
			SessionEvents.onLogoutBegin();
			AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(mFacebook);
			asyncRunner.logout(mContext, logoutRequestListener);
		}
	}

	public void facebook_post(Facebook.DialogListener listener, String Attachment) {
		Bundle b = new Bundle();
		b.putString("attachment", Attachment);
		mFacebook.dialog(mContext, "stream.publish", b, listener);
	}

	/**
	 * The "stream.publish" attachment that shares a story's title and link.
	 */
	public static String getPostAttachment(String name, String href) {
		// JSONObject.quote escapes both values, so a name such as Hi "x" becomes the JSON string
		// "Hi \"x\"" and the object stays valid.
		return "{ \"name\":" + JSONObject.quote(name) + ",\"href\":" + JSONObject.quote(href) + "}";
	}

	public class SampleAuthListener implements SessionEvents.AuthListener {

		public void onAuthSucceed() {
		}

		public void onAuthFail(String error) {
		}
	}

	public class SampleLogoutListener implements SessionEvents.LogoutListener {
		public void onLogoutBegin() {
		}
	
		public void onLogoutFinish() {
		}
	}
	
	public boolean isSessionValid() {
		return mFacebook.isSessionValid();
	}
	
	/**
	 * Persists the session when auth succeeds and clears the stored one when logout finishes.
	 */
	private class SessionListener implements SessionEvents.AuthListener, SessionEvents.LogoutListener {

		public void onAuthSucceed() {
			SessionStore.save(mFacebook, mContext);		
		}

		public void onAuthFail(String error) {
			
		}

		public void onLogoutBegin() {
			
		}
		
		public void onLogoutFinish() {
			SessionStore.clear(mContext);
		}
	}
}
