/*
 * Runs the forgotten-password screen by reusing the registration layout, relabelled for a new
 * password. The code button checks the network and checkCode, starts the shared 60-second
 * TimeCount that locks the button, then calls getCode to request a verification code. The confirm
 * button checks the network and checkEdit, shows the spinner held in Dialog, and calls Reg to post
 * the phone, new password and code, whose callbacks dismiss that spinner. Both requests build a
 * fresh AsyncHttpClient on a cookie store persisted for this context.
 */
package com.example.yuewuyou;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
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

/**
 * @ClassName: ForgetPwdActivity
 * @Description: 忘记密码
 */
public class ForgetPwdActivity extends Activity {

	private Button reg;
	private EditText phone, password, password_two, code;
	private Button code_btn;
	/**
	 * Created once in onCreate and restarted on each accepted code request, so a cancel in any
	 * dialog stops this same instance.
	 */
	private TimeCount time;

	private SharedPreferences sharedPreferences;
	private ImageView diss;
	/**
	 * A new spinner is assigned on each confirm click before Reg runs; Reg's callbacks dismiss
	 * whichever one is current.
	 */
	private ProgressDialog Dialog;

	private TextView pwd_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg);

		// 60000 ms total with 1000 ms ticks; onTick shows whole seconds, so the label counts down
		// from about 60.
		time = new TimeCount(60000, 1000);

		sharedPreferences = getSharedPreferences("Open",
				Context.MODE_PRIVATE);

		// intView must run first because intData attaches listeners to the views it looks up.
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

		pwd_name = (TextView) findViewById(R.id.pwd_name);

		// Relabels the shared registration layout for the password-reset flow.
		reg.setText("确  定");
		password.setHint("输入新密码");
		pwd_name.setText("新密码");
	}

	private void intData() {
		diss.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ForgetPwdActivity.this.finish();
				// Uses the same animation pair as the back key, so both ways out look alike.
				overridePendingTransition(R.anim.keep1, R.anim.uptodown);
			}
		});

		code_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetUtils.checkNetWorkStatus(ForgetPwdActivity.this)) {
					// The timer starts before the request so the button locks at once; a later
					// failure dialog cancels it.
					if (checkCode()) {
						time.start();
						getCode();
					}
				} else {
					new CustomDialog(ForgetPwdActivity.this)
							.builder()
							.setTitle("很抱歉，操作失败")
							.setMsg("网络异常，请检查网络设置")
							.setPositiveButton("确   认",
									new OnClickListener() {

										@Override
										public void onClick(View v) {
											// cancel does not call onFinish, so the button text
											// and clickability are restored by hand here.
											ForgetPwdActivity.this.time
													.cancel();
											code_btn.setText("获取验证");
											code_btn.setClickable(true);
										}
									}).show();
				}
			}
		});

		reg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetUtils.checkNetWorkStatus(ForgetPwdActivity.this)) {
					if (checkEdit()) {
						// Each click replaces the field with a new spinner.
						Dialog = new ProgressDialog(ForgetPwdActivity.this);
						Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						Dialog.setMessage("正在修改...");
						Dialog.show();
						Reg();
					}
				} else {
					new CustomDialog(ForgetPwdActivity.this).builder()
							.setTitle("很抱歉，操作失败")
							.setMsg("网络异常，请检查网络设置")
							.setPositiveButton("确   认", new OnClickListener() {

								@Override
								public void onClick(View v) {

								}
							}).show();
				}
			}
		});
	}

	/**
	 * 
	 * @Title: getCode
	 * @Description: 忘记密码 -- 获取验证码
	 */
	protected void getCode() {
		String url = "https://app.example/ywy-app-manager/appUser/getVerifyCode.htm";
		RequestParams params = new RequestParams();
		// Only the trimmed phone is sent; checkCode has already confirmed it is non-empty and
		// passes Validator.isMobile.
		params.put("account", phone.getText().toString().trim());
		AsyncHttpClient client = new AsyncHttpClient();
		// The store persists cookies, so cookies set by the verify-code response are sent again
		// with the later change-password request.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		Log.i("TAG", "忘记密码"+url);
		client.post(url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				Log.i("验证", arg2);
				JSONObject obj;
				try {
					obj = new JSONObject(arg2);
					// Status "1" keeps the countdown running; "0" shows the server's msg and frees
					// the button. Any other status leaves the timer running, and a missing status
					// key throws JSONException, which is only printed.
					if (obj.getString("status").equals("1")) {

					} else if (obj.getString("status").equals("0")) {
						new CustomDialog(ForgetPwdActivity.this)
								.builder()
								.setTitle("很抱歉，操作失败")
								.setMsg(obj.optString("msg"))
								.setPositiveButton("确   认",
										new OnClickListener() {

											@Override
											public void onClick(View v) {
												ForgetPwdActivity.this.time
														.cancel();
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
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				new CustomDialog(ForgetPwdActivity.this)
						.builder()
						.setTitle("很抱歉，操作失败")
						.setMsg("网络请求异常，请重新操作。")
						.setPositiveButton("确   认", new OnClickListener() {

							@Override
							public void onClick(View v) {
								time.cancel();
								// Calling onFinish directly restores the button, since cancel does
								// not; it also installs a fresh click listener on code_btn.
								time.onFinish();
							}
						}).show();
			}

		});

	}

	/**
	 * 
	 * @Title: Reg
	 * @Description: 忘记密码 -- 修改密码
	 */
	protected void Reg() {
		String url = "https://app.example/ywy-app-manager/appUser/changePwd.htm";
		RequestParams params = new RequestParams();
		params.put("account", phone.getText().toString().trim());
		// The password is trimmed here, matching the trimmed value checkEdit validated.
		params.put("passWord", password.getText().toString().trim());
		params.put("verifyCode", code.getText().toString().trim());
		AsyncHttpClient client = new AsyncHttpClient();
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		client.post(url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				Log.i("TAG", "忘记密码信息"+arg2);
				JSONObject obj;
				try {
					obj = new JSONObject(arg2);
					if (obj.getString("status").equals("1")) {
						// finish only schedules teardown, so the toast and dismiss that follow
						// still run; the application context keeps the toast valid after the
						// activity closes.
						ForgetPwdActivity.this.finish();
						Toast.makeText(getApplicationContext(),
								obj.getString("msg"), Toast.LENGTH_LONG).show();
						Dialog.dismiss();
					} else if (obj.getString("status").equals("0")) {
						Dialog.dismiss();
						new CustomDialog(ForgetPwdActivity.this)
								.builder()
								.setTitle("很抱歉，修改失败")
								.setMsg(obj.optString("msg"))
								.setPositiveButton("确   认",
										new OnClickListener() {

											@Override
											public void onClick(View v) {

											}
										}).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A body that is not valid JSON is routed to the generic failure path, which
					// dismisses the spinner and shows the network-error dialog.
					onFailure(arg0, arg1, arg2, e);
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				Dialog.dismiss();
				new CustomDialog(ForgetPwdActivity.this)
						.builder()
						.setTitle("很抱歉，操作失败")
						.setMsg("网络请求异常，请重新操作。")
						.setPositiveButton("确   认", new OnClickListener() {

							@Override
							public void onClick(View v) {

							}
						}).show();
			}

		});

	}

	/**
	 * Returns true only for a non-empty trimmed phone that passes Validator.isMobile; otherwise it
	 * toasts the first problem and returns false.
	 */
	private boolean checkCode() {
		boolean value = false;
		if (phone.getText().toString().trim().equals("")) {
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
		} else {
			if (!Validator.isMobile(phone.getText().toString().trim())) {
				Toast.makeText(this, "手机号码输入有误", Toast.LENGTH_SHORT).show();
			} else {
				value = true;
			}
		}

		return value;
	}

	/**
	 * Checks in a fixed order and toasts only the first failure: phone present, password present,
	 * password length 6 to 18, confirmation present, its length 6 to 18, both equal, phone valid,
	 * code present. For example a 5-character password stops at the length check even when the
	 * phone is also invalid.
	 */
	private boolean checkEdit() {
		boolean value = false;
		if (phone.getText().toString().trim().equals("")) {
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
		} else {
			if (password.getText().toString().trim().equals("")) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			} else {
				if (password.getText().toString().trim().length() >= 6
						&& password.getText().toString().trim().length() <= 18) {
					if (password_two.getText().toString().trim().equals("")) {
						Toast.makeText(this, "确认密码不能为空", Toast.LENGTH_SHORT).show();
					} else {
						if (password_two.getText().toString().trim().length() >= 6
								&& password_two.getText().toString().trim()
										.length() <= 18) {
							if (!password
									.getText()
									.toString()
									.trim()
									.equals(password_two.getText().toString()
											.trim())) {
								Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
							} else {
								if (!Validator.isMobile(phone.getText()
										.toString().trim())) {
									Toast.makeText(this, "手机号码输入有误", Toast.LENGTH_SHORT).show();
								} else {
									if (code.getText().toString().trim()
											.equals("")) {
										Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT)
												.show();
									} else {
										value = true;
									}
								}
							}
						} else {
							Toast.makeText(this, "确认密码长度在6~18个长度范围", Toast.LENGTH_SHORT)
									.show();
						}
					}
				} else {
					Toast.makeText(this, "密码长度在6~18个长度范围", Toast.LENGTH_SHORT).show();
				}
			}
		}

		return value;
	}

	/**
	 * Countdown bound to the outer activity's code_btn: onTick disables and relabels it, and
	 * onFinish re-enables it.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			code_btn.setText("获取验证");
			code_btn.setClickable(true);
			// Replaces the listener set in intData with one that repeats the same network and
			// checkCode steps; its network-error dialog leaves the button as it is.
			code_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (NetUtils
							.checkNetWorkStatus(getApplicationContext())) {
						if (checkCode()) {
							time.start();
							getCode();
						}
					} else {
						new CustomDialog(ForgetPwdActivity.this)
								.builder()
								.setTitle("很抱歉，操作失败")
								.setMsg("网络异常，请检查网络设置")
								.setPositiveButton("确   认",
										new OnClickListener() {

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
			code_btn.setClickable(false);
			// Integer division gives whole seconds, e.g. 42870 ms left shows 42.
			code_btn.setText(millisUntilFinished / 1000 + "秒 ");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the same animation as the close icon; returning false reports every
		// key, back included, as unhandled.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			this.finish();
			overridePendingTransition(R.anim.keep1, R.anim.uptodown);
		}
		return false;
	}

}
