/*
 * Holds the app's shared static configuration: the tab positions, the Facebook and Twitter OAuth
 * settings and endpoints, the user's display settings, an enumeration of page names and the cache
 * folder lookup.
 */
package com.cyvarix.broadcast;

import android.content.Context;

import java.io.File;

public class Globals {
	// Tab indexes, set by Broadcast from the sections the market provides (-1 when absent).
	public static int BLOGS_VIEW = -1;
	public static int WEATHER_VIEW = -1;
	public static int HEADLINES_VIEW = -1;
	public static int VIDEOS_VIEW = -1;
	public static int SETTINGS_VIEW = -1;

	public static final String facebookAppId = "YOUR_FACEBOOK_APP_ID";
	public static final String[] FBPERMISSIONS = { "publish_stream" };

	/**
	 * These Twitter values are not final, so code can reassign them at run time, for example to
	 * point at another server; only the callback URL is fixed.
	 */
	public static String twitterConsumerKey = "YOUR_TWITTER_CONSUMER_KEY";
	public static String twitterConsumerSecret = "YOUR_TWITTER_CONSUMER_SECRET";
	public static String twitterRequestTokenUrl = "https://api.twitter.com/oauth/request_token";
	public static String twitterAccessTokenUrl = "https://api.twitter.com/oauth/access_token";
	public static String twitterAuthorizeUrl = "https://api.twitter.com/oauth/authorize";
	public static String twitterStatusUpdateUrl = "https://api.twitter.com/1.1/statuses/update.json";
	public static final String twitterCallbackUrl = "broadcast-twitter://callback";

	public static class Settings {
		public static boolean autoRefresh;
		/**
		 * In milliseconds: 15 * 60 * 1000 = 900000, or fifteen minutes. autoRefresh and fontSize
		 * start as false and 0 by Java's defaults.
		 */
		public static long autoRefreshPeriod = 15 * 60 * 1000;
		public static int fontSize;
	}

	public enum PageName {
		StatsPageViewSplashScreen,
		StatsPageViewNewsMain,
		StatsPageViewBlogsMain,
		StatsPageViewVideoMain,
		StatsPageViewVideosMain,
		StatsPageViewSettings,
		StatsPageViewShareTwitter,
		StatsPageViewShareFacebook,
		StatsPageViewShareEmail,
		StatsPageViewCurrentWeather,
		StatsPageViewHourlyWeather,
		StatsPageViewTenDayWeather,
		StatsPageViewRadarWeather
	}

	/**
	 * Uses the app's internal cache folder from Context.getCacheDir, whose files Android may
	 * delete when storage runs low.
	 */
	public static File getBaseCacheDir(Context context) {
		return context.getCacheDir();
	}
}
