// Stand-in for the Google ad SDK's ad view: it shows no ad and only logs the
// ad zone it was asked to fill.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class GoogleAdView extends View {
	public GoogleAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void showAds(DoubleClickSpec spec) {
		Log.i("GoogleAdView", "ad zone " + spec.adZone);
	}

	public void setAdViewListener(AdViewListener listener) {
	}
}
