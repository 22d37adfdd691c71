/*
 * Drives the Facebook login button on the settings tab and the Facebook share action on a blog
 * post through the app's screens, checking the button image and the stored session at each step.
 * The methods run in name order because the login test ends logged out, and the share test needs
 * that at its start.
 */
package com.cyvarix.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ImageButton;

import com.facebook.android.Facebook;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.shadows.ShadowToast;

// The login test ends logged out, as the share test begins.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FacebookTest extends BroadcastTestCase {
	@Test
	public void loginFromSettingsIsKeptAcrossLaunchesUntilLogout() throws Exception {
		Broadcast app = launch();
		selectTab(app, Globals.SETTINGS_VIEW, R.id.settings);
		ImageButton button = (ImageButton) app.findViewById(R.id.facebook_button);
		assertEquals(R.drawable.facebook_login, image(button));
		button.performClick();
		assertEquals(R.drawable.facebook_logout, image(button));

		// Destroying the activity and then restoring into a fresh Facebook object shows that the
		// login outlived the screen in stored state, not only in memory.
		controller.pause().stop().destroy();
		assertTrue(SessionStore.restore(new Facebook(), app));
		app = launch();
		selectTab(app, Globals.SETTINGS_VIEW, R.id.settings);
		ImageButton again = (ImageButton) app.findViewById(R.id.facebook_button);
		assertEquals(R.drawable.facebook_logout, image(again));
		again.performClick();
		// Logout finishes asynchronously, so the test polls for the login image before checking
		// that no stored session is left.
		waitUntil(() -> image(again) == R.drawable.facebook_login);
		assertFalse(SessionStore.restore(new Facebook(), app));
	}

	@Test
	public void sharingABlogPostLogsInThenPosts() throws Exception {
		BlogDetailsActivity post = openBlogPost("Council race heats up");
		assertFalse(FacebookHelper.getInstance(post).isSessionValid());
		post.findViewById(R.id.share_button).performClick();
		post.findViewById(R.id.facebook).performClick();
		// Idling gives the share flow time to log in and post before the session and the toast are
		// checked.
		idleFor(10);
		assertTrue(FacebookHelper.getInstance(post).isSessionValid());
		assertEquals("Facebook post successful", ShadowToast.getTextOfLatestToast());
	}
}
