/*
 * Shows the devices of the user's default care recipient in a list, loaded by two chained POST
 * requests. getCareCustomer sends the stored account with saved cookies and picks the first
 * careList entry whose defaultStatus is "1". It saves that entry's id under "cusId" in preferences
 * and calls customerEquipments. That method reads the id back, posts it, and turns each returned
 * device into an Equip that feeds the list adapter. Error results travel as Message codes to the
 * handler, which closes the progress dialog and shows a toast or an error dialog on the UI thread.
 */
package com.example.yuewuyou;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.yuewuyou.adapter.CareDeviceAdapter;
import com.example.yuewuyou.dialog.CustomDialog;
import com.example.yuewuyou.model.Equip;
import com.example.yuewuyou.util.SharedPreferencesUtils;
import com.example.yuewuyou.view.CustomListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 *   关怀
 */

public class CareActivity extends Activity implements View.OnClickListener{

	private ImageView back;//返回
	private String cusId;//默认被监护人id
	private ProgressDialog Dialog;
	private String message;//提示信息
	private CustomListView careListView;//被监护人信息列表
	private CareDeviceAdapter adapter;//被监护人列表适配器
	private List<Equip> equips = new ArrayList<Equip>();//被监护人设备
	/**
	 * Runs on the thread that built the activity, so HTTP callbacks hand UI work to it; code 1
	 * shows the server text already stored in message, and code 2 shows a fixed network error.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Dialog.dismiss();
				Toast.makeText(CareActivity.this,"修改成功", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Dialog.dismiss();
				new CustomDialog(CareActivity.this).builder().setTitle("很抱歉，修改失败").setMsg(message)
				.setPositiveButton("确   认", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
				break;
			case 2:
				Dialog.dismiss();
				new CustomDialog(CareActivity.this).builder().setTitle("很抱歉，操作失败").setMsg("网络请求异常，请核对网络。")
				.setPositiveButton("确   认", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_care);
		initView();
		setListener();
		setData();		
		// Runs after setData, so the list already has an adapter bound to equips when devices
		// arrive.
		getCareCustomer();//获取默认被监护人设备
	}
		
	//初始化控件
		public void initView() {
			back = (ImageView)findViewById(R.id.back);
			careListView = (CustomListView)findViewById(R.id.careListView);
		}
		//设置监听事件
		public void setListener() {
			back.setOnClickListener(this);
		}
		//设置被监护人设备列表
		public void setData() {
			// Builds a fresh adapter over the shared equips list and rebinds it, so calling it
			// again after equips changes redraws the list.
			adapter = new CareDeviceAdapter(this,equips);
			careListView.setAdapter(adapter);
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back://返回
				finish();
				break;
			default:
				break;
			}
		}
	

	//获取被监护人信息
		public void getCareCustomer() {
			RequestParams params=new RequestParams();
			params.put("account", SharedPreferencesUtils.getParam(this,"account", ""));
			AsyncHttpClient client=new AsyncHttpClient();
			// The saved cookie store lets this request carry cookies kept from earlier requests.
			PersistentCookieStore myCookieStore = new PersistentCookieStore(this); 
			client.setCookieStore(myCookieStore);
			client.post("https://api.care-service.example/app-manager/service/getCareCustomer.htm", params, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, final String response) {
					Log.i("TAG", "被监护人信息获取成功"+response);
					Message msg = handler.obtainMessage();
					// A null body counts as a network error (code 2); malformed JSON does too.
					if(response!=null){
						try {
							JSONObject job=new JSONObject(response);					
								if(job.has("careList")){
								JSONArray jar=job.getJSONArray("careList");
								// With no careList key, an empty array, or no entry marked
								// default, nothing else is requested and no message is sent.
								if(jar.length()>0){
									for (int i = 0; i < jar.length(); i++) {
										JSONObject jb=jar.getJSONObject(i);
										if(jb.optString("defaultStatus").equals("1")){//如果默认被监护人
											// The id must be saved before the call, because
											// customerEquipments reads it back from preferences
											// rather than taking a parameter.
											SharedPreferencesUtils.setParam(CareActivity.this, "cusId", jb.optString("id"));//默认被监护人id
											customerEquipments();//获取默认被监护人设备
											break;
										}
									}
								}
							}
						} catch (JSONException e) {
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}else{
						msg.what = 2;
						handler.sendMessage(msg);
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, String response,
						Throwable error) {
					Dialog.dismiss();
					Log.i("TAG", "被监护人信息获取失败"+response);
					Message msg = handler.obtainMessage();
					msg.what = 2;
					handler.sendMessage(msg);
					
				}
			});
			
		}
		
		//获取默认被监护人设备
		public void customerEquipments() {
			// The spinner shows before the request; it closes on success here, or through the
			// handler on a failure.
			Dialog =new ProgressDialog(this);
			Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			Dialog.setMessage("获取关怀设备信息...");
			Dialog.show();
			RequestParams params=new RequestParams();
			params.put("cusId", SharedPreferencesUtils.getParam(this, "cusId", ""));
			Log.i("TAG", "默认被监护人id="+SharedPreferencesUtils.getParam(this, "cusId", ""));
			AsyncHttpClient client=new AsyncHttpClient();
			client.post("https://api.care-service.example/app-manager/equipment/customerEquipments.htm", params, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, final String response) {
					Log.i("TAG", "默认被监护人设备成功"+response);
					Message mess = handler.obtainMessage();
					try {
						if(response!=null){
							JSONObject objs=new JSONObject(response);
							String status=objs.optString("status");
							// Only status "1" is parsed; any other status sends code 1 with the
							// server's msg text.
							if ("1".equals(status)) {//成功
								Dialog.dismiss();
								JSONArray array=objs.optJSONArray("data");
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj=array.getJSONObject(i);
									//获取设备信息
									Equip equip = new Equip();
									equip.setId(obj.optInt("id"));
									equip.setEquipNo(obj.optString("equipNo"));
									equip.setEquipType(obj.optString("equipType"));
									equip.setCusId(obj.optInt("cusId"));
									String name = obj.optString("cusName");
									try {
										// Undoes URL encoding: "a%20b" or "a+b" both become "a b";
										// if decoding throws, the raw text is kept.
										name = URLDecoder.decode(name,"UTF-8");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									equip.setCusName(name);
									equip.setCompanyAddress(obj.optString("companyAddress"));
									equip.setFullCompanyAddress(obj.optString("fullCompanyAddress"));
									// Devices are appended to the existing equips list, and the
									// list is then redrawn through setData.
									equips.add(equip);
								}
								//刷新设备信息列表
								setData();
							} else {
								mess.what = 1;
								// Set before sending, because the handler reads this field when it
								// builds the failure dialog.
								message=objs.optString("msg");
								handler.sendMessage(mess);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A parse error anywhere in the device array is reported as the generic
						// network failure.
						mess.what = 2;
						handler.sendMessage(mess);
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, String response,
						Throwable error) {
					Log.i("TAG", "默认被监护人设备失败"+response);
					Message mess = handler.obtainMessage();
					mess.what = 2;
					handler.sendMessage(mess);
				}
			});
		}
}
