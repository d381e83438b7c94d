/*
 * Activity that only shows the news_no_exist layout, adding no logic beyond setting its content
 * view.
 */
package com.example.yuewuyou.news.activity;

import android.app.Activity;
import android.os.Bundle;

import com.example.yuewuyou.R;

/**
 * 资讯已不存在时显示的界面
 */
public class NewsNullActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_no_exist);
	}

}
