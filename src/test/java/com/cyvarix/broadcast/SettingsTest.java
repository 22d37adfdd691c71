/*
 * Tests the settings tab and refresh. It covers font size and auto refresh surviving a relaunch,
 * auto refresh firing once per period, manual refresh with and without a network, a market with no
 * news categories, and a tab keeping its data across a tab switch. Losing the network is simulated
 * by clearing the Wi-Fi and mobile entries of the shadow ConnectivityManager.
 */
package com.cyvarix.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends BroadcastTestCase {
	/**
	 * A one-item news feed whose title String.format fills in; writing it over news/local.xml lets
	 * a test see when a reload has happened.
	 */
	private static final String STORY = "<news><item id=\"9\"><title>%s</title></item></news>";

	/** Ends the app and starts it again in a new process. */
	private Broadcast relaunch() throws InterruptedException {
		controller.pause().stop().destroy();
		// Zeroing the static settings drops what the old activity left in memory, so the checks
		// after relaunch only pass if the values were saved and read back.
		Globals.Settings.fontSize = 0;
		Globals.Settings.autoRefresh = false;
		return launch();
	}

	/**
	 * The progress bar turns GONE when a load ends, so this waits for loading to stop before a
	 * test changes a feed.
	 */
	private static void waitUntilLoaded(Broadcast app) throws InterruptedException {
		View progress = app.findViewById(R.id.progressbar);
		waitUntil(() -> progress.getVisibility() == View.GONE);
	}

	@Test
	public void fontSizeIsSavedAndUsedByTheArticleScreens() throws Exception {
		Broadcast app = launch();
		selectTab(app, Globals.SETTINGS_VIEW, R.id.settings);
		SeekBar seekBar = (SeekBar) app.findViewById(R.id.fontsize_seekbar);
		assertEquals(20, seekBar.getProgress());
		// The listener's stop-tracking callback is fired by hand, as a finger release would fire
		// it, after moving the bar to 38.
		seekBar.setProgress(38);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);

		app = relaunch();
		// After relaunch, progress 38 comes back as font size 5 and a seek bar at 40. The detail
		// page then uses size 5 in its font tag.
		assertEquals(5, Globals.Settings.fontSize);
		selectTab(app, Globals.SETTINGS_VIEW, R.id.settings);
		assertEquals(40, ((SeekBar) app.findViewById(R.id.fontsize_seekbar)).getProgress());
		selectTab(app, Globals.HEADLINES_VIEW, R.id.headlines);
		tapRow((ExpandableListView) app.findViewById(R.id.headlinesView), "Bridge reopens after repairs");
		HeadlineDetailsActivity story = startNext(app, HeadlineDetailsActivity.class);
		assertTrue(page(story).contains("<font size=5><p>The bridge carries traffic again.</p>"));
	}

	@Test
	public void autoRefreshIsSavedAndReloadsEachPeriod() throws Exception {
		Broadcast app = launch();
		selectTab(app, Globals.SETTINGS_VIEW, R.id.settings);
		ImageButton toggle = (ImageButton) app.findViewById(R.id.auto_refresh_toggle);
		assertEquals(R.drawable.auto_refresh_off, image(toggle));
		toggle.performClick();
		assertEquals(R.drawable.autorefresh_on, image(toggle));

		selectTab(app, Globals.HEADLINES_VIEW, R.id.headlines);
		// The first idle lets the load started by the tab switch finish before the feed changes,
		// so only the next automatic refresh can pick up the new story.
		idleFor(1000);
		waitUntilLoaded(app);
		write("news/local.xml", String.format(STORY, "Auto refreshed story"));
		// Idling one autoRefreshPeriod lets an automatic reload run, which fetches the rewritten
		// feed.
		idleFor(Globals.Settings.autoRefreshPeriod);
		ExpandableListView list = (ExpandableListView) app.findViewById(R.id.headlinesView);
		waitUntil(() -> texts(list).contains("Auto refreshed story"));

		app = relaunch();
		assertTrue(Globals.Settings.autoRefresh);
		selectTab(app, Globals.SETTINGS_VIEW, R.id.settings);
		toggle = (ImageButton) app.findViewById(R.id.auto_refresh_toggle);
		assertEquals(R.drawable.autorefresh_on, image(toggle));
	}

	@Test
	public void autoRefreshRunsOnceEachPeriodAfterResumesAndStopsWhenTurnedOff() throws Exception {
		Broadcast app = launch();
		waitUntilLoaded(app);
		selectTab(app, Globals.SETTINGS_VIEW, R.id.settings);
		ImageButton toggle = (ImageButton) app.findViewById(R.id.auto_refresh_toggle);
		toggle.performClick();
		// Two pause and resume cycles come before the network is removed. Without a network each
		// refresh shows an error dialog, so the single dialog after idling shows that only one
		// refresh ran.
		controller.pause().resume();
		controller.pause().resume();
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		ShadowDialog.reset();
		idleFor(1000);
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		// After auto refresh is turned off, a whole period passes with no dialog, so no refresh
		// ran.
		toggle.performClick();
		ShadowDialog.reset();
		idleFor(Globals.Settings.autoRefreshPeriod);
		assertEquals(0, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void launchRefreshEndsInAMarketWithoutNews() throws Exception {
		// The categories list is emptied in place and refilled in finally, so later tests see the
		// categories again even if this one fails.
		List<String> news = MarketConfiguration.getConfiguration(RuntimeEnvironment.getApplication()).getNewsCategories();
		List<String> categories = new ArrayList<String>(news);
		news.clear();
		try {
			Broadcast app = launch();
			// With no news categories the app opens on the blogs tab, and the launch load still
			// ends with the progress bar hidden.
			assertTrue(app.findViewById(R.id.blogs).isShown());
			waitUntilLoaded(app);
		} finally {
			news.addAll(categories);
		}
	}

	@Test
	public void refreshReloadsTheTabOrSaysTheNetworkIsDown() throws Exception {
		Broadcast app = launch();
		waitUntilLoaded(app);
		write("news/local.xml", String.format(STORY, "Refreshed story"));
		TextView status = (TextView) app.findViewById(R.id.headlines_update_status);
		app.findViewById(R.id.refresh_button).performClick();
		// Right after the tap the progress bar shows and the status reads the updating string;
		// once the new story is listed, the status starts with "Updated: ".
		assertEquals(View.VISIBLE, app.findViewById(R.id.progressbar).getVisibility());
		assertEquals(app.getString(R.string.updating), status.getText().toString());
		ExpandableListView list = (ExpandableListView) app.findViewById(R.id.headlinesView);
		waitUntil(() -> texts(list).contains("Refreshed story"));
		waitUntilLoaded(app);
		assertTrue(status.getText().toString().startsWith("Updated: "));

		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		app.findViewById(R.id.refresh_button).performClick();
		// With both networks removed, refresh shows an alert titled Network Connection Error.
		assertEquals("Network Connection Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void aTabShowsWhatItHadAfterAnotherTabWithoutDownloadingAgain() throws Exception {
		Broadcast app = launch();
		waitUntilLoaded(app);
		ExpandableListView list = (ExpandableListView) app.findViewById(R.id.headlinesView);
		waitUntil(() -> texts(list).contains("Bridge reopens after repairs"));
		// The server feed changes and the saved headlines file is deleted. Switching to weather
		// writes headlinesdata again. On return the list still shows the saved stories and not the
		// changed feed, so nothing was downloaded.
		write("news/local.xml", String.format(STORY, "Changed on the server"));
		File saved = new File(app.getCacheDir(), "headlinesdata");
		saved.delete();
		selectTab(app, Globals.WEATHER_VIEW, R.id.weather);
		waitUntil(() -> saved.exists());
		selectTab(app, Globals.HEADLINES_VIEW, R.id.headlines);
		waitUntil(() -> texts(list).contains("Bridge reopens after repairs"));
		// A short idle gives any download that had started time to show its story before the final
		// check.
		idleFor(500);
		assertFalse(texts(list).contains("Changed on the server"));
	}
}
