/*
 * Settings screen with two image toggles, one for sound and one for notifications. Each flag is a
 * "0"/"1" string kept only in this activity, and each click flips its flag and swaps the image
 * between on and off.
 */
package com.weldetec.deals;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

public class Activity_Setting extends ActionBarActivity {
	Toolbar toolbar;
	ImageView img_sound_on_off, img_notify_on_off;
	/**
	 * "1" means on and shows the onmode image; "0" means off and shows offmode.
	 */
	String notificationFlag = "0";
	String SoundFlag = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		toolbar = (Toolbar) findViewById(R.id.app_action_bar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		img_sound_on_off = (ImageView) findViewById(R.id.img_sound_on_off);
		// Both flags start at "0", so this block sets each to "1" and the screen opens with both
		// toggles showing on.
		if (SoundFlag.equals("0")) {
			SoundFlag = "1";
			img_sound_on_off.setBackgroundResource(R.drawable.onmode);

		} else {
			SoundFlag = "0";
			img_sound_on_off.setBackgroundResource(R.drawable.offmode);

		}
		img_sound_on_off.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Example: from "1" (on), a tap sets "0" and shows offmode; a second tap returns
				// to "1".
				if (SoundFlag.equals("0")) {
					SoundFlag = "1";
					img_sound_on_off.setBackgroundResource(R.drawable.onmode);

				} else {
					SoundFlag = "0";
					img_sound_on_off.setBackgroundResource(R.drawable.offmode);
				}
			}
		});

		img_notify_on_off = (ImageView) findViewById(R.id.img_notify_on_off);
		if (notificationFlag.equals("0")) {
			notificationFlag = "1";
			img_notify_on_off.setBackgroundResource(R.drawable.onmode);

		} else {
			notificationFlag = "0";
			img_notify_on_off.setBackgroundResource(R.drawable.offmode);

		}
		img_notify_on_off.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (notificationFlag.equals("0")) {
					notificationFlag = "1";
					img_notify_on_off.setBackgroundResource(R.drawable.onmode);

				} else {
					notificationFlag = "0";
					img_notify_on_off.setBackgroundResource(R.drawable.offmode);
				}
			}
		});
	}
}
