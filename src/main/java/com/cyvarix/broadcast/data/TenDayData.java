/*
 * Holds one day of the extended forecast. setDate parses an "MM/dd/yyyy" string once and derives
 * the short date and weekday name that the getters return.
 */
package com.cyvarix.broadcast.data;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TenDayData implements Serializable{

	private static final long serialVersionUID = 1L;
	private String high;
	private String low;
	private String day;
	private String weather;
	private String dateStr;
	private Date date;
	public String getHigh() {
		return high;
	}
	public void setHigh(String temp) {
		this.high = temp;
	}
	public String getLow() {
		return low;
	}
	public void setLow(String temp) {
		this.low = temp;
	}
	
	public void setDate(String date) {
		if(date != null) {
			SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
			try {
				// A parsed value gives getDate the abbreviated month and two-digit day, and getDay
				// the full weekday name, both in the device's default locale.
				this.date = formatter.parse(date);
				
				SimpleDateFormat dateFormatter = new SimpleDateFormat("MMM dd");
				dateStr = dateFormatter.format(this.date);
				
				SimpleDateFormat dayFormatter = new SimpleDateFormat("EEEE");
		        day = dayFormatter.format(this.date);
			} catch (ParseException e) {
				// On a parse failure or a null argument, the previous date, day and dateStr are
				// kept unchanged.
				e.printStackTrace();
			}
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
	public String getDate() {
		return dateStr;
	}
}
