/*
 * A settings menu screen with a back button and two rows. Tapping a row opens WatchActivity or
 * MedicineRemindActivity, and back closes the screen. init must run before setListener, since
 * setListener attaches this activity as the click listener on the views init finds.
 */
package com.example.yuewuyou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 常用设置页面
 */
public class CommonSetActivity extends Activity implements View.OnClickListener{
	private ImageView back;
	private LinearLayout common_set_watch,common_set_medicine;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_set);
		init();
		setListener();
	}
	
	public void init(){
		back=(ImageView) findViewById(R.id.back);
		common_set_watch=(LinearLayout) findViewById(R.id.common_set_watch);
		common_set_medicine=(LinearLayout) findViewById(R.id.common_set_medicine);
	}
	
	public void setListener(){
		back.setOnClickListener(this);
		common_set_watch.setOnClickListener(this);
		common_set_medicine.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.common_set_watch://手环设置
			// Each row starts a new activity and leaves this screen on the back stack, so
			// returning from either lands here again.
			Intent i=new Intent(CommonSetActivity.this,WatchActivity.class);
			startActivity(i);
			break;
		case R.id.common_set_medicine://吃药提醒
			Intent intent=new Intent(CommonSetActivity.this,MedicineRemindActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

}
