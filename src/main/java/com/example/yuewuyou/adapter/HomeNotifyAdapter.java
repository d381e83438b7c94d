/*
 * Binds Notify records to home_notify_item rows with a title, a creation time and an unread mark,
 * and turns a tap on a row into a Handler message that carries the notification id. The read
 * status decides both the mark and the message: "0" shows the mark and sends what 14, any other
 * status hides it and sends what 15, both with the id in arg1. The Handler's owner does the
 * handling, and the adapter never modifies notifys. Rows are reused through a ViewHolder kept in
 * the tag.
 */
package com.example.yuewuyou.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.yuewuyou.R;
import com.example.yuewuyou.model.Notify;

import java.util.List;

public class HomeNotifyAdapter extends BaseAdapter {
	private Context context;
	private List<Notify> notifys;
	private LayoutInflater inflater;
	private Handler handler;

	public HomeNotifyAdapter(Context context, List<Notify> notifys, Handler handler) {
		super();
		this.context = context;
		this.notifys = notifys;
		this.handler = handler;
		// The inflater is only created for a non-null context, and getView uses it to inflate new
		// rows.
		if (context != null) {
			this.inflater = LayoutInflater.from(context);
		}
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.home_notify_item, null);
			holder = new ViewHolder();
			holder.home_notify_item_name = (TextView) convertView
					.findViewById(R.id.home_notify_item_name);
			holder.home_notify_item_time = (TextView) convertView
					.findViewById(R.id.home_notify_item_time1);
			holder.home_notify_item_content = (TextView) convertView
					.findViewById(R.id.home_notify_item_content);
			holder.home_notify_item_line = convertView
					.findViewById(R.id.home_notify_item_line);
			holder.home_notify_item_read = (ImageView) convertView.findViewById(R.id.home_notify_item_read);
			holder.home_container = (LinearLayout) convertView.findViewById(R.id.home_container);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.home_notify_item_name.setText(notifys.get(position)
				.getTitle());
		holder.home_notify_item_time.setText(notifys
				.get(position).getCreatedDateTime());
		
		// Only status "0" shows the unread mark; a recycled row is hidden again for any other
		// status.
		if (notifys.get(position).getReadStatus().equals("0")) {
			holder.home_notify_item_read.setVisibility(View.VISIBLE);
		}else {
			holder.home_notify_item_read.setVisibility(View.GONE);
		}
		
		// The id is stored in the tag and cast back to Integer in onClick, so getId must yield an
		// int or Integer value.
		holder.home_container.setTag(notifys.get(position).getId());
		
		holder.home_container.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int myId = (Integer) v.getTag();
				// If the list has shrunk since the row was bound, the tap is ignored. Otherwise
				// the status is read from the list at click time, not from when the row was bound.
				if (notifys == null || notifys.size() <= position) {
					return;
				}
				if (notifys.get(position).getReadStatus().equals("0")) {
					Message msg = handler.obtainMessage();
					msg.what = 14;
					msg.arg1 = myId;
					handler.sendMessage(msg);
				}else {
					Message msg = handler.obtainMessage();
					msg.what = 15;
					msg.arg1 = myId;
					handler.sendMessage(msg);
				}
			}
		});
		return convertView;
	}

	/**
	 * Child views of one notification row, looked up once when the row is inflated.
	 */
	class ViewHolder {
		TextView home_notify_item_name;
		TextView home_notify_item_time;
		TextView home_notify_item_content;
		View home_notify_item_line;
		ImageView notify_item_img;
		ImageView home_notify_item_read;//已读，未读标志
		LinearLayout home_container;//整体容器
	}
}
