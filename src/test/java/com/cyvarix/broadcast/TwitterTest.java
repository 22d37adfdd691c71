/*
 * Runs the Twitter login, logout and tweet flows of TwitterActivity against OAuth and
 * status-update URLs on SERVER, which are set into Globals before each test. login reads the page
 * the web view was sent to, takes its link, and hands that link to the web view client as if the
 * user had followed it. The methods run in name order because the login test ends logged out, and
 * the share test needs that. server.statuses holds the status texts the app posted.
 */
package com.cyvarix.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.net.URL;
import java.util.List;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

// The login test ends logged out, as the share test begins.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TwitterTest extends BroadcastTestCase {
	@Before
	public void pointTwitterAtTheStandIn() {
		Globals.twitterRequestTokenUrl = SERVER + "oauth/request_token";
		Globals.twitterAuthorizeUrl = SERVER + "oauth/authorize";
		Globals.twitterAccessTokenUrl = SERVER + "oauth/access_token";
		Globals.twitterStatusUpdateUrl = SERVER + "1.1/statuses/update.json";
	}

	/** Opens TwitterActivity and taps the link of the authorize page. */
	private static TwitterActivity login(Intent intent) throws Exception {
		TwitterActivity twitter = Robolectric.buildActivity(TwitterActivity.class, intent).setup().get();
		WebView web = (WebView) twitter.findViewById(R.id.posttweetactivity_twitterlogin_webview);
		// The authorize URL is loaded asynchronously, so the test polls until the web view has
		// one.
		waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
		String page = new String(new URL(shadowOf(web).getLastLoadedUrl()).openStream().readAllBytes());
		// The regex replaces the whole page with the value of its last href attribute; (?s) lets
		// the dots cross line breaks.
		String callback = page.replaceAll("(?s).*href=\"([^\"]*)\".*", "$1");
		// A true return shows that the client handled the callback URL itself instead of letting
		// the web view load it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback));
		return twitter;
	}

	@Test
	public void aLoginThatTwitterRefusesEndsWithAToast() throws Exception {
		// A request token path the server does not serve makes login fail, so the activity
		// finishes with a failure toast and no session.
		Globals.twitterRequestTokenUrl = SERVER + "oauth/missing";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TwitterActivity.class);
		TwitterActivity twitter = Robolectric.buildActivity(TwitterActivity.class, intent).setup().get();
		waitUntil(twitter::isFinishing);
		assertEquals("Twitter login failed", ShadowToast.getTextOfLatestToast());
		assertFalse(TwitterActivity.isSessionValid());
	}

	@Test
	public void loginFromSettingsThenLogout() throws Exception {
		Broadcast app = launch();
		selectTab(app, Globals.SETTINGS_VIEW, R.id.settings);
		ImageButton button = (ImageButton) app.findViewById(R.id.twitter_button);
		assertEquals(R.drawable.twitter_login, image(button));
		button.performClick();
		// The settings button starts TwitterActivity for a result, with the login-logout flag set.
		Intent intent = shadowOf(app).getNextStartedActivityForResult().intent;
		assertTrue(intent.getBooleanExtra("TWITTER_LOGIN_LOGOUT_REQUEST", false));
		TwitterActivity twitter = login(intent);
		waitUntil(twitter::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(twitter).getResultCode());
		// The activity's result is delivered to the settings screen by hand, and the button then
		// shows the logout image.
		shadowOf(app).receiveResult(intent, Activity.RESULT_OK, null);
		assertEquals(R.drawable.twitter_logout, image(button));
		button.performClick();
		assertEquals(R.drawable.twitter_login, image(button));
	}

	@Test
	public void sharingABlogPostLogsInThenTweetsTitleAndLink() throws Exception {
		BlogDetailsActivity post = openBlogPost("Council race heats up");
		post.findViewById(R.id.share_button).performClick();
		post.findViewById(R.id.twitter).performClick();
		TwitterActivity twitter = login(shadowOf(post).getNextStartedActivityForResult().intent);
		EditText text = (EditText) twitter.findViewById(R.id.posttweetactivity_tweetedit_text);
		waitUntil(text::isShown);
		// The prefilled tweet is the post's title, a space and its link, and the counter shows 140
		// minus its length: 140 - 44 = 96.
		String tweet = "Council race heats up http://blogs.example/1";
		assertEquals(tweet, text.getText().toString());
		TextView count = (TextView) twitter.findViewById(R.id.posttweetactivity_tweetedit_count);
		assertEquals(String.valueOf(140 - tweet.length()), count.getText().toString());
		// The send action on the text field posts the tweet, after which the activity finishes.
		text.onEditorAction(EditorInfo.IME_ACTION_SEND);
		waitUntil(twitter::isFinishing);
		assertEquals(List.of(tweet), server.statuses);
		assertEquals("Tweet posted", ShadowToast.getTextOfLatestToast());
	}
}
