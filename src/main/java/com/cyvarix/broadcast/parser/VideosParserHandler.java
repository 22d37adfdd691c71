/*
 * SAX handler for two kinds of document. In a category list, each category element's id and name
 * become a Category, keyed by the name, in a new SectionData. In a category's video list, each
 * video element becomes a VideoArticle added to the Category given by setCategory. Text is
 * gathered in a builder that is cleared at each start and end tag. inCategoryTag and mVideo decide
 * where a closing child element is stored.
 */
package com.cyvarix.broadcast.parser;

import com.cyvarix.broadcast.Broadcast;
import com.cyvarix.broadcast.data.Category;
import com.cyvarix.broadcast.data.SectionData;
import com.cyvarix.broadcast.data.VideoArticle;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the video categories document (category: id, name) into a section,
 * and a category's videos document (video: id, title, thumbnail, published,
 * duration, contentPath, file, mediaHost, source, type, sharingRights) into
 * the category set before the parse.
 */
public class VideosParserHandler extends DefaultHandler {
	// The videos read per category at most.
	private static final int MAX_VIDEOS_PER_CATEGORY = 20;
	private SectionData mSection;
	/**
	 * Must be set before a videos document is parsed, because a video start tag reads its list.
	 */
	private Category mCategory;
	/**
	 * Non-null only between a video's start and end tags.
	 */
	private VideoArticle mVideo;
	private String mCategoryId;
	private String mCategoryName;
	private boolean inCategoryTag;
	private StringBuilder builder;

	public VideosParserHandler(Broadcast parent) {
	}

	public SectionData getParsedSectionData() {
		return this.mSection;
	}

	public void setCategory(Category category) {
		this.mCategory = category;
	}

	public Category getParsedCategoryData() {
		return this.mCategory;
	}

	@Override
	public void startDocument() throws SAXException {
		// Every parse starts with a new section.
		this.mSection = new SectionData();
		this.builder = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		if (localName.equals("category")) {
			this.inCategoryTag = true;
		} else if (localName.equals("video")) {
			// Example: with 20 videos already in the category, the 21st video tag throws and ends
			// the parse, and those 20 stay.
			if (mCategory.getArticleList().size() >= MAX_VIDEOS_PER_CATEGORY) {
				throw new SAXException("LIMIT_REACHED");
			}
			this.mVideo = new VideoArticle();
		}
		// Cleared here as well, so a parent's text before a child tag is not kept.
		builder.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String value = builder.toString().trim();
		// Category children are checked first, so an id inside a category is never given to a
		// video.
		if (this.inCategoryTag) {
			if (localName.equals("id")) {
				mCategoryId = value;
			} else if (localName.equals("name")) {
				mCategoryName = value;
			} else if (localName.equals("category")) {
				// The category carries only its id; the name serves as its key in the section.
				Category category = new Category();
				category.setId(mCategoryId);
				mSection.add(mCategoryName, category);
				this.inCategoryTag = false;
			}
		} else if (this.mVideo != null) {
			if (localName.equals("id")) {
				mVideo.setId(value);
			} else if (localName.equals("title")) {
				mVideo.setMobileHeadline(value);
			} else if (localName.equals("thumbnail")) {
				mVideo.setThumbnail(value);
			} else if (localName.equals("published")) {
				mVideo.setPublished(value);
			} else if (localName.equals("duration")) {
				mVideo.setDuration(value);
			} else if (localName.equals("contentPath")) {
				mVideo.setContentPath(value);
			} else if (localName.equals("file")) {
				mVideo.setFile(value);
			} else if (localName.equals("mediaHost")) {
				mVideo.setMediaHost(value);
			} else if (localName.equals("source")) {
				mVideo.setSource(value);
			} else if (localName.equals("type")) {
				mVideo.setVideoType(value);
			} else if (localName.equals("sharingRights")) {
				mVideo.setSharingRights(value);
			} else if (localName.equals("video")) {
				mCategory.addArticle(mVideo);
				// Cleared so that elements after the video are ignored.
				this.mVideo = null;
			}
		}
		builder.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// A parser may deliver one element's text over several calls, so the pieces are appended.
		String temp = new String(ch, start, length);
		this.builder.append(temp);
	}
}
