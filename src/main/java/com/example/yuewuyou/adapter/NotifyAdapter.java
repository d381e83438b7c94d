/*
 * Binds a list of Notify objects to notify_item rows that show title, creation time and content,
 * with a divider line under every row but the last. A view holder caches the child lookups, so
 * recycled rows only need their texts and line visibility set again.
 */
package com.example.yuewuyou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.yuewuyou.R;
import com.example.yuewuyou.model.Notify;

import java.util.List;

/**
 * 消息界面的listview的适配器
 */

public class NotifyAdapter extends BaseAdapter {
	private Context context; 
	private List<Notify> notifys;
	private LayoutInflater inflater;
	public NotifyAdapter(Context context, List<Notify> notifys) {
		this.context = context;
		this.notifys = notifys;
		// One inflater built from the context is reused for every row.
		inflater=LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return notifys.size();
	}

	@Override
	public Object getItem(int position) {
		return notifys.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			// Inflating with a null parent means the layout_ attributes on the root of notify_item
			// are not applied.
			convertView=inflater.inflate(R.layout.notify_item, null);
			holder=new ViewHolder();
			holder.notify_item_img=(ImageView) convertView.findViewById(R.id.notify_item_img);
			holder.notify_item_name=(TextView) convertView.findViewById(R.id.notify_item_name);
			holder.notify_item_time=(TextView) convertView.findViewById(R.id.notify_item_time);
			holder.notify_item_content=(TextView) convertView.findViewById(R.id.notify_item_content);
			holder.notify_item_line=convertView.findViewById(R.id.notify_item_line);
			
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		// Only the title, time and content are set; the image view is looked up but left as
		// inflated.
		holder.notify_item_name.setText(notifys.get(position).getTitle());
		holder.notify_item_time.setText(notifys.get(position).getCreatedDateTime());
		holder.notify_item_content.setText(notifys.get(position).getContent());
		// With 3 notifications, positions 0 and 1 show the line and position 2 hides it; the else
		// branch resets lines on recycled views.
		if(position==(notifys.size()-1)){
			holder.notify_item_line.setVisibility(View.GONE);
		}else{
			holder.notify_item_line.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	class ViewHolder{
		public ImageView notify_item_img;
		public TextView notify_item_name;
		public TextView notify_item_time;
		public TextView notify_item_content;
		public View notify_item_line;
	}

}
