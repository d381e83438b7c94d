/*
 * Feeds a list of Equip records into a list view, one care_item row per record, showing the user's
 * name and a label, background and icon chosen by the equipment type. getView recycles rows
 * through a ViewHolder stored in the row's tag, so the findViewById lookups run only when a row is
 * first inflated. Every call rebuilds the row's content from equips.
 */
package com.example.yuewuyou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.yuewuyou.R;
import com.example.yuewuyou.model.Equip;

import java.util.List;

public class CareDeviceAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The caller's list reference is kept as is and read on every adapter callback, so changes to
	 * it appear once the list view is told the data changed.
	 */
	private List<Equip> equips;
	private LayoutInflater inflater;

	public CareDeviceAdapter(Context context, List<Equip> equips) {
		super();
		this.context = context;
		this.equips = equips;
		this.inflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return equips.size();
	}

	@Override
	public Object getItem(int position) {
		return equips.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if (convertView==null) {
			// The row is inflated with a null parent, so the root layout parameters from the XML
			// are not applied.
			convertView=inflater.inflate(R.layout.care_item, null);
			holder=new ViewHolder();
			holder.care_item_layout=(LinearLayout)convertView.findViewById(R.id.care_item_layout);
			holder.care_item_equip=(TextView)convertView.findViewById(R.id.care_item_equip);
			holder.care_item_name=(TextView)convertView.findViewById(R.id.care_item_name);
			holder.care_item_img=(ImageView)convertView.findViewById(R.id.care_item_img);
			
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder)convertView.getTag();
		}
		holder.care_item_name.setText("使用者: "+equips.get(position).getCusName());

		// Type codes are compared as strings: "1" gets the blue background and the watch icon, "2"
		// the green background and the other icon, and no other code sets any of these three
		// views.
		if (equips.get(position).getEquipType().equals("1")) {
			holder.care_item_equip.setText("智能手表");
			holder.care_item_layout.setBackgroundResource(R.drawable.bg_gh_blue);
			holder.care_item_img.setImageResource(R.drawable.icon_gh_watch);
		}else if (equips.get(position).getEquipType().equals("2")) {
			holder.care_item_equip.setText("携康一体机");
			holder.care_item_layout.setBackgroundResource(R.drawable.bg_gh_green);
			holder.care_item_img.setImageResource(R.drawable.icon_gh);
		}
		
		return convertView;
	}
	/**
	 * Caches the four child views of one row so a recycled row skips findViewById.
	 */
	class ViewHolder{
		LinearLayout care_item_layout;
		TextView care_item_equip;
		TextView care_item_name;
		ImageView care_item_img;
	}
}
