// Stand-in for the Google ad SDK's ad listener.
package com.google.ads;

public interface AdViewListener {
	void onStartFetchAd();

	void onFinishFetchAd();

	void onClickAd();
}
