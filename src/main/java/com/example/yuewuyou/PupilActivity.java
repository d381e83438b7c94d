/*
 * Shows the profile and recent alert notifications of one person under care, identified by a cusId
 * taken from the launching Intent. onCreate reads that id, binds the views, then starts two
 * independent POST requests: one fills the profile fields and one fills the notification list.
 * Both requests report errors through the shared handler by message code. The handler also
 * dismisses the shared progress dialog and opens a notification's detail page. The Dialog field is
 * created in getCareCustomerInfo, and onCreate calls that before anything can reach a handler case
 * that dismisses it.
 */
package com.example.yuewuyou;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yuewuyou.adapter.HomeNotifyAdapter;
import com.example.yuewuyou.dialog.CustomDialog;
import com.example.yuewuyou.model.Notify;
import com.example.yuewuyou.net.NetUtils;
import com.example.yuewuyou.roller.RollerView;
import com.example.yuewuyou.timeview.WheelTime;
import com.example.yuewuyou.util.SharedPreferencesUtils;
import com.example.yuewuyou.view.CustomListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 被监护人
 */
public class PupilActivity extends Activity {
	private ImageView back;
	private EditText name, height, phoneOne, stride, weight, peopleNumber;
	private TextView age, relation;
	private CheckBox editor;
	private TextView gender, equipment;
	/**
	 * Raw strings parsed from the info response; setView copies them into the widgets, so they
	 * must be filled before it runs.
	 */
	private String pil_name, pil_age, pil_height, pil_phoneOne,
			pil_relation, pil_stride, pil_weight, pil_peopleNumber,
			pil_gender, pil_id, pil_birthday, pil_deviceid;
	private String sex;
	/**
	 * Id of the person shown; it defaults to 0 when the Intent has no "cusId" extra, and it is the
	 * only parameter sent by both requests.
	 */
	private int cusId;
	private String relations;
	/**
	 * Progress spinner shared by the info request and the handler; handler cases 0 to 3 dismiss
	 * it.
	 */
	private ProgressDialog Dialog;
	/**
	 * Server-supplied error text, set just before a what=3 message so that case 3 can show it in
	 * the dialog.
	 */
	private String message;
	
	private PopupWindow mPopupWindowDialog;
	private RollerView wheelsex;
	private ArrayList<Map<String, Object>> sexlist, relationlist;
	private WheelTime wheelTime;
	private ImageView confirm, diss;
	private View view;
	private int year, month, day;
	
	private ImageView pupil_info_arrow,pupil_health_arrow;
	private LinearLayout pupil_info;
	private CustomListView pupil_health_list;
	private HomeNotifyAdapter adapter; 
	
	/**
	 * Notifications shown in the health list; getCarePushList appends to it, and the adapter is
	 * given this same list.
	 */
	private List<Notify> notifys = new ArrayList<Notify>();
	
