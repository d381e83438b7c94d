/*
 * Shows the title, time and content of a single warning notification whose id arrives in the
 * starting intent. selectDetails posts that id and fills the text views from the reply's "data"
 * object. The comment button opens CommentActivity for the same id. When this screen comes back
 * into view, a "comment" preference set to "true" triggers a reload of the details, and the flag
 * is then reset. Results and errors go through the handler, which dismisses the spinner and shows
 * a dialog when a load fails.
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
import android.widget.TextView;

import com.example.yuewuyou.dialog.CustomDialog;
import com.example.yuewuyou.util.SharedPreferencesUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifyDetailActivity extends Activity implements View.OnClickListener{
	private TextView notify_detail_time;
	private TextView notify_detail_content;
	private TextView notify_detail_title;
	private TextView comment_sure;
	private ImageView comment_back;
	private ProgressDialog Dialog;
	/**
	 * Holds the server's "msg" text from a reply whose status was not "1"; handler case 3 shows
	 * it.
	 */
	private String message;
	/**
	 * The notification id is read once from the intent and is sent both to the detail request and
	 * to CommentActivity.
	 */
	private int id;
	/**
	 * Nothing here handles the activity result. Refreshing after a comment depends only on the
	 * "comment" preference checked in onResume.
	 */
	private int REQUEST_CODE = 1;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify_detail);
		initData();
		initView();
		setListener();
		selectDetails();
	}
	
	public void initData(){
		// If the intent has no "id" extra, the value falls back to 0, and that 0 is what the
		// detail request sends.
		id = getIntent().getIntExtra("id", 0);
	}
	
	public void initView(){
		comment_back = (ImageView) findViewById(R.id.comment_back);
		comment_sure = (TextView) findViewById(R.id.comment_sure);
		notify_detail_time = (TextView) findViewById(R.id.notify_detail_time);
		notify_detail_content = (TextView) findViewById(R.id.notify_detail_content);
		notify_detail_title = (TextView) findViewById(R.id.notify_detail_title);
	}
	
	public void setListener(){
		comment_back.setOnClickListener(this);
		comment_sure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_sure:
			Intent i = new Intent(NotifyDetailActivity.this, CommentActivity.class);
			i.putExtra("id", id);
			// The same notification id is passed on, so the comment is attached to the
			// notification shown here.
			startActivityForResult(i, REQUEST_CODE);
			break;
		case R.id.comment_back:
			finish();
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(SharedPreferencesUtils.getParam(NotifyDetailActivity.this, "comment", "false").equals("true")){
			// 评论成功刷新详情
			selectDetails();
			// The flag is reset to "false" after the reload starts, so later resumes do not fetch
			// again until there is another comment.
			SharedPreferencesUtils.setParam(NotifyDetailActivity.this, "comment", "false");
		}
	}
	
	// 获取预警通知详情信息
	public void selectDetails() {
		// Each call creates a new spinner and stores it in the field that handler cases 0 to 3
		// dismiss.
		Dialog = new ProgressDialog(NotifyDetailActivity.this);
		Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		Dialog.setMessage("正在获取预警通知详情...");
		Dialog.show();
		RequestParams params = new RequestParams();
		params.put("id", id);
		AsyncHttpClient client = new AsyncHttpClient();
		// The saved session cookies go with the request, so the server can match the id to the
		// logged-in user.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(NotifyDetailActivity.this);
		client.setCookieStore(myCookieStore);
		client.post("https://www.app-server.example/ywy-app-manager/appPush/selectDetails.htm", params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String response) {
				Log.i("TAG", "预警通知详情成功" + response);
				Message reply = handler.obtainMessage();
				if (response != null) {
					try {
						JSONObject object = new JSONObject(response);
						String status = object.optString("status");
						if ("1".equals(status)) {
							JSONObject obj = object.optJSONObject("data");
							// If "data" is missing, the text views keep their earlier values, but
							// case 0 still dismisses the spinner.
							if (obj != null) {
								notify_detail_time.setText(obj.optString("createdDateTime"));
								notify_detail_content.setText(obj.optString("content"));
								notify_detail_title.setText(obj.optString("title"));
							}
							reply.what = 0;
							handler.sendMessage(reply);
						} else {
							// Any status other than "1" stores the server's text so that handler
							// case 3 can show it in a dialog.
							message = object.optString("msg");
							reply.what = 3;
							handler.sendMessage(reply);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A reply that is not valid JSON is reported as the network-error dialog
						// (case 2).
						reply.what = 2;
						handler.sendMessage(reply);
					}
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String response, Throwable arg3) {
				Log.i("TAG", "预警通知详情失败" + response);
				Message reply = handler.obtainMessage();
				reply.what = 2;
				handler.sendMessage(reply);
			}
		});
	}
	
	/**
	 * Case 0 only closes the spinner after a successful load. Cases 2 and 3 close it and then show
	 * either the fixed network-error text or the stored server message.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Dialog.dismiss();
				break;
			case 1:
				Dialog.dismiss();
				new CustomDialog(NotifyDetailActivity.this).builder()
						.setTitle("很抱歉，登录失败").setMsg("已在其他地方登陆")
						.setPositiveButton("确   认", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent i = new Intent(NotifyDetailActivity.this,LoginActivity.class);
								startActivity(i);
							}
						}).show();// 对方在其他地点登陆
				break;
			case 2:
				Dialog.dismiss();
				new CustomDialog(NotifyDetailActivity.this).builder()
						.setTitle("很抱歉，操作失败").setMsg("网络异常，请重新提交")
						.setPositiveButton("确   认", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						}).show();// 网络异常，请重新提交
				break;
			case 3:
				Dialog.dismiss();
				new CustomDialog(NotifyDetailActivity.this).builder()
						.setTitle("很抱歉，操作失败").setMsg(message)
						.setPositiveButton("确   认", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						}).show();// 失败，请重新提交
				break;
			}
		}
	};
}
