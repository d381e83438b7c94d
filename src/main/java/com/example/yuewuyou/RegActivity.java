/*
 * Registration screen: the user enters a phone number, a password twice and a verification code.
 * The code button checks the phone number, starts a 60-second TimeCount that disables and relabels
 * the button, and posts the number to request a code. The register button checks every field,
 * shows a spinner and posts the account, password, code and a stored clientId. Both requests reuse
 * cookies through a PersistentCookieStore and read a JSON reply whose "status" of "1" or "0"
 * selects success or a dialog showing the server's "msg". A successful registration opens
 * LoginActivity and closes this screen.
 */
package com.example.yuewuyou;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.yuewuyou.dialog.CustomDialog;
import com.example.yuewuyou.net.NetUtils;
import com.example.yuewuyou.util.Validator;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegActivity extends Activity {
	private ImageView diss;
	private Button reg;
	private EditText phone, password, password_two, code;
	private Button code_btn;
	private SharedPreferences sharedPreferences;
	/**
	 * A new dialog is created on each register tap that passes checkEdit, and Reg's callbacks
	 * dismiss it, so Reg relies on this field being assigned before it is called.
	 */
	private ProgressDialog Dialog;
	/**
	 * One timer is shared by both code-button listeners and the getCode callbacks; calling start()
	 * again restarts the countdown.
	 */
	private TimeCount time;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg);
		// The countdown runs 60000 ms in total and ticks every 1000 ms; each tick updates
		// code_btn.
		time = new TimeCount(60000, 1000);
		// The "Open" preferences supply the clientId sent by Reg; if the key is missing, an empty
		// string is sent.
		sharedPreferences = getSharedPreferences("Open", MODE_PRIVATE);
		// The views must be looked up before intData installs listeners that use them.
		intView();
		intData();
	}

	private void intView() {
		diss = (ImageView) findViewById(R.id.diss);
		reg = (Button) findViewById(R.id.reg_btn);

		phone = (EditText) findViewById(R.id.phone);
		password = (EditText) findViewById(R.id.password);
		password_two = (EditText) findViewById(R.id.passwordtwo);
		code = (EditText) findViewById(R.id.code);
		code_btn = (Button) findViewById(R.id.code_btn);
	}

	private void intData() {
		diss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				// Called after finish() so the closing screen uses these enter and exit
				// animations; onKeyDown repeats the same pair.
				overridePendingTransition(
						R.anim.keep1,
						R.anim.uptodown);
			}
		});

		code_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetUtils.checkNetWorkStatus(RegActivity.this)) {
					if (checkCode()) {
						// The timer starts before the request, so the button is disabled at once;
						// the error dialogs in getCode undo this.
						time.start();
						getCode();
					}

				} else {
					new CustomDialog(RegActivity.this)
							.builder()
							.setTitle("很抱歉，操作失败")
							.setMsg("网络异常，请检查网络设置")
							.setPositiveButton("确   认",
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// This tap did not start the timer, so this only stops
											// and resets a countdown left running from an earlier
											// tap.
											time.cancel();
											code_btn.setText("获取验证");
											code_btn.setClickable(true);
										}
									}).show();

				}

			}
		});

		reg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetUtils.checkNetWorkStatus(RegActivity.this)) {
					if (checkEdit()) {
						Dialog = new ProgressDialog(RegActivity.this);
						Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						Dialog.setMessage("正在注册...");
						Dialog.show();
						Reg();
					}

				} else {
					new CustomDialog(RegActivity.this)
							.builder()
							.setTitle("很抱歉，操作失败")
							.setMsg("网络异常，请检查网络设置")
							.setPositiveButton("确   认",
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {

										}
									}).show();

				}
			}
		});
	}

	/**
	 * Drives code_btn's label and clickability while a requested code is pending.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the label and clickability, then replaces the click listener with one that
			// does the same check-start-request sequence, using the application context for the
			// network check and an offline dialog whose button does nothing.
			code_btn.setText("获取验证");
			code_btn.setClickable(true);
			code_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (NetUtils.checkNetWorkStatus(getApplicationContext())) {
						if (checkCode()) {
							time.start();
							getCode();
						}

					} else {
						new CustomDialog(RegActivity.this)
								.builder()
								.setTitle("很抱歉，操作失败")
								.setMsg("网络异常，请检查网络设置")
								.setPositiveButton("确   认",
										new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												
											}
										}).show();

					}
				}
			});
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Disabling on every tick keeps the button unclickable for the whole countdown.
			code_btn.setClickable(false);
			// Integer division drops the fraction, e.g. 42500 ms left shows "42秒 ".
			code_btn.setText(millisUntilFinished / 1000 + "秒 ");
		}
	}

	protected void getCode() {
		String url = "https://www.app-server.example/ywy-app-manager/appUser/registerAppUser.htm";
		RequestParams params = new RequestParams();
		// Only the trimmed phone number is sent to request a code.
		params.put("account", phone.getText().toString().trim());

		AsyncHttpClient client = new AsyncHttpClient();
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		client.post(url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Log.i("验证", response);
				JSONObject obj;
				try {
					obj = new JSONObject(response);
					// On "1" nothing happens and the countdown keeps running; on "0" the dialog's
					// button cancels the timer and restores the button. A reply without "status"
					// throws JSONException, which is only printed, so the countdown continues.
					if (obj.getString("status").equals("1")) {

					} else if (obj.getString("status").equals("0")) {
						new CustomDialog(RegActivity.this).builder()
								.setTitle("很抱歉，操作失败")
								.setMsg(obj.getString("msg"))
								.setPositiveButton("确   认", new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										time.cancel();
										code_btn.setText("获取验证");
										code_btn.setClickable(true);
									}
								}).show();

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody,
					Throwable error) {
				new CustomDialog(RegActivity.this).builder()
				.setTitle("很抱歉，操作失败")
				.setMsg("网络请求异常，请重新操作。")
				.setPositiveButton("确   认", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						time.cancel();
						// Calling onFinish directly after cancel resets the button and reinstalls
						// its listener at once, instead of waiting out the countdown.
						time.onFinish();
					}
				}).show();

			}
		});
	}

	protected void Reg() {
		String url = "https://www.app-server.example/ywy-app-manager/appUser/verifyRegister.htm";
		RequestParams params = new RequestParams();
		// All fields are trimmed; the confirmation password is never sent, only compared locally
		// in checkEdit.
		params.put("account", phone.getText().toString().trim());
		params.put("pwd", password.getText().toString().trim());
		params.put("verifyCode", code.getText().toString().trim());
		params.put("clientId",
				sharedPreferences.getString("clientId", ""));

		AsyncHttpClient client = new AsyncHttpClient();
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		client.post(url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Log.i("Info", "注册成功信息：" + response);
				JSONObject obj;
				try {
					obj = new JSONObject(response);
					// On success the login screen is opened, this screen is finished, the server's
					// msg is shown as a toast and the spinner is dismissed.
					if (obj.getString("status").equals("1")) {
						Intent intent = new Intent(RegActivity.this,
								LoginActivity.class);
						startActivity(intent);
						finish();
						Toast.makeText(getApplicationContext(),
								obj.getString("msg"),
								Toast.LENGTH_LONG).show();
						Dialog.dismiss();
					} else if (obj.getString("status").equals("0")) {
						Dialog.dismiss();
						new CustomDialog(RegActivity.this).builder()
								.setTitle("很抱歉，注册失败")
								.setMsg(obj.getString("msg"))
								.setPositiveButton("确   认", new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										
									}
								}).show();

					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that is not JSON, or lacks "status" or "msg", goes through the same
					// path as a network failure, so the spinner is dismissed and the generic error
					// dialog appears.
					onFailure(statusCode, headers, response, e);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody,
					Throwable error) {
				// The spinner is dismissed before the error dialog is shown, so the user can
				// retry.
				Dialog.dismiss();
				new CustomDialog(RegActivity.this).builder()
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

	/**
	 * 验证获取验证码
	 */
	private boolean checkCode() {
		// Returns true only when the trimmed phone number is non-empty and Validator.isMobile
		// accepts it; otherwise it toasts the first problem found.
		boolean result = false;
		if (phone.getText().toString().trim().equals("")) {
			Toast.makeText(RegActivity.this, "请输入手机号码", Toast.LENGTH_SHORT)
					.show();
		} else if (!Validator.isMobile(phone.getText().toString().trim())) {
			Toast.makeText(RegActivity.this, "手机号码输入有误", Toast.LENGTH_SHORT)
					.show();
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * 验证注册信息
	 */
	private boolean checkEdit() {
		// Checks run in a fixed order and stop at the first failure with a single toast: empty
		// phone, empty password, password length outside 6–18 after trimming, empty confirmation,
		// confirmation length, mismatch, phone format, empty code. For example, "abc12" (5
		// characters) fails the length check even when the confirmation matches.
		boolean result = false;
		if (phone.getText().toString().trim().equals("")) {

			Toast.makeText(RegActivity.this, "请输入手机号码", Toast.LENGTH_SHORT)
					.show();

		} else if (password.getText().toString().trim().equals("")) {
			Toast.makeText(RegActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();

		} else if (password.getText().toString().trim().length() < 6
				|| password.getText().toString().trim().length() > 18) {
			Toast.makeText(RegActivity.this, "密码长度在6~18个长度范围",
					Toast.LENGTH_SHORT).show();

		} else if (password_two.getText().toString().trim().equals("")) {
			Toast.makeText(RegActivity.this, "确认密码不能为空", Toast.LENGTH_SHORT)
					.show();

		} else if (password_two.getText().toString().trim().length() < 6
				|| password_two.getText().toString().trim().length() > 18) {
			Toast.makeText(RegActivity.this, "确认密码长度在6~18个长度范围",
					Toast.LENGTH_SHORT).show();

		} else if (!password.getText().toString().trim()
				.equals(password_two.getText().toString().trim())) {
			Toast.makeText(RegActivity.this, "两次密码不一致", Toast.LENGTH_SHORT)
					.show();

		} else if (!Validator.isMobile(phone.getText().toString().trim())) {
			Toast.makeText(RegActivity.this, "手机号码输入有误", Toast.LENGTH_SHORT)
					.show();

		} else if (code.getText().toString().trim().equals("")) {
			Toast.makeText(RegActivity.this, "验证码不能为空", Toast.LENGTH_SHORT)
					.show();
		} else {
			result = true;
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen with the same animation as the diss button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			this.overridePendingTransition(R.anim.keep1,
					R.anim.uptodown);
		}
		// Returns false for every key without calling super, so no key is reported as handled
		// here.
		return false;
	}

}
