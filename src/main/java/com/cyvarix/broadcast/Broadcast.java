/*
 * Runs the app's main screen. It shows a splash image, then a bottom tab gallery that switches
 * between blogs, weather, headlines, videos and settings; the market configuration decides which
 * content tabs exist and at which positions. Content comes from feeds parsed with SAX inside
 * AsyncTasks, which write into shared section fields. In onPostExecute each task updates the
 * views, marks its tab done in mRefreshStatusArray, and then ends either a manual refresh or an
 * auto refresh. Weather downloads run as a chain (current, hourly, ten-day, radar), while an auto
 * refresh runs headlines first and the other sections after it. A tab that is not on screen is
 * serialized to a cache file and read back when the user selects it again.
 */
package com.cyvarix.broadcast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvarix.broadcast.adapter.ExpandableListAdapter;
import com.cyvarix.broadcast.adapter.WeatherHourlyListAdapter;
import com.cyvarix.broadcast.adapter.WeatherTenDayListAdapter;
import com.cyvarix.broadcast.data.Category;
import com.cyvarix.broadcast.data.CurrentWeather;
import com.cyvarix.broadcast.data.HourlyWeather;
import com.cyvarix.broadcast.data.RadarWeather;
import com.cyvarix.broadcast.data.SectionData;
import com.cyvarix.broadcast.data.TenDayWeather;
import com.cyvarix.broadcast.data.VideoArticle;
import com.cyvarix.broadcast.data.WeatherData;
import com.cyvarix.broadcast.parser.BlogsParserHandler;
import com.cyvarix.broadcast.parser.CurrentWeatherParserHandler;
import com.cyvarix.broadcast.parser.HeadlinesParserHandler;
import com.cyvarix.broadcast.parser.HourlyWeatherParserHandler;
import com.cyvarix.broadcast.parser.TendayWeatherParserHandler;
import com.cyvarix.broadcast.parser.VideosParserHandler;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.ads.AdViewListener;
import com.google.ads.DoubleClickSpec;
import com.google.ads.GoogleAdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Lifecycle order matters here: onCreate builds the tab tables and posts the splash message,
 * onResume schedules refreshing, and only after the splash delay does initMainView wire the
 * gallery whose first selection builds the visible tab.
 */
public class Broadcast extends Activity {


	private ImageButton mAutoRefreshToggle;

	/**
	 * Page-view recorder fetched as a singleton in onCreate; every tab and every weather subtab
	 * records a view each time it is shown.
	 */
	private Stats mStats;

	private LoginDialogListener mFbLoginListener;

	private CommonsHttpOAuthConsumer mTwitterOAuthConsumer;
	private CommonsHttpOAuthProvider mTwitterOAuthProvider;

	private ImageButton mRadar;
	private ImageButton mTenDay;
	/**
	 * Looked up again on each initHourlyTab call, so it always points at the list in the current
	 * layout.
	 */
	public ListView mWeatherHourlyList;
	private ListView mWeatherTenDayList;

	/**
	 * Full-screen spinner shown while a tab switch loads cached data; GetSavedDataTask hides it
	 * only if its tab is still the selected one.
	 */
	private ProgressBar mMainProgressBar;

	/**
	 * Handler message code, not a delay; the splash delay itself is the 2000 ms passed in
	 * onCreate.
	 */
	protected static final int SPLASH_TIMER_EXPIRY = 2;

	private ImageView mSplash;
	private ImageView mWeatherIcon;
	private ImageView mGalleryTop;
	private ImageButton mCurrently;

	private ImageButton mHourly;

	private TextView mTemperature;
	private TextView mUpdateHeadlinesStatus;
	private TextView mUpdateVideosStatus;
	private TextView mUpdateBlogsStatus;
	private ProgressBar mProgressBar;
	private SeekBar mFontSeekBar;

	private RelativeLayout mHeadlinesLayout;
	private RelativeLayout mVideosLayout;
	private RelativeLayout mSettingsLayout;
	private RelativeLayout mWeatherLayout;
	private RelativeLayout mBlogsLayout;
	private RelativeLayout mRefreshProgressContainer;

	private RelativeLayout mRootLayout;
	/**
	 * Gallery position of the tab on screen; it stays -1 until the first selection, so the first
	 * onItemSelected always counts as a change of tab.
	 */
	protected int mSelectedTab = -1;
	/**
	 * Message codes for mHandler; each must differ from SPLASH_TIMER_EXPIRY and from the other,
	 * because removeHandlerMessages clears them by code.
	 */
	protected static final int AUTO_REFRESH_DATA = 0;

	protected static final int WEATHER_RADAR_PLAY = 1;
	/**
	 * True from the start of refreshAllData until every tab reports done; task completions read it
	 * to choose between chaining or refreshAllDataComplete and manualRefreshComplete.
	 */
	private boolean mAutoRefreshInProgress = false;

	private ImageButton mRefreshButton;

	/**
	 * Values of mRadarPlayPauseState; the field starts at 0, so the radar begins paused.
	 */
	private static final int PLAY_STATE = 1;

	private static final int PAUSE_STATE = 0;
	public static final String TAG = "Broadcast";
	public static final boolean UPDATE = true;
	// For accessing the Market config info.
	public static MarketConfiguration mConfiguration;
	public HourlyWeather mHourlyWeather;
	/**
	 * Holds the current, hourly, ten-day and radar parts. Each current-weather download replaces
	 * it, the chained tasks fill in the other parts, and saveWeatherData writes it to the
	 * "weatherdata" cache file and nulls it while the weather tab is not shown.
	 */
	public WeatherData mWeatherData;

	/**
	 * Rebuilt every time the matching tab view is initialized; download tasks notify them only
	 * when they are non-null and their tab is selected.
	 */
	private ExpandableListAdapter mHeadlinesExpandableListAdapter;
	private ExpandableListAdapter mVideosExpandableListAdapter;
	private ExpandableListAdapter mBlogsExpandableListAdapter;
	/**
	 * Kept so that cleanup can cancel unfinished downloads and refreshHeadlinesData can see
	 * whether a headlines download is still running.
	 */
	private AsyncTask<HashMap<String, String>, Void, Integer> mBlogsTask;
	private AsyncTask<URL, Void, Integer> mCurrentWeatherTask;
	private AsyncTask<String, Void, Integer> mVideosCategoryTask;
	private AsyncTask<HashMap<String, String>, Void, Integer> mHeadlinesTask;
	public AsyncTask<URL, Void, Integer> mRadarWeatherTask;
	public AsyncTask<URL, Void, Integer> mTendayWeatherTask;

	public AsyncTask<URL, Void, Integer> mHourlyWeatherTask;

	// ListView data for ExpandableListAdapter
	private List<String> mBlogsCategories;
	private List<String> mVideosCategories;
	private List<String> mHeadlinesCategories;

	// The section for each view.
	private SectionData mVideosSection;
	private SectionData mBlogsSection;
	private SectionData mHeadlinesSection;

	// The expandable list for each view.
	private ExpandableListView mBlogsView;
	private ExpandableListView mVideosView;
	private ExpandableListView mHeadlinesView;

	public AsyncTask<Void, Void, Integer> mVideosTask;

	/**
	 * Created during construction on the UI thread, so every message below is handled on the main
	 * thread and may touch views directly.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AUTO_REFRESH_DATA:
				// An auto refresh starts only when a network is up, no auto refresh is already
				// running and the refresh period has elapsed; the tick is reposted in every case,
				// so checking goes on until the message is removed.
				if (getNetworkConnectivityStatus()) {
					// Do not do autorefresh if we are already doing it.
					if (!mAutoRefreshInProgress && isRefreshPeriodExceeded()) {
						mAutoRefreshInProgress = true;
						refreshAllData();
					}
				} else {
					showErrorDialog("Network Connection Error",
							"You must be connected to the network in order to access this feature");
				}

				// Reposts itself with Globals.Settings.autoRefreshPeriod as the delay in
				// milliseconds; updateAutoRefresh makes the first tick come after 1000 ms.
				Broadcast.this.mHandler.sendEmptyMessageDelayed(
						AUTO_REFRESH_DATA, Globals.Settings.autoRefreshPeriod);
				break;

			case WEATHER_RADAR_PLAY:
				// Frames advance only while the weather tab and its radar subtab (3) are on
				// screen; once the user leaves them nothing is reposted, so the animation loop
				// ends.
				if (mSelectedTab == Globals.WEATHER_VIEW
						&& mCurrentWeatherTab == 3) {
					displayNextRadarImage();
					Broadcast.this.mHandler.sendEmptyMessageDelayed(
							WEATHER_RADAR_PLAY, 1000);
				}
				break;

			// Splash time is over: build the main screen, whose first tab selection hides the
			// splash image.
			case SPLASH_TIMER_EXPIRY:
				initMainView();
				break;
			default:
				break;
			}
		}
	};

	boolean selected = false;

	// Facebook
	private FacebookHelper mFbHelper;

	/**
	 * Writes the data of the tab being left to its cache file off the UI thread; the settings tab
	 * has no data, and the result is ignored.
	 */
	private class SaveDataTask extends AsyncTask<Integer, Void, Integer> {
		private static final int SUCCESS = 0;
		@Override
		protected Integer doInBackground(Integer... params) {
			int position = params[0];
			if (position != Globals.SETTINGS_VIEW) {
				syncSaveData(position);
			}
			return SUCCESS;
		}
		@Override
		protected void onPostExecute(Integer result) {
		}
	}

	private ImageAdapter mGalleryImageAdapter;

	/**
	 * Parallel lists indexed by tab position, filled in onCreate in the same order in which the
	 * Globals view indexes are assigned.
	 */
	private List<Integer> mImageIds = new ArrayList<Integer>();
	private List<Integer> mImagesSelectedIds = new ArrayList<Integer>();
	private List<String> mTabNames = new ArrayList<String>();

	/**
	 * Reads the cached data of the newly selected tab in the background, then builds that tab's
	 * view on the UI thread.
	 */
	private class GetSavedDataTask extends AsyncTask<Integer, Void, Integer> {
		private static final int SUCCESS = 0;
		private Integer position;

		@Override
		protected Integer doInBackground(Integer... params) {
			// The position is stored in a field so onPostExecute can check that the user has not
			// moved to another tab in the meantime.
			position = params[0];
			if (position != Globals.SETTINGS_VIEW) {
				syncGetSavedData(position);
			}
			return SUCCESS;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// If the user has switched again, the loaded data stays in memory but the view is not
			// built; the later task for the newer tab builds it.
			if (mSelectedTab == position) {
				mMainProgressBar.setVisibility(View.GONE);
				initCurrentTabView();
			}
		}
	}

	private WeatherHourlyListAdapter mWeatherHourlyAdapter;
	private WeatherTenDayListAdapter mWeatherTenDayAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Content view first, because every findViewById below looks into this layout.
		setContentView(R.layout.main);

		mRootLayout = (RelativeLayout) findViewById(R.id.main_root_layout);
		mSplash = (ImageView) findViewById(R.id.splash);
		mMainProgressBar = (ProgressBar) findViewById(R.id.progressbar_main);
		mRootLayout.setVisibility(View.GONE);
		mSplash.setVisibility(View.VISIBLE);
		// The main layout stays hidden behind the splash image until initCurrentTabView runs for
		// the first selected tab.
		mHandler.sendEmptyMessageDelayed(SPLASH_TIMER_EXPIRY, 2000);

		mHeadlinesLayout = (RelativeLayout) findViewById(R.id.headlines);
		mVideosLayout = (RelativeLayout) findViewById(R.id.videos);
		mBlogsLayout = (RelativeLayout) findViewById(R.id.blogs);
		mSettingsLayout = (RelativeLayout) findViewById(R.id.settings);
		mWeatherLayout = (RelativeLayout) findViewById(R.id.weather);
		mWeatherIcon = (ImageView) findViewById(R.id.weather_icon);
		mTemperature = (TextView) findViewById(R.id.temperature);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		mRefreshButton = (ImageButton) findViewById(R.id.refresh_button);
		mRefreshProgressContainer = (RelativeLayout) findViewById(R.id.refresh_progress_container);
		mVideoCategoryUpdating = (FrameLayout) findViewById(R.id.vid_cat_updating_layout);

