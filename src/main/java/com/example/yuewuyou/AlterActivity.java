/*
 * Changes the account password. onClick runs checkEdit and then, if NetUtils reports a network,
 * shows a spinner and calls changePwd. changePwd posts the stored account, the old password and
 * the new one, with a persistent cookie store. A "status" of "1" saves the new password under
 * "password" in the "Open" preferences, toasts the server message and closes. Other replies and
 * failures show a dialog after the spinner is dismissed.
 */
package com.example.yuewuyou;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.example.yuewuyou.dialog.CustomDialog;
import com.example.yuewuyou.net.NetUtils;
import com.example.yuewuyou.util.SharedPreferencesUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码：原密码、新密码、确认新密码
 */
public class AlterActivity extends Activity implements View.OnClickListener {
	/**
	 * As checkEdit and changePwd read them, alter_pass is the old password, alter_password the new
	 * one and alter_word its repeat.
	 */
	private EditText alter_pass, alter_password, alter_word;
	/**
	 * A new spinner is created on each confirm and is dismissed by either callback in changePwd.
	 */
	private ProgressDialog Dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alter);
		alter_pass = (EditText) findViewById(R.id.alter_pass);
		alter_password = (EditText) findViewById(R.id.alter_password);
		alter_word = (EditText) findViewById(R.id.alter_word);
		findViewById(R.id.alter).setOnClickListener(this);
		findViewById(R.id.affirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alter:
			finish();
			break;
		case R.id.affirm:
			// checkEdit has already toasted the reason, so the request is skipped without another
			// message.
			if (!checkEdit()) {
				break;
			}
			if (NetUtils.checkNetWorkStatus(AlterActivity.this)) {
				Dialog = new ProgressDialog(AlterActivity.this);
				Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				Dialog.setMessage("正在修改...");
				Dialog.show();
				changePwd();
			} else {
				showDialog("网络异常，请检查网络设置");
			}
			break;
		}
	}

	private void changePwd() {
		// Kept final so the success callback stores exactly the trimmed value that was sent.
		final String pwd = alter_password.getText().toString().trim();
		RequestParams params = new RequestParams();
		params.put("account", SharedPreferencesUtils.getParam(this, "account", ""));
		params.put("pwd", alter_pass.getText().toString().trim());
		params.put("passWord", pwd);
		AsyncHttpClient client = new AsyncHttpClient();
		// The store is persisted, so cookies saved by earlier requests in this app, such as the
		// login, are sent with this one; unlike LoginActivity, this one does not clear the store.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		client.post("https://app.example/ywy-app-manager/appUser/changePwd.htm", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Log.i("TAG", "修改密码" + response);
				Dialog.dismiss();
				try {
					JSONObject obj = new JSONObject(response);
					// getString throws when "status" is absent, which ends in the catch with only
					// a log; a numeric 1 also matches because getString converts it to "1".
					if (obj.getString("status").equals("1")) {
						// This is the same "Open" file that LoginActivity writes, so the saved
						// password stays in step with the new one.
						SharedPreferences.Editor editor = getSharedPreferences("Open", MODE_PRIVATE).edit();
						editor.putString("password", pwd);
						editor.commit();
						Toast.makeText(getApplicationContext(), obj.optString("msg"), Toast.LENGTH_LONG).show();
						finish();
					} else {
						showDialog(obj.optString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
				Dialog.dismiss();
				showDialog("网络请求异常，请重新操作。");
			}
		});
	}

	private void showDialog(String msg) {
		new CustomDialog(AlterActivity.this).builder().setTitle("很抱歉，修改失败").setMsg(msg)
				.setPositiveButton("确   认", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
	}

	private boolean checkEdit() {
		String pwd = alter_password.getText().toString().trim();
		boolean result = false;
		// The order decides which single message shows: an empty old password, then a trimmed new
		// password outside 6 to 18 characters, then a mismatch. For example, a new "abc12" has 5
		// characters and fails the length rule even if both entries match.
		if (alter_pass.getText().toString().trim().equals("")) {
			Toast.makeText(this, "请输入原密码", Toast.LENGTH_SHORT).show();
		} else if (pwd.length() < 6 || pwd.length() > 18) {
			Toast.makeText(this, "密码长度在6~18个长度范围", Toast.LENGTH_SHORT).show();
		} else if (!pwd.equals(alter_word.getText().toString().trim())) {
			Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}
}
