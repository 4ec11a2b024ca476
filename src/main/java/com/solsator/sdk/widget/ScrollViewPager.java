/*
 * A ViewPager that a locked flag can stop from paging, with both touch handlers refusing events
 * while locked, and that lets a TouchImageView child keep a horizontal drag while it can still
 * scroll.
 */
package com.solsator.sdk.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solsator.sdk.widget.TileView.TouchImageView;

public class ScrollViewPager extends ViewPager {

	private boolean locked = false;

	public ScrollViewPager(final Context context) {
		super(context);
	}

	public ScrollViewPager(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(final View v, final boolean checkV, final int dx,
			final int x, final int y) {
		// Asks that view directly instead of the default check, so the pager turns the page only
		// once the image cannot scroll further in the direction of dx.
		if (v instanceof TouchImageView) {
			return v.canScrollHorizontally(dx);
		}
		return super.canScroll(v, checkV, dx, x, y);
	}

	public boolean isLocked() {
		return locked;
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev) {
		if (!locked) {
			try {
				return super.onInterceptTouchEvent(ev);
			} catch (IllegalArgumentException e) {
				// ViewPager may throw on an invalid pointer index
				return false;
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		return !locked && super.onTouchEvent(ev);

	}

	public void setLocked(final boolean locked) {
		this.locked = locked;
	}
}
