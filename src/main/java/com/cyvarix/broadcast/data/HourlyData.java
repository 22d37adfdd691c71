package com.cyvarix.broadcast.data;

import com.cyvarix.broadcast.Broadcast;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class HourlyData implements Serializable{

	private static final String TAG = "HourlyData";
	private static final long serialVersionUID = 1L;
	private String day;
	private String time;
	private String temp;
	private String weather;
	private String utcTime;
	private Date date;
	public String getTemp() {
		return temp;
	}
	public void setTemp(String temp) {
		this.temp = temp;
	}
	
	public String getUTCTime() {
		return utcTime;
	}
	/**
	 * Appends the piece, then rebuilds time and day from the whole accumulated value after each
	 * non-null call. An exception stops the update and is printed.
	 */
	public void setUTCTime(String time) {
		if(this.utcTime != null) {
			this.utcTime += time;
		} else {
			this.utcTime = time;
		}
		if(time != null) {
			try {
				setTime(); 
				setDay();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void setDay() {
		if(utcTime != null) {
			SimpleDateFormat formatter = new SimpleDateFormat("EEEE");
			day = getGMTConvertedToMarketSpecificTime(formatter);
		}
	}
	
	private void setTime() {
		if(utcTime != null) {
			SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a");
			time = getGMTConvertedToMarketSpecificTime(formatter);
		}
	}

	
	public String getWeather() {
		return weather;
	}
	public void setWeather(String weather) {
		this.weather = weather;
	}
	
	public String getDay() {
		return day;
	}
	public String getTime() {
		return time;
	}
	/**
	 * Expects utcTime as "yyyy-MM-dd HH:mm:ss" in GMT. Offsets are taken at that instant, so
	 * daylight saving on that date applies. Example: 18:00 GMT, market UTC-5, device UTC-7. The +2
	 * h shift gives 20:00 GMT, printed as "01:00 PM" in the device zone, which is the market's
	 * 13:00.
	 */
	private String getGMTConvertedToMarketSpecificTime(SimpleDateFormat formatter) {
		
		String gmtTime = utcTime + " GMT"; // Mark the stored time as GMT for parsing.
		
		SimpleDateFormat timeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zz");
		String result = null;
		try {
			// Parse the UTC time first.
			Date rawDate = timeFormatter.parse(gmtTime);

			// Get the time zone offsets for both local and market time in GMT in millis.
			TimeZone local_tz = TimeZone.getDefault();
			long local_tz_offset_from_gmt = local_tz.getOffset(rawDate.getTime());
			// this must be equal to the configuration's timezone.
			TimeZone market_tz = TimeZone.getTimeZone(Broadcast.mConfiguration.getFeedTimeZone()); 
			long market_tz_offset_from_gmt = market_tz.getOffset(rawDate.getTime());
			
			// Set the time in the market's time zone
			Calendar cal = Calendar.getInstance(market_tz);
			cal.setTime(rawDate);
			
			// Get the different between the market time and the local time in millis.
			long offset_diff = market_tz_offset_from_gmt - local_tz_offset_from_gmt;
			
			// Now convert the time in the market time zone to local time zone. 
			cal.setTimeInMillis(cal.getTimeInMillis() + offset_diff);
			
			result = formatter.format(cal.getTime());

		} catch (ParseException e) {
			e.printStackTrace();
			// On parse failure the current time field is returned instead.
			result = time;
		}
		return result;
	}
}
