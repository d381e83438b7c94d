/*
 * Offers three device types in a grid. Tapping one opens AddEquipmentActivity with that type's
 * label and code as "equipName" and "equipValue". The page registers with EventBus in onCreate and
 * unregisters in onDestroy, so a "closeAddEquipList" event closes it once a device has been added.
 */
package com.example.yuewuyou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 选择设备类型，进入添加设备；添加成功后关闭
 */
public class AddEquipListActivity extends Activity implements OnClickListener, AdapterView.OnItemClickListener {
	private ImageView back;
	private GridView add_equip_gridview;
	/**
	 * Each map holds "text", "value" and "img". The adapter shows only "img" and "text", while
	 * "value" is read on click. The order of addType calls is the grid order.
	 */
	private ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_equip_list);
		// Registered before any event can arrive, so onClose can receive the tag; the matching
		// unregister is in onDestroy.
		EventBus.getDefault().register(this);
		back = (ImageView) findViewById(R.id.back);
		add_equip_gridview = (GridView) findViewById(R.id.add_equip_gridview);
		addType("智能手表", "1", R.drawable.wristband);
		addType("携康一体机", "2", R.drawable.health_machine);
		addType("天福拐杖", "3", R.drawable.health_crutch);
		add_equip_gridview.setAdapter(new SimpleAdapter(this, list, R.layout.equipment_item,
				new String[] { "img", "text" }, new int[] { R.id.equip_item_img, R.id.equip_item_name }));
		back.setOnClickListener(this);
		add_equip_gridview.setOnItemClickListener(this);
	}

	private void addType(String text, String value, int img) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("text", text);
		map.put("value", value);
		map.put("img", img);
		list.add(map);
	}

	@Override
	public void onClick(View v) {
		// Only the back image uses this listener, so any click here closes the page.
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent i = new Intent(this, AddEquipmentActivity.class);
		// position indexes list directly because the adapter was built over the same list; for
		// example, position 2 gives "天福拐杖" and "3".
		i.putExtra("equipName", list.get(position).get("text").toString());
		i.putExtra("equipValue", list.get(position).get("value").toString());
		startActivity(i);
	}

	/** 设备添加成功后关闭本页 */
	@Subscriber(tag = "closeAddEquipList")
	public void onClose(String msg) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
