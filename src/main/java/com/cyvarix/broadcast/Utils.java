package com.cyvarix.broadcast;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;

public class Utils {

	/**
	 * The page shown for an article body: images no wider than imgWidth and,
	 * when videoWidth is set, embedded video that wide.
	 */
	public static String getHtml(int videoWidth, int imgWidth, String body) {
		String style = "img{max-width:" + imgWidth + "px;height:auto;}";
		if (videoWidth > 0) {
			style += "iframe,embed,object,video{width:" + videoWidth + "px;}";
		}
		return "<html><head><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<style>" + style + "</style></head><body>" + body
				+ "</body></html>";
	}

	/**
	 * The IPv4 address of a host as ConnectivityManager.requestRouteToHost
	 * takes it, or -1 when it cannot be resolved.
	 */
	public static int lookupHost(String hostname) {
		byte[] addrBytes;
		try {
			addrBytes = InetAddress.getByName(hostname).getAddress();
		} catch (UnknownHostException e) {
			return -1;
		}
		return ((addrBytes[3] & 0xff) << 24) | ((addrBytes[2] & 0xff) << 16)
				| ((addrBytes[1] & 0xff) << 8) | (addrBytes[0] & 0xff);
	}

	public static String convertToFahrenheit(String celsius) {
		long fahrenheit = Math.round(Double.parseDouble(celsius) * 9 / 5 + 32);
		return fahrenheit + "" + ((char) 0x00B0);
	}

	public static String convertMetersToFt(String meters) {
		return String.valueOf(Math.round(Double.parseDouble(meters) * 3.28084));
	}

	public static String convertMpsToMph(String mps) {
		return String.valueOf(Math.round(Double.parseDouble(mps) * 2.23694));
	}

	public static String convertMbarToInHg(String mbar) {
		return String.format(Locale.US, "%.2f", Double.parseDouble(mbar) * 0.02953);
	}
}
