/*
 * Holds current-condition readings as strings, plus an icon bitmap. Sunrise and sunset are stored
 * as raw GMT clock times and converted to the feed's market time zone each time they are read. The
 * conversion reads the zone from the static Broadcast.mConfiguration, which must be set before
 * either getter is called.
 */
package com.cyvarix.broadcast.data;

import android.graphics.Bitmap;

import com.cyvarix.broadcast.Broadcast;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CurrentWeather implements Serializable{
	private static final long serialVersionUID = 1L;
	private static final String TAG = "CurrentWeather";
	private String temp;
	private String tempUnits;
	private String weather;
	private String wndDir;
	private String wndSpd;
	private String sunrise;
	private String sunset;
	private String humidity;
	private String pressure;
	private String dewPoint;
	private String visibility;
	private String city;
	private String state;
	private Bitmap currentWeatherIcon;
	public String getTemp() {
		return temp;
	}
	public void setTemp(String temp) {
		this.temp = temp;
	}
	public String getTempUnits() {
		return tempUnits;
	}
	public void setTempUnits(String tempUnits) {
		this.tempUnits = tempUnits;
	}
	public String getWeather() {
		return weather;
	}
	public void setWeather(String weather) {
		this.weather = weather;
	}
	public String getWndDir() {
		return wndDir;
	}
	public void setWndDir(String wndDir) {
		this.wndDir = wndDir;
	}
	public String getWndSpd() {
		return wndSpd;
	}
	public void setWndSpd(String wndSpd) {
		this.wndSpd = wndSpd;
	}
	public String getSunrise() {
		// Returns an "hh:mm a" string, or the raw value with " GMT" appended if it cannot be
		// parsed.
		return getGMTConvertedToMarketSpecificTime(sunrise);
	}
	public void setSunrise(String sunrise) {
		this.sunrise = sunrise;
	}
	public String getSunset() {
		return getGMTConvertedToMarketSpecificTime(sunset);
	}
	public void setSunset(String sunset) {
		this.sunset = sunset;
	}
	public String getHumidity() {
		return humidity;
	}
	public void setHumidity(String humidity) {
		this.humidity = humidity;
	}
	public String getPressure() {
		return pressure;
	}
	public void setPressure(String pressure) {
		this.pressure = pressure;
	}
	public String getDewPoint() {
		return dewPoint;
	}
	public void setDewPoint(String dewPoint) {
		this.dewPoint = dewPoint;
	}
	
	public String getVisibility() {
		return visibility;
	}
	public void setVisibility(String visibility) {
		this.visibility = visibility;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public void setCurrentWeatherIcon(Bitmap currentWeatherIcon) {
		this.currentWeatherIcon = currentWeatherIcon;
	}
	public Bitmap getCurrentWeatherIcon() {
		return currentWeatherIcon;
	}
	private String getGMTConvertedToMarketSpecificTime(String timeStr) {
		String result = timeStr + " GMT"; // Mark the raw time as GMT for parsing
		// Only hour, minute and zone are parsed, so the date part falls on the formatter's default
		// day at the epoch.
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm zz");
		try {
			// get the raw date
			Date rawDate = formatter.parse(result);

			// format the raw date for output
			SimpleDateFormat outFormatter = new SimpleDateFormat("hh:mm a");

			TimeZone local_tz = TimeZone.getDefault();
			// Both offsets are taken for the current moment, so daylight saving follows today's
			// rules rather than the parsed day's.
			long local_tz_offset_from_gmt = local_tz.getOffset(System.currentTimeMillis());

			// this must be equal to the configuration's timezone.
			TimeZone market_tz = TimeZone.getTimeZone(Broadcast.mConfiguration.getFeedTimeZone()); 
			// TimeZone.getTimeZone falls back to GMT when the configured id is not recognized.
			long market_tz_offset_from_gmt = market_tz.getOffset(System.currentTimeMillis());

			Calendar cal = Calendar.getInstance(market_tz);
			cal.setTime(rawDate);
			long offset_diff = market_tz_offset_from_gmt - local_tz_offset_from_gmt;
			// outFormatter uses the device's default zone, so on its own it would show the GMT
			// time plus the local offset. Adding market minus local leaves the GMT time plus the
			// market offset. Example: "12:30" with the market at GMT-5 and the device at GMT+1
			// gives an offset_diff of -6 hours, so 13:30 local becomes 07:30 AM.
			cal.setTimeInMillis(cal.getTimeInMillis() + offset_diff);

			result = outFormatter.format(cal.getTime());

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}
	public void clear() {
	}
}
