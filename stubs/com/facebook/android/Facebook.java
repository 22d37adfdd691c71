// Stand-in for the Facebook SDK's session: authorizing opens a session at
// once, and the "stream.publish" dialog posts while a session is open.
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

public class Facebook {
	private String mAccessToken;

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public boolean isSessionValid() {
		return mAccessToken != null;
	}

	public void authorize(Context context, String applicationId,
			String[] permissions, DialogListener listener) {
		mAccessToken = UUID.randomUUID().toString();
		listener.onComplete(new Bundle());
	}

	public void dialog(Context context, String action, Bundle parameters,
			DialogListener listener) {
		Bundle values = new Bundle();
		if ("stream.publish".equals(action) && isSessionValid()) {
			values.putString("post_id", UUID.randomUUID().toString());
		}
		listener.onComplete(values);
	}

	public static interface DialogListener {
		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}
}
