/*
 * Holds radar image URLs in the order they were added. getImageUrls returns the live list, not a
 * copy.
 */
package com.cyvarix.broadcast.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RadarWeather implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<String> imageUrls = new ArrayList<String>();

	public void addUrl(String url) {
		imageUrls.add(url);
	}

	public List<String> getImageUrls() {
		return imageUrls;
	}

	public void clear() {
		imageUrls.clear();
	}
}
