/*
 * Shows the Good items plus one trailing cell that serves as an add entry, so getCount reports one
 * more than goods.size(). getView recognises the add cell because its position equals
 * goods.size(); that cell gets the equipment_add image with the equip_add section hidden, and
 * every other cell shows its good's name and drawable. Views are reused through a ViewHolder kept
 * in the tag.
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
import com.example.yuewuyou.model.Good;

import java.util.List;

public class EquipmentAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<Good> goods;

	public EquipmentAdapter(Context context, List<Good> goods) {
		super();
		this.context = context;
		this.goods = goods;
		// The inflater is only created for a non-null context, and getView uses it to inflate each
		// new row.
		if (context != null) {
			this.inflater = LayoutInflater.from(context);
		}
	}

	@Override
	public int getCount() {
		// With 3 goods there are 4 cells: positions 0 to 2 for the goods and position 3 for the
		// add cell.
		return goods.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return goods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if (convertView==null) {
			convertView=inflater.inflate(R.layout.equipment_item, null);
			holder=new ViewHolder();
			holder.equip_item_img=(ImageView)convertView.findViewById(R.id.equip_item_img);
			holder.equip_item_name=(TextView)convertView.findViewById(R.id.equip_item_name);
			holder.equip_add=(LinearLayout)convertView.findViewById(R.id.equip_add);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder)convertView.getTag();
		}
		// equip_add visibility is set in both branches because a recycled view may have shown
		// either kind of cell.
		if (position==goods.size()) {
			holder.equip_item_img.setImageResource(R.drawable.equipment_add);
			holder.equip_add.setVisibility(View.GONE);
		}else {
			holder.equip_add.setVisibility(View.VISIBLE);
			holder.equip_item_name.setText(goods.get(position).getName());
			// getImgUrl goes to setImageResource, so it holds a drawable resource id.
			holder.equip_item_img.setImageResource(goods.get(position).getImgUrl());
		}
		return convertView;
	}

	class ViewHolder {
		ImageView equip_item_img;
		TextView equip_item_name;
		LinearLayout equip_add;
	}
}
