/*
 * Holds one serializable news item as string fields. Most setters append rather than replace, so
 * text that arrives in pieces builds up into one value. The timeStamp field has no setter here and
 * is returned as stored; the subclasses override getTimeStamp to parse it from their own date
 * fields and cache it.
 */
package com.cyvarix.broadcast.data;

import java.io.Serializable;
import java.util.Date;

public class Article implements Serializable {
	private static final long serialVersionUID = 1L;
	protected String id;
	protected String mobileHeadline;
	protected String date;
	protected String time;
	protected String thumbnail;
	protected String alternateThumbnail;
	protected String body;
	protected Date timeStamp;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

	public String getMobileHeadline() {
		return mobileHeadline;
	}
	/**
	 * The argument must not be null because it is trimmed. Each piece is trimmed before it is
	 * appended, so "Big " followed by " News" yields "BigNews".
	 */
	public void setMobileHeadline(String mobileHeadline) {
		if(this.mobileHeadline == null) {
			this.mobileHeadline = mobileHeadline.trim();
		} else {
			this.mobileHeadline += mobileHeadline.trim();
		}
	}

	public String getDate() {
		return date;
	}
	/**
	 * Like the time and thumbnail setters, later calls append to the current value instead of
	 * replacing it, so a new item needs a fresh instance.
	 */
	public void setDate(String date) {
		if(this.date == null) {
			this.date = date;
		} else {
			this.date += date;
		} 
	}

	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		if(this.time == null) {
			this.time = time;
		} else {
			this.time += time;
		} 
	}

	public String getThumbnail() {
		return thumbnail;
	}
	public void setThumbnail(String thumbnail) {
		if(this.thumbnail == null) {
			this.thumbnail = thumbnail;
		} else {
			this.thumbnail += thumbnail;
		}
	}

	public String getAlternateThumbnail() {
		return alternateThumbnail;
	}
	public void setAlternateThumbnail(String alternateThumbnail) {
		if(this.alternateThumbnail == null) {
			this.alternateThumbnail = alternateThumbnail;
		} else {
			this.alternateThumbnail += alternateThumbnail;
		} 
	}

	public String getBody() {
		return body;
	}
	/**
	 * Unlike most setters in this class, this one replaces the body on every call.
	 */
	public void setBody(String body) {
		this.body = body;
	}
	
	public Date getTimeStamp() {
		return timeStamp;
	}

	public String toString() {
		return	"\n\t\tArticle [id=" + id + ", mobileHeadline=" + mobileHeadline 
				+ ", date=" + date + ", time=" + time 
				+ ", thumbnail=" + thumbnail
				+ ", alternateThumbnail=" + alternateThumbnail 
				+ ", body=" + body + "]";
	}
}
