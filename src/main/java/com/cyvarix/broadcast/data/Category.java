/*
 * Groups an ordered list of articles under an id and name, with flags that decide how many of them
 * a list view shows. getNumArticlesToDisplay returns zero until setUpdated has been called. After
 * that it returns the initial count from ExpandableListAdapter until the full list is shown.
 */
package com.cyvarix.broadcast.data;

import com.cyvarix.broadcast.adapter.ExpandableListAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Category implements Serializable{
	private static final long serialVersionUID = 1L;
	private String id;
	private String categoryName;

	private List<Article> articleList = new ArrayList<Article>();
	/**
	 * Only ever set to true here; no method in this class clears it.
	 */
	private boolean updated = false;
	private boolean displayFullList = false;
	private boolean expanded;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void addArticle(Article article) {
		articleList.add(article);
	}

	public List<Article> getArticleList() {
		return articleList;
	}

	public void setUpdated() {
		updated = true;
	}
	public boolean isUpdated() {
		return updated;
	}

	/**
	 * Before setUpdated, this returns 0. After it, take three articles and an initial constant
	 * larger than three: the list fits, so displayFullList becomes true and 3 is returned. With
	 * more articles than the constant, the constant is returned until setFullListDisplay is
	 * called.
	 */
	public int getNumArticlesToDisplay() {
		int numToDisplay = ExpandableListAdapter.ARTICLES_TO_DISPLAY_INITIALLY;
		if(updated) {
			if(!displayFullList) {
				if(articleList.size() <= ExpandableListAdapter.ARTICLES_TO_DISPLAY_INITIALLY) {
					displayFullList = true;
					numToDisplay = articleList.size();
				}
			} else {
				numToDisplay = articleList.size();
			}
		} else {
			numToDisplay = 0;
		}
		return numToDisplay;
	}
	
	public String toString() {
		return	"[articleList=" + articleList + "]\n";
	}

	public boolean isFullListDisplayed() {
		return displayFullList;
	}

	public void setFullListDisplay() {
		displayFullList = true;
	}

	public void resetDynamicStates() {
		displayFullList = false;
	}

	public Article getArticle(String articleId) {
		Article article = null;
		for (Iterator<Article> iterator = articleList.iterator(); iterator.hasNext();) {
			article = iterator.next();
			// Every article's id must be non-null. If no id matches, the loop resets article each
			// time and the method returns null.
			if(article.getId().equals(articleId)) {
				break;
			}
			article = null;
		}
		return article;
	}

	public void setCategoryName(String catName) {
		categoryName = catName;
	}
	
	public String getCategoryName() {
		return categoryName;
	}

	public void clear() {
		articleList.clear();
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public boolean isExpanded() {
		return expanded;
	}
}
