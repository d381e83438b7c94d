/*
 * Shows the list of people cared for by the logged-in account, loaded from the server, with swipe
 * actions to make one the default or remove their binding, and a tap that opens one person's
 * details. setData checks the network and shows a spinner, getCareCustomer posts the stored
 * account and parses careList into carePersons, and intData binds that list to the adapter and the
 * swipe menu. Each network callback reports its outcome by sending a numbered message to handler,
 * which shows toasts or dialogs. The carePersons list is shared by the adapter and every click
 * listener, and the single Dialog field is replaced by each new request and dismissed by whichever
 * callback finishes it.
 */
package com.example.yuewuyou;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;
import com.example.yuewuyou.adapter.GuardianAdapter;
import com.example.yuewuyou.dialog.CustomDialog;
import com.example.yuewuyou.dialog.DeleteDialog;
import com.example.yuewuyou.model.CarePerson;
import com.example.yuewuyou.net.NetUtils;
import com.example.yuewuyou.util.SharedPreferencesUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 被监护人设置
 * 
 */
public class GuardianActivity extends Activity {
	private ImageView back, add;
	private SwipeMenuListView guard_lv;
	private ArrayList<Map<String, Object>> list;
	private HashMap<String, Object> map;
	private GuardianAdapter Myadapter;
	/**
	 * Current calendar year, read just before intData and passed to the adapter.
	 */
	private int year;
	/**
	 * One progress dialog field reused across requests; a callback dismisses whatever instance is
	 * current when it runs.
	 */
	private ProgressDialog Dialog;
	/**
	 * The same list instance is handed to the adapter, so clearing, adding or removing here shows
	 * up after notifyDataSetChanged.
	 */
	private ArrayList<CarePerson> carePersons = new ArrayList<CarePerson>();
	private String equipNo;
	/**
	 * Server message for handler case 6; it must be set before that message is sent.
	 */
	private String meg;
	/**
	 * Server message for handler case 1, set before the message is sent.
	 */
	private String message;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guardian);
		// Must run before setView, whose listeners attach to the views found here.
		intView();
		// 创建时已加载最新数据，onResume不必再加载一次
		SharedPreferencesUtils.setParam(getApplicationContext(), "guard", "false");
		setData();
		setView();
	}
	/**
	 * 获取数据
	 */
	private void setData(){
		// The spinner and request start only when a network is available; otherwise only an error
		// dialog with a no-op confirm button is shown.
		if (NetUtils.checkNetWorkStatus(GuardianActivity.this)) {// 有网络
			Dialog = new ProgressDialog(GuardianActivity.this);
			Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的风格，SPINNER为旋转条
			Dialog.setMessage("获取被监护人管理信息...");
			// When the activity is already finishing, neither the spinner nor the request is
			// started.
			if (!isFinishing()) {
				Dialog.show();
				getCareCustomer();
			}

		} else {
			new CustomDialog(GuardianActivity.this).builder().setTitle("很抱歉，操作失败")
					.setMsg("由于网络异常，请您核对网络。")
					.setPositiveButton("确   认", new OnClickListener() {
						@Override
						public void onClick(View view) {
							
						}
					}).show();
		}
		
	}
	
	/** 
	 * 获取被监护人管理信息
	 * 
	 */
	public void getCareCustomer(){
		// Posts the account stored in preferences; the response replaces the whole list.
		RequestParams params = new RequestParams();
		params.put("account", SharedPreferencesUtils.getParam(GuardianActivity.this, "account", ""));
		AsyncHttpClient client = new AsyncHttpClient();
		// The persistent cookie store sends cookies kept from earlier requests and keeps any new
		// ones.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		client.post("https://api.example/ywy-app-manager/service/getCareCustomer.htm", params, new TextHttpResponseHandler() {  
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String response) {
				Log.i("TAG", "被监护人信息获取成功"+response);
				Message msg = handler.obtainMessage();
				// Clearing first makes a reload replace the rows instead of appending, and it
				// happens even when parsing later fails.
				carePersons.clear();
				Dialog.dismiss();
				try {
					if (response != null) {
						JSONObject object = new JSONObject(response);
						if (object.has("careList")) {
							JSONArray array = object.getJSONArray("careList");
							if (array.length() > 0) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									CarePerson carePerson = new CarePerson();
									String cusName = obj.optString("cusName");
									try {
										// The name arrives URL-encoded; if decoding throws, the
										// raw string is kept.
										cusName = URLDecoder.decode(cusName,
												"UTF-8");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									carePerson.setCusName(cusName);
									carePerson.setId(obj.optInt("id"));
									carePerson.setRelationshipStr(obj
											.optString("relationshipStr"));
									// Missing weight and height default to "0".
									carePerson.setWeight(obj
											.optString("weight", "0"));
									carePerson.setHeight(obj.optString(
											"height", "0"));
									// The birthday field is filled from the server's "age" value,
									// defaulting to "0".
									carePerson.setBirthday(obj
											.optString("age", "0"));
									carePerson.setDefaultStatus(obj
											.optString("defaultStatus"));
									carePerson.setCardNumber(obj
											.optString("cardNumber"));
									carePersons.add(carePerson);
								}
								// A non-empty load rebuilds the adapter and listeners through
								// intData each time.
								if (carePersons.size() > 0) {
									Calendar c = Calendar.getInstance();
									year = c.get(Calendar.YEAR);
									intData();
								}
							}
						}
					}
				} catch (JSONException e) {
					// A JSON error shows the generic failure dialog; rows parsed before the error
					// stay in the list.
					msg.what = 2;
					handler.sendMessage(msg);
				}
				// 列表为空或未返回时也要通知适配器，清掉旧的行
				if (Myadapter != null) {
					Myadapter.notifyDataSetChanged();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String response, Throwable throwable) {
				// The spinner is closed before message 2 raises the network error dialog.
				Dialog.dismiss();
				Log.i("TAG", "被监护人信息获取失败"+response);
				Message msg = handler.obtainMessage();
				msg.what = 2;
				handler.sendMessage(msg);
			}
		});
	}
	
	
	/**
	 * 初始化布局
	 */
	private void intView() {
		back = (ImageView) findViewById(R.id.back);
		guard_lv = (SwipeMenuListView) findViewById(R.id.guard_lv);
		add = (ImageView) findViewById(R.id.add);
	}
	/**
	 * 初始化数据
	 */
	public void intData() {
		// A new adapter is built on every call, always sharing the carePersons list.
		Myadapter = new GuardianAdapter(GuardianActivity.this, carePersons,
				year);
		guard_lv.setAdapter(Myadapter);
		 final SwipeMenuCreator creator = new SwipeMenuCreator() {

		            @Override
		            public void create(SwipeMenu menu) {
		                // create "delete" item
		                SwipeMenuItem deleteItem = new SwipeMenuItem(
		                        getApplicationContext());
		                // set item background
		                deleteItem.setBackground(new ColorDrawable(Color.rgb(249,
		                        63, 37)));
		                // set item width
		                deleteItem.setWidth(dp2px(70));
		                // set item title
		                deleteItem.setTitle("删除");
		                // set item title fontsize
		                deleteItem.setTitleSize(18);
		                // set item title font color
		                deleteItem.setTitleColor(Color.WHITE);
		                
		                // The default item is added before the delete item, so index 0 means "set
		                // default" and index 1 means "delete"; the switch below depends on this
		                // order.
		                SwipeMenuItem defaultItem = new SwipeMenuItem(
                        getApplicationContext());
		                defaultItem.setBackground(new ColorDrawable(Color.rgb(207,
                        207, 207)));
		                // The width is given in dp; at density 2.0, 110 dp becomes 220 px.
		                defaultItem.setWidth(dp2px(110));
		                defaultItem.setTitle("设为默认");
		                defaultItem.setTitleSize(18);
		                defaultItem.setTitleColor(Color.WHITE);
		                // add to menu
		                menu.addMenuItem(defaultItem);
		                menu.addMenuItem(deleteItem);
		            }
		        };
		        // set creator
		        guard_lv.setMenuCreator(creator);
		        
		        guard_lv.setOnMenuItemClickListener(new OnMenuItemClickListener() {
					@Override
					public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
						 switch (index) {
			                case 0:
			                	// position indexes carePersons directly to read the id, name and
			                	// card number.
			                	setDefaultCareCus(carePersons.get(position).getId(), carePersons.get(position).getCusName(),carePersons.get(position).getCardNumber());
			                    break;
			                case 1:
			                	// Deletion needs confirmation; cancel does nothing.
			                	final DeleteDialog dialog = new DeleteDialog(
										GuardianActivity.this);
								dialog.builder()
										.setTitle("提示")
										.setMsg("您确定要解除被监护人绑定吗")
										.setPositiveButton(
												"确   认",
												new OnClickListener() {
													@Override
													public void onClick(
															View view) {
														if (NetUtils
																.checkNetWorkStatus(GuardianActivity.this)) {// 有网络
															equipNo = carePersons.get(position).getEquipNo();
															// Replaces the Dialog field; the success branch or
															// handler case 6 or 7 dismisses it.
															Dialog = new ProgressDialog(GuardianActivity.this);
															Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的风格，SPINNER为旋转条
															Dialog.setMessage("正在删除...");
															Dialog.show();
															// position is passed so that a successful delete can
															// remove that row locally without a reload.
															deleteCareEquip(carePersons.get(position).getId(),position);
														} else {
															new CustomDialog(
																	GuardianActivity.this)
																	.builder()
																	.setTitle(
																			"很抱歉，操作失败")
																	.setMsg("由于网络异常，请您核对网络。")
																	.setPositiveButton(
																			"确   认",
																			new OnClickListener() {
																				@Override
																				public void onClick(
																						View view) {
																				}
																			})
																	.show();
														}
													}
												})
										.setNegativeButton("取消",
												new OnClickListener() {
													@Override
													public void onClick(
															View view) {

													}
												}).show();
			                    break;
			                }
					}
				});
		        guard_lv.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent i = new Intent();
						// PupilActivity receives the person's id as the int extra "cusId".
						i.putExtra("cusId", carePersons.get(position).getId());
						i.setClass(GuardianActivity.this, PupilActivity.class);
						startActivity(i);
					}
				});
	}
	/**
	 * 设置默认
	 */
	public void setDefaultCareCus(final int cusId, final String cusName, final String cardNo){
		// Sends only cusId. Status "1" leads to a success toast, saves the new default to
		// preferences and reloads the list; any other status shows the server message; a null or
		// malformed response shows the network error.
		RequestParams params = new RequestParams();
		params.put("cusId", cusId);
		AsyncHttpClient client = new AsyncHttpClient();
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		Log.i("TAG", "cusId="+cusId);
		client.post("https://api.example/ywy-app-manager/appUser/setDefaultCareCus.htm", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String response) {
				Log.i("TAG", "被监护人设置为默认成功"+response);
				Message mess = handler.obtainMessage();
				if (response != null) {
					try{
						JSONObject object = new JSONObject(response);
						String status = object.optString("status");
						if("1".equals(status)){
							mess.what = 0;
							handler.sendMessage(mess);
							// Records the change flag plus the id, name and card number under the
							// changeDefault keys.
							SharedPreferencesUtils.setParam(GuardianActivity.this, "changeDefaultPeople", "true");
							SharedPreferencesUtils.setParam(GuardianActivity.this, "changeDefaultPeopleId", cusId+"");
							SharedPreferencesUtils.setParam(GuardianActivity.this, "changeDefaultPeopleName", cusName);
							SharedPreferencesUtils.setParam(GuardianActivity.this, "changeDefaultCardNo", cardNo);
							// Reloads so the default status shown in the list matches the server.
							getCareCustomer();	
						}else{
							// message must be stored before sending 1, because handler reads the
							// field when it runs.
							message = object.optString("msg");
							mess.what = 1;
							handler.sendMessage(mess);
						}
					}catch (JSONException e) {
						e.printStackTrace();
						mess.what = 2;
						handler.sendMessage(mess);
				}
				}else{
					mess.what = 2;
					handler.sendMessage(mess);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String response, Throwable throwable) {
				Log.i("TAG", "被监护人设置为默认失败"+response);
				Message mess = handler.obtainMessage();
				mess.what = 2;
				handler.sendMessage(mess);
			}
		});
	}
	/**
	 * Back finishes with the same transition as the hardware back key; add opens
	 * SearchGuardianActivity.
	 */
	private void setView(){
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.keep1, R.anim.uptodown);
			}
		});
		add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(GuardianActivity.this, SearchGuardianActivity.class);
				startActivity(i);
			}
		});
		}
	
	 /**
	  * Posts the account and cusId. Status "1" removes the row locally; status "0" or another
	  * value shows the server message (case 6); a missing status, bad JSON, a null response or a
	  * request failure shows the network error (case 7).
	  */
	 public void deleteCareEquip(final int id,final int position){
		 
		 final RequestParams params = new RequestParams();
		 params.put("account", SharedPreferencesUtils.getParam(GuardianActivity.this,"account", ""));
			params.put("cusId", id);
			AsyncHttpClient client = new AsyncHttpClient();
			PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
			client.setCookieStore(myCookieStore);
			client.post("https://api.example/ywy-app-manager/service/deleteCareCustomer.htm",
					params, new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, String response) {
							Log.i("TAG", "删除被监护人成功"+params.toString()+response);
							Message msg=handler.obtainMessage();
							if (response != null) {
								try {
									JSONObject obj = new JSONObject(response);
									// getString throws when "status" is missing, which leads to
									// case 7.
									String status = obj.getString("status");
									// For status "0", a missing "msg" also throws and becomes case
									// 7, while the other non-1 branch falls back to an empty
									// string.
									if (status.equals("0")) {
										meg = obj.getString("msg");
										msg.what = 6;
										handler.sendMessage(msg);
									} else if (status.equals("1")) {
										// Sets the "reportRefresh" flag to "true" after a
										// successful removal.
										SharedPreferencesUtils.setParam(getApplicationContext(), "reportRefresh", "true");
										// position must still point at the same row, since the
										// list is not reloaded before this removal.
										carePersons.remove(position);
										Myadapter.notifyDataSetChanged();
										// Only this path closes the spinner here; error paths
										// close it in handler cases 6 and 7.
										Dialog.dismiss();
									} else {
										meg = obj.optString("msg");
										msg.what = 6;
										handler.sendMessage(msg);
									} 
								} catch (JSONException e) {
									msg.what = 7;
									handler.sendMessage(msg);
								}
							} else {
								msg.what = 7;
								handler.sendMessage(msg);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String response, Throwable throwable) {
							Log.i("TAG", "删除被监护人失败"+response);
							Message msg=handler.obtainMessage();
							msg.what = 7;
							handler.sendMessage(msg);

						}
					});
	}
	
	/**
	 * Created with no Looper, so it runs on the looper of the thread that builds the activity,
	 * letting the network callbacks reach the UI through numbered codes.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(GuardianActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
				break;
				
			case 1:
				// 页面已关闭时不再弹出对话框
				if (isFinishing()) {
					break;
				}
				new CustomDialog(GuardianActivity.this).builder()
				.setTitle("很抱歉，修改失败")
				.setMsg(message)
				.setPositiveButton("确   认", new OnClickListener() {
					@Override
					public void onClick(View view) {
						
					}
				}).show();
				break;
			case 2:
				// 页面已关闭时不再弹出对话框
				if (isFinishing()) {
					break;
				}
				new CustomDialog(GuardianActivity.this).builder()
				.setTitle("很抱歉，操作失败")
				.setMsg("网络请求异常，请核对网络。")
				.setPositiveButton("确   认", new OnClickListener() {
					@Override
					public void onClick(View view) {
						
					}
				}).show();
				break;
			case 3:
				intData();
				break;
			case 4:
				// Closes the current spinner before setData creates a new one.
				Dialog.dismiss();
				setData();
				break;
			case 5:
				Dialog.dismiss();
				new CustomDialog(GuardianActivity.this).builder()
				.setTitle("很抱歉，修改失败")
				.setMsg("已在其他地方登陆")
				.setPositiveButton("确   认", new OnClickListener() {
					@Override
					public void onClick(View view) {
						// Confirming sends the user to LoginActivity and finishes this screen.
						Intent i = new Intent(GuardianActivity.this, LoginActivity.class);
						startActivity(i);
						finish();
					}
				}).show();
				break;
			case 6:
				// The spinner is closed before the finishing check, so it closes even when the
				// page is leaving.
				Dialog.dismiss();
				// 页面已关闭时不再弹出对话框
				if (isFinishing()) {
					break;
				}
				new CustomDialog(GuardianActivity.this).builder()
				.setTitle("很抱歉，操作失败")
				.setMsg(meg)
				.setPositiveButton("确   认", new OnClickListener() {
					@Override
					public void onClick(View view) {
						
					}
				}).show();
				break;
			case 7:
				// Same as case 2 but also closes the delete spinner first.
				Dialog.dismiss();
				// 页面已关闭时不再弹出对话框
				if (isFinishing()) {
					break;
				}
				new CustomDialog(GuardianActivity.this).builder()
				.setTitle("很抱歉，操作失败")
				.setMsg("网络请求异常，请核对网络。")
				.setPositiveButton("确   认", new OnClickListener() {
					@Override
					public void onClick(View view) {
						
					}
				}).show();
				break;
			case 8:
				Dialog.dismiss();
				Intent i = new Intent(GuardianActivity.this, AddGuardianActivity.class);
				// Opens AddGuardianActivity with "data" set to "add", then finishes this screen.
				i.putExtra("data","add");
				startActivity(i);
				finish();
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onResume() {
		super.onResume();
		// Reloads only when the "guard" preference reads "true", then resets it to "false" so
		// later resumes skip the reload.
		if(SharedPreferencesUtils.getParam(getApplicationContext(), "guard", "").equals("true")){
			setData();
			SharedPreferencesUtils.setParam(getApplicationContext(), "guard", "false");
		}
	}
	/**
	 * Converts dp to px using screen density and truncates; 70 dp at density 2.625 gives 183.75,
	 * stored as 183.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the same exit animation as the back icon.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.keep1, R.anim.uptodown);
		}
		// Returns false for every key, including back, and never calls the superclass handler.
		return false;
	}
}
