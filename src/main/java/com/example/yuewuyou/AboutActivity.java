/*
 * Shows the installed app's version name after a "V" prefix, read from the package manager, and
 * closes when the back button is tapped.
 */
package com.example.yuewuyou;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 关于我们：显示版本号
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		TextView about_version_code = (TextView) findViewById(R.id.about_version_code);
		try {
			// The lookup is for this app's own package, so the not-found branch only logs and the
			// label keeps its layout text.
			about_version_code.setText("版本号：V" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
