/*
 * Runs the splash screen: on creation it starts a background fetch of a type "3" dictionary into
 * SharedPreferencesUtils, then after a one-second delay routes the user by flags in the private
 * "Open" preferences file. A missing or "true" isFirstIn value seeds default settings and leads,
 * through goGuide, to PilotActivity, and the flag is written there. Otherwise goHome either sends
 * a logged-out user to GuideActivity or, for a stored login, calls Login. On a successful login
 * the returned ids are stored and NewMainActivity opens; an error reply, a network failure or a
 * parse error shows a dialog whose button opens GuideActivity. The editor field is assigned in
 * init, before the GO_GUIDE message that needs it is sent.
 */
package com.example.yuewuyou;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.example.yuewuyou.dialog.CustomDialog;
import com.example.yuewuyou.net.NetUtils;
import com.example.yuewuyou.util.SharedPreferencesUtils;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends Activity{

	
	/**
	 * Both branches of init wait this long before the handler routes, so the splash stays up for
	 * at least about a second.
	 */
	private static final long SPLASH_DELAY_MILLIS = 1000;
	/**
	 * Only the what codes need to differ; mHandler maps them to goGuide and goHome.
	 */
	private static final int GO_GUIDE = 1001;
	private static final int GO_HOME = 1000;
    /**
     * Kept as a string, not a boolean: a missing key reads as "true", so a fresh install counts as
     * a first run.
     */
    String isFirstIn;
	private SharedPreferences sharedPreferences;
	/**
	 * Assigned in init and used only by goGuide, which commits the first-run flag.
	 */
	private SharedPreferences.Editor editor;
	
	/**
	 * Built during construction on the main thread, so the delayed routing messages run on the UI
	 * thread, where starting activities and finishing are allowed.
	 */
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GO_HOME:
                    goHome();
                    break;
                case GO_GUIDE:
                    goGuide();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same file holds isFirstIn and the phone, password, isLogin and clientId values that
        // goHome and Login read.
        sharedPreferences=getSharedPreferences("Open", MODE_PRIVATE);
        PushManager.getInstance().initialize(this.getApplicationContext());
        setContentView(R.layout.activity_start);
        // Fire-and-forget: init schedules routing right away and never waits for this response.
        getRelation();
        init();
    }
    
    private void getRelation() {
		String url = "https://www.app-host.example/app-manager/dict/getDictByType.htm";
		RequestParams params = new RequestParams();
		params.put("type", "3");
		AsyncHttpClient client = new AsyncHttpClient();
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		client.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String response) {
				Log.i("TAG","获取管理信息成功"+response);
				try {
					if(response != null){
						JSONObject obj = new JSONObject(response);
						// getJSONArray throws when "list" is absent; the catch below then leaves
						// every stored value untouched.
						JSONArray ory = obj.getJSONArray("list");
						if(ory != null && ory.length() !=0){
							for(int i = 0; i < ory.length(); i++){
								JSONObject ob = ory.getJSONObject(i);
								// Each entry's "value" becomes the key and its "text" the stored
								// value, so {"value":"k","text":"v"} stores "v" under "k".
								SharedPreferencesUtils.setParam(StartActivity.this, ob.getString("value"), ob.getString("text"));
							}
							// The whole raw reply is kept under "relate", but only when the list
							// had at least one entry.
							SharedPreferencesUtils.setParam(StartActivity.this, "relate", response);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable error) {
			}
		});
	
	}

	private void init() {
    	editor=sharedPreferences.edit();
        isFirstIn=sharedPreferences.getString("isFirstIn", "true");
        System.out.println("状态："+isFirstIn);
        if(isFirstIn.equals("false")){
        	mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
        }else{
        	// First run seeds six type/period pairs (pulse, sleep, sport, location, sugar,
        	// pressure), each with type "1" and the same period label.
        	SharedPreferencesUtils.setParam(StartActivity.this, "pType","1");
			SharedPreferencesUtils.setParam(StartActivity.this, "tPulse","今天");
			SharedPreferencesUtils.setParam(StartActivity.this, "sType","1");
			SharedPreferencesUtils.setParam(StartActivity.this, "tSleep","今天");
			SharedPreferencesUtils.setParam(StartActivity.this, "qType","1");
			SharedPreferencesUtils.setParam(StartActivity.this, "tSport","今天");
			SharedPreferencesUtils.setParam(StartActivity.this, "lType","1");
			SharedPreferencesUtils.setParam(StartActivity.this, "tLocation","今天");
			SharedPreferencesUtils.setParam(StartActivity.this, "sugarType","1");
			SharedPreferencesUtils.setParam(StartActivity.this, "tSugar","今天");
			SharedPreferencesUtils.setParam(StartActivity.this, "pressureType","1");
			SharedPreferencesUtils.setParam(StartActivity.this, "tPressure","今天");

        	// isFirstIn is not written here but in goGuide, so closing the app within the delay
        	// leaves the next launch a first run too.
        	mHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);
        }
        
    }
	private void goHome() {
		String name = sharedPreferences.getString("phone", "");//获取用户信息
		String password = sharedPreferences.getString("password", "");//获取密码信息
		String isLogin = sharedPreferences.getString("isLogin", "false");//获取登录信息
		// Any isLogin other than "false" skips this branch; if it is "true" but phone or password
		// is empty, neither branch runs and the splash stays open.
		if(isLogin.equals("false")){
			SharedPreferencesUtils.clearData(StartActivity.this);
			Intent i = new Intent(StartActivity.this, GuideActivity.class);
			startActivity(i);
			finish();
		}else if(!name.equals("")&&!password.equals("")&&isLogin.equals("true")){
			// Offline, no request is made; the dialog's confirm button leaves for GuideActivity
			// instead.
			if (NetUtils.checkNetWorkStatus(StartActivity.this)) {
				Login();
			}else{
				new CustomDialog(StartActivity.this).builder()
				.setTitle("很抱歉，操作失败")
				.setMsg("由于网络异常，请您核对网络，重新登录。")
				.setPositiveButton("确   认", new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						Intent i = new Intent(StartActivity.this, GuideActivity.class);
						startActivity(i);
						finish();
					}
				}).show();
			}
		}
	}
	/**
	 * Posts the stored phone, password and push clientId with phoneType "0", a replay of the saved
	 * credentials.
	 */
	private void Login() {
		String url = "https://www.app-host.example/app-manager/appUser/loginAppUser.htm";
		RequestParams params = new RequestParams();
		params.put("account", sharedPreferences.getString("phone", ""));
		params.put("pwd", sharedPreferences.getString("password", ""));
		params.put("clientId", sharedPreferences.getString("clientId", ""));
		params.put("phoneType","0");
		AsyncHttpClient client = new AsyncHttpClient();
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		// Persisted cookies are cleared first, so the login starts without a previous session and
		// the store keeps only what this response sets.
		myCookieStore.clear();
		client.setCookieStore(myCookieStore);
		client.post(url, params, new TextHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Log.i("TAG", "启动页登录信息"+response);
				try {
					JSONObject obj = new JSONObject(response);
					// status is compared as a string: "1" logs in, "0" shows the server's msg, and
					// any other value does nothing, leaving the splash open.
					if(obj.getString("status").equals("1")){
						JSONObject object = obj.optJSONObject("data");
						String cusId = object.optString("cusId");
						int id = object.optInt("id");
						String remindState = object.optString("remindState");
						SharedPreferencesUtils.setParam(StartActivity.this, "cusId", cusId);
						// Stored as text (42 becomes "42"); optInt yields 0 when "id" is absent.
						// SystemMessageActivity reads this "id" key as the user id.
						SharedPreferencesUtils.setParam(StartActivity.this, "id", id+"");
						SharedPreferencesUtils.setParam(StartActivity.this, "remindState", remindState);
						Intent i = new Intent(StartActivity.this, NewMainActivity.class);
						startActivity(i);
						finish();
					}else if(obj.getString("status").equals("0")){
						new CustomDialog(StartActivity.this).builder()
						.setTitle("很抱歉，登录失败")
						.setMsg(obj.getString("msg"))
						.setPositiveButton("确   认", new View.OnClickListener(){
							@Override
							public void onClick(View arg0) {
								Intent i = new Intent(StartActivity.this, GuideActivity.class);
								startActivity(i);
								finish();
							}
						}).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A body that is not valid JSON is handled like a network failure, showing the
					// same dialog that leads to GuideActivity.
					onFailure(statusCode, headers, response, e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable error) {
				new CustomDialog(StartActivity.this).builder()
				.setTitle("很抱歉，操作失败")
				.setMsg("网络请求异常，请重新操作。")
				.setPositiveButton("确   认", new View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
						Intent i = new Intent(StartActivity.this, GuideActivity.class);
						startActivity(i);
						finish();
					}
				}).show();
			}
			
			
		});

	}
	/**
	 * Posts with no parameters, so the server can only identify the user by the cookies in the
	 * persistent store; isBind "0" opens FirstLoginActivity and "1" opens NewMainActivity.
	 */
	protected void Default() {
		String url = "https://www.app-host.example/app-manager/appUser/checkDefaultEquip.htm";
		AsyncHttpClient client = new AsyncHttpClient();
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		client.post(url, new TextHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				try {
					JSONObject obj = new JSONObject(response);
					if(obj.getString("status").equals("1")){
						// A missing isBind makes getString throw; the catch only logs, so no
						// screen opens.
						if(obj.getString("isBind").equals("0")){
							Intent i = new Intent(StartActivity.this, FirstLoginActivity.class);
							startActivity(i);
							finish();
						}else if(obj.getString("isBind").equals("1")){
							Intent i = new Intent(StartActivity.this, NewMainActivity.class);
							startActivity(i);
							finish();
						}
					}else if(obj.getString("status").equals("0")){
						new CustomDialog(StartActivity.this).builder()
						.setTitle("很抱歉，登录失败")
						.setMsg(obj.getString("msg"))
						.setPositiveButton("确   认", new View.OnClickListener(){

							@Override
							public void onClick(View arg0) {
								Intent i = new Intent(StartActivity.this, GuideActivity.class);
								startActivity(i);
								finish();
							}
							}).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable error) {
				new CustomDialog(StartActivity.this).builder()
				.setTitle("很抱歉，操作失败")
				.setMsg("网络请求异常，请重新操作。")
				.setPositiveButton("确   认", new View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
						Intent i = new Intent(StartActivity.this, GuideActivity.class);
						startActivity(i);
						finish();
					}
					}).show();
			}
			
		});
	}
	private void goGuide() {
		// commit writes synchronously before the next screen starts, so every later launch takes
		// the goHome path.
		editor.putString("isFirstIn", "false");
        editor.commit();
        Intent intent=new Intent(StartActivity.this, PilotActivity.class);
        startActivity(intent);
        finish();
	}
}
