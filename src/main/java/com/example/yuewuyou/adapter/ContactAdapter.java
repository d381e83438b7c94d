/*
 * Binds ContactBean entries to contact_item rows that show a name and phone number, each row with
 * a delete button and a call button. Both buttons open a DeleteDialog confirmation. Confirming a
 * delete hands the contact to the owning screen through the Handler and leaves the list untouched
 * here; confirming a call starts an ACTION_CALL intent directly. Rows are recycled through a
 * ContactHolder kept in the view tag, and getView reassigns both listeners and the call tag on
 * every bind, so a reused row acts on the contact it currently shows.
 */
package com.example.yuewuyou.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.yuewuyou.R;
import com.example.yuewuyou.bean.ContactBean;
import com.example.yuewuyou.dialog.DeleteDialog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 联系人适配器
 * */
public class ContactAdapter extends BaseAdapter {
	private List<ContactBean> list;
	private Context context;
	/**
	 * Receives the delete confirmation as a message; this adapter itself never edits list.
	 */
	private Handler mHandler;

	public ContactAdapter(Context context, Handler mHandler,
			List<ContactBean> list) {
		this.context = context;
		this.mHandler = mHandler;
		this.list = list;
	}

	/**
	 * 判断是否为a-z，若不是a-z则返回#
	 * */
	private String getAlpha(String str) {
		String sortStr = "#";
		if (str == null) {
			return sortStr;
		} else {
			if (str.trim().length() == 0) {
				return sortStr;
			}
		}

		char[] chars = str.trim().substring(0, 1).toCharArray();
		char per_char = chars[0];
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		Matcher matcher = pattern.matcher(per_char + "");
		if (matcher.matches()) {
			return (per_char + "").toUpperCase();
		} else {
			return sortStr;
		}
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
		ContactHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.contact_item, null);
			holder = new ContactHolder();
			holder.contact_letter = (TextView) convertView
					.findViewById(R.id.contact_letter);
			holder.contact_item_name = (TextView) convertView
					.findViewById(R.id.contact_item_name);
			holder.contact_item_num = (TextView) convertView
					.findViewById(R.id.contact_item_num);
			holder.contact_item_call = (ImageView) convertView
					.findViewById(R.id.contact_item_call);
			holder.contact_item_delete = (TextView) convertView
					.findViewById(R.id.contact_item_delete);

			convertView.setTag(holder);
		} else {
			holder = (ContactHolder) convertView.getTag();
		}
		holder.contact_item_name.setText(list.get(position).getName());
		holder.contact_item_num.setText(list.get(position).getPhone());

		// The letter header is hidden on every row, so rows are not grouped under initials.
		holder.contact_letter.setVisibility(View.GONE);
		holder.contact_item_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DeleteDialog(context).builder()
						.setTitle("提示")
						.setMsg("是否删除该联系人?")
						.setPositiveButton("确   认",
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Sends what 16 with the ContactBean as obj.
										// list.get(position) runs when the confirm button is
										// pressed, using the position this row was bound with.
										Message msg = mHandler.obtainMessage();
										msg.what = 16;
										msg.obj = list.get(position);
										mHandler.sendMessage(msg);
									}
								})
						.setNegativeButton("取消", new View.OnClickListener() {

							@Override
							public void onClick(View v) {

							}

						}).show();
			}
		});
		// The number travels on the button's tag and is read back in onClick, so the click uses
		// the number from this row's latest bind.
		holder.contact_item_call.setTag(list.get(position).getPhone());
		holder.contact_item_call.setOnClickListener(new View.OnClickListener() {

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
								// ACTION_CALL places the call without a dialer step and needs the
								// CALL_PHONE permission at runtime.
								Intent intentPhone = new Intent(
										Intent.ACTION_CALL, Uri
												.parse("tel:" + phone));
								context.startActivity(intentPhone);
							}
						}).show();
			}
		});
		return convertView;
	}

	/**
	 * Child views of one contact row, looked up once per inflated row.
	 */
	class ContactHolder {
		TextView contact_letter;
		TextView contact_item_name;
		TextView contact_item_num;
		ImageView contact_item_call;
		TextView contact_item_delete;// 删除按钮
	}
}
