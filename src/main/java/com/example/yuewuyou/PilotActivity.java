/*
 * Shows three feature pages in a ViewPager through MainVPAdapter. The go-home button is wired on
 * the third page only; it opens GuideActivity and finishes this page so that back does not return
 * to it.
 */
package com.example.yuewuyou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.example.yuewuyou.adapter.MainVPAdapter;

import java.util.ArrayList;

/**
 * 首次启动的新功能介绍页，看完进入引导页
 */
public class PilotActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pilot);
		LayoutInflater inflater = LayoutInflater.from(this);
		ArrayList<View> views = new ArrayList<View>();
		// The order of these adds is the page order in the pager.
		views.add(inflater.inflate(R.layout.what_new_one, null));
		views.add(inflater.inflate(R.layout.what_new_two, null));
		views.add(inflater.inflate(R.layout.what_new_three, null));
		// Index 2 is what_new_three, so that layout must contain go_home, or findViewById returns
		// null here.
		views.get(2).findViewById(R.id.go_home).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PilotActivity.this, GuideActivity.class));
				finish();
			}
		});
		ViewPager pilot_vp = (ViewPager) findViewById(R.id.pilot_vp);
		pilot_vp.setAdapter(new MainVPAdapter(views, this));
	}
}
