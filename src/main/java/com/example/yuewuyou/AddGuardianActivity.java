/*
 * Only shows the add-guardian layout; it wires no listeners and loads no data.
 */
package com.example.yuewuyou;

import android.app.Activity;
import android.os.Bundle;

/**
 * 添加被监护人
 */
public class AddGuardianActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_guardian);
	}
}
