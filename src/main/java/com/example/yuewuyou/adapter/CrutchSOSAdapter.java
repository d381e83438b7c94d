/*
 * Lists SOS phone numbers from CrutchSosBean entries in sos_item rows, each with a call icon and
 * with a divider under every row except the last. Tapping the icon shows a DeleteDialog
 * confirmation, and its positive button starts an ACTION_CALL intent for that row's number. Rows
 * are reused through a Holder kept in the view tag, and each bind resets the divider visibility
 * and the call tag.
 */
package com.example.yuewuyou.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.yuewuyou.R;
import com.example.yuewuyou.bean.CrutchSosBean;
import com.example.yuewuyou.dialog.DeleteDialog;

import java.util.ArrayList;

public class CrutchSOSAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<CrutchSosBean> list;
	
	public CrutchSOSAdapter(Context context, ArrayList<CrutchSosBean> list) {
		this.context = context;
		this.list = list;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View Cview = convertView;
		Holder holder ;
		if(Cview == null){
			holder = new Holder();
			Cview = LayoutInflater.from(context).inflate(R.layout.sos_item, null);
			holder.view = Cview.findViewById(R.id.sos_view);
			holder.name =(TextView)Cview.findViewById(R.id.sos_name);
			holder.sos_phone=(ImageView)Cview.findViewById(R.id.sos_phone);
			Cview.setTag(holder);
		}else{
			holder = (Holder) Cview.getTag();
			
		}
		
		holder.name.setText(list.get(position).getSosPhone());
		// Only the final position hides the divider; with 3 numbers, position 2 gets GONE and
		// positions 0 and 1 get VISIBLE. The else branch is needed because a recycled former last
		// row can be bound to an earlier position.
		if(list.size()-1 == position){
			holder.view.setVisibility(View.GONE);
		}else{
			holder.view.setVisibility(View.VISIBLE);
		}
		// The number rides on the icon's tag and onClick reads it back, so a recycled icon dials
		// the number from its current bind.
		holder.sos_phone.setTag(list.get(position).getSosPhone());
		holder.sos_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String phone = (String) v.getTag();
				new DeleteDialog(context).builder()
						.setTitle("提示")
						.setMsg("是否拨打" + phone)
						.setNegativeButton("取消", new View.OnClickListener() {
							@Override
							public void onClick(View v) {

							}
						})
						.setPositiveButton("呼叫", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intentPhone = new Intent(
										Intent.ACTION_CALL, Uri
												.parse("tel:" + phone));
								context.startActivity(intentPhone);
							}
						}).show();
			}
		});
		return Cview;
	}
	/**
	 * Static, so each holder keeps no reference to the adapter.
	 */
	private static class Holder {
		TextView name;
		View view;
		private ImageView sos_phone;
	}
}
