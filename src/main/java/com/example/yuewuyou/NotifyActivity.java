/*
 * Loads the user's warning notifications from the server one page at a time and shows them in a
 * pull-to-refresh list. getSelectAll posts the current page number. The reply is parsed into
 * Notify objects and appended to a list that the adapter shares. Pull-to-refresh and onResume
 * reset to page 1, and load-more asks for the next page. The handler also receives requests
 * carrying a notification id: it either marks the notification read on the server or opens
 * NotifyDetailActivity directly.
 */
package com.example.yuewuyou;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.yuewuyou.adapter.HomeNotifyAdapter;
import com.example.yuewuyou.dialog.CustomDialog;
import com.example.yuewuyou.maxwin.view.XListView;
import com.example.yuewuyou.model.Notify;
import com.example.yuewuyou.util.SharedPreferencesUtils;
import com.example.yuewuyou.view.MyListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifyActivity extends Activity implements View.OnClickListener,
		XListView.IXListViewListener {
	private ImageView notify_back;
	private MyListView notify_listview;
	private HomeNotifyAdapter adapter;
	/**
	 * Holds the server's "msg" text from the last reply whose status was not "1"; handler case 3
	 * shows it.
	 */
	private String message;
	/**
	 * Page number sent to the server. When it is 1, the reply builds a new adapter; when it is
	 * higher, rows are appended to the existing list.
	 */
	private int currentPage = 1;
	/**
	 * The same list is handed to the adapter, so it must be cleared or appended in place and
	 * followed by notifyDataSetChanged.
	 */
	private List<Notify> notifys = new ArrayList<Notify>();
	/**
	 * Each getSelectAll call replaces this spinner. onResume checks it so that loads do not
	 * overlap, and every handler case from 0 to 3 dismisses it.
	 */
	private ProgressDialog Dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify);
		initView();
		setListener();
		getSelectAll();
	}

	public void initView() {
		notify_back = (ImageView) findViewById(R.id.notify_back);
		notify_listview = (MyListView) findViewById(R.id.notify_listview);
		// Load-more starts disabled. Only a full page of results turns it on.
		notify_listview.setXListViewListener(this, 0);
		notify_listview.setRefreshTime();
		notify_listview.setPullLoadEnable(false);
	}

	public void setListener() {
		notify_back.setOnClickListener(this);
	}

	public void setView() {
		// The handler is passed in as well, so the adapter can send messages with what 14 or 15
		// back to this activity.
		adapter = new HomeNotifyAdapter(this, notifys, handler);
		notify_listview.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.notify_back:
			finish();
			break;
		}
	}

	// 获取预警通知信息
	public void getSelectAll() {
		Dialog = new ProgressDialog(NotifyActivity.this);
		Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		Dialog.setMessage("正在获取预警通知信息...");
		Dialog.show();
		RequestParams params = new RequestParams();
		params.put("currentPage", currentPage);
		AsyncHttpClient client = new AsyncHttpClient();
		// The persistent store sends the session cookies saved by earlier requests, so the server
		// can tell which user's notifications to return.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(NotifyActivity.this);
		client.setCookieStore(myCookieStore);
		client.post("https://www.app-server.example/ywy-app-manager/appPush/selectAll.htm", params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String response) {
				Log.i("TAG", "预警通知" + response);
				// This reply is sent only on the failure paths. A successful load dismisses the
				// spinner directly further down.
				Message reply = handler.obtainMessage();
				if (response != null) {
					try {
						JSONObject object = new JSONObject(response);
						String status = object.optString("status");
						// Any status other than "1" sends the server's msg to handler case 3.
						if ("1".equals(status)) {
							JSONArray array = object.optJSONArray("data");
							if (array != null) {
								List<Notify> newNotifys = new ArrayList<Notify>();
								for (int index = 0; index < array.length(); index++) {
									JSONObject obj = array.getJSONObject(index);
									Notify notify = new Notify();
									notify.setId(obj.optInt("id"));
									notify.setCreatedDateTime(obj.optString("createdDateTime"));
									notify.setCusId(obj.optString("cusId"));
									notify.setTitle(obj.optString("title"));
									notify.setContent(obj.optString("content"));
									notify.setPushType(obj.optString("pushType"));
									notify.setReadStatus(obj.optString("readStatus"));
									notify.setCusName(obj.optString("cusName"));
									newNotifys.add(notify);
								}
								// Rows are appended so that pages build up. Both refresh paths
								// clear the list before they reload page 1.
								notifys.addAll(newNotifys);
								// Ten is treated as the page size. For example, a page of 10 rows
								// keeps load-more on, while a page of 7 rows turns it off as the
								// last page.
								if(newNotifys.size()>=10){
									notify_listview.setPullLoadEnable(true);
								}else{
									notify_listview.setPullLoadEnable(false);
								}
							}
							// This still runs when "data" is absent, so page 1 always gets an
							// adapter, even if the list is empty.
							if (currentPage == 1) {
								setView();
							} else {
								adapter.notifyDataSetChanged();
							}
							Dialog.dismiss();
						} else {
							message = object.optString("msg");
							reply.what = 3;
							handler.sendMessage(reply);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						reply.what = 2;
						handler.sendMessage(reply);
					}
				} else {
					reply.what = 2;
					handler.sendMessage(reply);
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				Message reply = handler.obtainMessage();
				reply.what = 2;
				handler.sendMessage(reply);
			}
		});
	}
	
	// 将预警通知设为已读
	public void readAppPush(final int appPushId) {
		// A success reply stores a flag and then opens the detail page. A failure reply shows the
		// network-error dialog through the handler.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("appPushId", appPushId);
		PersistentCookieStore myCookieStore = new PersistentCookieStore(NotifyActivity.this);
		client.setCookieStore(myCookieStore);
		client.post("https://www.app-server.example/ywy-app-manager/appPush/readAppPush.htm", params , new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseStr) {
				if(responseStr!=null){
					JSONObject obj;
					try {
						obj = new JSONObject(responseStr);
						String status = obj.optString("status");
						String msg = obj.optString("msg");
						if(status.equals("1")){
							// This flag makes onResume reload the list when the user returns from
							// the detail page, so the read state shown is current.
							SharedPreferencesUtils.setParam(NotifyActivity.this, "readAppPush", "true");
							// 将预警通知设为已读之后进入详情页面
							Intent i = new Intent(NotifyActivity.this, NotifyDetailActivity.class);
							i.putExtra("id", appPushId);
							startActivity(i);
						}else{
							// When the server rejects the request, its message appears as a toast
							// and no detail page opens.
							Toast.makeText(NotifyActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseStr, Throwable throwable) {
				Message reply = handler.obtainMessage();
				reply.what = 2;
				handler.sendMessage(reply);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// 上一次加载还未返回时不再重复加载
		if (Dialog.isShowing()) {
			return;
		}
		// For example, after a notification is marked read, "readAppPush" is "true", so returning
		// to this screen clears the list and reloads page 1.
		if(SharedPreferencesUtils.getParam(NotifyActivity.this, "readAppPush", "false").equals("true")){
			// 刷新数据
			currentPage = 1;
			notifys.clear();
			// The adapter is still null if the first page has not arrived yet.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			getSelectAll();
		}
	}

	@Override
	public void onRefresh(int id) {
		notify_listview.setRefreshTime();
		// Refresh starts over from page 1: the list is emptied first, so the reply rebuilds the
		// adapter instead of appending.
		currentPage = 1;
		notifys.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		getSelectAll();
	}

	@Override
	public void onLoadMore(int id) {
		// The page number goes up before the request. The reply sees a value above 1 and appends
		// its rows.
		currentPage++;
		// 刷新数据
		getSelectAll();
	}

	/**
	 * The handler is created with the activity on the main thread. It runs dialog and navigation
	 * work there. Codes 0 to 3 deal with loading results; 14 and 15 carry a notification id in
	 * arg1.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Dialog.dismiss();
				break;
			case 1:
				Dialog.dismiss();
				new CustomDialog(NotifyActivity.this).builder()
						.setTitle("很抱歉，登录失败").setMsg("已在其他地方登陆")
						.setPositiveButton("确   认", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent i = new Intent(NotifyActivity.this,LoginActivity.class);
								startActivity(i);
							}
						}).show();// 对方在其他地点登陆
				break;
			case 2:
				Dialog.dismiss();
				// 页面已关闭时不再弹出对话框
				if (isFinishing()) {
					break;
				}
				new CustomDialog(NotifyActivity.this).builder()
						.setTitle("很抱歉，操作失败").setMsg("网络异常，请重新提交")
						.setPositiveButton("确   认", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						}).show();// 网络异常，请重新提交
				break;
			case 3:
				Dialog.dismiss();
				// 页面已关闭时不再弹出对话框
				if (isFinishing()) {
					break;
				}
				new CustomDialog(NotifyActivity.this).builder()
						.setTitle("很抱歉，操作失败").setMsg(message)
						.setPositiveButton("确   认", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						}).show();// 失败，请重新提交
				break;
			case 14:
				// The notification is marked read first, and the detail page opens only after the
				// server confirms it.
				final int myId = msg.arg1;
				readAppPush(myId);
				break;
			case 15:
				// 进入预警详情页面
				final int myId1 = msg.arg1;
				Intent i = new Intent(NotifyActivity.this, NotifyDetailActivity.class);
				i.putExtra("id", myId1);
				startActivity(i);
				break;
			}
		}
	};
}
