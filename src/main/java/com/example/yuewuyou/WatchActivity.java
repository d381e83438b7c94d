/*
 * Wristband settings hub. Back closes the page, the care row opens CareActivity, and the add row
 * opens CareDeviceActivity with a "title" extra of "添加被监护人".
 */
package com.example.yuewuyou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 手环设置：关怀设备、添加被监护人
 */
public class WatchActivity extends Activity implements View.OnClickListener {
	private ImageView back;
	private LinearLayout care_item_layout, care_add;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_watch);
		back = (ImageView) findViewById(R.id.back);
		care_item_layout = (LinearLayout) findViewById(R.id.care_item_layout);
		care_add = (LinearLayout) findViewById(R.id.care_add);
		back.setOnClickListener(this);
		care_item_layout.setOnClickListener(this);
		care_add.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.care_item_layout://关怀设备
			startActivity(new Intent(WatchActivity.this, CareActivity.class));
			break;
		case R.id.care_add://添加被监护人
			Intent i = new Intent(WatchActivity.this, CareDeviceActivity.class);
			// The heading text is passed to CareDeviceActivity as the "title" extra.
			i.putExtra("title", "添加被监护人");
			startActivity(i);
			break;
		default:
			break;
		}
	}
}
