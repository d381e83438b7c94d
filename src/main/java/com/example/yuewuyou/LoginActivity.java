/*
 * Logs a user in with a phone number and password. checkEdit validates the fields, then the
 * network check and a spinner come before Login. Login posts the account, the password, the stored
 * "clientId" and phone type "0", with a freshly cleared cookie store. On status "1" it records the
 * credentials in the "Open" preferences and the account, cusId, id and remindState through
 * SharedPreferencesUtils. It then starts NewMainActivity in a cleared task. Other outcomes show a
 * dialog, and the other two buttons open registration and password recovery.
 */
package com.example.yuewuyou;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.example.yuewuyou.dialog.CustomDialog;
import com.example.yuewuyou.net.NetUtils;
import com.example.yuewuyou.util.SharedPreferencesUtils;
import com.example.yuewuyou.util.Validator;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	private EditText phone, password;
	/**
	 * The "Open" preferences file: it is read for the last phone and the clientId, and written
	 * after a successful login.
	 */
	private SharedPreferences sharedPreferences;
	private ProgressDialog Dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		sharedPreferences = getSharedPreferences("Open", MODE_PRIVATE);
		phone = (EditText) findViewById(R.id.phone);
		password = (EditText) findViewById(R.id.password);
		// Pre-fills the phone from the last successful login; it is empty when none is stored.
		phone.setText(sharedPreferences.getString("phone", ""));
		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.reg).setOnClickListener(this);
		findViewById(R.id.get_pass).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			// checkEdit has already shown the reason for the failure.
			if (!checkEdit()) {
				break;
			}
			if (NetUtils.checkNetWorkStatus(LoginActivity.this)) {
				Dialog = new ProgressDialog(LoginActivity.this);
				Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				Dialog.setMessage("正在登录...");
				Dialog.show();
				Login();
			} else {
				new CustomDialog(LoginActivity.this).builder()
						.setTitle("很抱歉，操作失败")
						.setMsg("网络异常，请检查网络设置")
						.setPositiveButton("确   认", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						}).show();
			}
			break;
		case R.id.reg:
			startActivity(new Intent(LoginActivity.this, RegActivity.class));
			break;
		case R.id.get_pass:
			startActivity(new Intent(LoginActivity.this, ForgetPwdActivity.class));
			break;
		}
	}

	private void Login() {
		final String account = phone.getText().toString().trim();
		final String pwd = password.getText().toString().trim();
		String url = "https://www.app-host.example/app-manager/appUser/loginAppUser.htm";
		RequestParams params = new RequestParams();
		params.put("account", account);
		params.put("pwd", pwd);
		// Sent as "" when nothing has stored a clientId in "Open".
		params.put("clientId", sharedPreferences.getString("clientId", ""));
		params.put("phoneType", "0");
		AsyncHttpClient client = new AsyncHttpClient();
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		// Cleared before the request so cookies from an earlier account are not sent, and only
		// this login's cookies are saved.
		myCookieStore.clear();
		client.setCookieStore(myCookieStore);
		client.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Log.i("TAG", "登录信息" + response);
				Dialog.dismiss();
				try {
					JSONObject obj = new JSONObject(response);
					// getString throws when "status" is missing; the catch only logs, and the
					// spinner has already been dismissed.
					if (obj.getString("status").equals("1")) {
						JSONObject object = obj.optJSONObject("data");
						sharedPreferences.edit().putString("phone", account).putString("password", pwd)
								.putString("isLogin", "true").commit();
						SharedPreferencesUtils.setParam(LoginActivity.this, "account", account);
						SharedPreferencesUtils.setParam(LoginActivity.this, "cusId", object.optString("cusId"));
						// id is stored as text: a numeric 57 becomes "57", and a missing id
						// becomes "0" because optInt defaults to 0.
						SharedPreferencesUtils.setParam(LoginActivity.this, "id", object.optInt("id") + "");
						SharedPreferencesUtils.setParam(LoginActivity.this, "remindState", object.optString("remindState"));
						Intent i = new Intent(LoginActivity.this, NewMainActivity.class);
						// NEW_TASK with CLEAR_TASK removes every activity in the task, including
						// the guide page, so back from the main page leaves the app.
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(i);
						finish();
					} else {
						new CustomDialog(LoginActivity.this).builder()
								.setTitle("很抱歉，登录失败")
								.setMsg(obj.optString("msg"))
								.setPositiveButton("确   认", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
									}
								}).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
				Dialog.dismiss();
				new CustomDialog(LoginActivity.this).builder()
						.setTitle("很抱歉，操作失败")
						.setMsg("网络请求异常，请重新操作。")
						.setPositiveButton("确   认", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						}).show();
			}
		});
	}

	private boolean checkEdit() {
		boolean result = false;
		// The order decides which single message shows: an empty phone, then a failed
		// Validator.isMobile, then an empty password. Password length is not checked here.
		if (phone.getText().toString().trim().equals("")) {
			Toast.makeText(LoginActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
		} else if (!Validator.isMobile(phone.getText().toString().trim())) {
			Toast.makeText(LoginActivity.this, "手机号码输入有误", Toast.LENGTH_SHORT).show();
		} else if (password.getText().toString().trim().equals("")) {
			Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}
}
