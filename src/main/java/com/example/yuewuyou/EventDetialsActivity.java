/*
 * Shows one schedule entry from intent extras: its title, content, start and end text, and an icon
 * chosen by the "category" extra.
 */
package com.example.yuewuyou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 日程详情
 */
public class EventDetialsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eventdetails);
		Intent i = getIntent();
		((TextView) findViewById(R.id.tv_title)).setText(i.getStringExtra("title"));
		((TextView) findViewById(R.id.tv_context)).setText(i.getStringExtra("content"));
		((TextView) findViewById(R.id.tv_startime)).setText(i.getStringExtra("start"));
		((TextView) findViewById(R.id.tv_endtime)).setText(i.getStringExtra("end"));
		ImageView category = (ImageView) findViewById(R.id.left_imageview);
		// Only categories "3" and "4" set an icon; any other value leaves the layout's default.
		// Calling equals on the literal also copes with a missing extra.
		if ("3".equals(i.getStringExtra("category"))) {
			category.setBackgroundResource(R.drawable.icon_normal);
		} else if ("4".equals(i.getStringExtra("category"))) {
			category.setBackgroundResource(R.drawable.icon_hurry);
		}
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
