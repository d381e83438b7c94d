/*
 * Edits one entry of a list of SOS phone numbers and saves the whole list. The intent supplies the
 * list and the index being edited; getData must run before intView, which prefills the field from
 * that entry, and setView needs the views intView found. On submit, after network and empty
 * checks, the keyboard is hidden, a progress dialog appears, and the entry is replaced. The list
 * is then joined with commas and posted with the stored account. Server status "1" finishes with
 * RESULT_OK, while errors become handler codes that close the progress dialog and show a message;
 * back returns result code 6.
 */
package com.example.yuewuyou;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.yuewuyou.dialog.CustomDialog;
import com.example.yuewuyou.net.NetUtils;
import com.example.yuewuyou.util.SharedPreferencesUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description sos号码
 */

public class AddSOSActivity extends Activity {
	private EditText phone1;
	/**
	 * position indexes this list; it must be in range or get and set throw
	 * IndexOutOfBoundsException.
	 */
	private ArrayList<String> phoneList;
	private int position;
	private ImageView add,back;
	private String sosNumber;
	/**
	 * Used both as the result code on back and as a handler case.
	 */
	private final static int BACK_RETURN = 6;
	private String URL = "https://www.app-server.example/ywy-app-manager/appEditClientSOS.action";
	private ArrayList<Map<String, Object>> list;
    private HashMap<String,Object> map; 
    private StringBuffer buffer;
    private String message;
    /**
     * Created anew on each submit; handler cases 0 to 3 dismiss it, so they must only arrive after
     * a submit has shown it.
     */
    private ProgressDialog Dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_sos);
		getData();
		intView();
		setView();
	}
	
	private String end = "编辑成功";

	/**
	 * Codes 0 to 3 follow a submit and dismiss the progress dialog; 5 to 8 do not. Case 0 toasts
	 * end and stores "SOS" = "true"; 1 and 6 report login on another device; 2 and 8 are network
	 * errors; 3 and 7 show the message field; 5 re-runs setView.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Dialog.dismiss();
				Toast.makeText(getApplicationContext(), end, Toast.LENGTH_LONG).show();
				SharedPreferencesUtils.setParam(getApplicationContext(), "SOS", "true");

				break;
			case 1:
				Dialog.dismiss();
				new CustomDialog(AddSOSActivity.this).builder().setTitle("很抱歉，登录失败")
				.setMsg("已在其他地方登陆")
				.setPositiveButton("确   认", new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(AddSOSActivity.this, LoginActivity.class);
						startActivity(i);
					}
				}).show();
				break;
			case 2:
				Dialog.dismiss();
				new CustomDialog(AddSOSActivity.this).builder().setTitle("很抱歉，操作失败")
				.setMsg("网络异常，请重新提交")
				.setPositiveButton("确   认", new OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				}).show();

				break;
			case 3:
				Dialog.dismiss();
				new CustomDialog(AddSOSActivity.this).builder().setTitle("很抱歉，操作失败").setMsg(message)
				.setPositiveButton("确   认", new OnClickListener() {

					@Override
					public void onClick(View v) {
						
					}
				}).show();
				break;
			case 5:
				setView();
				break;
			case BACK_RETURN:
				new CustomDialog(AddSOSActivity.this).builder().setTitle("很抱歉，登录失败")
				.setMsg("已在其他地方登陆")
				.setPositiveButton("确   认", new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(AddSOSActivity.this, LoginActivity.class);
						startActivity(i);
					}
				}).show();
				break;
			case 7:
				new CustomDialog(AddSOSActivity.this).builder().setTitle("很抱歉，操作失败").setMsg(message)
				.setPositiveButton("确   认", new OnClickListener() {

					@Override
					public void onClick(View v) {
						
					}
				}).show();
				break;
			case 8:
				new CustomDialog(AddSOSActivity.this).builder().setTitle("很抱歉，操作失败")
				.setMsg("网络异常，请重新提交")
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

	private void setView() {
		add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetUtils.checkNetWorkStatus(AddSOSActivity.this)) {
					if (checkEdit()) {

						// peekDecorView can return null before the window's decor exists, so the
						// keyboard is hidden only when a window token is available.
						View decorView = getWindow().peekDecorView();
						  if(decorView!=null){
								InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							    inputmanger.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
							    }
						Dialog = new ProgressDialog(AddSOSActivity.this);
						Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//设置风格为圆形进度条
						Dialog.setMessage("正在编辑");
						Dialog.show();//显示进度条
						
						// Only the entry at position is replaced; the other numbers are resent
						// unchanged.
						phoneList.set(position, phone1.getText().toString().trim());
						

						// Joins every entry with a trailing comma; e.g. ["111","222"] gives
						// "111,222,".
						buffer = new StringBuffer();
						for (int i = 0; i < phoneList.size(); i++) {
							buffer.append(phoneList.get(i) + ",");

						}

						sosNumber = buffer.toString().trim();
						// Drops the final comma, so "111,222," becomes "111,222"; the length check
						// keeps substring from running on an empty string.
						if (sosNumber.length() > 0) {
							sosNumber = sosNumber.substring(0, sosNumber.length() - 1);
						}

						updateSos();
						
					}
				} else {
					new CustomDialog(AddSOSActivity.this).builder().setTitle("很抱歉，操作失败")
							.setMsg("由于网络异常，请您核对网络，重新登录。")
							.setPositiveButton("确   认", new OnClickListener() {

								@Override
								public void onClick(View v) {
			
								}
							}).show();
				}
			}
		});
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				// Result code 6 lets the caller tell a plain back from a saved edit, which returns
				// RESULT_OK.
				setResult(BACK_RETURN, i);
				finish();
				overridePendingTransition(R.anim.keep1, R.anim.uptodown);
			}
		});
	}

	
	public void updateSos() {
		RequestParams params = new RequestParams();
		params.put("account",SharedPreferencesUtils.getParam(this, "account", ""));
		params.put("sosNumber", sosNumber);
		
		 AsyncHttpClient client = new AsyncHttpClient(); 
		 // A PersistentCookieStore sends cookies saved by earlier requests with this post.
		 PersistentCookieStore myCookieStore = new PersistentCookieStore(this);  
		 client.setCookieStore(myCookieStore);
			client.post("https://www.app-server.example/ywy-app-manager/sos/updateSos.htm", params,  new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, String response) {
					Log.i("TAG", "修改sos号码成功" + response);
					
					Message msg = handler.obtainMessage();
					if (response != null) {
						try {
							JSONObject obj = new JSONObject(response);
								// getString throws when "status" is missing, which lands in the
								// catch as code 2. Any value other than "0" or "1" sends nothing
								// and leaves the progress dialog open.
								String status = obj.getString("status");
								if (status.equals("0")) {
									message= obj.getString("msg");
									msg.what = 3;
									handler.sendMessage(msg);
							
								}
								if (status.equals("1")) {
									Intent resultIntent = new Intent();
							         
							         setResult(RESULT_OK, resultIntent);
							         // The progress dialog is dismissed here directly because no
							         // handler message is sent on success.
							         Dialog.dismiss();
							         finish();
									Toast.makeText(AddSOSActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
								}
							
						} catch (JSONException e) {
							e.printStackTrace();
							msg.what = 2;
							handler.sendMessage(msg);
						}
					} else {
						// A null body is reported as a network error.
						msg.what = 2;
						handler.sendMessage(msg);

					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
					Log.i("TAG", "修改sos号码失败" + response);
					Message msg = handler.obtainMessage();

					msg.what = 2;
					handler.sendMessage(msg);

				}
			});
	}


	private void intView() {
		phone1 = (EditText) findViewById(R.id.sos_phone1);
		add = (ImageView) findViewById(R.id.add);
		back = (ImageView) findViewById(R.id.back);
		phone1.setText(phoneList.get(position));
	}

	private void getData() {
		Intent i = getIntent();
		phoneList = i.getStringArrayListExtra("phoneList");
		// A missing "position" extra means the first entry is edited.
		position = i.getIntExtra("position", 0);
	}

	private boolean checkEdit() {
		boolean valid = false;
		if (phone1.getText().toString().trim().equals("")) {
			Toast.makeText(this, "SOS手机号码不可为空", Toast.LENGTH_SHORT).show();

		} else {

			valid = true;
		}
		return valid;
	}

	/**
	 * The back key also finishes with the slide animation, but sets no result code, unlike the
	 * back button. It returns false for every key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.keep1, R.anim.uptodown);
		}
		return false;
	};
}
