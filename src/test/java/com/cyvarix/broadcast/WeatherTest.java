/*
 * Checks the weather tab against the served weather data: current conditions, the hourly and
 * ten-day lists, and the radar loop. Image views carry the URL they asked for as their tag, and
 * the tests compare against those tags. A second test checks that weather loaded while another tab
 * is showing is still used on return.
 */
package com.cyvarix.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.junit.Test;

public class WeatherTest extends BroadcastTestCase {
	@Test
	public void weatherTabShowsCurrentlyHourlyTenDayAndPlaysTheRadar() throws Exception {
		Broadcast app = launch();
		selectTab(app, Globals.WEATHER_VIEW, R.id.weather);
		View currently = app.findViewById(R.id.weather_currently_layout);
		waitUntil(() -> currently.isShown());
		List<String> shown = texts(currently);
		assertTrue(shown.contains("Right now in San Jose, CA"));
		assertTrue(shown.contains("68\u00b0 Cloudy"));
		assertTrue(shown.contains("Wind NW at 22 mph"));
		// Sunrise and sunset accept either of two hours, so the check does not depend on one time
		// zone offset.
		assertTrue(shown.stream().anyMatch(t -> t.matches("Sunrise at 0[78]:05 AM")));
		assertTrue(shown.stream().anyMatch(t -> t.matches("Sunset at 0[45]:50 PM")));
		assertTrue(shown.contains("64 %"));
		assertTrue(shown.contains("29.53 in"));
		assertTrue(shown.contains("50\u00b0"));
		assertTrue(shown.contains("3281 ft"));
		assertEquals("68\u00b0", ((TextView) app.findViewById(R.id.temperature)).getText().toString());
		// The large icon's URL is checked through the tag, while weather_icon is checked for an
		// image it already shows.
		assertEquals(SERVER + "icons/large/cloudy.png", app.findViewById(R.id.weatherimage).getTag());
		assertTrue(((ImageView) app.findViewById(R.id.weather_icon)).getDrawable() != null);

		app.findViewById(R.id.hourly_button).performClick();
		ListView hourly = (ListView) app.findViewById(R.id.weather_hourly_list);
		waitUntil(() -> texts(hourly).contains("63\u00b0"));
		assertTrue(texts(hourly).contains("61\u00b0"));
		assertTrue(texts(hourly).contains("Sunny"));
		assertEquals(SERVER + "icons/small/sunny.png", hourly.getChildAt(0).findViewById(R.id.image).getTag());

		app.findViewById(R.id.tenday_button).performClick();
		ListView tenday = (ListView) app.findViewById(R.id.weather_tenday_list);
		waitUntil(() -> texts(tenday).contains("55\u00b0/41\u00b0"));
		assertTrue(texts(tenday).contains("Dec 11"));
		assertTrue(texts(tenday).contains("Saturday"));
		assertTrue(texts(tenday).contains("Rain"));

		app.findViewById(R.id.radar_button).performClick();
		// The radar frame is looked up inside radar_layout because the hourly rows also use
		// R.id.image.
		ImageView frame = (ImageView) app.findViewById(R.id.radar_layout).findViewById(R.id.image);
		assertEquals(SERVER + "radar/frame1.png", frame.getTag());
		// Each idle second moves one frame: frame1 goes to frame2, and after frame2's image is
		// drawn the next step wraps back to frame1.
		app.findViewById(R.id.play_pause_button).performClick();
		idleFor(1000);
		assertEquals(SERVER + "radar/frame2.png", frame.getTag());
		waitUntil(() -> frame.getDrawable() != null);
		idleFor(1000);
		assertEquals(SERVER + "radar/frame1.png", frame.getTag());
	}

	@Test
	public void weatherLoadedWhileTheUserLeftTheTabShowsOnReturn() throws Exception {
		Broadcast app = launch();
		// Waiting for launch loads to end before deleting weatherdata means the file can only come
		// back from the load started by visiting the weather tab.
		waitUntil(() -> app.findViewById(R.id.progressbar).getVisibility() == View.GONE);
		File saved = new File(app.getCacheDir(), "weatherdata");
		saved.delete();
		selectTab(app, Globals.WEATHER_VIEW, R.id.weather);
		// Leaving at once lets the weather load finish while headlines shows; on return the radar
		// must still open from that data.
		selectTab(app, Globals.HEADLINES_VIEW, R.id.headlines);
		waitUntil(() -> saved.exists());
		selectTab(app, Globals.WEATHER_VIEW, R.id.weather);
		app.findViewById(R.id.radar_button).performClick();
		waitUntil(() -> app.findViewById(R.id.radar_layout).isShown());
	}
}
