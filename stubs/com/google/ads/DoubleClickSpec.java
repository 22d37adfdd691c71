// Stand-in for the Google ad SDK's ad request: the ad zone and size profile.
package com.google.ads;

public class DoubleClickSpec {
	public enum SizeProfile {
		XL
	}

	final String adZone;

	public DoubleClickSpec(String adZone) {
		this.adZone = adZone;
	}

	public DoubleClickSpec setSizeProfile(SizeProfile sizeProfile) {
		return this;
	}
}
