/*
 * Shows a list of phone-number strings, one row each, inflating sos_item and caching its views in
 * a Holder so recycled rows skip the findViewById lookups. Tapping a row's phone icon opens a
 * DeleteDialog that asks for confirmation, and its positive button starts an ACTION_CALL intent
 * for that row's number.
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
import com.example.yuewuyou.dialog.DeleteDialog;

import java.util.ArrayList;

public class SOSAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<String> list;

	/**
	 * The list is kept by reference, so edits to it show only once the adapter is told its data
	 * changed.
	 */
	public SOSAdapter(Context context, ArrayList<String> list) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder holder;
		View Cview;
		if (convertView == null) {
			holder = new Holder();
			Cview = LayoutInflater.from(context).inflate(R.layout.sos_item, null);

			holder.view = Cview.findViewById(R.id.sos_view);
			holder.name = (TextView) Cview.findViewById(R.id.sos_name);
			holder.sos_phone = (ImageView) Cview.findViewById(R.id.sos_phone);
			Cview.setTag(holder);
		} else {
			Cview = convertView;
			holder = (Holder) Cview.getTag();
		}

		holder.name.setText(list.get(position));

		// sos_view is removed on the last row only. The else branch is needed because a recycled
		// row may arrive with that view still GONE from an earlier last-row use.
		if ((list.size()-1) == position) {
			holder.view.setVisibility(View.GONE);
		} else {
			holder.view.setVisibility(View.VISIBLE);
		}

		// The number rides on the icon's tag, so the listener reads the clicked row's current
		// value from the view rather than a position captured when the listener was made.
		holder.sos_phone.setTag(list.get(position));

		holder.sos_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String phone = (String) v.getTag();
				new DeleteDialog(context)
						.builder()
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
								// ACTION_CALL places the call straight away instead of opening the
								// dialer screen.
								Intent intentPhone = new Intent(
										Intent.ACTION_CALL, Uri.parse("tel:" + phone));
								context.startActivity(intentPhone);
							}
						}).show();

			}
		});
		return Cview;
	}

	private static class Holder {
		View view;
		TextView name;
		ImageView sos_phone;
	}

}
