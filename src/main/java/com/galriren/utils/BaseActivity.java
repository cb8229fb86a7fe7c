package com.galriren.utils;

import android.app.ActionBar;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the screens that show the action bar with the home-as-up arrow.
 */
public class BaseActivity extends FragmentActivity {

	protected void setupToolbar() {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.show();
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}
}
