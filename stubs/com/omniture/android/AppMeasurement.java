// Stand-in for Omniture's analytics SDK: track() writes the page view to the log.
package com.omniture.android;

import android.app.Application;
import android.util.Log;

public class AppMeasurement {
	public String account;
	public boolean ssl;
	public boolean debugTracking;
	public String dc;
	public String channel;
	public String server;
	public String prop1;
	public String prop2;
	public String prop3;
	public String prop6;
	public String prop7;
	public String pageName;
	public String pageURL;

	public AppMeasurement(Application app) {
	}

	/**
	 * Only logs here. Omniture sends the page view to its server.
	 */
	public void track() {
		Log.i("AppMeasurement", pageName + " " + pageURL);
	}
}
