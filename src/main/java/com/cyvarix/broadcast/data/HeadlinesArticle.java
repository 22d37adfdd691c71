/*
 * Adds a title line, byline and url to the article. Its timestamp is built from the date field
 * alone, or from date plus time, and the first successful parse is cached.
 */
package com.cyvarix.broadcast.data;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HeadlinesArticle extends Article{
	private static final long serialVersionUID = 1L;
	private String titleLine;
	private String url;
	private String byline;

	public String getTitleLine() {
		return titleLine;
	}
	public void setTitleLine(String titleLine) {
		// Appends on later calls, as the base class setters do.
		if(this.titleLine == null) {
			this.titleLine = titleLine;
		} else {
			this.titleLine += titleLine;
		}
	}
	
	public Date getTimeStamp() {
		if(timeStamp != null) return timeStamp;
		else if (time != null || date != null) {
			DateFormat df = null;
			String ts = null;
			// Without a time, the date is read as "yyyy-MM-dd" at midnight in the default zone.
			// With a time, the time must carry a numeric offset such as "14:05 -0500" and is
			// joined to the date after a space.
			if(time == null) {
				df = new SimpleDateFormat("yyyy-MM-dd");
				ts = date;
			} else {
				df = new SimpleDateFormat("yyyy-MM-dd HH:mm Z");
				ts = date + " " + time;
			}
			try {
				timeStamp = df.parse(ts);
			} catch (ParseException e) {
				e.printStackTrace();
				// On failure the cache stays null, so each later call parses again. A null date
				// with a non-null time produces "null ..." and fails this way.
				return null;
			}
			return timeStamp;
		}
		return null;
	}
	
	public String getTimeStampForDetailView(){
		Date date = getTimeStamp();
		String dateStr = null;
		if(date != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a zzz, MMMM dd, yyyy");
			dateStr = sdf.format(date);
		}
		return dateStr;
	}
	
	public String toString() {
		return	"\n\t\tArticle [id=" + id + ", mobileHeadline=" + mobileHeadline + ", titleLine=" + titleLine 
				+ ", date=" + date + ", time=" + time 
				+ ", thumbnail=" + thumbnail
				+ ", alternateThumbnail=" + alternateThumbnail 
				+ ", body=" + body + "]";
	}

	/**
	 * @param byLine the byLine to set
	 */
	public void setByLine(String byLine) {
		this.byline = byLine;
	}

	/**
	 * @return the byLine
	 */
	public String getByLine() {
		return byline;
	}

	/**
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}
}
