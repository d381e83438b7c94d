/*
 * Two-button confirm dialog: builder() inflates delete_dialog and creates the Dialog, so it must
 * run before the setters and show(). Both button setters go through setButton, which makes the
 * button visible, wires the caller's listener followed by dismissal, and then decides whether the
 * separator line shows.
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

/** 确认/取消 两按钮对话框 */
public class DeleteDialog {
	private Context context;
	private Dialog dialog;
	private TextView txt_title, txt_msg, btn_neg, btn_pos;
	private View img_line;

	public DeleteDialog(Context context) {
		this.context = context;
	}

	public DeleteDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.delete_dialog, null);
		LinearLayout lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		txt_msg = (TextView) view.findViewById(R.id.txt_msg);
		btn_neg = (TextView) view.findViewById(R.id.btn_neg);
		btn_pos = (TextView) view.findViewById(R.id.btn_pos);
		img_line = view.findViewById(R.id.img_line);
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		int width = context.getResources().getDisplayMetrics().widthPixels;
		// The card is 85% of the screen width, e.g. 720px gives 612px; the height wraps its
		// content.
		lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams((int) (width * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public DeleteDialog setTitle(String title) {
		txt_title.setText(title);
		txt_title.setVisibility(View.VISIBLE);
		return this;
	}

	public DeleteDialog setMsg(String msg) {
		txt_msg.setText(msg);
		return this;
	}

	public DeleteDialog setPositiveButton(String text, View.OnClickListener listener) {
		return setButton(btn_pos, text, listener);
	}

	public DeleteDialog setNegativeButton(String text, View.OnClickListener listener) {
		return setButton(btn_neg, text, listener);
	}

	/**
	 * Shared by both buttons so their click handling and the separator rule stay identical.
	 */
	private DeleteDialog setButton(TextView button, String text, final View.OnClickListener listener) {
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		// The separator shows only when both buttons are visible at this moment; with just one
		// button set it is hidden.
		img_line.setVisibility(btn_pos.getVisibility() == View.VISIBLE && btn_neg.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
		return this;
	}

	public void show() {
		dialog.show();
	}
}
