/*
 * Sends page-view analytics through one shared AppMeasurement tracker. The first getInstance call
 * builds the tracker and sets its fixed fields once: account, data center, a channel built from
 * the configured app name, and props for device id, model, OS release, app version and locale.
 * recordPageView maps a Globals.PageName to a readable label, and recordArticleView joins the
 * parts of an article. Both pass that label to recordStat, which rewrites the page fields on the
 * shared tracker and calls track only while ENABLE_OAM is true.
 */
package com.cyvarix.broadcast;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.omniture.android.AppMeasurement;

import java.util.Locale;

public class Stats {
	private static final String TAG = "Stats";
	/**
	 * Created by the first getInstance call and then reused.
	 */
	private static Stats mStats = null;

	Boolean ENABLE_OAM = true;
	String OAM_ACCOUNT = "YOUR_OMNITURE_ACCOUNT";
	Boolean OAM_SSL = false;
	String OAM_DC = "122";
	Boolean OAM_LOGCAT = false;
	
	String OAM_APP_TYPE = "Android";
	String OAM_SUB_TYPE = "product";
	String OAM_APP_NAME;
	
	private String mDeviceId;
	private String mDeviceOs;
	
	AppMeasurement mAppMeasurement;

	private Stats(Application app){
		TelephonyManager telephonyManager = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		mDeviceId = telephonyManager.getDeviceId();
		
		// Broadcast.mConfiguration is read here, so it must already be set before the first
		// getInstance call; this name also goes into channel and prop6.
		OAM_APP_NAME = Broadcast.mConfiguration.getOmnitureAppName();
		mAppMeasurement = new AppMeasurement(app);
		mAppMeasurement.account = OAM_ACCOUNT;
		mAppMeasurement.ssl = OAM_SSL;
		mAppMeasurement.debugTracking = OAM_LOGCAT;
		mAppMeasurement.dc = OAM_DC;			
		mAppMeasurement.channel = OAM_APP_NAME + ":" + OAM_SUB_TYPE;
		mAppMeasurement.server = OAM_APP_TYPE;
		mAppMeasurement.prop1 = mDeviceId;
		mAppMeasurement.prop2 = android.os.Build.MODEL;
		mAppMeasurement.prop3 = android.os.Build.VERSION.RELEASE;
		try {
			// If the package lookup throws, prop6 is left unset and construction still finishes.
			mAppMeasurement.prop6 = OAM_APP_NAME + ":" + app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mAppMeasurement.prop7 = Locale.getDefault().getDisplayName();

	}
	
	public static Stats getInstance(Application app) {
		// Only the first call's Application is used; later arguments are ignored.
		if (mStats == null) {
			mStats = new Stats(app);
		}
		return mStats;
	}
	
	public void recordPageView(Globals.PageName pageName) {
		String omniturePageName =  null;
		switch (pageName) {
			/*
			 * Splash screen
			 */
			case StatsPageViewSplashScreen:
				omniturePageName = "Splash Screen";
				break;
			/*
			 * Headlines screen
			 */
			case StatsPageViewNewsMain:
				omniturePageName = "News main section";
				break;
			/*
			 * Blogs screen
			 */
			case StatsPageViewBlogsMain:
				omniturePageName = "Blogs main section";
				break;	
			/*
			 * Videos screen
			 */
			case StatsPageViewVideoMain:
				omniturePageName = "Videos main section";
				break;
      case StatsPageViewVideosMain:
        omniturePageName = "Videos main section";
        break;
			/*
			 * Settings
			 */
			case StatsPageViewSettings:
				omniturePageName = "Settings";
				break;
			/*
			 * Share page
			 */
			case StatsPageViewShareTwitter:
				omniturePageName = "Share twtter";
				break;
			case StatsPageViewShareFacebook:
				omniturePageName = "Share facebook";
				break;
			case StatsPageViewShareEmail:
				omniturePageName = "Share email";
				break;
			/*
			 * Weather main
			 */
			case StatsPageViewCurrentWeather:
				omniturePageName = "Current weather";
				break;
			case StatsPageViewHourlyWeather:
				omniturePageName = "Hourly weather";
				break;
			case StatsPageViewTenDayWeather:
				omniturePageName = "Ten day weather";
				break;
			case StatsPageViewRadarWeather:
				omniturePageName = "Radar weather";
				break;
			// A value with no case leaves the label null, and string concatenation in recordStat
			// turns it into the text "null".
			default:
					break;
		}
		recordStat(omniturePageName);
    }

	/**
	 * For example, ("News", "Sports", "Title") gives the label "News / Sports / Title".
	 */
	public void recordArticleView(String articleType, String category, String title) {
		String omniturePageName = articleType + " / " + category + " / " + title;
		recordStat(omniturePageName);
	}

	private void recordStat(String omniturePageName) {
		if (ENABLE_OAM) {
			// Both fields are overwritten on the one shared tracker before each track call. With
			// the example label, pageURL becomes "/News / Sports / Title.".
			mAppMeasurement.pageName = OAM_APP_TYPE + " / " + OAM_APP_NAME + " - " + omniturePageName + ".";
			mAppMeasurement.pageURL = "/" + omniturePageName + ".";
			mAppMeasurement.track();
		}
	}
}
