/*
 * Backs a swipe-to-delete list of events, where each row is a Map with the keys "title",
 * "content", "category", "start", "end" and "id", and each row view is a HorizontalScrollView.
 * getView binds the title, content and a category icon, then installs a touch listener. A tap
 * opens the event page, a leftward swipe scrolls the row open and records it in mScrollView, and
 * the next touch-down on any row closes that open row. Tapping delete starts a background Delete
 * request with the row's id and plays a removal animation. The map is removed from List and the
 * adapter refreshed only when that animation ends.
 */
package com.example.yuewuyou.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yuewuyou.EventDetialsActivity;
import com.example.yuewuyou.R;
import com.example.yuewuyou.dialog.CustomDialog;
import com.example.yuewuyou.net.NetUtils;
import com.example.yuewuyou.net.UrlPost;
import com.example.yuewuyou.util.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyListAdapter extends BaseAdapter {
	private Context mContext;
	private LinearLayout.LayoutParams mParams;
	/**
	 * Row maps shared with the caller; toString is called on each needed value, so a missing key
	 * throws instead of showing an empty field.
	 */
	public List<Map<String, Object>> List;
	private DeleteButtonOnclickImpl mDelOnclickImpl;
	/**
	 * The row currently swiped open, or null; at most one row is kept open because the next
	 * touch-down on any row first closes this one.
	 */
	public HorizontalScrollView mScrollView;
	/**
	 * Set to true whenever a touch-down is spent closing an open row.
	 */
	public boolean mLockOnTouch = false;
	private LinearLayout item;

	// 构造函数
	public MyListAdapter(Context cxt, List<Map<String, Object>> list) {
		this.mContext = cxt;
		List = list;

		// The context is cast to Activity, so it must be one; the screen width read here makes
		// each row's content text exactly one screen wide inside its horizontal scroll view.
		Display display = ((Activity) cxt).getWindowManager()
				.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		mScreenWidth = displayMetrics.widthPixels;

		mParams = new LinearLayout.LayoutParams(mScreenWidth,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// One listener serves every delete button; it finds its row through the ViewHolder stored
		// as the button's tag.
		mDelOnclickImpl = new DeleteButtonOnclickImpl();
	}

	private int mScreenWidth;

	@Override
	public int getCount() {
		return List.size();
	}

	@Override
	public Object getItem(int position) {
		return List.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Views are inflated once and then recycled, with the ViewHolder in the tag caching child
		// lookups, so everything below must be set again for each position.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.list_item, null);
			holder.scrollView = (HorizontalScrollView) convertView
					.findViewById(R.id.scll);
			holder.infoTextView = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.bt = (ImageView) convertView
					.findViewById(R.id.left_imageview);
			 holder.item=(LinearLayout) convertView.findViewById(R.id.item);
			holder.infoTextView.setLayoutParams(mParams);
			holder.deleteButton = (TextView) convertView
					.findViewById(R.id.item_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The view with id item is shown only on the last row; with 5 rows, positions 0 to 3 hide
		// it and position 4 shows it. Both branches are needed because a recycled view keeps its
		// last visibility.
		if (position <List.size()-1) {
			holder.item.setVisibility(View.GONE);
		}else{
			holder.item.setVisibility(View.VISIBLE);
		}

		// A new listener is set on every bind; its startX and startY carry the touch-down point of
		// this row to the matching touch-up.
		holder.scrollView.setOnTouchListener(new View.OnTouchListener() {

			private float startX = 0;
			private float startY = 0;

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					// While another row is open, this touch-down only closes it and returns true,
					// so the scroll view gets nothing from this gesture and no page opens.
					if (mScrollView != null) {
						scrollView(mScrollView, HorizontalScrollView.FOCUS_LEFT);
						mScrollView = null;
						mLockOnTouch = true;
						return true;
					} else {
						// 手指按下,记录坐标
						startX = event.getX();
						startY = event.getY();
						break;
					}
				}
				case MotionEvent.ACTION_UP: {
					HorizontalScrollView scrollView = (HorizontalScrollView) v;
					float diffX = (startX - event.getX());
					float diffY = (startY - event.getY());
					float distance = (float) Math.sqrt(diffX * diffX + diffY
							* diffY);
					// A leftward move of more than 50 px counts as a swipe; down at x=300 and up
					// at x=200 scrolls this row right and records it as the open row.
					if (startX > event.getX() + 50) {
						startX = 0;
						scrollView(scrollView, View.FOCUS_RIGHT);
						mScrollView = scrollView;
					} else if (distance < 10 && mScrollView == null) {
						Intent mIntent = new Intent(mContext,
								EventDetialsActivity.class);
						mIntent.putExtra("category",List.get(position).get("category").toString());
						mIntent.putExtra("title", List.get(position).get("title").toString());
						mIntent.putExtra("content", List.get(position).get("content").toString());
						mIntent.putExtra("start", List.get(position).get("start").toString());
						mIntent.putExtra("end",List.get(position).get("end").toString());
						mIntent.putExtra("id",List.get(position).get("id").toString());
						mContext.startActivity(mIntent);
					} else {
						// Any other release snaps the row back to its first page.
						scrollView(scrollView, HorizontalScrollView.FOCUS_LEFT);
					}
				}
				default:
					break;
				}
				// Apart from a consumed close, false is returned so the HorizontalScrollView still
				// handles the gesture and follows the finger.
				return false;
			}
		});
		// The holder is tagged onto the delete button with the current position, so the shared
		// listener knows which row to remove.
		holder.position = position;
		holder.deleteButton.setTag(holder);

		// 给左右控件赋值
		holder.title.setText(List.get(position).get("title").toString());
		holder.infoTextView.setText(List.get(position).get("content").toString());
		// A recycled view may have been left scrolled open, so each bind resets it to the start.
		holder.scrollView.scrollTo(0, 0);
		// Only categories "3" and "4" set an icon; for any other value a recycled view keeps its
		// previous background.
		if (List.get(position).get("category").toString().equals("3")) {
			holder.bt.setBackgroundResource(R.drawable.icon_normal);
		} else if(List.get(position).get("category").toString().equals("4")){
			holder.bt.setBackgroundResource(R.drawable.icon_hurry);
		}
		// The delete listener is attached only when the network check passes; otherwise a dialog
		// is shown during this bind, and its confirm handler does nothing itself.
		if(NetUtils.checkNetWorkStatus(mContext)){
			holder.deleteButton.setOnClickListener(mDelOnclickImpl);
		}else{
			new CustomDialog(mContext).builder()
			.setTitle("很抱歉，操作失败").setMsg("由于网络异常，请您核对网络。")
			.setPositiveButton("确   认", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}).show();
		}

		return convertView;
	}

	/**
	 * The page scroll is posted to the view's message queue, so it runs on a later pass of the UI
	 * thread rather than inside the current touch callback; FOCUS_LEFT returns to the first page
	 * and FOCUS_RIGHT moves one page right.
	 */
	public void scrollView(final HorizontalScrollView scrollView, final int parameter) {
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.pageScroll(parameter);
			}
		});
	}

	/**
	 * position is rewritten on each bind, so it names the row the view currently shows.
	 */
	static class ViewHolder {
		private HorizontalScrollView scrollView;
		private TextView infoTextView;
		private TextView title;
		private ImageView bt;
		private TextView deleteButton;
		private LinearLayout item;
		private int position;
	}

	/**
	 * Sends the delete request for one event. It runs on a separate thread started by the delete
	 * click. A null response or an exception is reported as a network error, and a status of "1"
	 * is reported as a failed delete.
	 */
	class Delete implements Runnable {
		private String eventId;

		public Delete(String id) {
			this.eventId = id;
		}

		/**
		 * The request carries the event id and the loginKey read from saved preferences.
		 */
		public void run() {
			String megurl = "https://api.example/app-manager/appDeleteCalendar.action";
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("eventId", eventId);
			System.out.println(eventId);
			params.put("loginKey", SharedPreferencesUtils.getParam(mContext,
					"loginKey", ""));
			try {
				String data = UrlPost.urlpost(megurl, params);
				System.out.println(data);
				if (data != null) {
					JSONObject obj = new JSONObject(data);
					String status = obj.getString("status");
					// A reply without a status key makes getString throw, which lands in the catch
					// and shows the network message; any status other than "1" produces no toast.
					if (status.equals("1")) {
						toast("删除失败，请重试");
					}
				} else {
					toast("网络错误，请稍后重试");
				}
			} catch (Exception e) {
				e.printStackTrace();
				toast("网络错误，请稍后重试");
			}
		}

		/** Shows the toast on the UI thread: run() is on its own thread, which has no looper. */
		private void toast(final String text) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	// 侦听器
	private class DeleteButtonOnclickImpl implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The holder comes from the button's tag, which getView sets.
			final ViewHolder holder = (ViewHolder) v.getTag();
			String id = List.get(holder.position).get("id").toString();
			// The request thread is not awaited; the row is removed locally when the animation
			// ends, whatever the server answers.
			Thread regThread = new Thread(new Delete(id));
			regThread.start();
			Animation animation = AnimationUtils.loadAnimation(mContext,
					R.anim.anim_item_delete);
			holder.scrollView.startAnimation(animation);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// getItem returns the map itself, so remove(Object) drops that exact map;
					// holder.position is read when the animation ends, not at the time of the tap.
					List.remove(getItem(holder.position));
					notifyDataSetChanged();
				}
			});
		}
	}

}
