/*
 * Binds CarePerson records to guardian_item rows. Each row shows the name, the birthday field, a
 * relation tag, a default badge, height and weight, and an avatar made of the name's last
 * character over one of five backgrounds picked by position. Empty model strings are replaced
 * before display: "0" for birthday, height and weight, and a hidden tag for relation. Each bind
 * sets the badge, relation and divider visibility in both branches, so recycled rows start from
 * the current record.
 */
package com.example.yuewuyou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.yuewuyou.R;
import com.example.yuewuyou.model.CarePerson;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Random;

/**
 * Title:GuardianAdapter
 * android守护人界面的适配器
 */
public class GuardianAdapter extends BaseAdapter {

	private ArrayList<CarePerson> list;
	private Context context;
	private int year;
	/**
	 * Avatar backgrounds indexed by position modulo 5; the order of the entries fixes which
	 * drawable each slot shows.
	 */
	private int [] imgs={R.drawable.guardian_item_img3,R.drawable.guardian_item_img5,R.drawable.guardian_item_img2,R.drawable.guardian_item_img1,R.drawable.guardian_item_img4};
	private Random r = new Random();
	/**
	 * DecimalFormat rounds HALF_EVEN by default, so "65.25" shows as "65.2" and "65.35" is shown
	 * from its binary value.
	 */
	private DecimalFormat format = new DecimalFormat("0.0");

	public GuardianAdapter(Context context, ArrayList<CarePerson> list , int year) {
		this.context = context;
		this.list = list;
		this.year = year;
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
		
		Holder mHolder;
	
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.guardian_item, null);
			mHolder = new Holder();
			mHolder.name = (TextView) convertView.findViewById(R.id.gr_name);
			mHolder.gr_default = (TextView) convertView.findViewById(R.id.gr_default);
			mHolder.relation = (TextView) convertView.findViewById(R.id.gr_relation);
			mHolder.age = (TextView) convertView.findViewById(R.id.gr_age);
			mHolder.height = (TextView) convertView.findViewById(R.id.gr_height);
			mHolder.weight = (TextView) convertView.findViewById(R.id.gr_weight);
			mHolder.gr_line = convertView.findViewById(R.id.gr_line);
			mHolder.gr_img = (TextView) convertView.findViewById(R.id.gr_img);
			convertView.setTag(mHolder);
		} else {

			mHolder = (Holder) convertView.getTag();
		}
		mHolder.name.setText(list.get(position).getCusName());
		
		// The birthday string goes into the age view unchanged; no age is computed from it.
		String  birthday = list.get(position).getBirthday();
		
		if(birthday.equals("")){
			birthday = "0";
		}
		
		mHolder.age.setText(birthday);
		// The default badge shows only for status "1"; any other value hides it.
		if (list.get(position).getDefaultStatus().equals("1")) {
			mHolder.gr_default.setVisibility(View.VISIBLE);
		} else {
			mHolder.gr_default.setVisibility(View.GONE);
		}
		
		// Height and weight are stored as strings and shown with one decimal place, e.g. "172"
		// shows as "172.0" and "65.37" as "65.4". A non-numeric value makes Double.valueOf throw
		// NumberFormatException.
		// An empty value is shown as "0.0", as an empty birthday is shown as "0".
		String height = list.get(position).getHeight();
		String weight = list.get(position).getWeight();
		if (height.equals("")) {
			height = "0";
		}
		if (weight.equals("")) {
			weight = "0";
		}
		mHolder.height.setText(format.format(Double.valueOf(height)));
		
		mHolder.weight.setText(format.format(Double.valueOf(weight)));
		
		// A non-empty relationship is wrapped in brackets, so "son" shows as "[son]"; an empty one
		// is made INVISIBLE, which keeps its space in the layout, unlike GONE.
		if(!list.get(position).getRelationshipStr().equals("")){
			mHolder.relation.setText("["+list.get(position).getRelationshipStr()+"]");
			mHolder.relation.setVisibility(View.VISIBLE);
		}else{
			mHolder.relation.setVisibility(View.INVISIBLE);
		}
		
		// The divider is hidden only under the last row.
		if (position == list.size() - 1) {
			mHolder.gr_line.setVisibility(View.INVISIBLE);
		} else {
			mHolder.gr_line.setVisibility(View.VISIBLE);
		}
		String ch =  list.get(position).getCusName();
		
		// The avatar text is the name's final character, so "Wang Li" gives "i"; an empty name
		// leaves the text as it was.
		if(!ch.equals("")){
			mHolder.gr_img.setText(ch.substring(ch.length()-1, ch.length()));
		}
		
		// Position 0 gets imgs[0] and position 7 gets imgs[2], so five adjacent rows get five
		// different backgrounds and the pattern repeats.
		if (position%5==0) {
			mHolder.gr_img.setBackgroundResource(imgs[0]);
		}else if (position%5==1) {
			mHolder.gr_img.setBackgroundResource(imgs[1]);
		}else if (position%5==2) {
			mHolder.gr_img.setBackgroundResource(imgs[2]);
		}else if (position%5==3) {
			mHolder.gr_img.setBackgroundResource(imgs[3]);
		}else if (position%5==4) {
			mHolder.gr_img.setBackgroundResource(imgs[4]);
		}
		
	    return convertView;
	}

	static class Holder {
		TextView age;
		TextView weight;
		TextView height;
		TextView relation;
		TextView gr_default;
		TextView gr_img;
		View gr_line;
		TextView name;
	}
}
