package com.cyvarix.broadcast;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * The tab bar. While it scrolls the bar above it shows unselected; while a
 * key is held the selection moves without switching tabs, and the tab is
 * switched when the key is released.
 */
public class MyGallery extends Gallery {
	private ImageView mViewToChange;
	private boolean mKeyDown;

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewToChange(ImageView view) {
		mViewToChange = view;
	}

	public boolean isKeyDown() {
		return mKeyDown;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		mKeyDown = true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = super.onKeyUp(keyCode, event);
		mKeyDown = false;
		callOnItemSelected();
		return handled;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		if (mViewToChange != null) {
			mViewToChange.setImageResource(R.drawable.tab_bar_top_bar_default);
		}
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	/**
	 * Tells the item selected listener of the current selection.
	 */
	public void callOnItemSelected() {
		OnItemSelectedListener listener = getOnItemSelectedListener();
		if (listener != null) {
			listener.onItemSelected(this, getSelectedView(),
					getSelectedItemPosition(), getSelectedItemId());
		}
	}
}
