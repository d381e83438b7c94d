/*
 * Shown when the account has no device yet. It opens UpdateServiceActivity for a result and closes
 * itself once that returns RESULT_OK.
 */
package com.example.yuewuyou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 首次登录：账号还没有绑定设备，去开通服务
 */
public class FirstLoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_login);
		findViewById(R.id.reg_service).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(FirstLoginActivity.this, UpdateServiceActivity.class), 1);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or other result keeps this page open, so the user can start the service flow
		// again.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			finish();
		}
	}
}
