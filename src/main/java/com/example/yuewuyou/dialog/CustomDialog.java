/*
 * A one-button alert: builder() inflates view_alertdialog, keeps the title, message and button
 * views and wraps them in a Dialog, so it must run before the setters and show(). The setters fill
 * those views and return this for chaining; the button runs the caller's listener and then
 * dismisses the dialog.
 */
package com.example.yuewuyou.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.yuewuyou.R;

/** 单按钮提示框 */
public class CustomDialog {
	private Context context;
	private Dialog dialog;
	private TextView txt_title, txt_msg, btn_pos;

	public CustomDialog(Context context) {
		this.context = context;
	}

	public CustomDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog, null);
		LinearLayout lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		txt_msg = (TextView) view.findViewById(R.id.txt_msg);
		btn_pos = (TextView) view.findViewById(R.id.btn_pos);
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		int width = context.getResources().getDisplayMetrics().widthPixels;
		// The card is 85% of the screen width, e.g. 1080px gives 918px, and its height fits the
		// content.
		lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams((int) (width * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public CustomDialog setTitle(String title) {
		txt_title.setText(title);
		txt_title.setVisibility(View.VISIBLE);
		return this;
	}

	public CustomDialog setMsg(String msg) {
		txt_msg.setText(msg);
		return this;
	}

	public CustomDialog setPositiveButton(String text, final View.OnClickListener listener) {
		btn_pos.setText(text);
		btn_pos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The caller's listener runs before dismiss, so it acts while the dialog is still
				// showing.
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}

	public void show() {
		dialog.show();
	}
}
