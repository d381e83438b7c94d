/*
 * Shows details for one piece of equipment. The device number and image come from the launching
 * Intent and are shown at once, while the name, suitable users and features are fetched from the
 * server using the type string from the "value" extra. A spinner stays up while the request runs.
 * On success the text views are filled in; every failure path sends a code to the main-thread
 * handler, which closes the spinner and shows an error dialog.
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
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.yuewuyou.dialog.CustomDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备详细信息
 * 
 * @package com.example.yuewuyou
 */
public class EquipDetailActivity extends Activity implements OnClickListener {

	private ImageView equip_detail_back;
	private TextView equip_detail_name;
	private TextView equip_detail_area;
	private TextView equip_detail_feature;
	private TextView equip_detail_num;
	private ImageView equip_detail_img;

	/**
	 * Equipment type sent to the server as equipType.
	 */
	private String value;
	private String equipNo;
	/**
	 * Despite the name, this is an int drawable resource id passed to setImageResource; it is 0
	 * when the extra is missing.
	 */
	private int imgUrl;

	private ProgressDialog Dialog;
	private String message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_equipdetail);
		// Must run before initView, which shows equipNo and imgUrl right away.
		initData();
		initView();
		setListener();
		// Runs last, after all text views are found, because the success callback writes into
		// them.
		getEquipmentDetail();
	}

	public void initData() {
		Intent i = getIntent();
		value = i.getStringExtra("value");
		equipNo = i.getStringExtra("equipNo");
		imgUrl = i.getIntExtra("imgUrl", 0);
	}

	public void initView() {
		equip_detail_back = (ImageView) findViewById(R.id.equip_detail_back);
		equip_detail_name = (TextView) findViewById(R.id.equip_detail_name);
		equip_detail_area = (TextView) findViewById(R.id.equip_detail_area);
		equip_detail_feature = (TextView) findViewById(R.id.equip_detail_feature);
		equip_detail_num = (TextView) findViewById(R.id.equip_detail_num);

		equip_detail_img = (ImageView) findViewById(R.id.equip_detail_img);
		equip_detail_num.setText(equipNo);
		equip_detail_img.setImageResource(imgUrl);
	}

	public void setListener() {
		equip_detail_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.equip_detail_back:
			finish();
			break;
		}
	}

	/**
	 * 获取设备详情
	 */
	public void getEquipmentDetail() {
		// Only the success branch with a true status closes the spinner here; the handler closes
		// it on every error path.
		Dialog = new ProgressDialog(EquipDetailActivity.this);
		Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		Dialog.setMessage("获取设备详情...");
		Dialog.show();
		RequestParams params = new RequestParams();
		// A null value, which happens when the extra is missing, is passed to RequestParams as is.
		params.put("equipType", value);

		final AsyncHttpClient client = new AsyncHttpClient();
		final PersistentCookieStore myCookieStore = new PersistentCookieStore(
				this);
		client.setCookieStore(myCookieStore);

		client.post("https://www.server.example/ywy-app-manager/appEquipment/getGoods.htm", params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						Log.i("Info", "设备详情：" + response);
						Message mess = handler.obtainMessage();

						if (response != null) {
							try {
								JSONObject object = new JSONObject(response);
								boolean status = object.optBoolean("status");

								// A missing status flag reads as false, so it is treated as a
								// server error and the data text is shown.
								if (status) {
									Dialog.dismiss();
									// When data is null, the spinner closes and the three text
									// views stay as the layout left them.
									if (!object.isNull("data")) {
										JSONObject obj = object
												.optJSONObject("data");
										equip_detail_name.setText(obj
												.optString("equipName"));
										equip_detail_area.setText(obj
												.optString("suitableCrowd"));
										equip_detail_feature.setText(obj
												.optString("characteristic"));

									}
								} else {
									// Stores the server text in message before sending, because
									// the handler reads that field when it builds the dialog.
									mess.what = 3;
									message = object.optString("data");
									handler.sendMessage(mess);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// A body that is not valid JSON, or a null body, is shown as the
								// same network error as a failed request.
								mess.what = 2;
								handler.sendMessage(mess);
							}
						} else {
							mess.what = 2;
							handler.sendMessage(mess);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String response, Throwable throwable) {
						Message mess = handler.obtainMessage();
						mess.what = 2;
						handler.sendMessage(mess);
					}
				});
	}

	/**
	 * Every case calls Dialog.dismiss first, because only the success path closes the spinner
	 * inside the HTTP callback.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Shows a message saying the account is logged in elsewhere; its button opens
			// LoginActivity but does not finish this screen.
			case 1:
				Dialog.dismiss();
				new CustomDialog(EquipDetailActivity.this).builder()
						.setTitle("很抱歉，登录失败").setMsg("已在其他地方登陆")
						.setPositiveButton("确   认", new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent i = new Intent(EquipDetailActivity.this,
										LoginActivity.class);
								startActivity(i);
							}
						}).show();
				break;
			case 2:
				Dialog.dismiss();
				new CustomDialog(EquipDetailActivity.this).builder()
						.setTitle("很抱歉，操作失败").setMsg("网络异常，请重新提交")
						.setPositiveButton("确   认", new OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						}).show();
				break;
			case 3:
				Dialog.dismiss();
				new CustomDialog(EquipDetailActivity.this).builder()
						.setTitle("很抱歉，操作失败").setMsg(message)
						.setPositiveButton("确   认", new OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						}).show();
				break;
			}
		}
	};

}
