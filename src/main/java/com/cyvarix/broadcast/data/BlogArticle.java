/*
 * Adds a creator, description and link to the article, and parses its date as an RFC 822 style
 * feed timestamp. The result is cached on the first successful parse and formatted for a detail
 * screen.
 */
package com.cyvarix.broadcast.data;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BlogArticle extends Article{
	private static final long serialVersionUID = 1L;
	private String blogCreator;
	private String description;
	private String link;

	/**
	 * @return the blog creator
	 */
	public String getBlogCreator() {
		return blogCreator;
	}

	/**
	 * @return the link
	 */
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		// Appends like the base class setters, so a description delivered across several calls
		// ends up as one string.
		if(this.description != null) {
			this.description += description;
		} else {
			this.description = description;
		} 
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	public void setBlogCreator(String blogCreator) {
		this.blogCreator = blogCreator;
	}
	public Date getTimeStamp() {
		if(timeStamp != null) return timeStamp;
		
		
		// Locale.US is needed so that English day and month names such as "Mon" and "Jan" parse on
		// devices with another default locale.
		DateFormat df = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss ZZ", Locale.US);
		if(date != null) {
			try {
				timeStamp = df.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
				// A failed parse leaves timeStamp null, so the next call tries again.
				return null;
			}
		}
		return  timeStamp;
	}
	
	public String getTimeStampForDetailView(){
		Date date = getTimeStamp();
		String dateStr = null;
		if(date != null) {
			// Uses the device's default locale and time zone, so the same instant shows
			// differently on different devices.
			SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a zzz, MMMM dd, yyyy");
			dateStr = sdf.format(date);
		}
		return dateStr;
	}
}
