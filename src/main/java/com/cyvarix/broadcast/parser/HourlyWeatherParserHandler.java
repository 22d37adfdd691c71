/*
 * Collects hourly forecasts into a HourlyWeather. Each forecast_period start makes a new
 * HourlyData. The time_utc, temp and wx end tags fill it from the trimmed text buffer, and the
 * forecast_period end tag adds it to the list. Fields outside a forecast_period are ignored, and
 * startDocument gives each parse a new HourlyWeather.
 */
package com.cyvarix.broadcast.parser;

import com.cyvarix.broadcast.Broadcast;
import com.cyvarix.broadcast.Utils;
import com.cyvarix.broadcast.data.HourlyData;
import com.cyvarix.broadcast.data.HourlyWeather;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HourlyWeatherParserHandler extends DefaultHandler{
	private static final String TAG = "HourlyWeatherParserHandler";
	private HourlyWeather mHourlyWeather;
	private HourlyData mHourlyData;
	private StringBuilder builder;
	private boolean inforecast_periodTag;
	private boolean intime_utcTag;
	private boolean inTempTag;
	private boolean inWxTag;
	/**
	 * Units attribute of the last temp start tag, read when that temp closes.
	 */
	private String mUnits;
	
	public HourlyWeatherParserHandler(Broadcast parent){
	}
	
	public HourlyWeather getParsedData()
	{
		return this.mHourlyWeather;
	}
	
	@Override
	public void startDocument() throws SAXException {
		this.mHourlyWeather = new HourlyWeather();
		this.builder = new StringBuilder();
	}
	
	@Override
	public void endDocument() throws SAXException {
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {		
		if(localName.equals("forecast_period"))
		{
			this.inforecast_periodTag = true;
			this.mHourlyData = new HourlyData();
		} else if (localName.equals("time_utc")) {
			this.intime_utcTag = true;
		} else if (localName.equals("temp")) {
			this.inTempTag = true;
			this.mUnits = atts.getValue("units");
		} else if (localName.equals("wx"))  {
			this.inWxTag = true;
		}
	}  
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {		
		// The element's text, its chunks joined, trimmed as a whole.
		builder.replace(0, builder.length(), builder.toString().trim());
		if(localName.equals("forecast_period")) {
			this.inforecast_periodTag = false;
			// Added when the period closes, after its child elements have filled it; a period
			// lacking one of the children leaves that field unset.
			this.mHourlyWeather.add(this.mHourlyData);
		} else if (localName.equals("time_utc")) {
			if(this.inforecast_periodTag) {
				this.mHourlyData.setUTCTime(builder.toString());
			}
			this.intime_utcTag = false;
		} else if (localName.equals("temp")) {
			if(this.inforecast_periodTag) {
				// A temp with units "C" goes through Utils.convertToFahrenheit. Any other unit
				// keeps its text and gets the character 0x00B0 appended, so "68" is stored as "68"
				// plus that character.
				if(this.mUnits.equals("C"))
					this.mHourlyData.setTemp(Utils.convertToFahrenheit(
							(builder.toString())));
				else
					this.mHourlyData.setTemp(builder.toString()
							+ ((char) 0x00B0));
			}
			this.inTempTag = false;
		} else if (localName.equals("wx")) {
			if(this.inforecast_periodTag) {
				this.mHourlyData.setWeather(builder.toString());
			}
			this.inWxTag = false;
		}
		// Clearing the buffer after every end tag gives each element only the text since the
		// previous end tag.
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
