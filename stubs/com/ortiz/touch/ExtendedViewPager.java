// Stand-in for ExtendedViewPager (com.ortiz.touch): the androidx ViewPager that holds TouchImageView pages.
package com.ortiz.touch;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class ExtendedViewPager extends ViewPager {
	public ExtendedViewPager(Context context) {
		super(context);
	}

	public ExtendedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