	/**
	 * Routes request results back to the UI by msg.what: 0 saved, 1 logged in elsewhere, 2 network
	 * or parse error, 3 server error with text in message, 15 open a notification.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Dialog.dismiss();
				Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_LONG).show();
				// Records in shared preferences under key "guard" that the save succeeded.
				SharedPreferencesUtils.setParam(getApplicationContext(), "guard", "true");
				break;
			case 1:
				Dialog.dismiss();
				new CustomDialog(PupilActivity.this)
						.builder()
						.setTitle("很抱歉，登录失败")
						.setMsg("已在其他地方登陆")
						    .setPositiveButton("确   认",
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// Sends the user to the login screen because the
											// session is in use elsewhere.
											Intent i = new Intent(
													PupilActivity.this,
													LoginActivity.class);
											startActivity(i);
										}
									}).show();
				break;
			case 2:
				Dialog.dismiss();
				// 页面已关闭时不再弹出对话框
				if (isFinishing()) {
					break;
				}
				new CustomDialog(PupilActivity.this)
						.builder()
						.setTitle("很抱歉，操作失败")
						.setMsg("网络异常，请重新提交")
						.setPositiveButton("确   认",
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {

									}
								}).show();
				break;
			case 3:
				Dialog.dismiss();
				// 页面已关闭时不再弹出对话框
				if (isFinishing()) {
					break;
				}
				new CustomDialog(PupilActivity.this)
						.builder()
						.setTitle("很抱歉，操作失败")
						.setMsg(message)
						.setPositiveButton("确   认",
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {

									}
								}).show();
				break;
			case 15:
				// This handler is passed to HomeNotifyAdapter in setNotifyView; for this case arg1
				// must hold the notification id, which is forwarded as the "id" extra.
				int myId = msg.arg1;
				Intent i = new Intent(PupilActivity.this,
						NotifyDetailActivity.class);
				i.putExtra("id", myId);
				startActivity(i);
				break;
				
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pupil);
		// Keeps the soft keyboard hidden on entry even though the form starts with EditText
		// fields.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// intData must run first, because both requests read cusId.
		intData();
		intView();
		// The two requests run concurrently; neither waits for the other to finish.
		getCareCustomerInfo();
		getCarePushList();
	}

	private void intData() {
		Intent i = getIntent();
		cusId = i.getIntExtra("cusId", 0);
	}

	private void intView() {
		back = (ImageView) findViewById(R.id.back);
		name = (EditText) findViewById(R.id.pil_name);
		age = (TextView) findViewById(R.id.pil_age);
		gender = (TextView) findViewById(R.id.pil_gender);
		height = (EditText) findViewById(R.id.pil_height);
		phoneOne = (EditText) findViewById(R.id.pil_phoneOne);
		relation = (TextView) findViewById(R.id.pil_relation);
		stride = (EditText) findViewById(R.id.pil_stride);
		weight = (EditText) findViewById(R.id.pil_weight);
		peopleNumber = (EditText) findViewById(R.id.pil_peopleNumber);
		equipment = (TextView) findViewById(R.id.pil_equipment);
		editor = (CheckBox) findViewById(R.id.editor);
		
		pupil_info_arrow = (ImageView) findViewById(R.id.pupil_info_arrow);
		pupil_health_arrow = (ImageView) findViewById(R.id.pupil_health_arrow);
		pupil_health_list = (CustomListView) findViewById(R.id.pupil_health_list);
		pupil_info = (LinearLayout) findViewById(R.id.pupil_info);
		// Tag "1" marks a section as expanded and "0" as collapsed; the arrow listeners toggle on
		// this value.
		pupil_info.setTag("1");
		pupil_health_list.setTag("1");
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Uses the same exit animation as the back key in onKeyDown.
				overridePendingTransition(R.anim.keep1, R.anim.uptodown);
			}
		});
		
		pupil_info_arrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: the first tap finds "1", hides the section and shows the down arrow; a
				// second tap finds "0" and restores it.
				if(pupil_info.getTag().equals("1")) {
					pupil_info.setTag("0");
					pupil_info.setVisibility(View.GONE);
					pupil_info_arrow.setImageResource(R.drawable.arrow_down);
				}else {
					pupil_info.setTag("1");
					pupil_info.setVisibility(View.VISIBLE);
					pupil_info_arrow.setImageResource(R.drawable.arrow_up);
				}
			}
		});
		
		pupil_health_arrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(pupil_health_list.getTag().equals("1")) {
					pupil_health_list.setTag("0");
					pupil_health_list.setVisibility(View.GONE);
					pupil_health_arrow.setImageResource(R.drawable.arrow_down);
				}else {
					pupil_health_list.setTag("1");
					pupil_health_list.setVisibility(View.VISIBLE);
					pupil_health_arrow.setImageResource(R.drawable.arrow_up);
				}
			}
		});
	}

	private void setView() {
		relations = pil_relation;
		name.setText(pil_name);
		// optString yields "" for a missing age, so this makes the label read "0岁" instead of a
		// bare "岁".
		if (pil_age.equals("")) {
			pil_age = "0";
		}
		// With birthday "2010-05-01" and age "8" the label reads "2010-05-01、8岁"; with no birthday
		// it reads "8岁".
		if(TextUtils.isEmpty(pil_birthday)) {
			age.setText(pil_age+"岁");
		}else {
		    age.setText(pil_birthday + "、"+pil_age+"岁");
		}
		equipment.setText(pil_deviceid);
		height.setText(pil_height);
		phoneOne.setText(pil_phoneOne);
		relation.setText(pil_relation);
		stride.setText(pil_stride);
		weight.setText(pil_weight);
		peopleNumber.setText(pil_peopleNumber);
	}
	
	/**
	 * 获取被监护人信息
	 */
	public void getCareCustomerInfo() {
		// Each call creates a new dialog in the shared field, so the handler dismisses the one
		// from the latest request.
		Dialog = new ProgressDialog(PupilActivity.this);
		Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		Dialog.setMessage("正在请求被监护人信息...");
		Dialog.show();
		
		// With no connection no request is made, and the error dialog is shown directly instead of
		// through the handler.
		if (NetUtils.checkNetWorkStatus(PupilActivity.this)) {
			RequestParams params = new RequestParams();
			params.put("cusId", cusId);

			AsyncHttpClient client = new AsyncHttpClient();
			// The persistent cookie store lets the request carry cookies saved by earlier requests
			// made through this library, such as a login session.
			PersistentCookieStore myCookieStore = new PersistentCookieStore(PupilActivity.this);
			client.setCookieStore(myCookieStore);
			Log.i("TAG", "被监护人详情id="+cusId);
			client.post("https://www.service.example/app-manager/service/getCareCustomerInfo.htm",
					params, new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String response) {
							Log.i("TAG", "获取被监护人信息成功" + response);
							// One message is obtained up front and sent at most once, on whichever
							// error branch is taken.
							Message msg = handler.obtainMessage();
							if (response != null) {
								try {
									JSONObject object = new JSONObject(response);
									String status = object.optString("status");
									// Status "0" and any other status except "1" both show the
									// server's msg through case 3; only "1" carries data.
									if (status.equals("0")) {
										message = object.optString("msg");
										msg.what = 3;
										handler.sendMessage(msg);
									} else if (status.equals("1")) {
										JSONObject obj = object
												.getJSONObject("data");
										pil_name = obj.optString("cusName").trim();
										try {
											// The name arrives URL-encoded; if decoding fails, the
											// trimmed raw value is kept.
											pil_name = URLDecoder.decode(pil_name, "UTF-8");
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										}
										pil_deviceid = obj.optString("equipNo");
										pil_relation = obj.optString("relationshipStr").trim();
										pil_height = obj.optString("height").trim();
										pil_weight = obj.optString("weight").trim();
										pil_peopleNumber = obj.optString("cardNumber").trim();
										pil_stride = obj.optString("step").trim();
										pil_phoneOne = obj.optString("mobilephone").trim();
										pil_age = obj.optString("age").trim();
										pil_birthday = obj.optString("birthday").trim();
										// Gender is written straight to its view here rather than
										// through setView.
										gender.setText(obj.optString("genderStr"));

										// On success the dialog is dismissed here, not through the
										// handler.
										setView();
										Dialog.dismiss();
									} else {
										message = object.optString("msg");
										msg.what = 3;
										handler.sendMessage(msg);
									}
								} catch (JSONException e) {
									msg.what = 2;
									handler.sendMessage(msg);
								}
							} else {
								// A null body is treated as a network error, code 2.
								msg.what = 2;
								handler.sendMessage(msg);
							}
						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers, String response,
								Throwable throwable) {
							Log.i("TAG", "获取被监护人信息失败" + response);
							Message msg = handler.obtainMessage();
							msg.what = 2;
							handler.sendMessage(msg);
						}
					});
		} else {
			Dialog.dismiss();
			new CustomDialog(PupilActivity.this)
					.builder()
					.setTitle("很抱歉，操作失败")
					.setMsg("由于网络异常，请您核对网络，重新修改。")
					.setPositiveButton("确   认",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {

								}
							}).show();
		}
	}
	
	public void setNotifyView() {
		adapter = new HomeNotifyAdapter(PupilActivity.this, notifys, handler);
		pupil_health_list.setAdapter(adapter);
	}

	/**
	 * Loads alert notifications for the same cusId and binds at most three of them to the health
	 * list. Unlike the info request, it does no network check and shows no progress dialog.
	 */
	public void getCarePushList() {
		RequestParams params = new RequestParams();
		params.put("cusId", cusId);

		AsyncHttpClient client = new AsyncHttpClient();
		PersistentCookieStore myCookieStore = new PersistentCookieStore(PupilActivity.this);
		client.setCookieStore(myCookieStore);
		client.post("https://www.service.example/app-manager/appPush/getCarePushList.htm", params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						Log.i("TAG", "被监护人预警通知" + response);
						Message _Msg = handler.obtainMessage();
						// A null body leaves the list unbound and sends no message.
						if (response != null) {
							try {
								JSONObject object = new JSONObject(response);
								String status = object.optString("status");
								if ("1".equals(status)) {
									JSONArray array = object.optJSONArray("data");
									// A missing "data" array is treated as empty, so the adapter
									// is still bound, with no rows.
									if (array == null) {
										array = new JSONArray();
									}
									// 只显示前三条通知
									for (int i=0;i<array.length();i++) {
										// Example: with 5 entries, indices 0 to 2 are added and
										// indices 3 and 4 are skipped.
										if (i < 3) {
											JSONObject obj = array.getJSONObject(i);
											Notify notify = new Notify();
											notify.setId(obj.optInt("id"));
											notify.setCreatedDateTime(obj
													.optString("createdDateTime"));
											notify.setCusId(obj.optString("cusId"));
											notify.setTitle(obj.optString("title"));
											notify.setContent(obj.optString("content"));
											notify.setPushType(obj
													.optString("pushType"));
											// Each notification added here is marked read ("1");
											// the server's value is not used.
											notify.setReadStatus("1");
											notify.setCusName(obj
													.optString("cusName"));
											// The list is appended to and never cleared, so each
											// successful call adds up to three more rows.
											notifys.add(notify);
										}
									}
									// Each successful response builds a new adapter over the
									// shared notifys list.
									setNotifyView();
								} else {
									message = object.optString("msg");
									_Msg.what = 3;
									handler.sendMessage(_Msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								_Msg.what = 2;
								handler.sendMessage(_Msg);
							}
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// An HTTP failure is reported as code 2, the same as a parse error.
						Message _Msg = handler.obtainMessage();
						_Msg.what = 2;
						handler.sendMessage(_Msg);
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	// 在这个方法里直接调用finish方法
	{
		// The back key closes the page with the same exit animation as the back button; the method
		// returns false for every key, including back after finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.keep1, R.anim.uptodown);
		}
		return false;
	}
}
