/*
 * Adds a contact for one device. onCreate reads the device id from the "cid" extra, and onClick
 * checks that the trimmed name and phone are not empty. insertEquipmentAddress then posts the id,
 * name and phone. When the reply's "status" is true it posts the "RefreshContact" EventBus tag and
 * closes the page. A false status shows the reply's "data" text in a dialog, and a network failure
 * shows a fixed notice.
 */
package com.example.yuewuyou;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.yuewuyou.dialog.CustomDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 添加拐杖通讯录联系人
 */
public class AddContactActivity extends Activity implements OnClickListener {
	private ImageView back;
	private EditText add_contact_name, add_contact_number;
	private Button add_contact_confirm;
	/**
	 * Device id from the launching intent; it is 0 when the extra is absent, and it is sent as is.
	 */
	private int cid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contact);
		cid = getIntent().getIntExtra("cid", 0);
		back = (ImageView) findViewById(R.id.back);
		add_contact_name = (EditText) findViewById(R.id.add_contact_name);
		add_contact_number = (EditText) findViewById(R.id.add_contact_number);
		add_contact_confirm = (Button) findViewById(R.id.add_contact_confirm);
		back.setOnClickListener(this);
		add_contact_confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.add_contact_confirm:
			String name = add_contact_name.getText().toString().trim();
			String phone = add_contact_number.getText().toString().trim();
			// The name is checked first, so when both fields are blank only the name prompt shows.
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(this, "请输入联系人姓名", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(phone)) {
				Toast.makeText(this, "请输入联系人电话", Toast.LENGTH_SHORT).show();
			} else {
				insertEquipmentAddress(name, phone);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 保存联系人，成功后通知通讯录刷新
	 */
	private void insertEquipmentAddress(String name, String phone) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("cid", cid);
		params.put("name", name);
		params.put("phone", phone);
		client.post("https://www.service-host.example/app-manager/appEquipment/insertEquipmentAddress.htm", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseStr) {
				Log.i("TAG", "添加联系人：" + responseStr);
				try {
					JSONObject jsonObject = new JSONObject(responseStr);
					// optBoolean gives false when "status" is missing, so such a reply goes to the
					// error dialog with whatever "data" holds.
					if (jsonObject.optBoolean("status")) {
						// The payload is empty and only the tag matters; subscribers for
						// "RefreshContact" are told before this page closes.
						EventBus.getDefault().post("", "RefreshContact");
						finish();
					} else {
						showError(jsonObject.optString("data"));
					}
				} catch (JSONException e) {
					// A body that is not JSON is only logged here; the page stays open and no
					// message is shown.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseStr, Throwable error) {
				showError("网络异常，请检查网络设置");
			}
		});
	}

	private void showError(String msg) {
		new CustomDialog(this).builder().setTitle("很抱歉，操作失败").setMsg(msg)
				.setPositiveButton("确   认", new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
	}
}
