/*
 * Entry screen whose two buttons open LoginActivity or RegActivity. It stays in the back stack,
 * since neither branch finishes it.
 */
package com.example.yuewuyou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 引导页：未登录时的入口，去登录或注册
 */
public class GuideActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		findViewById(R.id.login).setOnClickListener(this);
		findViewById(R.id.reg).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			startActivity(new Intent(GuideActivity.this, LoginActivity.class));
			break;
		case R.id.reg:
			startActivity(new Intent(GuideActivity.this, RegActivity.class));
			break;
		}
	}
}
