/*
 * Renders one of seven kinds of health records into the same pulse_item row. The constructor's
 * type picks which map keys are read and which value, label and unit views are filled or hidden.
 * Each row is a Map whose values become text through toString, and the Pulse holder keeps the
 * row's eleven views across recycling. For type 1, a shared-preferences value "tPulse" further
 * chooses between a single reading and an average/max/min summary. Visibility set on a recycled
 * row persists, so most branches rely on the type staying fixed for the adapter's life.
 */
package com.example.yuewuyou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.yuewuyou.R;
import com.example.yuewuyou.util.SharedPreferencesUtils;

import java.util.List;
import java.util.Map;

public class ViewAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Public field read on every call, so edits to it appear once the list is refreshed.
	 */
	public List<Map<String, Object>> list;
	/**
	 * Selects the record kind, 1 to 7. Any other value leaves the inflated or recycled row with
	 * none of its views set.
	 */
	private int type;

	public ViewAdapter(Context context, List<Map<String, Object>> list, int type) {
		this.list = list;
		this.context = context;
		this.type = type;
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Pulse pulse;

		if (convertView == null) {
			pulse = new Pulse();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.pulse_item, null);
			pulse.text = (TextView) convertView.findViewById(R.id.pulse_time);
			pulse.avg = (TextView) convertView.findViewById(R.id.avgPulse);
			pulse.max = (TextView) convertView.findViewById(R.id.maxPulse);
			pulse.min = (TextView) convertView.findViewById(R.id.minPulse);
			pulse.avg1 = (TextView) convertView.findViewById(R.id.item_left);
			pulse.avg_time = (TextView) convertView
					.findViewById(R.id.time_left);
			pulse.max1 = (TextView) convertView.findViewById(R.id.item_max);
			pulse.min1 = (TextView) convertView.findViewById(R.id.item_min);
			pulse.max1_time = (TextView) convertView
					.findViewById(R.id.item_time);
			pulse.min1_time = (TextView) convertView
					.findViewById(R.id.time_item);
			pulse.item = convertView.findViewById(R.id.item_lin);
			convertView.setTag(pulse);
		} else {
			pulse = (Pulse) convertView.getTag();
		}

		if (type == 1) {
			// item is hidden on the last row. INVISIBLE keeps its layout space, unlike GONE, so
			// the last row keeps the same height as the others.
			if (position == (list.size() - 1)) {
				pulse.item.setVisibility(View.INVISIBLE);
			} else {
				pulse.item.setVisibility(View.VISIBLE);
			}
			// Read on every bind and defaulted to the same string it is compared with, so an unset
			// preference takes the single-reading path.
			Object tPulse = SharedPreferencesUtils.getParam(context,
					"tPulse", "今天");
			// Single-reading layout: only Time and value are shown, as a count per minute in the
			// max slot, and the avg and min groups are hidden.
			if (tPulse.equals("今天")) {
				pulse.text.setText(list.get(position).get("Time").toString());
				pulse.max1.setText("脉搏");
				pulse.avg.setVisibility(View.GONE);
				pulse.max.setText(list.get(position).get("value").toString()
						+ "次");
				pulse.min.setVisibility(View.GONE);
				pulse.avg1.setVisibility(View.GONE);
				pulse.avg_time.setVisibility(View.GONE);
				pulse.max1_time.setText("/分钟");
				pulse.min1.setVisibility(View.GONE);
				pulse.min1_time.setVisibility(View.GONE);
			} else {
				// The summary path first restores the six views the single-reading path hides,
				// since a recycled row may have been bound in that mode.
				pulse.avg.setVisibility(View.VISIBLE);
				pulse.min.setVisibility(View.VISIBLE);
				pulse.avg1.setVisibility(View.VISIBLE);
				pulse.avg_time.setVisibility(View.VISIBLE);
				pulse.min1.setVisibility(View.VISIBLE);
				pulse.min1_time.setVisibility(View.VISIBLE);
				pulse.text.setText(list.get(position).get("Time").toString());
				// An empty Average, Max or Min is shown as zero rather than as a bare unit.
				// Example: Max "" shows "0 次", and Max "72" shows "72次".
				if (!list.get(position).get("Average").toString().equals("")) {
					pulse.avg.setText(list.get(position).get("Average")
							.toString() + "次");
				} else {
					pulse.avg.setText("0 次");
				}
				if (!list.get(position).get("Max").toString().equals("")) {
					pulse.max.setText(list.get(position).get("Max").toString()
							+ "次");
				} else {
					pulse.max.setText("0 次");
				}

				if (!list.get(position).get("Min").toString().equals("")) {
					pulse.min.setText(list.get(position).get("Min").toString()
							+ "次");
				} else {
					pulse.min.setText("0 次");
				}

				pulse.avg1.setText("平均脉搏");
				pulse.avg_time.setText("/分钟");
				pulse.max1.setText("最高次数");
				pulse.max1_time.setText("/分钟");
				pulse.min1.setText("最低次数");
				pulse.min1_time.setText("/分钟");
			}
		} else if (type == 2) {
			// Sleep records: Data is a percentage in the avg slot, with an empty value shown as
			// "0". STime and Etime fill the max and min slots, and their unit views are hidden.
			if (position == (list.size() - 1)) {
				pulse.item.setVisibility(View.INVISIBLE);
			} else {
				pulse.item.setVisibility(View.VISIBLE);
			}
			pulse.text.setText(list.get(position).get("Time").toString());
			pulse.avg1.setText("睡眠质量");
			if (!list.get(position).get("Data").toString().equals("")) {
				pulse.avg.setText(list.get(position).get("Data").toString());
			} else {
				pulse.avg.setText("0");
			}
			pulse.avg_time.setText("%");
			pulse.max1.setText("起床时间:");
			pulse.max.setText(list.get(position).get("STime").toString());
			pulse.max1_time.setVisibility(View.GONE);
			pulse.min1.setText("睡眠时间:");
			pulse.min.setText(list.get(position).get("Etime").toString());
			pulse.min1_time.setVisibility(View.GONE);
		} else if (type == 3) {
			if (position == (list.size() - 1)) {
				pulse.item.setVisibility(View.INVISIBLE);
			} else {
				pulse.item.setVisibility(View.VISIBLE);
			}
			// Exercise records: Calorie, Totalsteps and Totaldis (with "m" appended) fill the avg,
			// max and min slots, and the max and min unit views are hidden.
			pulse.text.setText(list.get(position).get("Time").toString());
			pulse.avg.setText(list.get(position).get("Calorie").toString());
			pulse.min.setText(list.get(position).get("Totaldis").toString()
					+ "m");
			pulse.max.setText(list.get(position).get("Totalsteps").toString());
			pulse.avg1.setText("运动总量");
			pulse.avg_time.setText("卡路里");
			pulse.max1.setText("运动步数");
			pulse.max1_time.setVisibility(View.GONE);
			pulse.min1.setText("运动距离");
			pulse.min1_time.setVisibility(View.GONE);
		} else if (type == 4) {
			if (position == (list.size() - 1)) {
				pulse.item.setVisibility(View.INVISIBLE);
			} else {
				pulse.item.setVisibility(View.VISIBLE);
			}
			// Only Time and Address are shown. Every other value, label and unit view is hidden,
			// including max1, which the other types keep visible.
			pulse.text.setText(list.get(position).get("Time").toString());
			pulse.max1.setVisibility(View.GONE);
			pulse.avg.setVisibility(View.GONE);
			pulse.max.setText(list.get(position).get("Address").toString());
			pulse.min.setVisibility(View.GONE);
			pulse.avg1.setVisibility(View.GONE);
			pulse.avg_time.setVisibility(View.GONE);
			pulse.max1_time.setVisibility(View.GONE);
			pulse.min1.setVisibility(View.GONE);
			pulse.min1_time.setVisibility(View.GONE);
		} else if (type == 5) {
			if (position == (list.size() - 1)) {
				pulse.item.setVisibility(View.INVISIBLE);
			} else {
				pulse.item.setVisibility(View.VISIBLE);
			}
			// Read from uploadTime and data rather than Time. A single reading goes in the max
			// slot with its unit text, and everything else is hidden.
			pulse.text.setText(list.get(position).get("uploadTime").toString());
			pulse.avg.setVisibility(View.GONE);
			pulse.max1.setText("血糖值：");
			pulse.max.setText(list.get(position).get("data").toString());
			pulse.max1_time.setText("毫摩尔/升");
			pulse.min.setVisibility(View.GONE);
			pulse.avg1.setVisibility(View.GONE);
			pulse.avg_time.setVisibility(View.GONE);
			pulse.min1.setVisibility(View.GONE);
			pulse.min1_time.setVisibility(View.GONE);
		} else if (type == 6) {
			if (position == (list.size() - 1)) {
				pulse.item.setVisibility(View.INVISIBLE);
			} else {
				pulse.item.setVisibility(View.VISIBLE);
			}
			// diastolic goes in the max slot and systolic in the min slot, each with its unit
			// appended, and the average group is hidden.
			pulse.text.setText(list.get(position).get("uploadTime").toString());
			pulse.avg.setVisibility(View.GONE);
			pulse.avg1.setVisibility(View.GONE);
			pulse.avg_time.setVisibility(View.GONE);
			pulse.min.setText(list.get(position).get("systolic").toString()
					+ "毫米汞柱");
			pulse.max.setText(list.get(position).get("diastolic").toString()
					+ "毫米汞柱");
			pulse.max1.setText("舒张压：");
			pulse.max1_time.setVisibility(View.GONE);
			pulse.min1.setText("收缩压：");
			pulse.min1_time.setVisibility(View.GONE);

		} else if (type == 7) {
			if (position == (list.size() - 1)) {
				pulse.item.setVisibility(View.INVISIBLE);
			} else {
				pulse.item.setVisibility(View.VISIBLE);
			}
			// Same layout as type 4, but timed by uploadTime instead of Time.
			pulse.text.setText(list.get(position).get("uploadTime").toString());
			pulse.max1.setVisibility(View.GONE);
			pulse.avg.setVisibility(View.GONE);
			pulse.max.setText(list.get(position).get("Address").toString());
			pulse.min.setVisibility(View.GONE);
			pulse.avg1.setVisibility(View.GONE);
			pulse.avg_time.setVisibility(View.GONE);
			pulse.max1_time.setVisibility(View.GONE);
			pulse.min1.setVisibility(View.GONE);
			pulse.min1_time.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Holds the row's views: text for the time, three value/label/unit groups named avg, max and
	 * min, and item, whose visibility depends on whether the row is last.
	 */
	private static class Pulse {
		TextView text;
		TextView avg;
		TextView avg1;
		TextView avg_time;
		TextView max;
		TextView max1;
		TextView max1_time;
		TextView min;
		TextView min1;
		TextView min1_time;
		View item;
	}

}
