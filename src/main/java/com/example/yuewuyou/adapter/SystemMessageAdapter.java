/*
 * Binds system-message records to system_item rows, filling in a type label, a date, a time and
 * the reminder text. A row's date is hidden when it equals the previous row's date, so consecutive
 * messages from one day share one visible date heading. That grouping only works if rows with the
 * same date sit next to each other in the list.
 */
package com.example.yuewuyou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.yuewuyou.R;
import com.example.yuewuyou.bean.SystemMessageBean;

import java.util.List;

public class SystemMessageAdapter extends BaseAdapter {

	private Context context;
	private List<SystemMessageBean.DataBean> datas;

	public SystemMessageAdapter(Context ctx, List<SystemMessageBean.DataBean> datas) {
		this.context = ctx;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SystemMessageBean.DataBean dataBean = datas.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.system_item, null);
			holder = new ViewHolder();
			holder.tv_mid = (TextView) convertView.findViewById(R.id.tv_mid);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String ytd = dataBean.getYtd();
		String lastYtd = null;
		// The first row has no predecessor, so lastYtd stays null and the date is always shown
		// there.
		if (position - 1 >= 0) {
			lastYtd = datas.get(position - 1).getYtd();
		}

		// A mid of 0 gets the system-message label, and every other value gets the second label.
		if (dataBean.getMid() == 0) {
			holder.tv_mid.setText("系统消息");
		} else {
			holder.tv_mid.setText("吃药提醒");
		}
		holder.tvDate.setText(ytd);
		holder.tvTime.setText(dataBean.getTd()+" "+dataBean.getTime());
		holder.tvContent.setText(dataBean.getReminderContent());

		// Example: dates A, A, B show, hide, show. Both branches set visibility because a recycled
		// row may carry the opposite state.
		if (ytd.equals(lastYtd))
			holder.tvDate.setVisibility(View.GONE);
		else
			holder.tvDate.setVisibility(View.VISIBLE);
		return convertView;
	}

	class ViewHolder {
		TextView tv_mid;
		TextView tvDate;
		TextView tvTime;
		TextView tvContent;
	}
}
