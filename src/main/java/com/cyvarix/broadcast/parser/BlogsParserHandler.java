/*
 * Builds a Category of BlogArticle objects from a feed's XML as a SAX parser calls back into it.
 * startDocument makes a new Category and text buffer, and characters gathers element text.
 * startElement opens a new article at each item, and endElement stores the buffered text into the
 * current article by element name. The article is added to the Category when its item closes. Call
 * getParsedData after the parse; before any parse it returns null.
 */
package com.cyvarix.broadcast.parser;

import android.content.Context;

import com.cyvarix.broadcast.ImageLoader;
import com.cyvarix.broadcast.data.BlogArticle;
import com.cyvarix.broadcast.data.Category;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BlogsParserHandler extends DefaultHandler{
	private static final String TAG = "BlogsFeedResultsHandler";
	private Category mBlogsCategory;
	private BlogArticle mArticle;
	private ImageLoader imageLoader = null;
	private StringBuilder builder;
	private boolean inIdTag;
	private boolean inTitleTag;
	private boolean inDescriptionTag;
	private boolean inPubDateTag;
	private boolean inContentEncodedTag;
	private boolean inItemTag;
	private boolean inChannelTag;
	private boolean inDcCreatorTag;
	private boolean inLinkTag;
	
	public BlogsParserHandler(Context context)
	{
		super();
		imageLoader  = ImageLoader.getInstance(context);
	}
	
	public  Category getParsedData() {
		return this.mBlogsCategory;
	}
	
	@Override
	public void startDocument() throws SAXException {
		this.mBlogsCategory = new Category();
		this.builder = new StringBuilder();
	}
	
	@Override
	public void endDocument() throws SAXException {
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		// Matching is on localName, which a SAX parser fills only when it is namespace aware.
		if(localName.equals("channel"))
		{
			this.inChannelTag = true;
		}
		else if (localName.equals("item")) {
			// A fresh article for each item; every field write in endElement goes to this object
			// until the next item starts.
			this.mArticle = new BlogArticle(); 
			this.inItemTag = true;
		} else if (localName.equals("guid")) {
			this.inIdTag = true;
		} else if (localName.equals("title")) {
			this.inTitleTag = true;
		} else if(localName.equals("link")) {
			this.inLinkTag = true;
		} else if (localName.equals("description")) {
			this.inDescriptionTag = true;
		} else if (localName.equals("encoded")) {
			this.inContentEncodedTag = true;
		} else if (localName.equals("creator")) {
			this.inDcCreatorTag = true;
		} else if (localName.equals("pubDate")) {
			this.inPubDateTag = true;
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// The element's text, its chunks joined, trimmed as a whole.
		builder.replace(0, builder.length(), builder.toString().trim());
		// The trim matters because whitespace between tags is buffered too: for "\n  <guid> abc
		// </guid>" the buffer holds "\n   abc " and becomes "abc".
		if(localName.equals("channel")) {
			this.inChannelTag = false;
		} else if (localName.equals("item")) {
			this.inItemTag = false;
			this.mBlogsCategory.addArticle(mArticle);
		} else if (localName.equals("guid")) {
			// Text of these elements outside an item, such as a channel's own title, is dropped by
			// the inItemTag check.
			if(this.inItemTag) {
				this.mArticle.setId(builder.toString());
			}
			this.inIdTag = false;
		} else if (localName.equals("title")) {
			if(this.inItemTag) {
				this.mArticle.setMobileHeadline(builder.toString());
			}
			this.inTitleTag = false;
		} else if(localName.equals("link")) {
			if(this.inItemTag) {
				this.mArticle.setLink(builder.toString());
			}
			this.inLinkTag = false;
		} else if (localName.equals("description")) {
			if(this.inItemTag) {
				this.mArticle.setDescription(builder.toString());
				// description fills the body only while it is null or empty, but encoded always
				// overwrites it, so encoded wins in either order: description "Short" then encoded
				// "Full" gives "Full", and encoded "Full" then description "Short" keeps "Full".
				if(this.mArticle.getBody() == null || this.mArticle.getBody().length() == 0)
					this.mArticle.setBody(builder.toString());
			}
			this.inDescriptionTag = false;
		} else if (localName.equals("encoded")) {
			if(this.inItemTag) {
				this.mArticle.setBody(builder.toString());
			}
			this.inContentEncodedTag = false;
		} else if (localName.equals("creator")) {
			if(this.inItemTag) {
				this.mArticle.setBlogCreator(builder.toString());
			}
			this.inDcCreatorTag = false;
		} else if (localName.equals("pubDate")) {
			if(this.inItemTag) {
				this.mArticle.setDate(builder.toString());
			}
			this.inPubDateTag = false;
		}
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
