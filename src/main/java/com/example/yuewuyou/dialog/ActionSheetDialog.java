/*
 * Builds a bottom sheet of tappable text rows plus a cancel row. builder() must run first, since
 * it inflates the layout and creates the Dialog that setTitle, setCancelable and
 * setCanceledOnTouchOutside use; addSheetItem only queues an entry, and show() turns every queued
 * entry into a row and then displays the dialog. Each tap reports the row's 1-based index to its
 * listener and dismisses the sheet.
 */
package com.example.yuewuyou.dialog;

import java.util.ArrayList;
import java.util.List;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.yuewuyou.R;

/** 底部弹出的选项菜单，带取消行 */
public class ActionSheetDialog {
	/**
	 * Each constant carries the hex colour string that show() passes to Color.parseColor for the
	 * row text.
	 */
	public enum SheetItemColor {
		Blue("#037BFF"), Red("#FD4A2E"), Black("#333333");
		private final String color;
		SheetItemColor(String color) {
			this.color = color;
		}
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	private Context context;
	private Dialog dialog;
	private TextView txt_title;
	private LinearLayout lLayout_content;
	/**
	 * Each entry is {text, SheetItemColor, listener} in that order; show() casts the three slots
	 * by position, so the order must not change.
	 */
	private List<Object[]> items = new ArrayList<Object[]>();

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet, null);
		// A minimum width equal to the screen width makes the sheet span the whole screen.
		view.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_content);
		view.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		// Bottom-left gravity with x and y of 0 pins the window to the bottom edge of the screen.
		window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = 0;
		lp.y = 0;
		window.setAttributes(lp);
		return this;
	}

	public ActionSheetDialog setTitle(String title) {
		txt_title.setText(title);
		txt_title.setVisibility(View.VISIBLE);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
		items.add(new Object[] { strItem, color, listener });
		return this;
	}

	public void show() {
		float density = context.getResources().getDisplayMetrics().density;
		for (int i = 0; i < items.size(); i++) {
			// Listeners receive i + 1, so the first item reports 1, not 0.
			final int index = i + 1;
			final OnSheetItemClickListener listener = (OnSheetItemClickListener) items.get(i)[2];
			TextView textView = new TextView(context);
			textView.setText((String) items.get(i)[0]);
			textView.setTextSize(18);
			textView.setGravity(Gravity.CENTER);
			textView.setBackgroundColor(Color.WHITE);
			textView.setTextColor(Color.parseColor(((SheetItemColor) items.get(i)[1]).color));
			// Row height is 45dp converted to pixels with rounding: at density 2.0, 45 * 2 + 0.5 =
			// 90.5, cast to 90.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (45 * density + 0.5f));
			// Leaves a 1px gap above every row except the first one when no title is shown.
			lp.topMargin = (i > 0 || txt_title.getVisibility() == View.VISIBLE) ? 1 : 0;
			textView.setLayoutParams(lp);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClick(index);
					dialog.dismiss();
				}
			});
			lLayout_content.addView(textView);
		}
		dialog.show();
	}
}
