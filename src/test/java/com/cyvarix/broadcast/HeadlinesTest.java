/*
 * Exercises the headlines list, the headline detail screen and ImageLoader against feeds and
 * images served from SERVER. Tests use write to change a feed before launch, which shapes what the
 * app downloads. They poll with waitUntil because loading runs off the main thread. The detail
 * test moves between stories with the up and down buttons and shares by email. The loader test
 * checks two things: a finished image is only set on a view whose tag still names its URL, and a
 * reduced image is smaller than a full one.
 */
package com.cyvarix.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class HeadlinesTest extends BroadcastTestCase {
	@Test
	public void headlinesListShowsThreeStoriesThenTheRestAndNoArticlesForAnEmptyFeed() throws Exception {
		// An empty national feed leaves the second group without stories, which is checked last
		// when that group is expanded.
		write("news/national.xml", "<news></news>");
		Broadcast app = launch();
		ExpandableListView list = (ExpandableListView) app.findViewById(R.id.headlinesView);
		waitUntil(() -> texts(list).contains("Winter storm expected Friday"));
		assertTrue(texts(list).contains("Bridge reopens after repairs"));
		// Only the first three stories of the first group show at first; the fourth appears after
		// View more stories is tapped, and that row is then gone.
		assertFalse(texts(list).contains("New library branch opens"));
		// Each row shows a relative time, so the check accepts any text ending in "ago" or
		// "yesterday" rather than one fixed string.
		assertTrue(texts(list).stream().anyMatch(t -> t.endsWith("ago") || t.equals("yesterday")));
		ImageView thumbnail = (ImageView) list.getChildAt(1).findViewById(R.id.thumbnail);
		// The thumbnail's tag holds the URL it is waiting for; the third test shows that
		// ImageLoader only sets a finished image on a view whose tag still matches.
		assertEquals(SERVER + "images/thumb.png", thumbnail.getTag());
		waitUntil(() -> thumbnail.getDrawable() != null);

		assertTrue(texts(list).contains("View more stories"));
		tapViewMore(list);
		waitUntil(() -> texts(list).contains("New library branch opens"));
		assertFalse(texts(list).contains("View more stories"));

		list.expandGroup(1);
		waitUntil(() -> texts(list).contains("NO ARTICLES"));
	}

	@Test
	public void headlineArticleShowsTheStoryMovesUpAndDownAndSharesByEmail() throws Exception {
		Broadcast app = launch();
		tapRow((ExpandableListView) app.findViewById(R.id.headlinesView), "School board approves budget");
		Intent intent = shadowOf(app).peekNextStartedActivity();
		// Tapping the second row of the first group sends child position 1 and group position 0 to
		// the detail activity.
		assertEquals(1, intent.getIntExtra("com.cyvarix.broadcast.CHILD_POSITION", -1));
		assertEquals(0, intent.getIntExtra("com.cyvarix.broadcast.GROUP_POSITION", -1));

		// Clearing the log first makes the first GoogleAdView entry the one written by this detail
		// screen.
		ShadowLog.clear();
		HeadlineDetailsActivity story = startNext(app, HeadlineDetailsActivity.class);
		String page = page(story);
		assertTrue(page.contains("School board approves budget"));
		assertTrue(page.contains("By Tom Ruiz"));
		// The body is wrapped in a font tag whose size follows the font size setting; size 3 is
		// what shows while that setting is unchanged.
		assertTrue(page.contains("<font size=3><p>The vote was five to two.</p></font>"));
		assertTrue(page.contains("December 10, 2026"));
		assertTrue(ShadowLog.getLogsForTag("GoogleAdView").get(0).msg.equals("ad zone news_local"));

		ImageButton up = (ImageButton) story.findViewById(R.id.up_button);
		ImageButton down = (ImageButton) story.findViewById(R.id.down_button);
		// Up from the second story goes to the first, the up arrow turns disabled, and a second
		// tap leaves the page on the first story.
		up.performClick();
		assertTrue(page(story).contains("Bridge reopens after repairs"));
		assertEquals(R.drawable.up_arrow_button_disabled, image(up));
		up.performClick();
		assertTrue(page(story).contains("Bridge reopens after repairs"));
		ScrollView scroll = (ScrollView) story.findViewById(R.id.ScrollView01);
		// Giving the body a large bottom lets the scroll view really move to 500, so the reset to
		// 0 after changing story can be seen.
		story.findViewById(R.id.body).setBottom(5000);
		scroll.scrollTo(0, 500);
		assertEquals(500, scroll.getScrollY());
		// Taps of down beyond the last story of the group stay on it, so the page ends on that
		// story with down disabled and up enabled again, scrolled back to the top.
		for (int i = 0; i < 4; i++) {
			down.performClick();
		}
		assertEquals(0, scroll.getScrollY());
		assertTrue(page(story).contains("New library branch opens"));
		assertEquals(R.drawable.down_arrow_button_disabled, image(down));
		assertEquals(R.drawable.up_button_selector, image(up));

		View shareButtons = story.findViewById(R.id.share_buttons_layout);
		assertTrue(texts(story.findViewById(R.id.footer)).contains("Share"));
		story.findViewById(R.id.share_button).performClick();
		assertEquals(Arrays.asList("Facebook", "Twitter", "Email", "Cancel"), texts(shareButtons));
		// While the share menu is open the up button does not change the story, so the email below
		// shares the story still showing.
		up.performClick();
		assertTrue(page(story).contains("New library branch opens"));
		story.findViewById(R.id.email).performClick();
		assertFalse(shareButtons.isShown());
		// The email action is wrapped in a chooser, and the inner ACTION_SEND intent carries the
		// story title as its subject.
		Intent chooser = shadowOf(story).getNextStartedActivity();
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("New library branch opens", email.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void anImageShowsOnlyInTheViewThatStillAsksForIt() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ImageView asking = new ImageView(context);
		ImageView recycled = new ImageView(context);
		ImageView none = new ImageView(context);
		String url = SERVER + "icons/large/rain.png";
		asking.setTag(url);
		recycled.setTag(url);
		ImageLoader loader = ImageLoader.getInstance(context);
		// The recycled view asked for the URL, but its tag changes before the download ends, as
		// when a list row is reused, so the finished bitmap must not be set on it.
		loader.DisplayImage(url, context, recycled, true, R.drawable.placeholder);
		recycled.setTag(SERVER + "images/other.png");
		loader.DisplayImage(url, context, asking, true, R.drawable.placeholder);
		// A null URL leaves the view on its placeholder.
		loader.DisplayImage(null, context, none, true, R.drawable.placeholder);
		waitUntil(() -> asking.getDrawable() instanceof BitmapDrawable);
		// Sleeping and idling give any late delivery to the other two views time to happen before
		// their images are checked.
		Thread.sleep(300);
		idleFor(10);
		assertEquals(R.drawable.placeholder, image(recycled));
		assertEquals(R.drawable.placeholder, image(none));

		String photo = SERVER + "images/photo.png";
		// A 400 by 400 PNG is written where SERVER serves images, so the widths of the two loads
		// can be compared.
		ImageIO.write(new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB), "png", new File(feeds, "images/photo.png"));
		ImageView thumbnail = new ImageView(context);
		ImageView full = new ImageView(context);
		thumbnail.setTag(photo);
		full.setTag(photo);
		// The boolean chooses a reduced image: with true the bitmap comes back 100 pixels wide,
		// with false at the full 400.
		loader.DisplayImage(photo, context, thumbnail, true, -1);
		waitUntil(() -> thumbnail.getDrawable() != null);
		loader.DisplayImage(photo, context, full, false, -1);
		waitUntil(() -> full.getDrawable() != null);
		assertEquals(100, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
		assertEquals(400, ((BitmapDrawable) full.getDrawable()).getBitmap().getWidth());
	}
}
