package com.cyvarix.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.FeedServer;

/**
 * Serves a copy of the sample feeds of stubs/ on the address that
 * configuration.xml names, and drives the app as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BroadcastTestCase {
	/**
	 * This must match the address in configuration.xml and the port given to FeedServer below.
	 */
	protected static final String SERVER = "http://127.0.0.1:8765/";
	protected File feeds;
	protected FeedServer server;
	protected ActivityController<Broadcast> controller;

	@Before
	public void startFeedServer() throws IOException {
		// The feeds are copied to a temporary folder so that write changes only this test's copy.
		// The source path is relative to the working directory.
		Path source = new File("stubs/feeds").toPath();
		feeds = Files.createTempDirectory("feeds").toFile();
		try (Stream<Path> paths = Files.walk(source)) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				Path target = feeds.toPath().resolve(source.relativize(p).toString());
				// Files.walk visits a directory before its contents, so each target folder exists
				// before files are copied into it.
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target);
				}
			}
		}
		server = new FeedServer(8765, feeds);
	}

	@After
	public void stopFeedServer() {
		server.stop();
	}

	/** Starts the app and lets the splash pass. */
	protected Broadcast launch() throws InterruptedException {
		controller = Robolectric.buildActivity(Broadcast.class).setup();
		final Broadcast app = controller.get();
		// Two seconds of main-looper time let the splash pass.
		idleFor(2000);
		waitUntil(() -> app.findViewById(R.id.splash).getVisibility() == View.GONE);
		return app;
	}

	protected void write(String path, String content) throws IOException {
		Files.writeString(feeds.toPath().resolve(path), content);
	}

	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper while the background work goes on, until condition holds. */
	protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// This runs up to 1000 rounds of 10 ms looper time plus 10 ms of real sleep, about 10 s of
		// each. The assertion below then fails the test instead of letting it hang.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			idleFor(10);
			Thread.sleep(10);
		}
		// One more idle lets UI work posted just as the condition became true run.
		idleFor(10);
		assertTrue(condition.getAsBoolean());
	}

	/** Selects a tab of the tab bar and waits until its view shows. */
	protected static void selectTab(Broadcast app, int tab, int viewId) throws InterruptedException {
		((MyGallery) app.findViewById(R.id.gallery)).setSelection(tab);
		final View view = app.findViewById(viewId);
		waitUntil(() -> view.isShown());
	}

	/** Starts the activity that from sent last, as the phone would. */
	protected static <T extends Activity> T startNext(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// This fails when the last started activity is of another class.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Launches the app and opens the post of the Blogs tab that has the title. */
	protected BlogDetailsActivity openBlogPost(String title) throws InterruptedException {
		Broadcast app = launch();
		selectTab(app, Globals.BLOGS_VIEW, R.id.blogs);
		tapRow((ExpandableListView) app.findViewById(R.id.blogsView), title);
		return startNext(app, BlogDetailsActivity.class);
	}

	/** The page that an article screen shows. */
	protected static String page(Activity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.body)).getLastLoadDataWithBaseURL().data;
	}

	/** The drawable resource that an image shows. */
	protected static int image(ImageView view) {
		// This only works for drawables created from a resource id.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/** Taps the row of the list that shows the text. */
	protected static void tapRow(ExpandableListView list, String text) throws InterruptedException {
		tapRow(list, row -> texts(row).contains(text));
	}

	/** Taps the "view more" row of the list. */
	protected static void tapViewMore(ExpandableListView list) throws InterruptedException {
		tapRow(list, row -> row.findViewById(R.id.view_more_stories).isShown());
	}

	private static void tapRow(ExpandableListView list, Predicate<View> which) throws InterruptedException {
		waitUntil(() -> row(list, which) != null);
		View row = row(list, which);
		list.performItemClick(row, list.getPositionForView(row), 0);
		idleFor(10);
	}

	private static View row(ExpandableListView list, Predicate<View> which) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Only rows that contain a view_more_stories view are considered.
			if (row.findViewById(R.id.view_more_stories) != null && which.test(row)) {
				return row;
			}
		}
		return null;
	}

	/** The texts of the TextViews shown under view. */
	protected static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// Hidden views and everything under them give no texts, so the list matches what a user
		// sees.
		if (!view.isShown()) {
			return texts;
		}
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
