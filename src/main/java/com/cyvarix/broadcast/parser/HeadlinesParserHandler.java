/*
 * Builds a Category of HeadlinesArticle objects from a headlines XML feed read by a SAX parser.
 * startDocument makes a new Category and buffer. Each item start creates an article whose id comes
 * from the item's id attribute. Field end tags copy the trimmed buffer into that article, and the
 * item end tag adds it to the Category. getParsedData returns the Category, or null before any
 * parse.
 */
package com.cyvarix.broadcast.parser;

import android.content.Context;

import com.cyvarix.broadcast.ImageLoader;
import com.cyvarix.broadcast.data.Category;
import com.cyvarix.broadcast.data.HeadlinesArticle;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HeadlinesParserHandler extends DefaultHandler{
	private static final String TAG = "NewsFeedResultsHandler";
	private Category mNewsCategory;
	private HeadlinesArticle mArticle;
	private ImageLoader imageLoader = null;
	private StringBuilder builder;
	
	private boolean inItemTag;
	private boolean inMobHeadlineTag;
	private boolean inTitlelineTag;
	private boolean inDateTag;
	private boolean inTimeTag;
	private boolean inThumbTag;
	private boolean inAltThumbTag;
	private boolean inBodyTag;
	private boolean inByLineTag;
	private boolean inUrlTag;
	
	/**
	 * Only looks up ImageLoader.getInstance for the context; parsing state is set up in
	 * startDocument.
	 */
	public HeadlinesParserHandler(Context context)
	{
		super();
		imageLoader  = ImageLoader.getInstance(context);
	}
	
	public  Category getParsedData() {
		return this.mNewsCategory;
	}

	
	@Override
	public void startDocument() throws SAXException {
		this.mNewsCategory = new Category();
		this.builder = new StringBuilder();
	}
	
	@Override
	public void endDocument() throws SAXException {
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		if(localName.equals("item"))
		{
			this.inItemTag = true;
			this.mArticle = new HeadlinesArticle();
			// The id is read at the start tag because attributes are passed only to startElement;
			// atts.getValue returns null if the item has no id attribute.
			this.mArticle.setId(atts.getValue("id")); 
		}
		else if (localName.equals("title")) {
			this.inMobHeadlineTag = true;
		} else if(localName.equals("titleline")) {
			this.inTitlelineTag = true;
		} else if (localName.equals("date")) {
			this.inDateTag = true;
		} else if (localName.equals("time")) {
			this.inTimeTag = true;
		} else if (localName.equals("thumbnail")) {
			this.inThumbTag = true;
		} else if (localName.equals("alternatethumbnail")) {
			this.inAltThumbTag = true;
		} else if (localName.equals("body")) {
			this.inBodyTag = true;
		} else if (localName.equals("byline")) {
			this.inByLineTag = true;
		} else if (localName.equals("url")) {
			this.inUrlTag = true;
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// The element's text, its chunks joined, trimmed as a whole.
		builder.replace(0, builder.length(), builder.toString().trim());
		// Unlike the blog handler, field elements are not checked for an enclosing item: whichever
		// title, date or url closes is written into the last article created.
		if(localName.equals("item")) {
			this.inItemTag = false;
			this.mNewsCategory.addArticle(mArticle);
		} else if (localName.equals("title")) {
			this.inMobHeadlineTag = false;
			this.mArticle.setMobileHeadline(builder.toString());
		} else if (localName.equals("titleline")) {
			this.inTitlelineTag = false;
			this.mArticle.setTitleLine(builder.toString());
		} else if (localName.equals("date")) {
			this.inDateTag = false;
			this.mArticle.setDate(builder.toString());
		} else if (localName.equals("time")) {
			this.inTimeTag = false;
			this.mArticle.setTime(builder.toString());
		} else if (localName.equals("thumbnail")) {
			this.inThumbTag = false;
			this.mArticle.setThumbnail(builder.toString());
		} else if (localName.equals("alternatethumbnail")) {
			this.inAltThumbTag = false;
			this.mArticle.setAlternateThumbnail(builder.toString());
		} else if (localName.equals("body")) {
			this.inBodyTag = false;
			this.mArticle.setBody(builder.toString());
		} else if (localName.equals("byline")) {
			this.inByLineTag = false;
			this.mArticle.setByLine(builder.toString());
		} else if (localName.equals("url")) {
			this.inUrlTag = false;
			this.mArticle.setUrl(builder.toString());
		}
		// Each element's text is cleared after use, so an element receives only the text since the
		// previous end tag, trimmed above. An item's own text around its children never reaches
		// the article.
		builder.setLength(0);
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		String temp = new String(ch, start, length);
		builder.append(temp);
	}
}
