/*
 * Adds playback and rights fields to the article. It builds the play address by joining media
 * host, content path and file, and parses the published text as a GMT timestamp that is cached
 * after the first success.
 */
package com.cyvarix.broadcast.data;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoArticle extends Article{
	private static final long serialVersionUID = 1L;
	private String contentPath;
	private String published;
	private String sharingRights;
	private String duration;
	private String videoType;
	private String file;
	private String source;
	private String mediaHost;

	public String getMediaHost() {
		return mediaHost;
	}
	public String getContentPath() {
		return contentPath;
	}
	public void setContentPath(String contentPath) {
		this.contentPath = contentPath;
	}
	public String getPublished() {
		return published;
	}
	public void setPublished(String published) {
		this.published = published;
	}
	public String getSharingRights() {
		return sharingRights;
	}
	public void setSharingRights(String sharingRights) {
		this.sharingRights = sharingRights;
	}
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	
	public String getVideoType() {
		return videoType;
	}
	public void setVideoType(String type) {
		this.videoType = type;
	}
	
	public String getFile() {
		return file;
	}
	public void setFile(String file) {
		this.file = file;
	}
	
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public void setMediaHost(String mediaHost) {
		this.mediaHost = mediaHost;
	}
	public String getVideoUrl() {
		// Check isVideoUrlValid first, since string concatenation turns a null part into the text
		// "null".
		return getMediaHost() + getContentPath() + getFile();
	}
	public Date getTimeStamp() {
		if(timeStamp != null) return timeStamp;
		
		
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS zz");
		// Requiring at least two characters keeps substring from getting a negative end index.
		if(published != null && published.length() > 1) {
			// Drops the last two characters of published, turns every "T" into a space and appends
			// " GMT". What remains must therefore read as "yyyy-MM-dd HH:mm:ss.SSS" in UTC.
			String ts = published.substring(0, published.length() - 2);
			ts = ts.replace("T", " ");
			ts = ts + " GMT";
			try {
				timeStamp = df.parse(ts);
			} catch (ParseException e) {
				e.printStackTrace();
				// A failure leaves timeStamp null, so later calls parse again.
				return null;
			}
		}
		return  timeStamp;
	}
	
	public String toString() {
		return "VideoArticle [contentPath=" + contentPath + ", published=" + published + ", sharingRights=" + sharingRights
			+ ", duration=" + duration + ", name=" + videoType + ", file=" + file + ", source=" + source + ", mediaHost="
			+ mediaHost + "]";
	}
	public boolean isVideoUrlValid() {
		// Only null parts are rejected; empty strings pass.
		if(getMediaHost() == null || getContentPath() == null || getFile() == null) return false;
		return true;
	}
}
