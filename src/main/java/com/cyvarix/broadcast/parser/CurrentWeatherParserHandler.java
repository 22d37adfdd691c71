/*
 * Turns one current-conditions XML document into a WeatherData that holds a single CurrentWeather.
 * startDocument creates both objects and the text buffer. startElement notes the units attribute
 * of measured elements in mUnits. endElement converts or suffixes the buffered text by that unit
 * before setting the matching field. The CurrentWeather is attached to the WeatherData only in
 * endDocument, so getParsedData returns it complete only after the parse ends.
 */
package com.cyvarix.broadcast.parser;

import com.cyvarix.broadcast.Broadcast;
import com.cyvarix.broadcast.Utils;
import com.cyvarix.broadcast.data.CurrentWeather;
import com.cyvarix.broadcast.data.WeatherData;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CurrentWeatherParserHandler extends DefaultHandler {
	private static final String TAG = "CurrentWeatherParserHandler";
	private WeatherData mWeatherData;
	private CurrentWeather mCurrentWeather;
	private StringBuilder builder;
	private boolean inTempTag;
	private boolean inWxTag;
	private boolean inDewpTag;
	private boolean inRhTag;
	private boolean inVisibilityTag;
	private boolean inWndDirTag;
	private boolean inWndSpdTag;
	private boolean inPressTag;
	private boolean inSunriseTag;
	private boolean inSunsetTag;
	private boolean inLocationTag;
	/**
	 * Units of the measured element now open: each temp, dewp, visibility, wnd_spd or press start
	 * tag overwrites it, and that element's end tag reads it.
	 */
	private String mUnits;

	/**
	 * The parent argument is not kept; all state is created in startDocument.
	 */
	public CurrentWeatherParserHandler(Broadcast parent) {
	}

	public WeatherData getParsedData() {
		return this.mWeatherData;
	}

	@Override
	public void startDocument() throws SAXException {
		this.mWeatherData = new WeatherData();
		this.mCurrentWeather = new CurrentWeather();
		this.builder = new StringBuilder();
	}

	@Override
	public void endDocument() throws SAXException {
		this.mWeatherData.setCurrentWeather(mCurrentWeather);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		if (localName.equals("temp")) {
			this.inTempTag = true;
			mUnits = atts.getValue("units");
		} else if (localName.equals("wx")) {
			this.inWxTag = true;
		} else if (localName.equals("dewp")) {
			this.inDewpTag = true;
			mUnits = atts.getValue("units");
		} else if (localName.equals("rh")) {
			this.inRhTag = true;
		} else if (localName.equals("visibility")) {
			this.inVisibilityTag = true;
			mUnits = atts.getValue("units");
		} else if (localName.equals("wnd_dir")) {
			this.inWndDirTag = true;
		} else if (localName.equals("wnd_spd")) {
			this.inWndSpdTag = true;
			mUnits = atts.getValue("units");
		} else if (localName.equals("press")) {
			this.inPressTag = true;
			mUnits = atts.getValue("units");
		} else if (localName.equals("sunrise")) {
			this.inSunriseTag = true;
		} else if (localName.equals("sunset")) {
			this.inSunsetTag = true;
		} else if (localName.equals("location")) {
			this.inLocationTag = true;
			// location carries two values: its region attribute becomes the state here, and its
			// text becomes the city in endElement.
			mCurrentWeather.setState(atts.getValue("region"));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// The element's text, its chunks joined, trimmed as a whole.
		builder.replace(0, builder.length(), builder.toString().trim());
		if (localName.equals("temp")) {
			// Unit codes are compared case-sensitively. Units "C" send the text through
			// Utils.convertToFahrenheit. Any other value keeps the text and appends the character
			// 0x00B0, so "21" with units "F" is stored as "21" followed by that character.
			if (mUnits.equals("C"))
				mCurrentWeather.setTemp(Utils.convertToFahrenheit((builder
						.toString())));
			else
				mCurrentWeather
						.setTemp(builder.toString() + ((char) 0x00B0));
			this.inTempTag = false; 
		} else if (localName.equals("wx")) {
			mCurrentWeather.setWeather(builder.toString());
			this.inWxTag = false;
		} else if (localName.equals("dewp")) {
			if (mUnits.equals("C"))
				mCurrentWeather.setDewPoint(Utils.convertToFahrenheit((builder
						.toString())));
			else
				mCurrentWeather.setDewPoint(builder.toString() + ((char) 0x00B0));
			this.inDewpTag = false;
		} else if (localName.equals("rh")) {
			mCurrentWeather.setHumidity(builder.toString());
			this.inRhTag = false;
		} else if (localName.equals("visibility")) {
			// Same pattern for the other measures: "m" visibility, "mps" wind speed and "mb"
			// pressure go through their Utils converter, and other units are stored as received
			// with no suffix.
			if (mUnits.equals("m"))
				mCurrentWeather.setVisibility(Utils.convertMetersToFt((builder
						.toString())));
			else
				mCurrentWeather.setVisibility(builder.toString());
			this.inVisibilityTag = false;
		} else if (localName.equals("wnd_dir")) {
			mCurrentWeather.setWndDir(builder.toString());
			this.inWndDirTag = false;
		} else if (localName.equals("wnd_spd")) {
			if (mUnits.equals("mps"))
				mCurrentWeather.setWndSpd(Utils.convertMpsToMph((builder
						.toString())));
			else
				mCurrentWeather.setWndSpd(builder.toString());
			this.inWndSpdTag = false;
		} else if (localName.equals("press")) {
			if (mUnits.equals("mb"))
				mCurrentWeather
						.setPressure(Utils.convertMbarToInHg((builder.toString())));
			else
				mCurrentWeather.setPressure(builder.toString());
			this.inPressTag = false;
		} else if (localName.equals("sunrise")) {
			mCurrentWeather.setSunrise(builder.toString());
			this.inSunriseTag = false;
		} else if (localName.equals("sunset")) {
			mCurrentWeather.setSunset(builder.toString());
			this.inSunsetTag = false;
		} else if (localName.equals("location")) {
			mCurrentWeather.setCity(builder.toString());
			this.inLocationTag = false;
		}
		// Resetting the buffer keeps one element's text from leaking into the next; the trim above
		// removes the whitespace collected between tags.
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