		// Without a configuration no tabs can be built, so the activity finishes; onDestroy then
		// runs cleanup, which also removes the pending splash message.
		try {
			mConfiguration = MarketConfiguration
					.getConfiguration(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
			finish();
			return;
		}

		// Build the tab list from the sections this market provides.
		mNumSections = 0;
		// Tab positions are handed out in order, and absent tabs get -1. With blogs, news and
		// videos all present the positions are Blogs 0, Weather 1, Headlines 2, Videos 3 and
		// Settings 4; without blogs, Weather becomes 0 and the rest move down by one.
		if (mConfiguration.getBlogCategories() != null
				&& mConfiguration.getBlogCategories().size() != 0) {
			Globals.BLOGS_VIEW = mNumSections;
			mNumSections++;
			mImageIds.add(R.drawable.blogs_tab_default);
			mImagesSelectedIds.add(R.drawable.blogs_tab_selected);
			mTabNames.add("Blogs");
			// Each content tab gets one refresh-status entry at its own position; true means no
			// download for that tab is outstanding.
			mRefreshStatusArray.add(true);
		} else {
			Globals.BLOGS_VIEW = -1;
		}

		// Weather has no configuration check and is always a tab.
		Globals.WEATHER_VIEW = mNumSections;
		mNumSections++;
		mImageIds.add(R.drawable.weather_tab_default);
		mImagesSelectedIds.add(R.drawable.weather_tab_selected);
		mTabNames.add("Weather");
		mRefreshStatusArray.add(true);

		if (mConfiguration.getNewsCategories() != null
				&& mConfiguration.getNewsCategories().size() != 0) {
			Globals.HEADLINES_VIEW = mNumSections;
			mNumSections++;
			mImageIds.add(R.drawable.headlines_tab_default);
			mImagesSelectedIds.add(R.drawable.headlines_tab_selected);
			mTabNames.add("Headlines");
			mRefreshStatusArray.add(true);
		} else {
			Globals.HEADLINES_VIEW = -1;
		}

		// The videos tab depends only on the base URL; its categories are downloaded later instead
		// of read from the configuration.
		if (mConfiguration.getVideoBaseURL() == null) {
			Globals.VIDEOS_VIEW = -1;
		} else {
			Globals.VIDEOS_VIEW = mNumSections;
			mNumSections++;
			mImageIds.add(R.drawable.video_tab_default);
			mImagesSelectedIds.add(R.drawable.video_tab_selected);
			mTabNames.add("Videos");
			mRefreshStatusArray.add(true);
		}

		// The settings tab has no refresh status.
		Globals.SETTINGS_VIEW = mNumSections;
		// Settings is always last and has no status entry, so every content tab index is a valid
		// index into mRefreshStatusArray.
		mNumSections++;
		mImageIds.add(R.drawable.settings_tab_default);
		mImagesSelectedIds.add(R.drawable.settings_tab_selected);
		mTabNames.add("Settings");

		mStats = Stats.getInstance(getApplication());
		mStats.recordPageView(Globals.PageName.StatsPageViewSplashScreen);

		// Preference longs default to 0, so on a first run every last-update time is 0 and the
		// refresh period counts as exceeded.
		getRefreshTimesFromSavedPrefs();
		// Cached weather is read before the splash ends, so initMainView can show a temperature
		// and icon at once.
		getSavedWeatherData();

		mNewLaunch = true;
		// An unset AUTO_REFRESH preference reads as false; an unset font size reads as 0 and is
		// replaced by the default of 3.
		Globals.Settings.autoRefresh = getPreferenceBool("AUTO_REFRESH");
		Globals.Settings.fontSize = (int) getPreferenceLong("FONT_SIZE_SETTING");
		if (Globals.Settings.fontSize == 0) {
			Globals.Settings.fontSize = 3;
		}

		mImageLoader = ImageLoader.getInstance(this);
	}

