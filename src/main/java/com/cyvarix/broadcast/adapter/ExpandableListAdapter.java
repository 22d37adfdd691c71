/*
 * Feeds an expandable list with one group per category name, whose child rows come from that
 * category's articles in the section data. getChildrenCount decides how many rows a group has: the
 * articles to display, plus one "view more" row while the full list is hidden, or a single status
 * row when the category is missing or empty. getChildView then turns each row into one of four
 * states by switching the visibility of panels in one inflated layout: article summary, "view
 * more" handle, updating indicator or empty message. The group names and section data are shared
 * state that setCategories and setSection swap out, and both callbacks read them fresh on every
 * call.
 */
package com.cyvarix.broadcast.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvarix.broadcast.ImageLoader;
import com.cyvarix.broadcast.R;
import com.cyvarix.broadcast.data.Article;
import com.cyvarix.broadcast.data.Category;
import com.cyvarix.broadcast.data.SectionData;

import java.util.Date;
import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

	private static final String TAG = "ExpandableListAdapter";
	// Fixing the maximum number of articles displayed initially per category.
	public static final int ARTICLES_TO_DISPLAY_INITIALLY = 3;
	/**
	 * Milliseconds per minute and per hour, used only by getElapsedTimeString.
	 */
	private static final long MIN_IN_MILLIS = 60000;
	private static final long HOUR_IN_MILLIS = 3600000;

	private List<String> mGroups;
	private Context mContext;
	private SectionData mSection; // contains category and related data
	public ImageLoader imageLoader;
	/**
	 * Child row layout resource; it is also compared against the blogs and videos layout ids to
	 * pick the thumbnail, handle image and empty text.
	 */
	private int mLayout;

	public ExpandableListAdapter(Context ctx, List<String> categories,
			SectionData section, int layout) {
		mGroups = categories;
		mContext = ctx;
		mSection = section;
		imageLoader = ImageLoader.getInstance(ctx);
		mLayout = layout;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Uses the group name as the lookup key; it assumes the category exists, which
		// getChildView checks before calling it.
		return mSection.getCategory(mGroups.get(groupPosition)).getArticleList()
				.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are just positions, matching hasStableIds returning false.
		return childPosition;
	}

	/**
	 * Builds a fresh header view on every call, with 20 pixels of left padding.
	 */
	public TextView getGenericView() {
		// Layout parameters for the ExpandableListView
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		TextView textView = new TextView(mContext);
		textView.setLayoutParams(layoutParams);
		// Center the text vertically
		textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		// Set the text starting position
		textView.setPadding(20, 0, 0, 0);
		return textView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Every branch below sets the visibility of all four panels, so a recycled row never keeps
		// the state of the row it showed before.
		if (convertView == null) {
			convertView = View.inflate(mContext, mLayout, null);
		}

		TextView tv = (TextView) convertView.findViewById(R.id.no_articles);
		RelativeLayout summary = (RelativeLayout) convertView
				.findViewById(R.id.article_summary_layout);
		FrameLayout categoryUpdateProgress = (FrameLayout) convertView
				.findViewById(R.id.updating_layout);
		ImageView viewMoreStories = (ImageView) convertView
				.findViewById(R.id.view_more_stories);

		Category category = mSection.getCategory(mGroups.get(groupPosition));
		if (category != null) {
			if (category.getArticleList().size() > 0) {
				// While the list is collapsed, child index ARTICLES_TO_DISPLAY_INITIALLY (3) is
				// the handle row; e.g. with 3 articles to display, getChildrenCount gives 4, rows
				// 0–2 show articles and row 3 shows the handle.
				if (category.isFullListDisplayed()
						|| childPosition != ARTICLES_TO_DISPLAY_INITIALLY) {
					summary.setVisibility(View.VISIBLE);
					tv.setVisibility(View.GONE);
					categoryUpdateProgress.setVisibility(View.GONE);
					viewMoreStories.setVisibility(View.GONE);
					Article article = (Article) getChild(groupPosition,
							childPosition);
					TextView timeElapsed = (TextView) convertView
							.findViewById(R.id.time_elapsed);
					timeElapsed.setText(getElapsedTimeString(article));

					TextView headline = (TextView) convertView
							.findViewById(R.id.headline_text);
					headline.setText(article.getMobileHeadline());

					// the blogs article summary layout doesn't have an
					// image view to display thumbnail
					if (mLayout != R.layout.blogs_article_summary) {
						ImageView thumbnail = (ImageView) convertView
								.findViewById(R.id.thumbnail);
						// A null or empty thumbnail URL still goes through the loader with null,
						// so the placeholder replaces any image left from a recycled row.
						if ((article.getThumbnail() != null)
								&& !TextUtils.isEmpty(article.getThumbnail())) {
							thumbnail.setTag(article.getThumbnail());
							imageLoader.DisplayImage(article.getThumbnail(),
									mContext, thumbnail, true,
									R.drawable.placeholder);
						} else {
							imageLoader.DisplayImage(null, mContext,
									thumbnail, true, R.drawable.placeholder);
						}

					}

				} else {
					// Video sections get their own handle image; all other layouts share the
					// stories one.
					if (mLayout == R.layout.videos_article_summary) {
						viewMoreStories
								.setImageResource(R.drawable.view_more_videos_selector);
					} else {
						viewMoreStories
								.setImageResource(R.drawable.view_more_stories_selector);
					}
					viewMoreStories.setVisibility(View.VISIBLE);
					tv.setVisibility(View.GONE);
					categoryUpdateProgress.setVisibility(View.GONE);
					summary.setVisibility(View.GONE);
				}
			} else {
				// An empty list means "still loading" until the category is marked updated, and
				// only then "no articles/videos".
				if (!category.isUpdated()) {
					categoryUpdateProgress.setVisibility(View.VISIBLE);
					tv.setVisibility(View.GONE);
					summary.setVisibility(View.GONE);
					viewMoreStories.setVisibility(View.GONE);
				} else {
					if (mLayout == R.layout.videos_article_summary) {
						tv.setText("NO VIDEOS");
					} else {
						tv.setText("NO ARTICLES");
					}
					tv.setVisibility(View.VISIBLE);
					categoryUpdateProgress.setVisibility(View.GONE);
					summary.setVisibility(View.GONE);
					viewMoreStories.setVisibility(View.GONE);
				}
			}
		} else {
			// no category data yet, show the updating indicator
			categoryUpdateProgress.setVisibility(View.VISIBLE);
			tv.setVisibility(View.GONE);
			summary.setVisibility(View.GONE);
			viewMoreStories.setVisibility(View.GONE);
		}
		// The handle's text label copies the handle's visibility, so it appears only on the "view
		// more" row.
		convertView.findViewById(R.id.view_more_text).setVisibility(
				viewMoreStories.getVisibility());

		return convertView;
	}

	/**
	 * Returns an empty string when there is no timestamp. Whole hours decide the wording: under
	 * one hour gives minutes (e.g. 30 min gives "30 minutes ago"), 1 gives "An hour ago", 2–24
	 * give hours (24 still gives "24 hours ago"), 25–47 give "yesterday", and 48 or more give
	 * hrsDiff/24 days (e.g. 50 h gives "2 days ago").
	 */
	private CharSequence getElapsedTimeString(Article article) {
		String elapsedTime = "";
		Date date = article.getTimeStamp();
		if (date != null) {
			long timeInMillis = date.getTime();
			long currTimeInMillis = System.currentTimeMillis();
			long diffInMillis = currTimeInMillis - timeInMillis;
			long hrsDiff = diffInMillis / HOUR_IN_MILLIS;
			long dayDiff = hrsDiff / 24;
			long minDiff = diffInMillis / MIN_IN_MILLIS;
			if (hrsDiff <= 0) {
				elapsedTime = minDiff + " minutes ago";
			} else if (hrsDiff > 24) {
				if (dayDiff > 1) {
					elapsedTime = dayDiff + " days ago";
				} else {
					elapsedTime = "yesterday";
				}
			} else {
				if (hrsDiff == 1) {
					elapsedTime = "An hour ago";
				} else {
					elapsedTime = hrsDiff + " hours ago";
				}
			}
		}
		return elapsedTime;
	}

	/*
	 * Returns the number of articles to display, plus one row for the
	 * "View more" handle unless the full list is displayed. An empty or
	 * missing category gets a single status row.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		// The default of one row covers both a null and an empty category; getChildView fills it
		// with the progress indicator or the empty message. E.g. 5 articles to display, collapsed,
		// gives 6 rows.
		int num = 1;

		Category category = mSection.getCategory(mGroups.get(groupPosition));

		if (category != null) {
			if (category.getArticleList().size() != 0) {
				num = category.getNumArticlesToDisplay();
				if (!category.isFullListDisplayed()) {
					// This row is for the "View more stories" handle
					num += 1;
				}
			}
		}
		return num;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// The category name, shown as the header text and used as the lookup key in getChild.
		return mGroups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mGroups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		// convertView is ignored and a new header is built each time; its background marks whether
		// the group is expanded.
		TextView textView = getGenericView();
		textView.setText(getGroup(groupPosition).toString());
		// Set the category item type face to Bold
		textView.setTypeface(null, Typeface.BOLD);
		if (isExpanded) {
			textView.setBackgroundResource(R.drawable.section_header_selected);
		} else {
			textView.setBackgroundResource(R.drawable.section_header_default);
		}

		return textView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every row is selectable, including the handle and status rows.
		return true;
	}

	/**
	 * Only swaps the references, so group positions map onto the new list the next time the list
	 * asks for views.
	 */
	public void setCategories(List<String> categories) {
		mGroups = categories;
	}

	public void setSection(SectionData section) {
		mSection = section;
	}
}
