/*
 * Lets the user register a monitored device: the user id and name come from shared preferences,
 * and the device type label and code come from the launching intent. The device number is typed
 * in, or filled from ScanActivity's result. The search button posts the number and type code to
 * check whether service is active and writes the answer into a status label. The confirm button
 * validates both fields, then posts the add request; on success it sets a preference flag, posts
 * an EventBus event and closes. Failures go through the handler, which picks a dialog by message
 * code and reads the shared message field for server text.
 */
package com.example.yuewuyou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yuewuyou.dialog.CustomDialog;
import com.example.yuewuyou.util.SharedPreferencesUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * Description 添加设备
 *
 */

public class AddEquipmentActivity extends Activity implements OnClickListener {
	private ImageView back;
	private Button add_equip_search, add_equip_confirm;
	private ImageView scan_btn;
	private TextView add_equip_type,add_equip_state;
	private EditText add_equip_name,add_equip_num;
	/**
	 * equipValue is sent as "equipType" when adding and as "type" when checking; id is sent as
	 * "userId"; cusName only prefills the name field.
	 */
	private String equipName,equipValue,id,cusName;
	/**
	 * Written by a network callback just before a code-3 message is sent, so the handler's dialog
	 * can show the server's text.
	 */
	private String message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_add_equipment);

		// Both reads pass "" as the default value.
		id = SharedPreferencesUtils.getParam(this, "id", "");
		cusName = SharedPreferencesUtils.getParam(this, "cusName", "");
		equipName = getIntent().getStringExtra("equipName");
		equipValue = getIntent().getStringExtra("equipValue");
		init();
	}

	public void init() {
		back = (ImageView) findViewById(R.id.back);
		scan_btn = (ImageView) findViewById(R.id.scan_btn);
		add_equip_type = (TextView) findViewById(R.id.add_equip_type);
		add_equip_name = (EditText) findViewById(R.id.add_equip_name);
		add_equip_num = (EditText) findViewById(R.id.add_equip_num);
		add_equip_confirm = (Button) findViewById(R.id.add_equip_confirm);
		
		add_equip_search = (Button) findViewById(R.id.add_equip_search);
		add_equip_state = (TextView) findViewById(R.id.add_equip_state);
		add_equip_type.setText(equipName);

		back.setOnClickListener(this);
		add_equip_confirm.setOnClickListener(this);
		scan_btn.setOnClickListener(this);
		add_equip_search.setOnClickListener(this);

		add_equip_name.setText(cusName);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.scan_btn:// 扫码
			Intent intent = new Intent(AddEquipmentActivity.this, ScanActivity.class);
			// Request code 11 is the only one onActivityResult reacts to.
			startActivityForResult(intent, 11);
			break;
		case R.id.add_equip_search:// 验证设备是否开通
			
			// Clears the previous answer so a stale status is not shown while a new check is
			// pending.
			add_equip_state.setText("");
			if (TextUtils.isEmpty(add_equip_num.getText().toString().trim())) {
				Toast.makeText(this, "请输入设备编号", Toast.LENGTH_SHORT).show();
			} else {
				String equipNo = add_equip_num.getText().toString().trim();
				getEquipmentService(equipNo);
			}
			break;
		case R.id.add_equip_confirm:// 确认提交

			// check() toasts the first empty field and blocks the request until both name and
			// number are filled.
			if (check()) {
				String equipNo = add_equip_num.getText().toString().trim();
				addEquipment(equipNo);
			}

			break;
		default:
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 11:
			switch (resultCode) {
			// The scan screen reports success with result code 1 and puts the scanned number under
			// the extra "result"; other result codes leave the field unchanged.
			case 1:

				Bundle bundle = data.getExtras();
				String number = bundle.getString("result");
				add_equip_num.setText(number);

				break;

			default:
				break;
			}
			break;
		}
	}

	/**
	 * 提交设备信息
	 */
	private void addEquipment(String equipNo) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("equipNo", equipNo);
		params.put("equipType", equipValue);
		params.put("userId", id);
		params.put("name", add_equip_name.getText().toString().trim());
		Log.i("Info", "添加设备详情参数：" + params.toString());

		client.post("https://www.app-server.example/ywy-app-manager/appEquipment/addEquipment.htm", params, new TextHttpResponseHandler() {

			private JSONObject jsonObject;

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseStr) {
				Log.i("Info", "添加设备详情成功" + responseStr);

				// A null body does nothing: no dialog and no state change.
				if (responseStr != null) {
					try {
						jsonObject = new JSONObject(responseStr);
						int status = jsonObject.optInt("status");
						// optInt yields 0 when "status" is missing or not numeric, so such a reply
						// also takes the error path; e.g. {"status":0,"msg":"x"} shows "x", while
						// {"status":1} counts as success.
						if (status == 0) {// 服务器错误

							message = jsonObject.optString("msg");
							Message msg = handler.obtainMessage();
							msg.what = 3;
							handler.sendMessage(msg);
						} else {

							// Stores "true" under "refreshEquip", then broadcasts an empty payload
							// tagged "closeAddEquipList" before this screen finishes.
							SharedPreferencesUtils.setParam(AddEquipmentActivity.this, "refreshEquip", "true");

							EventBus.getDefault().post("", "closeAddEquipList");

							AddEquipmentActivity.this.finish();

						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A body that is not valid JSON is reported with the same network-error
						// dialog as an HTTP failure.
						handler.sendEmptyMessage(2);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseStr, Throwable throwable) {
				Message msg = handler.obtainMessage();
				msg.what = 2;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * 验证设备是否开通
	 */
	private void getEquipmentService(String equipNo) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("equipNo", equipNo);
		params.put("type", equipValue);
		client.post("https://www.app-server.example/ywy-app-manager/appEquipment/getEquipmentService.htm", params, new TextHttpResponseHandler() {

			private JSONObject jsonObject;

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseStr) {
				Log.i("Info", "验证设备服务是否开通成功" + responseStr);

				if (responseStr != null) {
					try {
						jsonObject = new JSONObject(responseStr);
						// Here status is read as a boolean; when true, data 1 means service is
						// active, and any other value or a missing key means it is not, e.g.
						// {"status":true,"data":0} shows not active.
						boolean status = jsonObject.optBoolean("status");
						if (status) {
							int data = jsonObject.optInt("data");
							if (data==1) {
								add_equip_state.setText("已开通服务");
							}else{
								add_equip_state.setText("未开通服务");
							}

						} else {
							// On a false status the text comes from "data", not "msg" as in
							// addEquipment.
							message = jsonObject.optString("data");
							Message msg = handler.obtainMessage();
							msg.what = 3;
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						// Unlike addEquipment, a parse error here is only printed and no dialog
						// appears.
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseStr, Throwable throwable) {
				Message msg = handler.obtainMessage();
				msg.what = 2;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Maps message codes to dialogs: 1 points to login on another device and opens LoginActivity
	 * on confirm, 2 is a network error, 3 shows the message field.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				new CustomDialog(AddEquipmentActivity.this).builder().setTitle("很抱歉，登录失败")
						.setMsg("已在其他地方登陆")
						.setPositiveButton("确   认", new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent i = new Intent(AddEquipmentActivity.this, LoginActivity.class);
								startActivity(i);
							}
						}).show();
				break;

			case 2:
				new CustomDialog(AddEquipmentActivity.this).builder().setTitle("很抱歉，操作失败")
						.setMsg("网络异常，请重新提交")
						.setPositiveButton("确   认", new OnClickListener() {

							@Override
							public void onClick(View v) {

							}
						}).show();

				break;
			case 3:
				new CustomDialog(AddEquipmentActivity.this).builder().setTitle("很抱歉，操作失败").setMsg(message)
						.setPositiveButton("确   认", new OnClickListener() {

							@Override
							public void onClick(View v) {
								
							}
						}).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Checks the name first, then the number, both trimmed; returns true only when neither is
	 * empty.
	 */
	public boolean check() {
		boolean valid = false;

		if (TextUtils.isEmpty(add_equip_name.getText().toString().trim())) {
			Toast.makeText(this, "请输入被监测人姓名", Toast.LENGTH_SHORT).show();

		} else if (TextUtils.isEmpty(add_equip_num.getText().toString().trim())) {
			Toast.makeText(this, "请输入设备编号", Toast.LENGTH_SHORT).show();

		} else {
			valid = true;
		}

		return valid;
	}

}
