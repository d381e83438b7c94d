/*
 * Shows the logged-in user's system messages in a pull-to-refresh list and lets the user delete
 * all of them. onCreate reads the stored user "id", wires the views and adapter, then requests the
 * messages. Network callbacks, the delete button and pull-to-refresh post messages to handler,
 * which on the main thread replaces the rows (0), opens the delete confirmation (2) or reloads
 * (3). A confirmed delete shows a spinner, posts the delete request, and on a true status reloads
 * from the server. The datas list is shared with the adapter, so it is changed in place.
 */
package com.example.yuewuyou;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yuewuyou.adapter.SystemMessageAdapter;
import com.example.yuewuyou.bean.SystemMessageBean;
import com.example.yuewuyou.dialog.CustomDialog;
import com.example.yuewuyou.dialog.DeleteDialog;
import com.example.yuewuyou.json.JsonUtils;
import com.example.yuewuyou.maxwin.view.XListView;
import com.example.yuewuyou.net.NetUrl;
import com.example.yuewuyou.net.NetUtils;
import com.example.yuewuyou.util.SharedPreferencesUtils;
import com.example.yuewuyou.view.MyListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemMessageActivity extends Activity implements XListView.IXListViewListener, View.OnClickListener {

	private ImageView back;
	private Context context;
	private TextView tvMessageDelete;
	private MyListView myListView;
	private SystemMessageAdapter adapter;
	/**
	 * The adapter holds this same instance; it must be cleared and refilled, not reassigned, or
	 * the adapter keeps showing the old rows.
	 */
	private List<SystemMessageBean.DataBean> datas = new ArrayList<SystemMessageBean.DataBean>();
	private static final int DELETE_MESSAGE = 1;
	private static final int DELETE_ALL_MESSAGE = 2;
	/**
	 * Created only when a delete is confirmed online; deleteRemindHistory's callbacks dismiss it,
	 * so it must exist before that request is sent.
	 */
	private ProgressDialog Dialog;
	/**
	 * Text form of the numeric user id that StartActivity's login stores; empty when none was
	 * saved, and then sent as an empty appUserId.
	 */
	private String id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_message);
		context = this;
		// Read before getMessageData, since that request sends it.
		id = SharedPreferencesUtils.getParam(context, "id", "");
		init();
		getMessageData();
	}

	public void init() {
		back = (ImageView) findViewById(R.id.back);
		tvMessageDelete = (TextView) findViewById(R.id.system_message_delete);
		myListView = (MyListView) findViewById(R.id.system_listview);
		// The id 0 is passed back to onRefresh and onLoadMore, which ignore it.
		myListView.setXListViewListener(this, 0);
		myListView.setRefreshTime();
		// With load-more off, the whole list comes from one request and onLoadMore is never
		// needed.
		myListView.setPullLoadEnable(false);
		back.setOnClickListener(this);
		tvMessageDelete.setOnClickListener(this);
		adapter = new SystemMessageAdapter(context, datas);
		myListView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.system_message_delete:
			// Goes through the handler instead of calling deleteAllMessage directly; the handler
			// runs it on the main thread.
			Message msg = handler.obtainMessage();
			msg.what = DELETE_ALL_MESSAGE;
			handler.sendMessage(msg);
			break;
		default:
			break;
		}
	}

	public void deleteAllMessage() {
		new DeleteDialog(SystemMessageActivity.this).builder().setTitle("提示")
		.setMsg("删除全部已显示消息")
		.setPositiveButton("确   认", new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The network is checked only once the user confirms; offline, the dialog's button
				// does nothing but close it.
				if (NetUtils.checkNetWorkStatus(SystemMessageActivity.this)) {
					Dialog = new ProgressDialog(SystemMessageActivity.this);
					Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					Dialog.setMessage("正在删除...");
					Dialog.show();
					deleteRemindHistory();
				} else {
					new CustomDialog(SystemMessageActivity.this)
							.builder()
							.setTitle("很抱歉，操作失败")
							.setMsg("由于网络异常，请您核对网络。")
							.setPositiveButton("确   认",
									new View.OnClickListener() {

										@Override
										public void onClick(View arg0) {
										}
									}).show();
				}
			}
		})
		.setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
					}
				}).show();
	}
			
		
	private void getMessageData() {
		RequestParams params = new RequestParams();
		params.put("appUserId", id);
		AsyncHttpClient client = new AsyncHttpClient();
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		// A failed request leaves the current rows as they were.
		client.post(NetUrl.getSystemMessageUrl, params, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, String response) {
						Log.i("TAG", "系统消息" + response);
						if (response != null) {
							// Parsed on the callback and handed to the handler with what 0, which
							// swaps in the rows.
							SystemMessageBean baseData = JsonUtils.getSystemMessageBean(response);
							Message msg = SystemMessageActivity.this.handler.obtainMessage();
							msg.what = 0;
							msg.obj = baseData;
							SystemMessageActivity.this.handler.sendMessage(msg);
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {

					}
				});
	}
	
	/**
	 * 删除历史消息记录
	 */
	private void deleteRemindHistory() {
		RequestParams params = new RequestParams();
		params.put("appUserId", id);
		AsyncHttpClient client = new AsyncHttpClient();
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		client.post("https://www.app-host.example/app-manager/appEquipment/deleteRemindHistory.htm", params, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, String responseStr) {
						Log.i("Info", "删除全部消息成功：" + responseStr);
						// Dismissed before parsing, so the spinner closes even for a null body or
						// invalid JSON.
						Dialog.dismiss();
						if (responseStr != null) {
							try {
								JSONObject obj = new JSONObject(responseStr);
								// optBoolean is true for a boolean true or the string "true";
								// anything else, or a missing key, counts as failure and the
								// "data" text is shown as a toast.
								boolean status = obj.optBoolean("status");
								if(status){
									// Re-fetches rather than clearing locally, so the list shows
									// whatever the server still holds.
									getMessageData();
								}else{
									String data = obj.optString("data");
									Toast.makeText(SystemMessageActivity.this, data, Toast.LENGTH_SHORT).show();
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, String responseStr, Throwable arg3) {
						Log.i("Info", "删除全部消息失败：" + responseStr);
						Dialog.dismiss();
					}
				});
	}

	@Override
	public void onRefresh(int id) {
		// The what code 3 is handled by calling getMessageData, so a pull reloads the full list.
		handler.sendEmptyMessage(3);
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				SystemMessageBean smb = (SystemMessageBean) msg.obj;
				List<SystemMessageBean.DataBean> data = smb.getData();
				// The old rows are replaced, not appended to, so a reload never duplicates
				// messages.
				datas.clear();
				datas.addAll(data);
				adapter.notifyDataSetChanged();
				break;
			case DELETE_ALL_MESSAGE:
				deleteAllMessage();
				break;
			case 3:
				getMessageData();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onLoadMore(int id) {

	}

}
