/*
 * Lets the user register a care device by number, relation and remark, typed in or filled from a
 * scanner result. Relation choices come from a JSON list cached under "relate" in preferences,
 * with two built-in entries if nothing is cached. They feed a roller inside a bottom popup, whose
 * confirm button sets both the shown text and the hidden code sent to the server. On submit, the
 * code checks the network and the inputs, shows a spinner, and posts the form with saved cookies.
 * The title extra decides where the activity goes after success.
 */
package com.example.yuewuyou;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yuewuyou.dialog.CustomDialog;
import com.example.yuewuyou.net.NetUtils;
import com.example.yuewuyou.roller.ArrayRollerAdapter;
import com.example.yuewuyou.roller.RollerView;
import com.example.yuewuyou.util.SharedPreferencesUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *	添加需要关怀的人的设备
 */
public class CareDeviceActivity extends Activity {
	private ImageView mImageView_back;//返回
	private ImageView mImageView_scan_btn;//扫码
	private ImageView mImageView_care_add;
	private EditText mEditText_care_eq_num;//设备号
	private EditText mEditText_care_remark;//关怀备注
	private TextView mEditText_care_relation;//关系
	private Button mButton_care_btn;//添加按钮
	private PopupWindow mPopupWindowDialog;// 关系弹出框
	private TextView care_title;
	private String title;
	private RollerView wheelsex;//滚轮
	private String relate;
	private ProgressDialog Dialog;
	private ArrayList<Map<String, Object>> list;
	private HashMap<String, Object> map;
	/**
	 * True only when the launching title is "添加被监护人"; a successful add then marks "guard" in
	 * preferences and closes, instead of opening MainActivity.
	 */
	private boolean tag = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_care_device);
		title = getIntent().getStringExtra("title");
		if(title.equals("添加被监护人")){
			tag=true;
		}
		// getRelation must run before relationView, because the roller adapter is built from list;
		// intView must run before setView, which attaches listeners to those views.
		getRelation();
		intView();
		relationView();
		setView();
		
	}

	// 关系滚轴
	private void relationView() {
		// Built once and kept, so each tap on the relation field reopens the same roller and keeps
		// its position.
		View view = LayoutInflater.from(this).inflate(R.layout.sex, null);
		TextView tv=(TextView) view.findViewById(R.id.sex_tv);
		wheelsex = (RollerView) view.findViewById(R.id.roller_sex);
		tv.setText("关系");
		// 获取控件
		ImageView diss = (ImageView) view.findViewById(R.id.sex_dialog_cancel);
		ImageView confirm = (ImageView) view
				.findViewById(R.id.sex_dialog_album);
		// 创建窗口
		mPopupWindowDialog = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 显示动画
		mPopupWindowDialog.setAnimationStyle(R.style.popupAnim);
		// 获取焦点
		mPopupWindowDialog.setFocusable(true);
		// 开启更新
		mPopupWindowDialog.update();
		// 设置背景

		mPopupWindowDialog.setBackgroundDrawable(new BitmapDrawable(
				getResources(), (Bitmap) null));
		// 设置气泡外部可触摸
		mPopupWindowDialog.setOutsideTouchable(true);
		// Each roller item is a map whose "text" is shown and whose "value" is the relation code.
		wheelsex.setAdapter(new ArrayRollerAdapter<Map<String, Object>>(list));
		wheelsex.setVisibleItems(3);
		diss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
					
			
				if (mPopupWindowDialog != null && mPopupWindowDialog.isShowing()) {
					mPopupWindowDialog.dismiss();
				}
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The index selects one map: with the built-in list, index 1 sets relate to "11"
				// and shows "母子".
				int pCurrent = wheelsex.getCurrentItem();
				relate=list.get(pCurrent).get("value").toString();
				mEditText_care_relation.setText(list.get(pCurrent).get("text").toString());
				if (mPopupWindowDialog != null
						&& mPopupWindowDialog.isShowing()) {
					mPopupWindowDialog.dismiss();
				}
			}
		});
	}

	private void getRelation() {
			// Uses the cached JSON shape {"list":[{"text":…,"value":…}]} when the preference is
			// non-empty.
			if(!SharedPreferencesUtils.getParam(this, "relate", "").equals(""))
			{
			try {
				JSONObject json=new JSONObject(SharedPreferencesUtils.getParam(this, "relate", ""));
				JSONArray ory=json.getJSONArray("list");
				list = new ArrayList<Map<String,Object>>();
				for (int i = 0; i < ory.length(); i++) {
					// A JSONException stops the loop, leaving list with only the entries built
					// before it, or null if "list" itself could not be read.
					JSONObject jb=(JSONObject) ory.get(i);
					map = new HashMap<String, Object>();
					map.put("text", jb.getString("text"));
					map.put("value", jb.getString("value"));
					list.add(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			}else{		
				// Fallback relation choices, used when nothing is cached.
				HashMap<String, Object> map1 = new HashMap<String, Object>();
				HashMap<String, Object> map2 = new HashMap<String, Object>();
				list = new ArrayList<Map<String,Object>>();
				map1.put("value", "10");
				map1.put("text", "父子");
				map2.put("value", "11");
				map2.put("text", "母子");
				list.add(map1);
				list.add(map2);
			}
		
	}
	// 初始化控件

	private void intView() {
		mImageView_back = (ImageView)findViewById(R.id.back);
		mImageView_scan_btn = (ImageView) findViewById(R.id.scan_btn);
		mImageView_care_add = (ImageView) findViewById(R.id.care_add);
		mEditText_care_eq_num = (EditText) findViewById(R.id.care_eq_num);
		mEditText_care_remark = (EditText) findViewById(R.id.care_remark);
		mEditText_care_relation = (TextView) findViewById(R.id.care_relation);
		mButton_care_btn = (Button)findViewById(R.id.care_btn);
		care_title=(TextView)findViewById(R.id.care_title);

	}

	private void setView() {
		care_title.setText(title);
		
		mEditText_care_relation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Hides the soft keyboard first, so the popup at the bottom is not covered by it.
				View views = getWindow().peekDecorView();
				if (views != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(CareDeviceActivity.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(views.getWindowToken(),
							0);
				}
				if (mPopupWindowDialog != null) {
					// Anchored to the scroll view and pinned to the bottom centre of the window.
					mPopupWindowDialog.showAtLocation( 
							(View) findViewById(R.id.scrollView1),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);// 设置layout在PopupWindow中显示的位置
				}
			}
		});
		mImageView_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// 完成点击事件
		mButton_care_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// With no network, only the error dialog is shown; no validation or request runs.
				if (NetUtils.checkNetWorkStatus(CareDeviceActivity.this)) {
					if (checkEdit()) {
						Dialog = new ProgressDialog(CareDeviceActivity.this);
						Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						Dialog.setMessage("正在添加...");
						Dialog.show();
						addCare();
					}
				}else{
					new CustomDialog(CareDeviceActivity.this).builder().
					setTitle("很抱歉，操作失败").setMsg("网络异常，请检查网络设置").setPositiveButton("确   认",new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
						}
					}).show();
				}
			}
		});
		// 扫码
		mImageView_scan_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CareDeviceActivity.this,
						ScanActivity.class);
				// Request code 11 is matched in onActivityResult to fill the device number.
				startActivityForResult(intent, 11);
			}
		});
	}

	// 添加关怀人
	protected void addCare() {
		// Runs after the spinner is shown; each result path here or in onFailure dismisses it.
		String url ="https://api.care-service.example/app-manager/service/addCareEquipment.htm";
		RequestParams params=new RequestParams();
		params.put("account", SharedPreferencesUtils.getParam(this, "account", ""));
		params.put("remark", mEditText_care_remark.getText().toString().trim());
		params.put("equipNo", mEditText_care_eq_num.getText().toString().trim());
		// Sends the code picked in the popup, not the shown text; checkEdit requires the relation
		// text, which only the confirm button sets, so relate has a value by then.
		params.put("relate", relate);
		AsyncHttpClient client=new AsyncHttpClient();
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this); 
		// The saved cookie store lets this request carry cookies kept from earlier requests.
		client.setCookieStore(myCookieStore);
		client.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String response) {
				System.out.println("成功："+response);
				try {
					JSONObject obj=new JSONObject(response);
					if(obj.getString("status").equals("1")){
						// The branch follows how the screen was opened, as set from the title in
						// onCreate.
						if(tag){
							SharedPreferencesUtils.setParam(getApplicationContext(), "guard", "true");
							CareDeviceActivity.this.finish();
							overridePendingTransition(R.anim.keep1, R.anim.uptodown);
						}else{
						Intent i=new Intent(CareDeviceActivity.this, MainActivity.class);
						// RESULT_OK is set before finishing, so a caller that used
						// startActivityForResult gets it, while MainActivity is also started.
						CareDeviceActivity.this.setResult(RESULT_OK);
						CareDeviceActivity.this.startActivity(i);
						CareDeviceActivity.this.finish();
						}
						Dialog.dismiss();
					}else if(obj.getString("status").equals("0")){
						Dialog.dismiss();
						new CustomDialog(CareDeviceActivity.this).builder().
						setTitle("很抱歉，登录失败").setMsg(obj.getString("msg")).setPositiveButton("确   认",new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
							}
						}).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A body that is not JSON, or lacks status, takes the same generic failure
					// path as a network error.
					onFailure(statusCode, headers, response, e);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable error) {
				Dialog.dismiss();
				new CustomDialog(CareDeviceActivity.this).builder().
				setTitle("很抱歉，操作失败").setMsg("网络请求异常，请重新操作。").setPositiveButton("确   认",new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
					}
				}).show();
			}
		});
	}

	// 扫码回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 11:
			switch (resultCode) {
			// Only result code 1 is accepted; other codes, including a cancelled scan, leave the
			// field unchanged.
			case 1:
				Bundle b = data.getExtras();
				String number = b.getString("result");
				mEditText_care_eq_num.setText(number);
				break;
			}
			break;
		}
	}

	// 判断空
	private boolean checkEdit() {
		// Checks the device number first, then the relation; it shows only the first missing
		// field's toast and returns true only when both are filled.
		boolean valid = false;
		if (mEditText_care_eq_num.getText().toString().trim().equals("")) {
			Toast.makeText(this, "设备号不能为空", Toast.LENGTH_SHORT).show();
		} else
		if (mEditText_care_relation.getText().toString().trim().equals("")) {
			Toast.makeText(this, "关系不能为空", Toast.LENGTH_SHORT).show();
		} else {
			valid = true;
		}
		return valid;
	}

}
