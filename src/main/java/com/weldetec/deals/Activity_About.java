/*
 * Shows the about layout under a toolbar that acts as the action bar. setSupportActionBar must run
 * before getSupportActionBar, so that the up arrow is turned on for this toolbar.
 */
package com.weldetec.deals;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;

// Shows the app's about text
public class Activity_About extends ActionBarActivity {
	Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		toolbar = (Toolbar) findViewById(R.id.app_action_bar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
}
