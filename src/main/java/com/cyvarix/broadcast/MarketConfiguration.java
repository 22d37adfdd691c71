/*
 * Reads the bundled asset configuration.xml once with a SAX parser and keeps the feed URLs,
 * category lists, ad zones and icon names it contains. The inner handler writes straight into the
 * fields of the enclosing instance while the parse runs inside the private constructor, so every
 * getter reflects exactly what was parsed. getConfiguration creates that single instance on its
 * first call and returns it on all later calls. When the document ends, the handler passes the
 * small and large URL of each icon code to ImageLoader.loadPhotoInCache, and getFeedTimeZone turns
 * a US zone abbreviation into a region ID.
 */
package com.cyvarix.broadcast;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParserException;

public class MarketConfiguration {
    private static final String TAG = "MarketConfiguration";

    /**
     * A non-static inner class, so each handler needs an enclosing MarketConfiguration and fills
     * that object's fields and collections. It tracks which sections are open with one boolean per
     * element name, and it collects element text in a single shared buffer.
     */
    public class ConfigurationResultsHandler extends DefaultHandler {

        /**
         * Holds the text of the element now being closed, because characters can deliver one
         * element's text in several chunks; it is created in startDocument and emptied after every
         * end tag.
         */
        private StringBuilder builder;
        private boolean inCurrentWeatherTag;
        private boolean inWeatherIconsTag;
        private boolean inWeatherIconSmallBaseURLTag;
        private boolean inWeatherIconLargeBaseURLTag;
        private boolean inKeyTag;
        private boolean inStringTag;
        /**
         * A string is added to a section's list only while both this flag and that section's flag
         * are set, so a string that sits directly inside a section, outside any array, is ignored.
         */
        private boolean inArrayTag;
        private boolean inNewsCategoriesTag;
        private boolean inNewsFeedsTag;
        private boolean inBlogFeedsTag;
        private boolean inVideoCategoriesTag;
        private boolean inVideoBaseURLTag;
        private boolean inBlogCategoriesTag;
        private boolean inHourlyWeatherTag;
        private boolean inTenDayWeatherTag;
        private boolean inRadarWeatherTag;
        private boolean inWeatherReachabilityHostTag;
        private boolean inBlogAdZonesTag;
        private boolean inNewsAdZonesTag;
        private boolean inVideoAdZoneTag;
        private boolean inWeatherAdZonesTag;
        private boolean inOmnitureAppNameTag;

        private boolean inForecastTag;
        private boolean inHourlyTag;
        private boolean inRadarTag;
        private boolean inFeedTimeZoneAbbrTag;

        private Context mContext;
        /**
         * The text of the most recent key element; the next string inside WeatherIcons is stored
         * under it, e.g. key "sunny" followed by string "sun.png" gives iconsMap "sunny" ->
         * "sun.png".
         */
        private String tmpKey;

        private String mTmpBlogCategory = null;

        public ConfigurationResultsHandler (Context ctx) {
            mContext = ctx;
        }

        @Override
        public void startDocument() throws SAXException {
            builder = new StringBuilder();
        }

        /**
         * Runs after the whole file is parsed, so both icon base URLs are known by the time each
         * URL is built. Each code in iconsMap gives two calls, one for the small URL and one for
         * the large URL.
         */
        @Override
        public void endDocument() throws SAXException {
            super.endDocument();

            ImageLoader imageLoader = ImageLoader.getInstance(mContext);
            Iterator<String> it = iconsMap.keySet().iterator();
            while (it.hasNext()) {
                String weatherCode = it.next();
                imageLoader.loadPhotoInCache(getWeatherIconSmallUrl(weatherCode));
                imageLoader.loadPhotoInCache(getWeatherIconLargeUrl(weatherCode));
            }
        }

