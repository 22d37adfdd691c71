/*
 * Serves two video categories, the first with 21 videos and the second empty, then checks the
 * videos tab. The first category shows three videos and a view more row, then at most 20 after
 * view more. A tapped video opens an ACTION_VIEW intent built from its host, path and file. The
 * empty category shows its message.
 */
package com.cyvarix.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import org.junit.Test;

public class VideosTest extends BroadcastTestCase {
	@Test
	public void videosTabListsEachCategoryUpToTheLimitAndPlaysATappedVideo() throws Exception {
		write("videos/categories.xml", "<categories><category><id>7</id><name>Top Videos</name></category>"
				+ "<category><id>8</id><name>Weather Videos</name></category></categories>");
		StringBuilder videos = new StringBuilder("<videos>");
		// Twenty-one videos is one more than the 20 the group is checked to hold after view more.
		for (int i = 1; i <= 21; i++) {
			videos.append("<video><id>" + i + "</id><title>Video " + i + "</title>"
					+ "<published>2026-12-10T14:30:00.000Z</published><mediaHost>http://media.example</mediaHost>"
					+ "<contentPath>/clips/</contentPath><file>v" + i + ".mp4</file></video>");
		}
		write("videos/7", videos + "</videos>");
		write("videos/8", "<videos></videos>");
		Broadcast app = launch();
		selectTab(app, Globals.VIDEOS_VIEW, R.id.videos);
		ExpandableListView list = (ExpandableListView) app.findViewById(R.id.videosView);
		waitUntil(() -> texts(list).contains("Video 3"));
		assertTrue(texts(list).contains("Video 1"));
		assertFalse(texts(list).contains("Video 4"));
		// Child 4 is the row after the group header and three videos, and it uses the videos form
		// of the view more image.
		assertEquals(R.drawable.view_more_videos_selector, 
				image((ImageView) list.getChildAt(4).findViewById(R.id.view_more_stories)));

		tapViewMore(list);
		waitUntil(() -> texts(list).contains("Video 4"));
		assertEquals(20, list.getExpandableListAdapter().getChildrenCount(0));

		tapRow(list, "Video 2");
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://media.example/clips/v2.mp4", intent.getDataString());
		assertEquals("video/*", intent.getType());

		list.expandGroup(1);
		// The empty second category shows NO VIDEOS once it is expanded.
		waitUntil(() -> texts(list).contains("NO VIDEOS"));
	}
}
