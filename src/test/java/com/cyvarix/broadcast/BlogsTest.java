/*
 * Drives the Blogs tab against the sample feeds. The list shows the first posts of each category,
 * and more after "view more". A post screen shows its parts, moves to the next post and shares it
 * by email. A third test sets the phone to German and checks that the date in the page follows
 * that language.
 */
package com.cyvarix.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class BlogsTest extends BroadcastTestCase {
	@Test
	public void blogsListShowsThePostsOfEachCategory() throws Exception {
		Broadcast app = launch();
		selectTab(app, Globals.BLOGS_VIEW, R.id.blogs);
		ExpandableListView list = (ExpandableListView) app.findViewById(R.id.blogsView);
		waitUntil(() -> texts(list).contains("Voter turnout notes"));
		assertTrue(texts(list).contains("Council race heats up"));
		// This post is absent until "view more" loads the next posts.
		assertFalse(texts(list).contains("Mayor on housing"));
		assertNull(list.getChildAt(1).findViewById(R.id.thumbnail));
		tapViewMore(list);
		waitUntil(() -> texts(list).contains("Mayor on housing"));
		// Expanding a second group loads its posts.
		list.expandGroup(1);
		waitUntil(() -> texts(list).contains("Tigers win the final"));
	}

	@Test
	public void blogArticleShowsThePostMovesDownAndSharesByEmail() throws Exception {
		BlogDetailsActivity post = openBlogPost("What the budget means");
		String page = page(post);
		assertTrue(page.contains("<h3>What the budget means</h3>"));
		assertTrue(page.contains("Maria Diaz"));
		assertTrue(page.contains("<p>A look at the numbers.</p>"));
		assertTrue(page.contains("December 09, 2026"));

		post.findViewById(R.id.down_button).performClick();
		// After a move down, the page shows the next post's byline.
		assertTrue(page(post).contains("Sam Park"));
		post.findViewById(R.id.share_button).performClick();
		post.findViewById(R.id.email).performClick();
		// Email sharing starts a chooser that wraps the ACTION_SEND intent, whose subject is the
		// post now shown.
		Intent chooser = shadowOf(post).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("Voter turnout notes", email.getStringExtra(Intent.EXTRA_SUBJECT));
		Spanned text = (Spanned) email.getCharSequenceExtra(Intent.EXTRA_TEXT);
		// The link is read back from the URLSpan that Html.fromHtml made.
		assertEquals("http://blogs.example/3", text.getSpans(0, text.length(), URLSpan.class)[0].getURL());
	}

	@Test
	@Config(qualifiers = "de")
	public void blogArticleShowsItsDateOnAPhoneSetToGerman() throws Exception {
		BlogDetailsActivity post = openBlogPost("What the budget means");
		assertTrue(page(post).contains("Dezember 09, 2026"));
	}
}
