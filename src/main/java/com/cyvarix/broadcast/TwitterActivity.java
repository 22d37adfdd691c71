/*
 * Logs in to Twitter by OAuth inside a WebView, then either posts a tweet or, for a login-only
 * request, finishes with RESULT_OK. login fetches a request token in the background and loads the
 * authorize page. When that page goes to the callback URL, AccessTokenTask trades the verifier for
 * an access token. The logged-in consumer is kept in a static field, so later instances go
 * straight to the editor until twitter_logout. PostTweetTask signs and sends the status, and
 * finishWithToast ends each path.
 */
package com.cyvarix.broadcast;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Logs in to Twitter by OAuth in a WebView, then (unless only a login was
 * asked for) lets the user edit and post a tweet of the article's title and
 * link.
 */
public class TwitterActivity extends Activity {
	/**
	 * Characters allowed in a tweet; the counter shows how many are left.
	 */
	private static final int TWEET_LENGTH = 140;

	// Holds the access token while the app runs; null when logged out.
	private static CommonsHttpOAuthConsumer mSessionConsumer;

	/**
	 * Consumer of the login in progress; it becomes the session only once the access token is
	 * retrieved.
	 */
	private CommonsHttpOAuthConsumer mConsumer;
	private CommonsHttpOAuthProvider mProvider;
	private boolean mLoginLogoutRequest;
	private View mProgressBar;

	public static boolean isSessionValid() {
		return mSessionConsumer != null;
	}

	/**
	 * Only drops the in-memory consumer.
	 */
	public static void twitter_logout() {
		mSessionConsumer = null;
	}

	public static void cleanup() {
		twitter_logout();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.posttweet);
		mProgressBar = findViewById(R.id.twitterprogressbar);
		mLoginLogoutRequest = getIntent().getBooleanExtra("TWITTER_LOGIN_LOGOUT_REQUEST", false);
		// The static session lasts as long as the process, so a second share skips the login.
		if (isSessionValid()) {
			showTweetEditor();
		} else {
			login();
		}
	}

	private void login() {
		mConsumer = new CommonsHttpOAuthConsumer(Globals.twitterConsumerKey,
				Globals.twitterConsumerSecret);
		mProvider = new CommonsHttpOAuthProvider(Globals.twitterRequestTokenUrl,
				Globals.twitterAccessTokenUrl, Globals.twitterAuthorizeUrl);
		final WebView webView = (WebView) findViewById(R.id.posttweetactivity_twitterlogin_webview);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any other URL loads in the WebView as usual.
				if (!url.startsWith(Globals.twitterCallbackUrl)) {
					return false;
				}
				// Returning true keeps the WebView from loading the callback URL; the verifier in
				// its query completes the login.
				new AccessTokenTask().execute(Uri.parse(url).getQueryParameter("oauth_verifier"));
				return true;
			}
		});
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					// Network call, kept off the UI thread; it returns the authorize URL, or null
					// on any failure.
					return mProvider.retrieveRequestToken(mConsumer, Globals.twitterCallbackUrl);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(String authUrl) {
				mProgressBar.setVisibility(View.GONE);
				if (authUrl == null) {
					finishWithToast("Twitter login failed");
				} else {
					webView.loadUrl(authUrl);
				}
			}
		}.execute();
	}

	private class AccessTokenTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(String... verifier) {
			try {
				// On success the consumer carries the access token that later signs tweets.
				mProvider.retrieveAccessToken(mConsumer, verifier[0]);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean success) {
			mProgressBar.setVisibility(View.GONE);
			if (!success) {
				finishWithToast("Twitter login failed");
				return;
			}
			// Only a successful exchange makes this consumer the session.
			mSessionConsumer = mConsumer;
			if (mLoginLogoutRequest) {
				setResult(RESULT_OK);
				finish();
			} else {
				showTweetEditor();
			}
		}
	}

	private void showTweetEditor() {
		findViewById(R.id.posttweetactivity_twitterlogin_container).setVisibility(View.GONE);
		findViewById(R.id.posttweetactivity_tweetedit_container).setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		final EditText text = (EditText) findViewById(R.id.posttweetactivity_tweetedit_text);
		final TextView count = (TextView) findViewById(R.id.posttweetactivity_tweetedit_count);
		text.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// Characters remaining; a 150-character text shows -10.
				count.setText(String.valueOf(TWEET_LENGTH - s.length()));
			}

			public void beforeTextChanged(CharSequence s, int start, int before, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int after) {
			}
		});
		// Set after the watcher is added, so the counter starts filled for the prefilled title and
		// link.
		text.setText(getIntent().getStringExtra("TWEET_TITLE") + " "
				+ getIntent().getStringExtra("TWEET_LINK"));
		text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Send action posts; other actions keep their default handling.
				if (actionId != EditorInfo.IME_ACTION_SEND) {
					return false;
				}
				mProgressBar.setVisibility(View.VISIBLE);
				new PostTweetTask().execute(v.getText().toString());
				return true;
			}
		});
	}

	private class PostTweetTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... status) {
			try {
				HttpPost post = new HttpPost(Globals.twitterStatusUpdateUrl);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("status", status[0]));
				// The form entity is set before signing, so the status parameter is covered by the
				// OAuth signature.
				post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				mSessionConsumer.sign(post);
				DefaultHttpClient client = new DefaultHttpClient();
				try {
					HttpResponse response = client.execute(post);
					// Only a 200 reply counts as posted, and any exception also reports failure.
					return response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
				} finally {
					// Frees the client's connections after each post, whether it succeeded or not.
					client.getConnectionManager().shutdown();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean success) {
			finishWithToast(success ? "Tweet posted" : "Tweet failed");
		}
	}

	/**
	 * Every finishing path shows its message first and then closes the screen.
	 */
	private void finishWithToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		finish();
	}
}
