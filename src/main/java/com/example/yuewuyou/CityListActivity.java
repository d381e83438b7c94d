/*
 * Lets the user pick from a fixed list of twelve cities, filtered as they type. It returns the
 * chosen Chinese name as the "city_name" extra with RESULT_OK. search refills the same names list
 * the adapter wraps, so each text change refreshes the rows and toggles the no-result label.
 */
package com.example.yuewuyou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市，返回 city_name
 */
public class CityListActivity extends Activity {
	/**
	 * Each pair is a display name and its lowercase pinyin. Only the first entry is shown and
	 * returned; the second is used only for matching.
	 */
	private static final String[][] CITYS = { { "北京", "beijing" }, { "成都", "chengdu" },
			{ "重庆", "chongqing" }, { "广州", "guangzhou" }, { "哈尔滨", "haerbin" }, { "杭州", "hangzhou" },
			{ "南京", "nanjing" }, { "上海", "shanghai" }, { "深圳", "shenzhen" }, { "天津", "tianjin" },
			{ "武汉", "wuhan" }, { "西安", "xian" } };
	private ImageView city_back;
	private EditText city_search;
	private TextView tv_noresult;
	private ListView city;
	/**
	 * Shared with the adapter. search clears and refills this same list rather than replacing it,
	 * which is what lets notifyDataSetChanged show the result.
	 */
	private List<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_list);
		city_back = (ImageView) findViewById(R.id.city_back);
		city_search = (EditText) findViewById(R.id.city_search);
		tv_noresult = (TextView) findViewById(R.id.tv_noresult);
		city = (ListView) findViewById(R.id.city);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
		city.setAdapter(adapter);
		// An empty key matches every city, because every string contains and starts with "", so
		// the full list shows at start.
		search("");
		city_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		city_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				search(s.toString().trim());
			}
		});
		city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent();
				// position indexes names, which holds exactly the rows on screen after the last
				// filter.
				i.putExtra("city_name", names.get(position));
				setResult(RESULT_OK, i);
				finish();
			}
		});
	}

	/** 按城市名或拼音筛选 */
	private void search(String key) {
		names.clear();
		for (String[] c : CITYS) {
			// Chinese text matches anywhere in the name, but pinyin only as a prefix, with the key
			// lowercased. For example, "HANG" matches hangzhou, "zhou" matches nothing, and "州"
			// matches both 广州 and 杭州.
			if (c[0].contains(key) || c[1].startsWith(key.toLowerCase())) {
				names.add(c[0]);
			}
		}
		adapter.notifyDataSetChanged();
		tv_noresult.setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
