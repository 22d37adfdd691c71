/*
 * Collects daily summaries into a TenDayWeather. A daily_summary start creates a TenDayData, the
 * summary_date, high, low and wx end tags fill it from the trimmed text, and the daily_summary end
 * tag appends it. The indaily_summaryTag check skips values outside a daily_summary, and each
 * parse starts from a new TenDayWeather in startDocument.
 */
package com.cyvarix.broadcast.parser;

import com.cyvarix.broadcast.Broadcast;
import com.cyvarix.broadcast.data.TenDayData;
import com.cyvarix.broadcast.data.TenDayWeather;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TendayWeatherParserHandler extends DefaultHandler{
	private static final String TAG = "TendayWeatherParserHandler";
	private TenDayWeather mTendayWeather;
	private TenDayData mTendayData;
	private StringBuilder builder;
	private boolean indaily_summaryTag;
	private boolean insummary_dateTag;
	private boolean inhighTag;
	private boolean inlowTag;
	private boolean inWxTag;
	
	/**
	 * The parent argument is not stored; all state is created in startDocument.
	 */
	public TendayWeatherParserHandler(Broadcast parent)
	{
	}
	
	public TenDayWeather getParsedData() {
		return this.mTendayWeather;
	}

	@Override
	public void startDocument() throws SAXException {
		this.mTendayWeather = new TenDayWeather();
		this.builder = new StringBuilder();
	}
	
	@Override
	public void endDocument() throws SAXException {
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		if(localName.equals("daily_summary")) {
			this.indaily_summaryTag = true;
			this.mTendayData = new TenDayData();
		} else if (localName.equals("summary_date")) {
			this.insummary_dateTag = true;
		} else if (localName.equals("high")) {
			this.inhighTag = true;
		} else if (localName.equals("low")) {
			this.inlowTag = true;
		} else if (localName.equals("wx")) {
			this.inWxTag = true;
		} 
	}  

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {		
		// The element's text, its chunks joined, trimmed as a whole.
		builder.replace(0, builder.length(), builder.toString().trim());
		if(localName.equals("daily_summary")) {
			this.indaily_summaryTag = false;
			// The day is appended when its summary closes, so it holds every child value read
			// before that point.
			this.mTendayWeather.add(this.mTendayData);
		} else if (localName.equals("summary_date")) {
			if(this.indaily_summaryTag) {
				this.mTendayData.setDate(builder.toString());
			}
			this.insummary_dateTag = false;
		} else if (localName.equals("high")) {
			if(this.indaily_summaryTag) {
				// High and low have no units check: the text is kept as is with the character
				// 0x00B0 appended, so "75" becomes "75" followed by it.
				this.mTendayData.setHigh(builder.toString()+ ((char) 0x00B0));
			}
			this.inhighTag = false;
		} else if (localName.equals("low")) {
			if(this.indaily_summaryTag) {
				this.mTendayData.setLow(builder.toString() + ((char) 0x00B0));
			}
			this.inlowTag = false;
		} else if (localName.equals("wx")) {
			if(this.indaily_summaryTag) {
				this.mTendayData.setWeather(builder.toString());
			}
			this.inWxTag = false;
		}
		// Reset after each end tag so the next element starts from an empty buffer.
		builder.setLength(0); 
	}   
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		String temp = new String(ch, start, length);
		this.builder.append(temp);
	}
}
