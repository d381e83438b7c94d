/*
 * Shows health-check reports in a list, one report_item row per Report with its detection type
 * text and detection time; the row id is the position.
 */
package com.example.yuewuyou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.yuewuyou.R;
import com.example.yuewuyou.model.Report;

import java.util.List;

/**
 * 体检报告列表：检测类型和检测时间
 */
public class ReportAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Report> reports;

	public ReportAdapter(Context context, List<Report> reports) {
		// The inflater is looked up once here so getView does not repeat the lookup for every row.
		this.inflater = LayoutInflater.from(context);
		this.reports = reports;
	}

	@Override
	public int getCount() {
		return reports.size();
	}

	@Override
	public Object getItem(int position) {
		return reports.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing parent with false gives the row the parent's layout params without attaching
			// it, because the list attaches rows itself.
			convertView = inflater.inflate(R.layout.report_item, parent, false);
		}
		Report report = reports.get(position);
		((TextView) convertView.findViewById(R.id.report_item_name)).setText(report.getDetectionTypeStr());
		((TextView) convertView.findViewById(R.id.report_item_time)).setText(report.getDetectionTime());
		return convertView;
	}
}
