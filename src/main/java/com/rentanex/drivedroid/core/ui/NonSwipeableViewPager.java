/*
 * Both touch hooks return false, so the pager neither intercepts nor consumes touches. Its pages'
 * own views still get them, and only code calls change the page.
 */
package com.rentanex.drivedroid.core.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * A pager the user cannot swipe; the setup's buttons turn its pages.
 */
public class NonSwipeableViewPager extends ViewPager {
	public NonSwipeableViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
}
