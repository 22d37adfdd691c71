// Stand-in for the Facebook SDK's background requests: logout ends the
// session and reports from a background thread.
package com.facebook.android;

import android.content.Context;

public class AsyncFacebookRunner {
	private final Facebook mFacebook;

	public AsyncFacebookRunner(Facebook facebook) {
		mFacebook = facebook;
	}

	public void logout(Context context, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				mFacebook.setAccessToken(null);
				listener.onComplete("true");
			}
		}.start();
	}

	public static interface RequestListener {
		public void onComplete(String response);

		public void onFacebookError(FacebookError e);
	}
}