	/**
	 * Runs once, when the splash timer expires: it fills the header, wires the refresh button and
	 * the tab gallery, selects the first tab and schedules refreshing.
	 */
	private void initMainView() {
		// Header values come from weather cached on disk; with no cache the header stays as laid
		// out until the first download finishes.
		if (mWeatherData != null && mWeatherData.getCurrentWeather() != null) {
			mTemperature.setText(mWeatherData.getCurrentWeather().getTemp());

			String imageUrl = mConfiguration
					.getWeatherIconSmallUrl(mWeatherData.getCurrentWeather()
							.getWeather());
			ImageLoader imageLoader = ImageLoader.getInstance(this);
			mWeatherIcon.setTag(imageUrl);
			imageLoader.DisplayImage(imageUrl, this, mWeatherIcon, true, -1);
		}

		// Records the refresh button and spinner visibility before any tab is shown, so the first
		// restoreRefreshButtonState has values to apply.
		saveRefreshButtonState();

		// Refreshes only the tab on screen; the settings tab hides this button, so there it cannot
		// be pressed.
		mRefreshButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getNetworkConnectivityStatus()) {
					startRefresh();

					if (mSelectedTab == Globals.HEADLINES_VIEW) {
						refreshHeadlinesData();
					} else if (mSelectedTab == Globals.VIDEOS_VIEW) {
						refreshVideosData();
					} else if (mSelectedTab == Globals.BLOGS_VIEW) {
						refreshBlogsData();
					} else if (mSelectedTab == Globals.WEATHER_VIEW) {
						refreshWeatherData();
					}

					// Marks the current tab busy so its data is not saved away or reported as done
					// before the new download finishes; refreshWeatherData has already done the
					// same for weather.
					mRefreshStatusArray.set(mSelectedTab, false);
				} else {
					showErrorDialog("Network Connection Error",
							"You must be connected to the network in order to access this feature");
				}
			}
		});

		mGalleryTop = (ImageView) findViewById(R.id.gallery_top);
		final MyGallery g = (MyGallery) findViewById(R.id.gallery);
		mGalleryImageAdapter = new ImageAdapter(this);
		g.setAdapter(mGalleryImageAdapter);
		g.setViewToChange(mGalleryTop);
		// Headlines first, or the first tab in a market without news.
		g.setSelection(Globals.HEADLINES_VIEW != -1 ? Globals.HEADLINES_VIEW : 0);
		g.setHorizontalFadingEdgeEnabled(true);
		g.setLongClickable(false);
		g.setCallbackDuringFling(false);
		g
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View v,
							int position, long id) {
						mGalleryTop
								.setImageResource(R.drawable.tab_bar_top_bar_selected);
						// Selections reported while g.isKeyDown() is true are ignored; a selection
						// is acted on only once it differs from the current tab.
						if (mSelectedTab != position && !g.isKeyDown()) {

							// Saving uses the old mSelectedTab, so the index must change only
							// after the save task is started; syncSaveData and syncGetSavedData
							// are synchronized on the activity, so a save and a load do not
							// interleave.
							mMainProgressBar.setVisibility(View.VISIBLE);
							// Save Data
							new SaveDataTask().execute(mSelectedTab);

							mSelectedTab = position;

							// Get Saved Data
							new GetSavedDataTask().execute(mSelectedTab);
							// Redraws the tab icons so that only the new position uses its
							// selected image.
							mGalleryImageAdapter.notifyDataSetChanged();
						}
					}

					public void onNothingSelected(AdapterView<?> parent) {

					}

				});

		g.callOnItemSelected(); // Triggers the initial tab selection

		// Schedules auto refresh, or the single launch refresh, now that the views it updates
		// exist.
		updateAutoRefresh();
	}

	private int mCurrentRadarImagePosition;

	/**
	 * Shows the radar frame at mCurrentRadarImagePosition and advances the index with wrap-around:
	 * with 3 URLs the frames go 0, 1, 2, 0 and so on. If no radar URLs are loaded, nothing
	 * changes.
	 */
	private void displayNextRadarImage() {
		RelativeLayout radar_layout = (RelativeLayout) findViewById(R.id.radar_layout);
		ImageView iv = (ImageView) radar_layout.findViewById(R.id.image);

		if (mWeatherData != null && mWeatherData.getRadarWeather() != null
				&& mWeatherData.getRadarWeather().getImageUrls() != null) {
			String url = mWeatherData.getRadarWeather().getImageUrls().get(
					mCurrentRadarImagePosition);

			iv.setTag(url);
			mImageLoader.DisplayImage(url, this, iv, false, -1);
			mCurrentRadarImagePosition++;
			if (mCurrentRadarImagePosition >= mWeatherData.getRadarWeather()
					.getImageUrls().size()) {
				mCurrentRadarImagePosition = 0;
			}
		}
	}

	/**
	 * Reports a connection if Wi-Fi, mobile or WiMAX is connected, checking them in that order; a
	 * network type the device lacks gives null and counts as not connected.
	 */
	private boolean getNetworkConnectivityStatus() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (netInfo == null || !netInfo.isConnected()) {
			netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (netInfo == null || !netInfo.isConnected()) {
				netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
				if (netInfo == null || !netInfo.isConnected()) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Asks the platform for a route over the given network type to the configured weather host,
	 * whose address comes from Utils.lookupHost.
	 */
	private boolean isNetworkReachable(int type) {
		// Get the ConnectivityManager
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.requestRouteToHost(type, Utils
				.lookupHost(mConfiguration.getWeatherReachabilityHost()));
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Unfinished downloads are cancelled and queued messages dropped before the in-memory sections
	 * are written to the cache files, and the static Twitter state is cleared last.
	 */
	@Override
	protected void onDestroy() {
		cleanup();
		saveData();
		TwitterActivity.cleanup();
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		System.gc();
		super.onPause();
	}

	private boolean mNewLaunch;
	private int mNumSections;
	public CurrentWeatherParserHandler mCWHandler;

	/**
	 * Compares the time now with mAutoRefreshLastUpdateTime as loaded from preferences in
	 * getRefreshTimesFromSavedPrefs; with a stored 0 the difference is the whole current epoch
	 * time, so the result is true.
	 */
	protected boolean isRefreshPeriodExceeded() {
		long currentTime = System.currentTimeMillis();
		long timeSinceLastUpdate = currentTime - mAutoRefreshLastUpdateTime;
		return (timeSinceLastUpdate >= Globals.Settings.autoRefreshPeriod);
	}

	// Called when the application is brought back to the foreground.
	@Override
	protected void onResume() {
		// Timestamps are read again because other code may have written them to preferences while
		// the activity was in the background; auto refresh is then rescheduled.
		getRefreshTimesFromSavedPrefs();
		updateAutoRefresh();
		super.onResume();
	}

	private void getRefreshTimesFromSavedPrefs() {
		mHeadlinesLastUpdateTime = getPreferenceLong("HEADLINES_UPDATE_TIME");
		mVideosLastUpdateTime = getPreferenceLong("VIDEOS_UPDATE_TIME");
		mBlogsLastUpdateTime = getPreferenceLong("BLOGS_UPDATE_TIME");
		mAutoRefreshLastUpdateTime = getPreferenceLong("AUTO_REFRESH_LAST_UPDATE_TIME");
	}

	/**
	 * Called when the application is destroyed.
	 */
	private void cleanup() {
		// Cancels each tracked task that has not finished; the cancel flag allows interrupting the
		// worker thread.
		if (mCurrentWeatherTask != null
				&& mCurrentWeatherTask.getStatus() != AsyncTask.Status.FINISHED) {
			mCurrentWeatherTask.cancel(true);
		}
		if (mHeadlinesTask != null
				&& mHeadlinesTask.getStatus() != AsyncTask.Status.FINISHED) {
			mHeadlinesTask.cancel(true);
		}
		if (mVideosCategoryTask != null
				&& mVideosCategoryTask.getStatus() != AsyncTask.Status.FINISHED) {
			mVideosCategoryTask.cancel(true);
		}
		if (mVideosTask != null
				&& mVideosTask.getStatus() != AsyncTask.Status.FINISHED) {
			mVideosTask.cancel(true);
		}
		if (mBlogsTask != null
				&& mBlogsTask.getStatus() != AsyncTask.Status.FINISHED) {
			mBlogsTask.cancel(true);
		}
		if (mHourlyWeatherTask != null
				&& mHourlyWeatherTask.getStatus() != AsyncTask.Status.FINISHED) {
			mHourlyWeatherTask.cancel(true);
		}
		if (mTendayWeatherTask != null
				&& mTendayWeatherTask.getStatus() != AsyncTask.Status.FINISHED) {
			mTendayWeatherTask.cancel(true);
		}
		removeHandlerMessages();
	}

	/**
	 * Remove all messages from the message q.
	 */
	private void removeHandlerMessages() {
		mHandler.removeMessages(AUTO_REFRESH_DATA);
		mHandler.removeMessages(SPLASH_TIMER_EXPIRY);
		mHandler.removeMessages(WEATHER_RADAR_PLAY);
	}

	/**
	 * Debugging method for checking memory usage.
	 */
	public static void debugMemInfo(String where) {
		Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
		Debug.getMemoryInfo(memInfo);
	}

	/**
	 * Builds whichever tab mSelectedTab names. Each branch shows one layout and hides the others,
	 * records a page view, builds the tab's view and starts a download when nothing is in memory.
	 * The first call, reached through GetSavedDataTask after the splash, is also the call that
	 * hides the splash.
	 */
	private void initCurrentTabView() {
		mRootLayout.setVisibility(View.VISIBLE);
		mSplash.setVisibility(View.GONE);

		System.gc();
		debugMemInfo("initCurrentTabView");
		if (mSelectedTab == Globals.HEADLINES_VIEW) {
			// Show Headlines view
			mStats.recordPageView(Globals.PageName.StatsPageViewNewsMain);

				mHeadlinesLayout.setVisibility(View.VISIBLE);
				mVideosLayout.setVisibility(View.GONE);
				mBlogsLayout.setVisibility(View.GONE);
				mSettingsLayout.setVisibility(View.GONE);
				mWeatherLayout.setVisibility(View.GONE);
				mRefreshProgressContainer.setVisibility(View.VISIBLE);
				restoreRefreshButtonState();

				initHeadlinesView();

			// No section means the cache file was missing or unreadable, and an empty one has no
			// categories, so fresh data is fetched.
			if (mHeadlinesSection == null
					|| mHeadlinesSection.getCategoryList().isEmpty()) {
				refreshHeadlinesData();
			}
		} else if (mSelectedTab == Globals.VIDEOS_VIEW) {
			mStats.recordPageView(Globals.PageName.StatsPageViewVideosMain);

				// Show Videos view
				mVideosLayout.setVisibility(View.VISIBLE);
				mHeadlinesLayout.setVisibility(View.GONE);
				mBlogsLayout.setVisibility(View.GONE);
				mSettingsLayout.setVisibility(View.GONE);
				mWeatherLayout.setVisibility(View.GONE);
				mRefreshProgressContainer.setVisibility(View.VISIBLE);
				restoreRefreshButtonState();

				initVideosView();

			if (mVideosSection == null
					|| mVideosSection.getCategoryList().isEmpty()) {
				if (mVideosSection.getCategoryList().isEmpty()) {
					mVideoCategoryUpdating.setVisibility(View.VISIBLE);
				}
				refreshVideosData();
			}
		} else if (mSelectedTab == Globals.BLOGS_VIEW) {
			// Show Blogs view
			mStats.recordPageView(Globals.PageName.StatsPageViewBlogsMain);

				mBlogsLayout.setVisibility(View.VISIBLE);
				mVideosLayout.setVisibility(View.GONE);
				mHeadlinesLayout.setVisibility(View.GONE);
				mSettingsLayout.setVisibility(View.GONE);
				mWeatherLayout.setVisibility(View.GONE);
				mRefreshProgressContainer.setVisibility(View.VISIBLE);
				restoreRefreshButtonState();

				// The view is built before the refresh check so that an empty adapter is already
				// bound when the download's onPostExecute notifies it.
				initBlogsView();

			if (mBlogsSection == null
					|| mBlogsSection.getCategoryList().isEmpty()) {
				refreshBlogsData();
			}
		} else if (mSelectedTab == Globals.SETTINGS_VIEW) {
			mStats.recordPageView(Globals.PageName.StatsPageViewSettings);

				// Show Settings view
				mSettingsLayout.setVisibility(View.VISIBLE);
				mBlogsLayout.setVisibility(View.GONE);
				mVideosLayout.setVisibility(View.GONE);
				mHeadlinesLayout.setVisibility(View.GONE);
				mWeatherLayout.setVisibility(View.GONE);
				// Snapshots the refresh button and spinner before hiding them, so a refresh still
				// running when the user returns to a content tab shows its spinner again.
				mRefreshProgressContainer.setVisibility(View.GONE);
				saveRefreshButtonState();
				mRefreshButton.setVisibility(View.INVISIBLE);
				mProgressBar.setVisibility(View.INVISIBLE);

			// Initialize the Settings tab
			initSettingsView();
		} else if (mSelectedTab == Globals.WEATHER_VIEW) {
			// Show Weather view
			mWeatherLayout.setVisibility(View.VISIBLE);
			mSettingsLayout.setVisibility(View.GONE);
			mBlogsLayout.setVisibility(View.GONE);
			mVideosLayout.setVisibility(View.GONE);
			mHeadlinesLayout.setVisibility(View.GONE);
			mRefreshProgressContainer.setVisibility(View.VISIBLE);
			restoreRefreshButtonState();

			initWeatherView();
			// Weather is fetched only when nothing at all is loaded; a partially filled
			// WeatherData makes each subtab show its own spinner instead.
			if (mWeatherData == null) {
				refreshWeatherData();
			}
		} else {
			// Reached only when mSelectedTab matches no tab index; everything is hidden.
			mHeadlinesLayout.setVisibility(View.GONE);
			mVideosLayout.setVisibility(View.GONE);
			mBlogsLayout.setVisibility(View.GONE);
			mSettingsLayout.setVisibility(View.GONE);
			mWeatherLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Visibilities recorded by saveRefreshButtonState; startRefresh and the completion methods
	 * update them so a tab switch restores the right state.
	 */
	private int mRefreshButtonPrevState;
	private int mProgressBarPrevState;

	private void restoreRefreshButtonState() {
		mRefreshButton.setVisibility(mRefreshButtonPrevState);
		mProgressBar.setVisibility(mProgressBarPrevState);
	}

	private void saveRefreshButtonState() {
		mRefreshButtonPrevState = mRefreshButton.getVisibility();
		mProgressBarPrevState = mProgressBar.getVisibility();
	}

	/**
	 * Rebinds the four subtab buttons every time the weather tab is built; mCurrentWeatherTab
	 * survives tab switches, so the user returns to the same subtab, and -1 means no subtab yet
	 * and becomes Currently.
	 */
	private void initWeatherView() {
		mCurrently = (ImageButton) findViewById(R.id.currently_button);
		mHourly = (ImageButton) findViewById(R.id.hourly_button);
		mTenDay = (ImageButton) findViewById(R.id.tenday_button);
		mRadar = (ImageButton) findViewById(R.id.radar_button);

		if (mCurrentWeatherTab == -1) {
			mCurrentWeatherTab = 0; // Display currently
		}
		initWeatherTab();

		mCurrently.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCurrentWeatherTab = 0;
				initWeatherTab();
			}
		});
		mHourly.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCurrentWeatherTab = 1;
				initWeatherTab();
			}
		});
		mTenDay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCurrentWeatherTab = 2;
				initWeatherTab();
			}
		});
		mRadar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCurrentWeatherTab = 3;
				initWeatherTab();
			}
		});
	}

	/**
	 * Each case highlights one button, shows one panel, hides the other three and fills the shown
	 * panel from mWeatherData.
	 */
	private void initWeatherTab() {
		switch (mCurrentWeatherTab) {
		case 0:
			mStats.recordPageView(Globals.PageName.StatsPageViewCurrentWeather);
			mCurrently.setImageResource(R.drawable.weatherbar_currently_selected);
			mHourly.setImageResource(R.drawable.weatherbar_hourly1);
			mTenDay.setImageResource(R.drawable.weatherbar_10day1);
			mRadar.setImageResource(R.drawable.weatherbar_radar1);
			findViewById(R.id.weather_currently).setVisibility(View.VISIBLE);
			findViewById(R.id.weather_hourly).setVisibility(View.GONE);
			findViewById(R.id.weather_tenday).setVisibility(View.GONE);
			findViewById(R.id.weather_radar).setVisibility(View.GONE);
			initCurrentlyTab();
			break;
		case 1:
			mStats.recordPageView(Globals.PageName.StatsPageViewHourlyWeather);
			mHourly.setImageResource(R.drawable.weatherbar_hourly_selected);
			mCurrently.setImageResource(R.drawable.weatherbar_currently1);
			mRadar.setImageResource(R.drawable.weatherbar_radar1);
			mTenDay.setImageResource(R.drawable.weatherbar_10day1);
			findViewById(R.id.weather_currently).setVisibility(View.GONE);
			findViewById(R.id.weather_hourly).setVisibility(View.VISIBLE);
			findViewById(R.id.weather_tenday).setVisibility(View.GONE);
			findViewById(R.id.weather_radar).setVisibility(View.GONE);
			initHourlyTab(false);
			break;
		case 2:
			mStats.recordPageView(Globals.PageName.StatsPageViewTenDayWeather);
			mTenDay.setImageResource(R.drawable.weatherbar_10day1_selected);
			mCurrently.setImageResource(R.drawable.weatherbar_currently1);
			mRadar.setImageResource(R.drawable.weatherbar_radar1);
			mHourly.setImageResource(R.drawable.weatherbar_hourly1);
			findViewById(R.id.weather_hourly).setVisibility(View.GONE);
			findViewById(R.id.weather_currently).setVisibility(View.GONE);
			findViewById(R.id.weather_tenday).setVisibility(View.VISIBLE);
			findViewById(R.id.weather_radar).setVisibility(View.GONE);
			initTendayTab(false);
			break;
		case 3:
			mStats.recordPageView(Globals.PageName.StatsPageViewRadarWeather);
			mRadar.setImageResource(R.drawable.weatherbar_radar_selected);
			mHourly.setImageResource(R.drawable.weatherbar_hourly1);
			mTenDay.setImageResource(R.drawable.weatherbar_10day1);
			mCurrently.setImageResource(R.drawable.weatherbar_currently1);
			findViewById(R.id.weather_hourly).setVisibility(View.GONE);
			findViewById(R.id.weather_currently).setVisibility(View.GONE);
			findViewById(R.id.weather_tenday).setVisibility(View.GONE);
			findViewById(R.id.weather_radar).setVisibility(View.VISIBLE);
			initRadarTab();
			break;
		}
	}

	/**
	 * Shows a spinner until current weather exists; otherwise builds labels such as "Right now in
	 * <city>, <state>" and "Wind <dir> at <speed> mph" from the parsed strings and loads the large
	 * icon for the condition text.
	 */
	private void initCurrentlyTab() {
		ProgressBar pb = (ProgressBar) findViewById(R.id.weathercurrentlyprogressbar);
		RelativeLayout weather_currently_layout = (RelativeLayout) findViewById(R.id.weather_currently_layout);
		if (mWeatherData == null || mWeatherData.getCurrentWeather() == null) {
			pb.setVisibility(View.VISIBLE);
			weather_currently_layout.setVisibility(View.GONE);
			return;
		}
		pb.setVisibility(View.GONE);
		weather_currently_layout.setVisibility(View.VISIBLE);
		TextView location = (TextView) findViewById(R.id.location);
		TextView weather_status = (TextView) findViewById(R.id.weather_status);
		TextView wind_status = (TextView) findViewById(R.id.wind_status);
		TextView sunrise = (TextView) findViewById(R.id.sunrise);
		TextView sunset = (TextView) findViewById(R.id.sunset);
		TextView humidity = (TextView) findViewById(R.id.humidity);
		TextView pressure = (TextView) findViewById(R.id.pressure);
		TextView dewpoint = (TextView) findViewById(R.id.dewpoint);
		TextView visibility = (TextView) findViewById(R.id.visibility);
		ImageView iv = (ImageView) findViewById(R.id.weatherimage);
		ImageLoader imageLoader = ImageLoader.getInstance(this);
		String imageUrl = mConfiguration
				.getWeatherIconLargeUrl(mWeatherData.getCurrentWeather()
						.getWeather());
		// The URL is stored as the view's tag alongside the DisplayImage call; the loader may use
		// it to decide whether the view still wants this image.
		iv.setTag(imageUrl);
		imageLoader.DisplayImage(imageUrl, this, iv, true, -1);

		location.setText("Right now in "
				+ mWeatherData.getCurrentWeather().getCity() + ", "
				+ mWeatherData.getCurrentWeather().getState());
		weather_status.setText(mWeatherData.getCurrentWeather().getTemp()
				+ " " + mWeatherData.getCurrentWeather().getWeather());
		wind_status.setText("Wind "
				+ mWeatherData.getCurrentWeather().getWndDir() + " at "
				+ mWeatherData.getCurrentWeather().getWndSpd() + " mph");
		sunrise.setText("Sunrise at "
				+ mWeatherData.getCurrentWeather().getSunrise());
		sunset.setText("Sunset at "
				+ mWeatherData.getCurrentWeather().getSunset());
		humidity.setText(mWeatherData.getCurrentWeather().getHumidity() + " %");
		pressure.setText(mWeatherData.getCurrentWeather().getPressure() + " in");
		dewpoint.setText(mWeatherData.getCurrentWeather().getDewPoint());
		visibility
				.setText(mWeatherData.getCurrentWeather().getVisibility() + " ft");
	}

	/**
	 * Rebuilds the list adapter from the hourly list on every call, which is how a finished
	 * download shows up, and requests an ad for the "Hourly" zone.
	 */
	private void initHourlyTab(boolean isUpdate) {
		ProgressBar pb = (ProgressBar) findViewById(R.id.weatherhourlyprogressbar);
		mWeatherHourlyList = (ListView) findViewById(R.id.weather_hourly_list);
		if (mWeatherData == null || mWeatherData.getHourlyWeather() == null) {
			pb.setVisibility(View.VISIBLE);
			mWeatherHourlyList.setVisibility(View.GONE);
			return;
		}
		pb.setVisibility(View.GONE);
		mWeatherHourlyList.setVisibility(View.VISIBLE);
		mWeatherHourlyAdapter = new WeatherHourlyListAdapter(this,
				R.layout.weather_hourly_layout, mWeatherData.getHourlyWeather()
						.getList());
		mWeatherHourlyList.setAdapter(mWeatherHourlyAdapter);
		final GoogleAdView adView = (GoogleAdView) findViewById(R.id.hourlyadview);
		String adzone = mConfiguration.getWeatherAdZone("Hourly");
		DoubleClickSpec mySpec = new DoubleClickSpec(adzone);
		adView.showAds(mySpec);
		AdViewListener ad_view_listener = new AdViewListener() {

			@Override
			public void onFinishFetchAd() {
				// The ad view becomes visible only once an ad has been fetched.
				adView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onClickAd() {
			}

			@Override
			public void onStartFetchAd() {
			}
		};
		adView.setAdViewListener(ad_view_listener);

	}

	/**
	 * Same flow as the hourly tab, with the ten-day list and the "Forecast" ad zone.
	 */
	private void initTendayTab(boolean isUpdate) {
		ProgressBar pb = (ProgressBar) findViewById(R.id.weathertendayprogressbar);
		mWeatherTenDayList = (ListView) findViewById(R.id.weather_tenday_list);
		if (mWeatherData == null || mWeatherData.getTenDayWeather() == null) {
			pb.setVisibility(View.VISIBLE);
			mWeatherTenDayList.setVisibility(View.GONE);
			return;
		}
		pb.setVisibility(View.GONE);
		mWeatherTenDayList.setVisibility(View.VISIBLE);
		mWeatherTenDayAdapter = new WeatherTenDayListAdapter(this,
				R.layout.weather_tenday_layout, mWeatherData.getTenDayWeather()
						.getList());
		mWeatherTenDayList.setAdapter(mWeatherTenDayAdapter);
		final GoogleAdView adView = (GoogleAdView) findViewById(R.id.tendayadview);
		String adzone = mConfiguration.getWeatherAdZone("Forecast");
		DoubleClickSpec mySpec = new DoubleClickSpec(adzone);
		adView.showAds(mySpec);
		AdViewListener ad_view_listener = new AdViewListener() {

			@Override
			public void onFinishFetchAd() {
				adView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onClickAd() {
			}

			@Override
			public void onStartFetchAd() {
			}
		};
		adView.setAdViewListener(ad_view_listener);
	}

	private int mRadarPlayPauseState;

	/**
	 * Shows the first radar frame at once and wires play and pause; every call resets the
	 * animation to frame 0.
	 */
	private void initRadarTab() {
		ProgressBar pb = (ProgressBar) findViewById(R.id.weatherradarprogressbar);
		RelativeLayout radar_layout = (RelativeLayout) findViewById(R.id.radar_layout);
		if (mWeatherData == null || mWeatherData.getRadarWeather() == null) {
			pb.setVisibility(View.VISIBLE);
			radar_layout.setVisibility(View.GONE);
			return;
		}
		pb.setVisibility(View.GONE);
		radar_layout.setVisibility(View.VISIBLE);

		final ImageButton playPause = (ImageButton) radar_layout
				.findViewById(R.id.play_pause_button);
		mCurrentRadarImagePosition = 0;
		displayNextRadarImage();
		playPause.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRadarPlayPauseState == PAUSE_STATE) {
					mRadarPlayPauseState = PLAY_STATE;
					playPause.setImageResource(R.drawable.radar_pause);
					// Playing shows the next frame after 1000 ms, and the handler keeps going from
					// there until pause removes the message or the radar subtab is left.
					mHandler.sendEmptyMessageDelayed(WEATHER_RADAR_PLAY, 1000);
				} else {
					mRadarPlayPauseState = PAUSE_STATE;
					mHandler.removeMessages(WEATHER_RADAR_PLAY);
					playPause.setImageResource(R.drawable.radar_play);
				}
			}
		});

		final GoogleAdView adView = (GoogleAdView) findViewById(R.id.radaradview);
		String adzone = mConfiguration.getWeatherAdZone("Radar");
		DoubleClickSpec mySpec = new DoubleClickSpec(adzone);
		adView.showAds(mySpec);
		AdViewListener ad_view_listener = new AdViewListener() {

			@Override
			public void onFinishFetchAd() {
				adView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onClickAd() {
			}

			@Override
			public void onStartFetchAd() {
			}
		};
		adView.setAdViewListener(ad_view_listener);
	}

	/**
	 * Starts the weather chain; each task's onPostExecute starts the next one whether or not its
	 * own download succeeded, and the radar task at the end reports the tab as done.
	 */
	private void refreshWeatherData() {
		// Not saved away while its chained downloads still fill it.
		mRefreshStatusArray.set(Globals.WEATHER_VIEW, false);
		try {
			mCurrentWeatherTask =
				// Current Weather parsing and weather icon bitmap download
					new DownloadCurrentWeatherTask()
							.execute(new URL(mConfiguration
									.getCurrentWeatherFeed()));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	private ImageLoader mImageLoader;
	/**
	 * Builds the settings controls from the current Globals.Settings and persists each change at
	 * once.
	 */
	private void initSettingsView() {
		mFontSeekBar = (SeekBar) findViewById(R.id.fontsize_seekbar);

		mAutoRefreshToggle = (ImageButton) findViewById(R.id.auto_refresh_toggle);

		// The seek bar uses 10 steps per font size: the default size 3 gives progress (3 - 1) * 10
		// = 20.
		int progress = (Globals.Settings.fontSize - 1) * 10;
		mFontSeekBar.setProgress(progress);
		mFontSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Rounds to the nearest multiple of 10: progress 27 gives 2.7, rounded to
						// 3, so font size 4; progress 24 gives 2.4, rounded to 2, so font size 3.
						// Only the final position is saved, not each movement.
						int progress = Math.round((float) seekBar
								.getProgress() / 10);
						Globals.Settings.fontSize = progress + 1;
						savePreference("FONT_SIZE_SETTING",
								Globals.Settings.fontSize);
					}

				});

		if (!Globals.Settings.autoRefresh) {
			mAutoRefreshToggle.setImageResource(R.drawable.auto_refresh_off);
		} else {
			mAutoRefreshToggle.setImageResource(R.drawable.autorefresh_on);
		}
		mAutoRefreshToggle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Globals.Settings.autoRefresh) {
					Globals.Settings.autoRefresh = true;
					mAutoRefreshToggle
							.setImageResource(R.drawable.autorefresh_on);
				} else {
					Globals.Settings.autoRefresh = false;
					mAutoRefreshToggle
							.setImageResource(R.drawable.auto_refresh_off);
				}
				// Persists the switch, then reschedules: turning it on queues a tick after 1000
				// ms, and turning it off removes any queued tick.
				savePreference("AUTO_REFRESH", Globals.Settings.autoRefresh);
				updateAutoRefresh();
			}
		});

		ImageButton faceBookSettings = (ImageButton) findViewById(R.id.facebook_button);

		// The button image follows the session state of the shared FacebookHelper; the login
		// listener changes it to logout on success, and the logout listener changes it back.
		FacebookHelper fbHelper = FacebookHelper.getInstance(this);

		if (!fbHelper.isSessionValid()) {
			faceBookSettings.setImageResource(R.drawable.facebook_login);
		} else {
			faceBookSettings.setImageResource(R.drawable.facebook_logout);
		}

		faceBookSettings.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FacebookHelper fbHelper = FacebookHelper
						.getInstance(Broadcast.this);

				if (!fbHelper.isSessionValid()) {
					fbHelper.facebook_login(new LoginDialogListener());
				} else {
					fbHelper.facebook_logout(new LogoutRequestListener());
				}
			}
		});

		final ImageButton twitterSettings = (ImageButton) findViewById(R.id.twitter_button);

		updateTwitterSettingsButton();

		twitterSettings.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
                // Logout happens in place; login is handed to TwitterActivity with request code 0,
                // and the button image is updated in onActivityResult when it returns.
                if (TwitterActivity.isSessionValid())
				{
					TwitterActivity.twitter_logout();
					twitterSettings.setImageResource(R.drawable.twitter_login);
				}
				else
				{
					Intent i = new Intent(Broadcast.this, TwitterActivity.class);
					i.putExtra("TWITTER_LOGIN_LOGOUT_REQUEST", true);
					startActivityForResult(i, 0);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the TwitterActivity login started from the settings tab; the button is
		// updated whatever the result code.
		if(requestCode == 0) {
			updateTwitterSettingsButton();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void updateTwitterSettingsButton() {
		final ImageButton twitterSettings = (ImageButton) findViewById(R.id.twitter_button);
		if (!TwitterActivity.isSessionValid()) {
			twitterSettings.setImageResource(R.drawable.twitter_login);
		} else {
			twitterSettings.setImageResource(R.drawable.twitter_logout);
		}
	}

	/**
	 * Leaves at most one auto refresh tick queued.
	 */
	protected void updateAutoRefresh() {
		// One auto refresh chain at most, and none once it is turned off.
		mHandler.removeMessages(AUTO_REFRESH_DATA);
		if (getNetworkConnectivityStatus()) {
			if (Globals.Settings.autoRefresh) {
				mHandler.sendEmptyMessageDelayed(AUTO_REFRESH_DATA, 1000);
			} else if (mNewLaunch) {
				mNewLaunch = false;
				refreshAllData();
			}
		} else {
			showErrorDialog("Network Connection Error",
					"You must be connected to the network in order to access this feature");
		}
	}

	/**
	 * Runs only when the refresh period has elapsed. It marks every tab busy and empties the image
	 * cache so pictures are fetched again. Headlines go first, and DownloadNewsTask starts the
	 * other sections when it finishes; without a headlines tab they all start now.
	 */
	private void refreshAllData() {
		if (isRefreshPeriodExceeded()) {
			for (int i = 0; i < mRefreshStatusArray.size(); i++) {
				mRefreshStatusArray.set(i, false);
			}
			ImageLoader imageLoader = ImageLoader.getInstance(this);
			imageLoader.clearCache();
			mAutoRefreshInProgress = true;
			startRefresh();
			if (Globals.HEADLINES_VIEW != -1) {
				refreshHeadlinesData();
			} else {
				refreshRemainingData();
			}
		}
	}

	/**
	 * Weather, videos and blogs download in parallel; each refresh method returns at once when its
	 * tab does not exist.
	 */
	private void refreshRemainingData() {
		refreshWeatherData();
		refreshVideosData();
		refreshBlogsData();
	}

	/**
	 * One Boolean per content tab, indexed by tab position; true means settled, false means a
	 * download is outstanding, and saving a section is skipped while its entry is false.
	 */
	private List<Boolean> mRefreshStatusArray = new ArrayList<Boolean>();
	/**
	 * Weather subtab shown: -1 none yet, 0 currently, 1 hourly, 2 ten-day, 3 radar.
	 */
	private int mCurrentWeatherTab = -1;
	/**
	 * True until the first cache load after launch, which resets that section's dynamic state
	 * once.
	 */
	private boolean mHeadlinesDataGetAtLaunch = true;
	private boolean mVideosDataGetAtLaunch = true;
	private boolean mBlogsDataGetAtLaunch = true;

	/**
	 * Category names come from the configuration, and articles from mBlogsSection, loaded from
	 * cache or filled by DownloadBlogsTask.
	 */
	private void initBlogsView() {
		mUpdateBlogsStatus = (TextView) findViewById(R.id.blogs_update_status);

		// While a blogs download is outstanding the status line shows "updating" instead of the
		// last update time.
		if (mRefreshStatusArray.get(Globals.BLOGS_VIEW)) {
			mUpdateBlogsStatus.setText(getUpdateTimeText(mBlogsLastUpdateTime));
		} else {
			mUpdateBlogsStatus.setText(R.string.updating);
		}
		mBlogsLayout.setBackgroundColor(Color.WHITE);

		mBlogsCategories = mConfiguration.getBlogCategories();
		if (mBlogsSection == null || mBlogsSection.getCategoryList().isEmpty()) {
			mBlogsSection = new SectionData();
		}
		mBlogsExpandableListAdapter = new ExpandableListAdapter(this,
				mBlogsCategories, mBlogsSection, R.layout.blogs_article_summary);

		mBlogsView = (ExpandableListView) findViewById(R.id.blogsView);
		mBlogsView.setAdapter(mBlogsExpandableListAdapter);
		mBlogsView.setGroupIndicator(null);
		mBlogsView.setBackgroundColor(Color.WHITE);
		mBlogsView.setCacheColorHint(Color.TRANSPARENT);
		mBlogsView.setSelector(R.drawable.row_highlight);
		// Reopens the group the user last expanded, as recorded in the section.
		mBlogsView.expandGroup(getLastExpandedGroup(mBlogsSection));
		mBlogsView
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

					@Override
					public void onGroupExpand(int groupPosition) {
						if (mBlogsSection != null) {
							int numGroups = mBlogsExpandableListAdapter
									.getGroupCount();
							for (int i = 0; i < numGroups; i++) {
								if (i != groupPosition) {
									if (mBlogsView.isGroupExpanded(i)) {
										mBlogsView.collapseGroup(i);
									}
								} else {
									mBlogsSection
											.setCategoryExpanded(groupPosition);
								}
							}
						}
					}
				});
		mBlogsView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// The category is found by the configured name at the clicked group
						// position, which matches the adapter's group order.
						if (mBlogsSection != null && mConfiguration.getBlogCategories()!=null) {
							Category category = mBlogsSection.getCategory(mConfiguration.getBlogCategories().get(
									groupPosition));
							TextView noArticles = (TextView) v
									.findViewById(R.id.no_articles);
							RelativeLayout summary = (RelativeLayout) v
									.findViewById(R.id.article_summary_layout);
							FrameLayout updateLayout = (FrameLayout) v
									.findViewById(R.id.updating_layout);
							ImageView viewMoreStories = (ImageView) v
									.findViewById(R.id.view_more_stories);
							// The row's visible part decides the action: an article summary opens
							// the details screen with the whole category and both positions, and a
							// visible "view more" row shows the full list.
							if (summary != null
									&& summary.getVisibility() == View.VISIBLE) {
								Intent i = new Intent(Broadcast.this,
										BlogDetailsActivity.class);
								i.putExtra("com.cyvarix.broadcast.ARTICLE_LIST", category);
								i.putExtra("com.cyvarix.broadcast.CHILD_POSITION", childPosition);
								i.putExtra("com.cyvarix.broadcast.GROUP_POSITION", groupPosition);
								startActivity(i);

							} else if (viewMoreStories != null
									&& viewMoreStories.getVisibility() == View.VISIBLE) {
								category.setFullListDisplay();
								mBlogsExpandableListAdapter.notifyDataSetChanged();
							} else if (noArticles == null
									|| (noArticles.getVisibility() != View.VISIBLE)) {
								if (updateLayout != null) {
									if (updateLayout.getVisibility() == View.VISIBLE) {
										// This is an item that has not yet been updated.
									}
								}
							}
						}
						return false;
					}
				});
	}

	/**
	 * Builds a category-to-feed map by pairing the two configuration lists by index; since it is a
	 * HashMap, the task downloads in no fixed category order.
	 */
	private void refreshBlogsData() {
		if (Globals.BLOGS_VIEW != -1) {
			List<String> feeds = mConfiguration.getBlogsFeeds();
			if (mBlogsCategories == null) {
				mBlogsCategories = mConfiguration.getBlogCategories();
			}
			HashMap<String, String> blogsMap = new HashMap<String, String>();
			for (int i = 0; i < mBlogsCategories.size(); i++) {
				blogsMap.put(mBlogsCategories.get(i), feeds.get(i));
			}
			mBlogsTask = new DownloadBlogsTask()
					.execute(blogsMap);

			if (mSelectedTab == Globals.BLOGS_VIEW && mUpdateBlogsStatus != null) {
				mUpdateBlogsStatus.setText(R.string.updating);
			}
		}
	}

	/**
	 * Unlike blogs and headlines, video category names come from the downloaded or cached section,
	 * not from the configuration.
	 */
	private void initVideosView() {
		mUpdateVideosStatus = (TextView) findViewById(R.id.videos_update_status);

		if (mRefreshStatusArray.get(Globals.VIDEOS_VIEW)) {
			mUpdateVideosStatus.setText(getUpdateTimeText(mVideosLastUpdateTime));
		} else {
			mUpdateVideosStatus.setText(R.string.updating);
		}
		mVideosLayout.setBackgroundColor(Color.WHITE);

		if (mVideosCategories == null || mVideosCategories.isEmpty()) {
			mVideosCategories = new ArrayList<String>();
		}
		if (mVideosSection != null && !mVideosSection.getCategoryList().isEmpty()) {
			mVideosCategories = mVideosSection.getCategoryList();
		} else {
			mVideosSection = new SectionData();
		}
		mVideosExpandableListAdapter = new ExpandableListAdapter(this,
				mVideosCategories, mVideosSection, R.layout.videos_article_summary);

		mVideosView = (ExpandableListView) findViewById(R.id.videosView);
		mVideosView.setAdapter(mVideosExpandableListAdapter);
		mVideosView.setGroupIndicator(null);
		mVideosView.setBackgroundColor(Color.WHITE);
		mVideosView.setCacheColorHint(Color.TRANSPARENT);
		mVideosView.setSelector(R.drawable.row_highlight);
		// Expands the remembered group only if that category already has downloaded videos.
		if (mVideosSection.isCategoryUpdated(getLastExpandedGroup(mVideosSection))) {
			mVideosView.expandGroup(getLastExpandedGroup(mVideosSection));
		}
		mVideosView
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

					@Override
					public void onGroupExpand(int groupPosition) {
						if (mVideosSection != null) {
							int numGroups = mVideosExpandableListAdapter
									.getGroupCount();
							for (int i = 0; i < numGroups; i++) {
								if (i != groupPosition) {
									if (mVideosView.isGroupExpanded(i)) {
										mVideosView.collapseGroup(i);
									}
								} else {
									mVideosSection
											.setCategoryExpanded(groupPosition);
								}
							}
						}
					}
				});
		mVideosView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// The index is checked against the article list before casting the clicked
						// item to VideoArticle.
						if (mVideosSection != null && mVideosSection.getCategoryList() != null) {
							Category category = mVideosSection.getCategory(mVideosSection.getCategoryList().get(
									groupPosition));
							if (category != null && category.getArticleList() != null && category.getArticleList().size() >= childPosition + 1) {
								VideoArticle video = (VideoArticle) category.getArticleList().get(childPosition);

								TextView noArticles = (TextView) v
										.findViewById(R.id.no_articles);
								RelativeLayout summary = (RelativeLayout) v
										.findViewById(R.id.article_summary_layout);
								FrameLayout updateLayout = (FrameLayout) v
										.findViewById(R.id.updating_layout);
								ImageView viewMoreStories = (ImageView) v
										.findViewById(R.id.view_more_stories);
								if (summary != null
										&& summary.getVisibility() == View.VISIBLE) {
									String url = video.getVideoUrl();
									Uri uri = Uri.parse(url);
									Intent intent = new Intent(
											Intent.ACTION_VIEW);
									intent.setDataAndType(uri, "video/*");
									startActivity(intent);
								} else if (viewMoreStories != null
										&& viewMoreStories.getVisibility() == View.VISIBLE) {
									category.setFullListDisplay();
									mVideosExpandableListAdapter.notifyDataSetChanged();
								} else if (noArticles == null
										|| (noArticles.getVisibility() != View.VISIBLE)) {
									if (updateLayout != null) {
										if (updateLayout.getVisibility() == View.VISIBLE) {
											// This is an item that has not yet been updated.
										}
									}
								}
							}
						}
						return false;
					}
				});

		final GoogleAdView adView = (GoogleAdView) findViewById(R.id.videoadview);
		String videoAdZone = mConfiguration.getVideoAdZone();
		// The video tab asks for an ad with the XL size profile in the configured video zone.
		DoubleClickSpec doubleClickSpec = new DoubleClickSpec(
				videoAdZone).setSizeProfile(DoubleClickSpec.SizeProfile.XL);

		adView.showAds(doubleClickSpec);
		AdViewListener ad_view_listener = new AdViewListener() {

			@Override
			public void onFinishFetchAd() {
				adView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onClickAd() {
			}

			@Override
			public void onStartFetchAd() {
			}
		};
		adView.setAdViewListener(ad_view_listener);
	}

	/**
	 * Two stages: the category list is downloaded first, and its task then starts
	 * DownloadVideosTask for the videos of each category.
	 */
	private void refreshVideosData() {
		if (Globals.VIDEOS_VIEW != -1) {
			mVideosCategoryTask =
				// Categories xml download and download category videos.
					new DownloadVideoCategoriesTask()
							.execute(mConfiguration.getVideoCategoriesUrl());


			if (mSelectedTab == Globals.VIDEOS_VIEW && mUpdateVideosStatus != null) {
				mUpdateVideosStatus.setText(R.string.updating);
			}
		}
	}

	/**
	 * Same structure as the blogs view, using news categories and the headlines cache.
	 */
	private void initHeadlinesView() {
		mUpdateHeadlinesStatus = (TextView) findViewById(R.id.headlines_update_status);

		if (mRefreshStatusArray.get(Globals.HEADLINES_VIEW)) {
			mUpdateHeadlinesStatus.setText(getUpdateTimeText(mHeadlinesLastUpdateTime));
		} else {
			mUpdateHeadlinesStatus.setText(R.string.updating);
		}
		mHeadlinesLayout.setBackgroundColor(Color.WHITE);

		mHeadlinesCategories = mConfiguration.getNewsCategories();
		if (mHeadlinesSection == null || mHeadlinesSection.getCategoryList().isEmpty()) {
			mHeadlinesSection = new SectionData();
		}
		mHeadlinesExpandableListAdapter = new ExpandableListAdapter(this,
				mHeadlinesCategories, mHeadlinesSection,
				R.layout.headlines_article_summary);

		mHeadlinesView = (ExpandableListView) findViewById(R.id.headlinesView);
		mHeadlinesView.setAdapter(mHeadlinesExpandableListAdapter);
		mHeadlinesView.setGroupIndicator(null);
		mHeadlinesView.setBackgroundColor(Color.WHITE);
		mHeadlinesView.setCacheColorHint(Color.TRANSPARENT);
		mHeadlinesView.setSelector(R.drawable.row_highlight);
		mHeadlinesView.expandGroup(getLastExpandedGroup(mHeadlinesSection));
		mHeadlinesView
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

					@Override
					public void onGroupExpand(int groupPosition) {
						if (mHeadlinesSection != null) {
							int numGroups = mHeadlinesExpandableListAdapter
									.getGroupCount();
							for (int i = 0; i < numGroups; i++) {
								if (i != groupPosition) {
									if (mHeadlinesView.isGroupExpanded(i)) {
										mHeadlinesView.collapseGroup(i);
									}
								} else {
									mHeadlinesSection
											.setCategoryExpanded(groupPosition);
								}
							}
						}
					}
				});
		mHeadlinesView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {

						if (mHeadlinesSection != null && mConfiguration.getNewsCategories() != null) {
							Category category = mHeadlinesSection.getCategory(mConfiguration.getNewsCategories().get(
									groupPosition));
							TextView noArticles = (TextView) v
									.findViewById(R.id.no_articles);
							RelativeLayout summary = (RelativeLayout) v
									.findViewById(R.id.article_summary_layout);
							FrameLayout updateLayout = (FrameLayout) v
									.findViewById(R.id.updating_layout);
							ImageView viewMoreStories = (ImageView) v
									.findViewById(R.id.view_more_stories);
							// Logs each category's full-list flag on every child click.
							for(int i=0; i < mHeadlinesSection.getCategoryList().size(); i++) {
								Log.d(TAG, "category " + i + " isFullListDisplayed = " + mHeadlinesSection.getCategory(mHeadlinesSection.getCategoryList().get(i)).isFullListDisplayed());
							}
							if (summary != null
									&& summary.getVisibility() == View.VISIBLE) {

								Intent i = new Intent(Broadcast.this,
										HeadlineDetailsActivity.class);
								i.putExtra("com.cyvarix.broadcast.ARTICLE_LIST", category);
								i.putExtra("com.cyvarix.broadcast.CHILD_POSITION", childPosition);
								i.putExtra("com.cyvarix.broadcast.GROUP_POSITION", groupPosition);
								startActivity(i);
								// Every path returns false, so the click is not reported as
								// consumed.
								return false;

							} else if (viewMoreStories != null
									&& viewMoreStories.getVisibility() == View.VISIBLE) {
								category.setFullListDisplay();
								mHeadlinesExpandableListAdapter.notifyDataSetChanged();
								return false;
							} else if (noArticles == null
									|| (noArticles.getVisibility() != View.VISIBLE)) {
								if (updateLayout != null) {
									if (updateLayout.getVisibility() == View.VISIBLE) {
										// This is an item that has not yet been updated.
									}
								}
								return false;
							}
						}
						return false;
					}
				});
	}

	/**
	 * Returns the index that the group-expand listeners stored in the section.
	 */
	private int getLastExpandedGroup(SectionData section) {
		return section.getCategoryExpanded();
	}

	/**
	 * Skips starting a new download only while one is RUNNING; a PENDING or FINISHED task does not
	 * block it. Categories and feeds are paired by index, as for blogs.
	 */
	private void refreshHeadlinesData() {
		if (Globals.HEADLINES_VIEW != -1) {
			if (mHeadlinesTask == null
					|| mHeadlinesTask.getStatus() != AsyncTask.Status.RUNNING) {
				// Only run one at a time.
				List<String> categories = mConfiguration.getNewsCategories();
				List<String> feeds = mConfiguration.getNewsFeeds();
				HashMap<String, String> newsMap = new HashMap<String, String>();
				for (int i = 0; i < categories.size(); i++) {
					newsMap.put(categories.get(i), feeds.get(i));
				}
				mHeadlinesTask = new DownloadNewsTask()
						.execute(newsMap);
				if (mSelectedTab == Globals.HEADLINES_VIEW && mUpdateHeadlinesStatus != null) {
					mUpdateHeadlinesStatus.setText(R.string.updating);
				}
			}
		}
	}

	private String getUpdateTimeText(long time) {
		// Pattern "MM/dd/yy hh:mm a": two-digit month, day and year, then a 12-hour time with an
		// AM or PM marker.
		SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yy hh:mm a");
		return "Updated: " + formatter.format(new Date(time));
	}

	/**
	 * The OK button undoes the started look of a refresh that never ran: the current tab's status
	 * line gets its last update time back, the spinner is hidden and the refresh button shown
	 * again.
	 */
	public void showErrorDialog(String title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(msg);
		builder.setNeutralButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						long time = System.currentTimeMillis();
						if (mSelectedTab == Globals.BLOGS_VIEW) {
							time = mBlogsLastUpdateTime;
							if (mUpdateBlogsStatus != null) {
								mUpdateBlogsStatus
										.setText(getUpdateTimeText(time));
							}
						} else if (mSelectedTab == Globals.HEADLINES_VIEW) {
							time = mHeadlinesLastUpdateTime;
							if (mUpdateHeadlinesStatus != null) {
								mUpdateHeadlinesStatus
										.setText(getUpdateTimeText(time));
							}
						} else if (mSelectedTab == Globals.VIDEOS_VIEW) {
							time = mVideosLastUpdateTime;
							if (mUpdateVideosStatus != null) {
								mUpdateVideosStatus
										.setText(getUpdateTimeText(time));
							}
						}
						mProgressBar.setVisibility(View.GONE);
						mRefreshButton.setVisibility(View.VISIBLE);
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Each of these is 0 until read from preferences or set when a download finishes; 0 counts as
	 * never updated.
	 */
	private long mAutoRefreshLastUpdateTime;

	private long mHeadlinesLastUpdateTime = 0;

	private long mBlogsLastUpdateTime = 0;

	private long mVideosLastUpdateTime = 0;

	/**
	 * Overlay on the videos tab while the category list downloads; DownloadVideoCategoriesTask
	 * hides it whatever the result.
	 */
	private FrameLayout mVideoCategoryUpdating;

	/**
	 * Downloads and parses the blog feeds of every blog category.
	 */
	private class DownloadBlogsTask extends
			AsyncTask<HashMap<String, String>, Void, Integer> {
		private final Integer SUCCESS = 0;
		private final Integer FAILURE = 1;

		private BlogsParserHandler mHandler;

		/**
		 * One SAX reader and handler parse every feed in turn. A failure in any feed ends the
		 * loop, so feeds after it are not read, while categories already parsed stay in
		 * mBlogsSection.
		 */
		@Override
		protected Integer doInBackground(HashMap<String, String>... params) {
			Integer result = SUCCESS;
			try {
				debugMemInfo("DownloadBlogsTask");
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();

				mHandler = new BlogsParserHandler(Broadcast.this);
				xr.setContentHandler(mHandler);

				Iterator<String> keys = params[0].keySet().iterator();
				String category;
				String feed;
				while (keys.hasNext()) {
					category = keys.next();
					feed = params[0].get(category);
					xr.parse(new InputSource(new URL(feed).openStream()));
					Category blogCategory = mHandler.getParsedData();
					blogCategory.setCategoryName(category);
					blogCategory.setUpdated();
					if (mBlogsSection == null) {
						mBlogsSection = new SectionData();
					}
					mBlogsSection.add(category, mHandler.getParsedData());
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = FAILURE;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The time and settled state are recorded even on failure, so a failed refresh does
			// not stay marked busy.
			mBlogsLastUpdateTime = System.currentTimeMillis();
			mRefreshStatusArray.set(Globals.BLOGS_VIEW, true);
			savePreference("BLOGS_UPDATE_TIME", mBlogsLastUpdateTime);
			if (result == SUCCESS) {
				if (mSelectedTab == Globals.BLOGS_VIEW) {
					if (mUpdateBlogsStatus != null && mBlogsExpandableListAdapter != null) {
						mUpdateBlogsStatus
								.setText(getUpdateTimeText(mBlogsLastUpdateTime));
						mBlogsExpandableListAdapter.notifyDataSetChanged();
					}
				} else {
					// When the blogs tab is not on screen the fresh data goes straight to the
					// cache file, which frees it from memory.
					saveBlogsData();
				}
			} else {
				if (mSelectedTab == Globals.BLOGS_VIEW) {
					if (mUpdateBlogsStatus != null && mBlogsExpandableListAdapter != null) {
						mUpdateBlogsStatus
								.setText(getUpdateTimeText(mBlogsLastUpdateTime));
						mBlogsExpandableListAdapter.notifyDataSetChanged();
					}
				}
			}

			// During an auto refresh blogs is one of the parallel finishers, and
			// refreshAllDataComplete waits for the others.
			if (mAutoRefreshInProgress) {
				refreshAllDataComplete();
			} else {
				manualRefreshComplete();
			}
		}
	}

	/**
	 * First link of the weather chain: parses the current-conditions feed into a new WeatherData,
	 * then downloads the small icon for the condition text.
	 */
	private class DownloadCurrentWeatherTask extends AsyncTask<URL, Void, Integer> {
		private final Integer SUCCESS = 0;
		private final Integer FAILURE = 1;

		private Bitmap mCurrentWeatherBitmapSmall;
		private CurrentWeather cw = null;

		@Override
		protected Integer doInBackground(URL... urls) {
			Integer result = SUCCESS;
			try {
				debugMemInfo("DownloadCurrentWeatherTask");
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();

				mCWHandler = new CurrentWeatherParserHandler(Broadcast.this);
				xr.setContentHandler(mCWHandler);
				xr.parse(new InputSource(urls[0].openStream()));

				// Replaces the whole WeatherData object; hourly, ten-day and radar parts appear
				// again only as the later links of the chain fill them in.
				mWeatherData = mCWHandler.getParsedData();

				cw = mWeatherData.getCurrentWeather();

				String weatherType = cw.getWeather();

				// The response is buffered completely before the client is shut down, so decoding
				// reads from memory rather than from a closed connection.
				HttpGet httpRequest = new HttpGet(mConfiguration
						.getWeatherIconSmallUrl(weatherType));

				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse response;

				response = httpclient.execute(httpRequest);

				HttpEntity entity = response.getEntity();
				BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(
						entity);
				httpclient.getConnectionManager().shutdown();
				InputStream instream = bufHttpEntity.getContent();
				mCurrentWeatherBitmapSmall = BitmapFactory
						.decodeStream(instream);
			} catch (Exception | OutOfMemoryError e) {
				result = FAILURE;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == SUCCESS) {
				// The header temperature and icon update on success whatever tab is shown, and the
				// Currently panel is rebuilt only if it is on screen.
				mTemperature.setText(cw.getTemp());
				mWeatherIcon.setImageBitmap(mCurrentWeatherBitmapSmall);
				if (mSelectedTab == Globals.WEATHER_VIEW && mCurrentWeatherTab == 0) {
					initCurrentlyTab();
				}
			}
			// The chain continues to the hourly download even after a failure here.
			try {
				mHourlyWeatherTask = new DownloadHourlyWeatherTask()
						.execute(new URL(mConfiguration.getHourlyWeatherUrl()));
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
	}

	private class DownloadHourlyWeatherTask extends
			AsyncTask<URL, Void, Integer> {
		private final Integer SUCCESS = 0;
		private final Integer FAILURE = 1;
		HourlyWeatherParserHandler mHandler;

		@Override
		protected Integer doInBackground(URL... urls) {
			Integer result = SUCCESS;
			try {
				debugMemInfo("DownloadHourlyWeatherTask");
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();

				mHandler = new HourlyWeatherParserHandler(Broadcast.this);

				xr.setContentHandler(mHandler);
				xr.parse(new InputSource(urls[0].openStream()));

				mHourlyWeather = mHandler.getParsedData();
				// Attaches the hourly data to the shared mWeatherData, which must already exist;
				// any exception here is caught and reported as FAILURE.
				mWeatherData.setHourlyWeather(mHourlyWeather);
			} catch (Exception e) {
				e.printStackTrace();
				result = FAILURE;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {

			if (result == SUCCESS) {
				if (mSelectedTab == Globals.WEATHER_VIEW && mCurrentWeatherTab == 1) {
					initHourlyTab(true);
				}
			}

			// The ten-day link follows whatever the hourly result was.
			try {
				mTendayWeatherTask =
					// Ten day weather parsing
						new DownloadTendayWeatherTask()
								.execute(new URL(mConfiguration
										.getTenDayWeatherUrl()));
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Parses every news feed into mHeadlinesSection in the same way DownloadBlogsTask handles
	 * blogs; the first feed that fails stops the rest.
	 */
	private class DownloadNewsTask extends AsyncTask<HashMap<String, String>, Void, Integer> {
		private final Integer SUCCESS = 0;
		private final Integer FAILURE = 1;

		private HeadlinesParserHandler mHandler;

		@Override
		protected Integer doInBackground(HashMap<String, String>... params) {
			Integer result = SUCCESS;
			try {
				debugMemInfo("DownloadNewsTask");
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();

				mHandler = new HeadlinesParserHandler(Broadcast.this);
				xr.setContentHandler(mHandler);

				Iterator<String> keys = params[0].keySet().iterator();
				String category;
				String feed;
				while (keys.hasNext()) {
					category = keys.next();
					feed = params[0].get(category);
					xr.parse(new InputSource(new URL(feed).openStream()));
					Category newsCategory = mHandler.getParsedData();
					newsCategory.setCategoryName(category);
					newsCategory.setUpdated();
					if (mHeadlinesSection == null) {
						mHeadlinesSection = new SectionData();
					}
					mHeadlinesSection.add(category, mHandler.getParsedData());
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = FAILURE;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The update time and settled state are recorded whatever the result.
			mHeadlinesLastUpdateTime = System.currentTimeMillis();
			mRefreshStatusArray.set(Globals.HEADLINES_VIEW, true);
			savePreference("HEADLINES_UPDATE_TIME", mHeadlinesLastUpdateTime);
			if (result == SUCCESS) {
				if (mSelectedTab == Globals.HEADLINES_VIEW) {
					if (mUpdateHeadlinesStatus != null && mHeadlinesExpandableListAdapter != null) {
						mUpdateHeadlinesStatus
								.setText(getUpdateTimeText(mHeadlinesLastUpdateTime));
						mHeadlinesExpandableListAdapter.notifyDataSetChanged();
					}
				} else {
					saveHeadlinesData();
				}
			} else {
				if (mSelectedTab == Globals.HEADLINES_VIEW) {
					if (mUpdateHeadlinesStatus != null && mHeadlinesExpandableListAdapter != null) {
						mUpdateHeadlinesStatus
								.setText(getUpdateTimeText(mHeadlinesLastUpdateTime));
						mHeadlinesExpandableListAdapter.notifyDataSetChanged();
					}
				}
			}

			// In an auto refresh headlines is the first stage, so its completion starts weather,
			// videos and blogs rather than checking for completion.
			if (mAutoRefreshInProgress) {
				refreshRemainingData();
			} else {
				manualRefreshComplete();
			}

		}
	}

	/**
	 * Last link of the weather chain: reads a plain-text list of radar image URLs and prefetches
	 * each image into the loader cache.
	 */
	private class DownloadRadarWeatherTask extends
			AsyncTask<URL, Void, Integer> {
		private final Integer SUCCESS = 0;
		private final Integer FAILURE = 1;
		RadarWeather radarWeather = new RadarWeather();

		@Override
		protected Integer doInBackground(URL... urls) {
			Integer result = SUCCESS;
			try {
				debugMemInfo("DownloadRadarWeatherTask");
				HttpGet httpRequest = new HttpGet(mConfiguration
						.getRadarWeatherUrl());
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse response;
				response = httpclient.execute(httpRequest);
				HttpEntity entity = response.getEntity();
				BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(
						entity);
				httpclient.getConnectionManager().shutdown();
				InputStream instream = bufHttpEntity.getContent();
				if (instream != null) {
					String line = "";
					InputStreamReader input = new InputStreamReader(instream);
					BufferedReader buffreader = new BufferedReader(input);
					ImageLoader imageLoader = ImageLoader
							.getInstance(Broadcast.this);
					// Each line of the response is taken as one frame URL, in frame order.
					while ((line = buffreader.readLine()) != null) {
						radarWeather.addUrl(line);
						// Pre-fetch the image for the radar weather
						imageLoader.loadPhotoInCache(line);
					}
				}

				mWeatherData.setRadarWeather(radarWeather);
			} catch (Exception e) {
				e.printStackTrace();
				result = FAILURE;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Weather is marked settled only here at the end of the chain, even when the radar
			// download failed.
			mRefreshStatusArray.set(Globals.WEATHER_VIEW, true);
			if (result == SUCCESS) {
			}
			// Rebuilds whichever weather subtab is on screen so the new data shows; if weather is
			// not on screen, the data is saved to the cache file and released.
			if (mSelectedTab == Globals.WEATHER_VIEW) {
				if (mCurrentWeatherTab == 0) {
					initCurrentlyTab();
				} else if (mCurrentWeatherTab == 1) {
					initHourlyTab(true);
				} else if (mCurrentWeatherTab == 2) {
					initTendayTab(true);
				} else if (mCurrentWeatherTab == 3) {
					initRadarTab();
				}
			} else {
				//save off weather if it's not being viewed
				saveWeatherData();
			}
			
			if (mAutoRefreshInProgress) {
				refreshAllDataComplete();
			} else {
				manualRefreshComplete();
			}
		}
	}

	/**
	 * Third link of the weather chain: parses the ten-day feed into the shared WeatherData.
	 */
	private class DownloadTendayWeatherTask extends
			AsyncTask<URL, Void, Integer> {
		private final Integer SUCCESS = 0;
		private final Integer FAILURE = 1;
		TendayWeatherParserHandler mHandler;

		@Override
		protected Integer doInBackground(URL... urls) {
			Integer result = SUCCESS;
			try {
				debugMemInfo("DownloadTendayWeatherTask");
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();

				mHandler = new TendayWeatherParserHandler(Broadcast.this);

				xr.setContentHandler(mHandler);
				xr.parse(new InputSource(urls[0].openStream()));
				TenDayWeather tendayWeather = mHandler.getParsedData();
				mWeatherData.setTendayWeather(tendayWeather);
			} catch (Exception e) {
				e.printStackTrace();
				result = FAILURE;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {

			if (result == SUCCESS) {
				if (mSelectedTab == Globals.WEATHER_VIEW && mCurrentWeatherTab == 2) {
					initTendayTab(true);
				}
			}

			// The radar link follows whatever the ten-day result was.
			try {
				mRadarWeatherTask =
					// Radar image list download
						new DownloadRadarWeatherTask()
								.execute(new URL(mConfiguration
										.getRadarWeatherUrl()));
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * First stage of the video refresh: parses the category list into a new mVideosSection.
	 */
	private class DownloadVideoCategoriesTask extends
			AsyncTask<String, Void, Integer> {
		private final Integer SUCCESS = 0;
		private final Integer FAILURE = 1;

		private VideosParserHandler mHandler;

		@Override
		protected Integer doInBackground(String... arg0) {
			Integer result = SUCCESS;
			try {
				debugMemInfo("DownloadVideosCategoriesTask");
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();

				mHandler = new VideosParserHandler(Broadcast.this);
				xr.setContentHandler(mHandler);

				xr.parse(new InputSource(new URL(arg0[0]).openStream()));
				// Replaces the section, so videos already in memory are dropped until
				// DownloadVideosTask fills the categories again.
				mVideosSection = mHandler.getParsedSectionData();
			} catch (Exception e) {
				e.printStackTrace();
				result = FAILURE;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			mVideoCategoryUpdating.setVisibility(View.GONE);
			if (result == SUCCESS) {
				if (mSelectedTab == Globals.VIDEOS_VIEW && mVideosExpandableListAdapter != null) {
					if (mVideosSection != null) {
						mVideosExpandableListAdapter.setSection(mVideosSection);
						mVideosExpandableListAdapter.setCategories(mVideosSection.getCategoryList());
						mVideosExpandableListAdapter.notifyDataSetChanged();
						// Opens the first category so its videos appear as they arrive.
						mVideosView.expandGroup(0);
					}
				}
				// The video refresh is not done yet; DownloadVideosTask reports completion for
				// this tab.
				mVideosTask = new DownloadVideosTask().execute();
			} else {
				// On failure the refresh ends here, since no videos task is started, and the tab
				// is marked settled.
				mVideosLastUpdateTime = System.currentTimeMillis();
				mRefreshStatusArray.set(Globals.VIDEOS_VIEW, true);
				if (mSelectedTab == Globals.VIDEOS_VIEW && mUpdateVideosStatus != null) {
					mUpdateVideosStatus
							.setText(getUpdateTimeText(mVideosLastUpdateTime));
				}
				savePreference("VIDEOS_UPDATE_TIME", mVideosLastUpdateTime);
				if (mAutoRefreshInProgress) {
					refreshAllDataComplete();
				} else {
					manualRefreshComplete();
				}
			}
		}
	}

	/**
	 * Second stage of the video refresh: downloads each category's video list into mVideosSection
	 * with one shared parser.
	 */
	private class DownloadVideosTask extends AsyncTask<Void, Void, Integer> {
		private final Integer SUCCESS = 0;
		private final Integer FAILURE = 1;

		private VideosParserHandler mHandler;

		@Override
		protected Integer doInBackground(Void... params) {
			Integer result = SUCCESS;
			try {
				debugMemInfo("DownloadVideosTask");
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();

				mHandler = new VideosParserHandler(Broadcast.this);
				xr.setContentHandler(mHandler);

				String url;
				List<String> categories = mVideosSection.getCategoryList();
				for(String category: categories) {
					Category cat = mVideosSection.getCategory(category);
					// Each category's feed URL is the configured base URL followed by that
					// category's id.
					url = mConfiguration.getVideoBaseURL()+cat.getId();
					mHandler.setCategory(cat);
					try {
						xr.parse(new InputSource(new URL(url).openStream()));
					} catch (Exception e) {
						// The parser stops early with LIMIT_REACHED once enough videos are read.
						if (e == null || e.getMessage() == null
								|| !e.getMessage().equals("LIMIT_REACHED")) {
							// Any other failure returns FAILURE at once, so the remaining
							// categories are not downloaded.
							e.printStackTrace();
							return FAILURE;
						}
					}
					// A parse that finished, or stopped at the limit, leaves its result in the
					// handler, which is stored back under the category name and marked updated.
					cat = mHandler.getParsedCategoryData();
					cat.setCategoryName(category);
					mVideosSection.add(category, cat);
					cat.setUpdated();
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = FAILURE;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			mVideosLastUpdateTime = System.currentTimeMillis();
			mRefreshStatusArray.set(Globals.VIDEOS_VIEW, true);
			savePreference("VIDEOS_UPDATE_TIME", mVideosLastUpdateTime);
			if (result == SUCCESS) {
				if (mSelectedTab == Globals.VIDEOS_VIEW) {
					if (mUpdateVideosStatus != null && mVideosExpandableListAdapter != null
							&& mVideosSection != null) {
						mUpdateVideosStatus
								.setText(getUpdateTimeText(mVideosLastUpdateTime));
						mVideosExpandableListAdapter.setSection(mVideosSection);
						mVideosExpandableListAdapter.setCategories(mVideosSection.getCategoryList());
						mVideosExpandableListAdapter.notifyDataSetChanged();
					}
				} else {
					saveVideosData();
				}
			} else {
				if (mSelectedTab == Globals.VIDEOS_VIEW && mUpdateVideosStatus != null
						&& mVideosExpandableListAdapter != null && mVideosSection != null) {
					mUpdateVideosStatus
							.setText(getUpdateTimeText(mVideosLastUpdateTime));
					mVideosExpandableListAdapter.setSection(mVideosSection);
					mVideosExpandableListAdapter.setCategories(mVideosSection.getCategoryList());
					mVideosExpandableListAdapter.notifyDataSetChanged();
				}
			}
			if (mAutoRefreshInProgress) {
				refreshAllDataComplete();

			} else {

				manualRefreshComplete();
			}

		}
	}

	/**
	 * Facebook login callbacks; success switches the settings button to its logout image, and
	 * every failure or cancel goes to SessionEvents as an error message.
	 */
	private final class LoginDialogListener implements Facebook.DialogListener {
		@Override
		public void onComplete(Bundle values) {
			SessionEvents.onLoginSuccess();
			final ImageButton faceBookSettings = (ImageButton) findViewById(R.id.facebook_button);
			faceBookSettings.setImageResource(R.drawable.facebook_logout);
		}

		@Override
		public void onFacebookError(FacebookError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		@Override
		public void onError(DialogError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		@Override
		public void onCancel() {
			SessionEvents.onLoginError("Action Canceled");
		}
	}

	/**
	 * Facebook logout callback; on completion the settings button goes back to the login image,
	 * and errors are ignored.
	 */
	private class LogoutRequestListener extends BaseRequestListener {
		@Override
		public void onComplete(String response) {
			// callback should be run in the original thread,
			// not the background thread
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					SessionEvents.onLogoutFinish();
					final ImageButton faceBookSettings = (ImageButton) findViewById(R.id.facebook_button);
					faceBookSettings.setImageResource(R.drawable.facebook_login);
				}
			});
		}

		@Override
		public void onFacebookError(FacebookError error) {
		}
	}


	/**
	 * Runs after any single task of a manual refresh finishes and resets the button and spinner
	 * even if other downloads are still going.
	 */
	public void manualRefreshComplete() {
		mProgressBar.setVisibility(View.GONE);
		mRefreshButton.setVisibility(View.VISIBLE);
		saveRefreshButtonState();
	}

	/**
	 * Like manualRefreshComplete, but also stores the auto refresh time and clears the in-progress
	 * flag.
	 */
	public void autoRefreshComplete() {
		mProgressBar.setVisibility(View.GONE);
		mRefreshButton.setVisibility(View.VISIBLE);
		saveRefreshButtonState();
		savePreference("AUTO_REFRESH_LAST_UPDATE_TIME", System.currentTimeMillis());
		mAutoRefreshInProgress = false;
	}

	/**
	 * Saves a long value in the application preferences.
	 * 
	 * @param key The key value.
	 * @param value The new value to save.
	 */
	public void savePreference(String key, long value) {

		// Every preference lives in one private "com.cyvarix.broadcast.prefs" file; commit writes
		// it synchronously.
		SharedPreferences settings = getSharedPreferences(
				"com.cyvarix.broadcast.prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefs = settings.edit();
		prefs.putLong(key, value);
		prefs.commit();
	}

	/**
	 * Saves a boolean value in the application preferences.
	 *
	 * @param key The key value.
	 * @param value The new value to save.
	 */
	protected void savePreference(String key, boolean value) {
		SharedPreferences settings = getSharedPreferences(
				"com.cyvarix.broadcast.prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefs = settings.edit();
		prefs.putBoolean(key, value);
		prefs.commit();
	}

	public long getPreferenceLong(String key) {
		SharedPreferences settings = getSharedPreferences(
				"com.cyvarix.broadcast.prefs", Context.MODE_PRIVATE);
		// Missing keys read as 0, which the callers treat as never updated or unset.
		return settings.getLong(key, 0);
	}

	public boolean getPreferenceBool(String key) {
		SharedPreferences settings = getSharedPreferences(
				"com.cyvarix.broadcast.prefs", Context.MODE_PRIVATE);
		// Missing keys read as false, so auto refresh starts out off.
		return settings.getBoolean(key, false);
	}

	/**
	 * Ends an auto refresh only after every content tab is settled. With four tabs where blogs,
	 * headlines and videos are done but weather is still false, it returns early, and the radar
	 * task's later call passes the check. The stored time then sets when the next auto refresh may
	 * run.
	 */
	public void refreshAllDataComplete() {
		for (int i = 0; i < mRefreshStatusArray.size(); i++) {
			if (!mRefreshStatusArray.get(i)) {
				return;
			}
		}

		mProgressBar.setVisibility(View.GONE);
		mRefreshButton.setVisibility(View.VISIBLE);
		saveRefreshButtonState();
		savePreference("AUTO_REFRESH_LAST_UPDATE_TIME", System.currentTimeMillis());
		if (mAutoRefreshInProgress) {
			mAutoRefreshInProgress = false;
		}
	}

	/**
	 * Triggers the activity indicator to start spinning.
	 */
	private void startRefresh() {
		// Swaps the refresh button for the spinner and records that state so that tab switches
		// keep it.
		mProgressBar.setVisibility(View.VISIBLE);
		mRefreshButton.setVisibility(View.GONE);
		saveRefreshButtonState();
	}


	/**
	 * Writes headlines to the cache file only when it is not mid-download, then clears it and
	 * drops the reference to free memory; getSavedHeadlinesData reads it back. A failed write is
	 * printed, and the section then stays in memory.
	 */
	private synchronized void saveHeadlinesData() {
		try {
			if (mHeadlinesSection != null && mRefreshStatusArray.get(Globals.HEADLINES_VIEW)) {
				File f = new File(Globals.getBaseCacheDir(this), "headlinesdata");
				OutputStream fos = new FileOutputStream(f);
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(mHeadlinesSection);
				oos.close();
				fos.close();
				mHeadlinesSection.clear();
				mHeadlinesSection = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same save-and-release rule for videos, using the "videosdata" cache file.
	 */
	private synchronized void saveVideosData() {
		try {
			if (mVideosSection != null && mRefreshStatusArray.get(Globals.VIDEOS_VIEW)) {
				File f = new File(Globals.getBaseCacheDir(this), "videosdata");
				OutputStream fos = new FileOutputStream(f);
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(mVideosSection);
				oos.close();
				fos.close();
				mVideosSection.clear();
				mVideosSection = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same save-and-release rule for blogs, using the "blogsdata" cache file.
	 */
	private synchronized void saveBlogsData() {
		try {
			if (mBlogsSection != null && mRefreshStatusArray.get(Globals.BLOGS_VIEW)) {
				File f = new File(Globals.getBaseCacheDir(this), "blogsdata");
				OutputStream fos = new FileOutputStream(f);
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(mBlogsSection);
				oos.close();
				fos.close();
				mBlogsSection.clear();
				mBlogsSection = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same rule for weather, which refreshWeatherData marks busy until the radar task ends the
	 * chain.
	 */
	private synchronized void saveWeatherData() {
		try {
			if (mWeatherData != null && mRefreshStatusArray.get(Globals.WEATHER_VIEW)) {
				File f = new File(Globals.getBaseCacheDir(this), "weatherdata");
				OutputStream fos = new FileOutputStream(f);
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(mWeatherData);
				oos.close();
				fos.close();
				mWeatherData.clear();
				mWeatherData = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Chooses the save method for a tab position; settings and unmatched positions save nothing.
	 */
	public synchronized void syncSaveData(int what) {
		if (what == Globals.HEADLINES_VIEW) {
			saveHeadlinesData();
		} else if (what == Globals.VIDEOS_VIEW) {
			saveVideosData();
		} else if (what == Globals.BLOGS_VIEW) {
			saveBlogsData();
		} else if (what == Globals.WEATHER_VIEW) {
			saveWeatherData();
		}
	}

	/**
	 * Called from onDestroy; each save still checks its own refresh status and null section.
	 */
	private void saveData() {
		saveHeadlinesData();
		saveVideosData();
		saveBlogsData();
		saveWeatherData();
	}

	/**
	 * Reads the headlines section back from its cache file; if the file is missing or unreadable
	 * the error is printed and the field keeps its old value.
	 */
	private synchronized void getSavedHeadlinesData() {
		try {
			File f = new File(Globals.getBaseCacheDir(this), "headlinesdata");
			InputStream fis = new FileInputStream(f);
			ObjectInputStream in = new ObjectInputStream(fis);
			mHeadlinesSection = (SectionData) in.readObject();
			in.close();

			if (mHeadlinesSection != null) {
				// Only the first load after launch resets the section's dynamic state; loads after
				// later tab switches keep it.
				if (mHeadlinesDataGetAtLaunch) {
					mHeadlinesSection.resetDynamicState();
					mHeadlinesDataGetAtLaunch = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private synchronized void getSavedVideosData() {
		try {
			File f = new File(Globals.getBaseCacheDir(this), "videosdata");
			InputStream fis = new FileInputStream(f);
			ObjectInputStream in = new ObjectInputStream(fis);
			mVideosSection = (SectionData) in.readObject();
			in.close();

			if (mVideosSection != null) {
				if (mVideosDataGetAtLaunch) {
					mVideosSection.resetDynamicState();
					mVideosDataGetAtLaunch = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private synchronized void getSavedBlogsData() {
		try {
			File f = new File(Globals.getBaseCacheDir(this), "blogsdata");
			InputStream fis = new FileInputStream(f);
			ObjectInputStream in = new ObjectInputStream(fis);
			mBlogsSection = (SectionData) in.readObject();
			in.close();

			if (mBlogsSection != null) {
				if (mBlogsDataGetAtLaunch) {
					mBlogsSection.resetDynamicState();
					mBlogsDataGetAtLaunch = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Weather is read back as it was saved, with no reset step; onCreate uses this too, to fill
	 * the header.
	 */
	private synchronized void getSavedWeatherData() {
		try {
			File f = new File(Globals.getBaseCacheDir(this), "weatherdata");
			InputStream fis = new FileInputStream(f);
			ObjectInputStream in = new ObjectInputStream(fis);
			mWeatherData = (WeatherData) in.readObject();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Chooses the load method for a tab position; settings and unmatched positions load nothing.
	 */
	private synchronized void syncGetSavedData(int what) {
		if (what == Globals.HEADLINES_VIEW) {
			getSavedHeadlinesData();
		} else if (what == Globals.VIDEOS_VIEW) {
			getSavedVideosData();
		} else if (what == Globals.BLOGS_VIEW) {
			getSavedBlogsData();
		} else if (what == Globals.WEATHER_VIEW) {
			getSavedWeatherData();
		}
	}

	/**
	 * Supplies one gallery cell per tab, using the parallel icon and name lists built in onCreate.
	 */
	public class ImageAdapter extends BaseAdapter {
		int mGalleryItemBackground;
		private Context mContext;

		private Gallery.LayoutParams mLayoutParams;

		public int getSelectedImageId(int position) {
			return 0;
		}

		public ImageAdapter(Context c) {
			mContext = c;
			// obtainStyledAttributes is the enclosing activity's method; only the first
			// attribute's resource id is kept, with 0 when it is absent.
			TypedArray a = obtainStyledAttributes(R.styleable.BroadcastFooterGallery);
			mGalleryItemBackground = a.getResourceId(0, 0);
			a.recycle();
			mLayoutParams = new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT);
		}

		public int getCount() {
			// mNumSections counts the content tabs plus settings.
			return mNumSections;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are reused; only the icon and label are set again.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.gallery_item,
						null);
			}

			ImageView tabImage = (ImageView) convertView
					.findViewById(R.id.tab_image);

			ImageView view = (ImageView) convertView
					.findViewById(R.id.tab_background);

			// The selected icon is drawn only for the position equal to mSelectedTab, so
			// notifyDataSetChanged after a tab change moves the highlight.
			if (mSelectedTab == position) {
				tabImage.setImageResource(mImagesSelectedIds.get(position));
			} else {
				tabImage.setImageResource(mImageIds.get(position));
			}

			tabImage.setScaleType(ImageView.ScaleType.CENTER);
			((TextView) convertView.findViewById(R.id.tab_name))
					.setText(mTabNames.get(position));

			return convertView;
		}
	}
}