        /**
         * Only marks that a section is open; the text is read in endElement. Element names are
         * compared with case-sensitive equals, and names not in the chain are ignored.
         */
        @Override
        public void startElement(String uri, String localName, String qName,
                Attributes atts) throws SAXException {
            if (localName.equals("CurrentWeather")) {
                inCurrentWeatherTag = true;
            } else if (localName.equals("WeatherIcons")) {
                inWeatherIconsTag = true;
            } else if (localName.equals("WeatherIconLargeBaseURL")) {
                inWeatherIconLargeBaseURLTag = true;
            } else if (localName.equals("WeatherIconSmallBaseURL")) {
                inWeatherIconSmallBaseURLTag = true;
            } else if (localName.equals("key")) {
                inKeyTag = true;
            } else if (localName.equals("string")) {
                inStringTag = true;
            } else if (localName.equals("NewsCategories")) {
                inNewsCategoriesTag = true;
            } else if (localName.equals("array")) {
                inArrayTag = true;
            } else if (localName.equals("NewsFeeds")) {
                inNewsFeedsTag = true;
            } else if (localName.equals("VideoCategories")) {
                inVideoCategoriesTag = true;
            } else if (localName.equals("VideoBaseURL")) {
                inVideoBaseURLTag = true;
            } else if (localName.equals("BlogCategories")) {
                inBlogCategoriesTag = true;
            } else if (localName.equals("BlogFeeds")) {
                inBlogFeedsTag = true;
            } else if (localName.equals("HourlyWeather")) {
                inHourlyWeatherTag = true;
            } else if (localName.equals("TenDayWeather")) {
                inTenDayWeatherTag = true;
            } else if (localName.equals("RadarWeather")) {
                inRadarWeatherTag = true;
            } else if (localName.equals("WeatherReachabilityHost")) {
                inWeatherReachabilityHostTag = true;
            } else if (localName.equals("BlogAdZones")) {
                inBlogAdZonesTag = true;
            } else if (localName.equals("NewsAdZones")) {
                inNewsAdZonesTag = true;
            } else if (localName.equals("VideoAdZone")) {
                inVideoAdZoneTag = true;
            } else if (localName.equals("WeatherAdZones")) {
                inWeatherAdZonesTag = true;
            } else if (localName.equals("OmnitureAppName")) {
                inOmnitureAppNameTag = true;
            } else if (localName.equals("Forecast")) {
                inForecastTag = true;
            } else if (localName.equals("Hourly")) {
                inHourlyTag = true;
            } else if (localName.equals("Radar")) {
                inRadarTag = true;
            } else if (localName.equals("FeedTimeZoneAbbr")) {
                inFeedTimeZoneAbbrTag = true;
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {
            // The element's text, its chunks joined, trimmed as a whole.
            builder.replace(0, builder.length(), builder.toString().trim());
            if (localName.equals("CurrentWeather")) {
                inCurrentWeatherTag = false;
                currentWeatherFeed = builder.toString();
            } else if (localName.equals("WeatherIcons")) {
                inWeatherIconsTag = false;
            } else if (localName.equals("WeatherIconLargeBaseURL")) {
                inWeatherIconLargeBaseURLTag = false;
                weatherIconLargeBaseURL = builder.toString();
            } else if (localName.equals("WeatherIconSmallBaseURL")) {
                inWeatherIconSmallBaseURLTag = false;
                weatherIconSmallBaseURL = builder.toString();
            } else if (localName.equals("key")) {
                inKeyTag = false;
                tmpKey = builder.toString();
            } else if (localName.equals("string")) {
                // The first matching branch wins, so a string sits in at most one list or map. A
                // string outside these sections and outside WeatherIcons is dropped.
                if (inBlogCategoriesTag && inArrayTag) {
                    blogsCategories.add(builder.toString());
                } else if (inNewsFeedsTag && inArrayTag) {
                    newsFeeds.add(builder.toString());
                } else if (inNewsCategoriesTag && inArrayTag) {
                    newsCategories.add(builder.toString());
                } else if (inBlogFeedsTag && inArrayTag) {
                    blogsFeeds.add(builder.toString());
                } else if (inBlogAdZonesTag && inArrayTag) {
                    blogsAdZones.add(builder.toString());
                } else if (inNewsAdZonesTag && inArrayTag) {
                    newsAdZones.add(builder.toString());
                } else if (inWeatherIconsTag) {
                    // The pairing relies on document order: each string must follow its own key,
                    // otherwise it is stored under whatever key came before.
                    iconsMap.put(tmpKey, builder.toString());
                }
                inStringTag = false;
            } else if (localName.equals("NewsCategories")) {
                inNewsCategoriesTag = false;
            } else if (localName.equals("array")) {
                inArrayTag = false;
            } else if (localName.equals("NewsFeeds")) {
                inNewsFeedsTag = false;
            } else if (localName.equals("VideoCategories")) {
                inVideoCategoriesTag = false;
                videoCategoriesUrl = builder.toString();
            } else if (localName.equals("VideoBaseURL")) {
                inVideoBaseURLTag = false;
                videoBaseURL = builder.toString();
            } else if (localName.equals("BlogCategories")) {
                inBlogCategoriesTag = false;
            } else if (localName.equals("BlogFeeds")) {
                inBlogFeedsTag = false;
            } else if (localName.equals("HourlyWeather")) {
                inHourlyWeatherTag = false;
                hourlyWeatherFeed = builder.toString();
            } else if (localName.equals("TenDayWeather")) {
                inTenDayWeatherTag = false;
                tendayWeatherFeed = builder.toString();
            } else if (localName.equals("RadarWeather")) {
                inRadarWeatherTag = false;
                radarWeatherFeed = builder.toString();
            } else if (localName.equals("WeatherReachabilityHost")) {
                inWeatherReachabilityHostTag = false;
                weatherReachabilityHost = builder.toString();
            } else if (localName.equals("BlogAdZones")) {
                inBlogAdZonesTag = false;
            } else if (localName.equals("NewsAdZones")) {
                inNewsAdZonesTag = false;
            } else if (localName.equals("VideoAdZone")) {
                inVideoAdZoneTag = false;
                videoAdZone = builder.toString();
            } else if (localName.equals("WeatherAdZones")) {
                inWeatherAdZonesTag = false;
            } else if (localName.equals("OmnitureAppName")) {
                inOmnitureAppNameTag = false;
                omnitureAppName = builder.toString();
            } else if (localName.equals("Forecast")) {
                inForecastTag = false;
                // Forecast, Hourly and Radar values are stored only while WeatherAdZones is open,
                // under fixed keys equal to the element names, so getWeatherAdZone("Radar")
                // returns the text of the Radar element inside that section.
                if (inWeatherAdZonesTag) {
                    weatherAdZonesMap.put("Forecast", builder.toString());
                }
            } else if (localName.equals("Hourly")) {
                inHourlyTag = false;
                if (inWeatherAdZonesTag) {
                    weatherAdZonesMap.put("Hourly", builder.toString());
                }
            } else if (localName.equals("Radar")) {
                inRadarTag = false;
                if (inWeatherAdZonesTag) {
                    weatherAdZonesMap.put("Radar", builder.toString());
                }
            } else if (localName.equals("FeedTimeZoneAbbr")) {
                inFeedTimeZoneAbbrTag = false;
                feedTimeZone = builder.toString();
            }
            // Also runs for container elements such as array or NewsFeeds, whose buffered text is
            // whitespace between child tags, so the next element's text starts from an empty
            // buffer.
            builder.setLength(0);
        }

        @Override
        public void characters(char[] ch, int start, int length)
                throws SAXException {
            super.characters(ch, start, length);
            String str = new String(ch, start, length);
            // Appends instead of assigning, because the parser may split one text node across
            // several calls.
            builder.append(str);
        }
    }

    private String currentWeatherFeed;
    private String weatherIconLargeBaseURL;
    private String weatherIconSmallBaseURL;
    public String videoCategoriesUrl;
    private String videoBaseURL;
    private String videoAdZone;
    private String hourlyWeatherFeed;
    private String tendayWeatherFeed;
    public String radarWeatherFeed;
    public String weatherReachabilityHost;
    public String omnitureAppName;
    public String feedTimeZone;

    private int offset;

    /**
     * Keys are icon codes exactly as written in the key elements. Values are icon names that are
     * appended to either base URL.
     */
    private HashMap<String, String> iconsMap = new HashMap<String, String>();
    private HashMap<String, String> weatherAdZonesMap = new HashMap<String, String>();
    private List<String> newsCategories = new ArrayList<String>();
    private List<String> newsFeeds = new ArrayList<String>();
    private List<String> newsAdZones = new ArrayList<String>();
    private List<String> blogsCategories = new ArrayList<String>();
    private List<String> blogsFeeds = new ArrayList<String>();
    private List<String> blogsAdZones = new ArrayList<String>();

    /**
     * IOException from opening the asset or from the parse reaches the caller, and then no
     * instance is kept. ParserConfigurationException and SAXException are only printed, so a
     * malformed file still yields an object holding whatever had been parsed before the error,
     * with the rest of the fields null or empty.
     */
    private MarketConfiguration(Context ctx) throws XmlPullParserException, IOException {

        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser sp;
        InputStream in = ctx.getResources().getAssets().open("configuration.xml");

        try {
            sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            ConfigurationResultsHandler handler = new ConfigurationResultsHandler(ctx);
            xr.setContentHandler(handler);
            xr.parse(new InputSource(in));
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } finally {
            // Closes the asset stream whether the parse succeeded, failed with a caught exception,
            // or threw an IOException.
            in.close();
        }
    }

    private static MarketConfiguration mConfig = null;

    /**
     * Builds the instance on the first call only; later calls ignore ctx and return the same
     * object. If the constructor throws, mConfig stays null, so the next call tries the parse
     * again.
     */
    public static MarketConfiguration getConfiguration(Context ctx)
            throws XmlPullParserException, IOException {

        if (mConfig == null) {
            mConfig = new MarketConfiguration(ctx);
        }

        return mConfig;
    }

    public String getCurrentWeatherFeed() {
        return currentWeatherFeed;
    }

    /**
     * Only the argument is lower-cased, not the stored keys, so a code is found only if the file
     * wrote it in lower case; e.g. "Sunny" looks up "sunny". A missing code leaves icon null, and
     * string concatenation then appends the text "null" to the base URL. The large-URL getter
     * below behaves the same way.
     */
    public String getWeatherIconSmallUrl(String weather) {
        String icon = iconsMap.get(weather.toLowerCase());
        return weatherIconSmallBaseURL + icon;
    }

    public String getWeatherIconLargeUrl(String weather) {
        String icon = iconsMap.get(weather.toLowerCase());
        return weatherIconLargeBaseURL + icon;
    }

    /**
     * Returns the list the handler filled, not a copy; the list getters below do the same.
     */
    public List<String> getNewsCategories() {
        return newsCategories;
    }

    public List<String> getNewsFeeds() {
        return newsFeeds;
    }

    public List<String> getNewsAdZones() {
        return newsAdZones;
    }

    public String getVideoCategoriesUrl() {
        return videoCategoriesUrl;
    }

    public String getVideoBaseURL() {
        return videoBaseURL;
    }

    public String getVideoAdZone() {
        return videoAdZone;
    }

    public List<String> getBlogCategories() {
        return blogsCategories;
    }

    public List<String> getBlogsFeeds() {
        return blogsFeeds;
    }

    public List<String> getBlogsAdZones() {
        return blogsAdZones;
    }

    public String getHourlyWeatherUrl() {
        return hourlyWeatherFeed;
    }

    public String getTenDayWeatherUrl() {
        return tendayWeatherFeed;
    }

    public String getRadarWeatherUrl() {
        return radarWeatherFeed;
    }

    public String getWeatherReachabilityHost() {
        return weatherReachabilityHost;
    }

    public String getOmnitureAppName() {
        return omnitureAppName;
    }

    /**
     * Valid keys are the element names stored during parsing: Forecast, Hourly and Radar. Any
     * other key, or one that was absent from the WeatherAdZones section, gives null.
     */
    public String getWeatherAdZone(String key) {
        return weatherAdZonesMap.get(key);
    }

    /**
     * Maps each US standard and daylight abbreviation pair to one region ID, so "CST" and "CDT"
     * both give "America/Chicago". Any other value, such as "UTC", is returned unchanged. The
     * method needs a parsed FeedTimeZoneAbbr value, because a null feedTimeZone throws
     * NullPointerException on the first equals call.
     */
    public String getFeedTimeZone() {
        if (feedTimeZone.equals("PST") || feedTimeZone.equals("PDT")) {
            return "America/Los_Angeles";
        }
        if (feedTimeZone.equals("CST") || feedTimeZone.equals("CDT")) {
            return "America/Chicago";
        }
        if (feedTimeZone.equals("EST") || feedTimeZone.equals("EDT")) {
            return "America/New_York";
        }
        if (feedTimeZone.equals("MST") || feedTimeZone.equals("MDT")) {
            return "America/Denver";
        }
        return feedTimeZone;

    }

}
