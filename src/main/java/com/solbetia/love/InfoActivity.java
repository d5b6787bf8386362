/*
 * Shows a fixed info screen: on creation it only sets the activity_info layout and handles no
 * state or input.
 */
package com.solbetia.love;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Screen opened from MainActivity's info menu item: a short text on how to use the app.
 */
public class InfoActivity extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
	}
}
