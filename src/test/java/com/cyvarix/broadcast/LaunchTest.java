package com.cyvarix.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;

/**
 * Checks the first screen after launch: the five tabs with their labels in the order of the
 * Globals indexes, the headlines tab selected with the splash gone, and stories loading in both
 * headlines groups, the second once it is expanded.
 */
public class LaunchTest extends BroadcastTestCase {
	@Test
	public void launchShowsTheTabsAndTheHeadlinesOfEachCategory() throws Exception {
		final Broadcast app = launch();
		MyGallery tabs = (MyGallery) app.findViewById(R.id.gallery);
		assertEquals(5, tabs.getAdapter().getCount());
		// Tests elsewhere pick tabs by these constants, so they must match the gallery adapter's
		// order, checked label by label below.
		assertEquals(0, Globals.BLOGS_VIEW);
		assertEquals(1, Globals.WEATHER_VIEW);
		assertEquals(2, Globals.HEADLINES_VIEW);
		assertEquals(3, Globals.VIDEOS_VIEW);
		assertEquals(4, Globals.SETTINGS_VIEW);
		String[] names = { "Blogs", "Weather", "Headlines", "Videos", "Settings" };
		for (int i = 0; i < names.length; i++) {
			// Passing no view to reuse makes the adapter build each tab, so its label can be read
			// directly.
			View tab = tabs.getAdapter().getView(i, null, tabs);
			assertEquals(names[i], ((TextView) tab.findViewById(R.id.tab_name)).getText().toString());
		}
		assertEquals(Globals.HEADLINES_VIEW, tabs.getSelectedItemPosition());
		assertEquals(View.GONE, app.findViewById(R.id.splash).getVisibility());
		assertTrue(app.findViewById(R.id.headlines).isShown());

		final ExpandableListView list = (ExpandableListView) app.findViewById(R.id.headlinesView);
		waitUntil(() -> texts(list).contains("Bridge reopens after repairs"));
		assertTrue(texts(list).contains("Winter storm expected Friday"));
		// The second group's stories arrive asynchronously after it is expanded, so the test polls
		// for them.
		list.expandGroup(1);
		waitUntil(() -> texts(list).contains("Senate passes spending bill"));
		assertTrue(texts(list).contains("Jobs report beats forecasts"));
	}
}
