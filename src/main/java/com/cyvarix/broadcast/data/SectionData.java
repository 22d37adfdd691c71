/*
 * Maps category ids to categories in insertion order and tracks which category index is expanded.
 * The positions used by isCategoryUpdated and the order of getCategoryList both follow that
 * insertion order.
 */
package com.cyvarix.broadcast.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class SectionData implements Serializable {
	private static final long serialVersionUID = 1L;
	LinkedHashMap<String, Category> mMap = new LinkedHashMap<String, Category>();
	private int categoryExpanded = 0;
	
	public SectionData() {
	}

	public void add(String id, Category category) {
		// Putting an existing id replaces its category but keeps its original position.
		mMap.put(id, category);
	}

	public Category getCategory(String id) {
		return mMap.get(id);
	}

	public List<String> getCategoryList() {
		// Returns a new list, so changing it does not change the map.
		List<String> list = new ArrayList<String>();
		for (String key : mMap.keySet()) {
			list.add(key);
		}
		return list;
	}

	public String toString() {
		return "Section [" + mMap + "]";
	}

	public boolean isCategoryUpdated(int categoryIndex) {
		boolean updated = false;
		// Walk the values in insertion order until the requested position.
		int count = 0;
		for (Iterator<Category> iterator = mMap.values().iterator(); iterator.hasNext();) {
			Category category = iterator.next();
			// An index past the end, or a null category at that index, yields false.
			if(count == categoryIndex) {
				if(category != null) { 
					if(category.isUpdated()) {
						updated = true;
					}
				}
				break;
			}
			count++;
		}
		return updated;
	}
	
	public void resetDynamicState() {
		for (Iterator<Category> iterator = mMap.values().iterator(); iterator.hasNext();) {
			Category category = iterator.next();
			category.resetDynamicStates();
		}
		categoryExpanded = 0;
	}

	public void clear() {
		for (Iterator<Category> iterator = mMap.values().iterator(); iterator.hasNext();) {
			// Each category is emptied before the map is cleared, so any other holder of one of
			// these Category objects also sees an empty article list.
			Category category = iterator.next();
			category.clear();
		}
		mMap.clear();
	}
	
	public void setCategoryExpanded(int categoryExpanded) {
		this.categoryExpanded = categoryExpanded;
	}

	public int getCategoryExpanded() {
		return categoryExpanded;
	}
}
