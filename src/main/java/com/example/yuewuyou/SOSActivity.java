/*
 * Shows, adds and deletes the SOS phone numbers of the account held in shared preferences, keeping
 * them in the shared phoneList that backs the swipe list. onCreate binds the views, fetches the
 * numbers through getSos when the network is up, and wires the buttons; getSos parses the reply
 * and calls setData, which builds the adapter, the swipe delete menu and the row tap. Deleting
 * sends the remaining numbers to the server, and adding sends one number and then refetches.
 * Network callbacks share the Dialog, message and position fields and report errors through the
 * handler's codes.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;
import com.example.yuewuyou.adapter.SOSAdapter;
import com.example.yuewuyou.dialog.CustomDialog;
import com.example.yuewuyou.dialog.DeleteDialog;
import com.example.yuewuyou.net.NetUtils;
import com.example.yuewuyou.util.SharedPreferencesUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * sos页面
 * SOSActivity.java
 */
public class SOSActivity extends Activity {
	private SwipeMenuListView sos_lv;
	private TextView sos_title;
	private ImageView back;
	private SOSAdapter myAdapter;
	private ArrayList<String> phoneList = new ArrayList<String>();
	/**
	 * Progress spinner replaced at the start of each request and dismissed in that request's
	 * callbacks, so it must be created before getSos, deleteSos or addSos runs.
	 */
	private ProgressDialog Dialog;
	private ImageView sos_y;
	private EditText sos_name;
	private ImageView sos_add;
	/**
	 * Server "msg" text; it is set before a code 1 message is posted because the handler reads it
	 * when showing the dialog.
	 */
	private String message;// 返回的消息
	private static final int REQUESTCODE = 1;
	private StringBuffer sosPhones;
	/**
	 * Numbers from the last fetch joined by commas with no trailing comma, e.g. ["138","139"]
	 * gives "138,139".
	 */
	private String phones;
	/**
	 * Row index chosen for deletion, kept here because deleteSos's success callback runs later and
	 * removes this row.
	 */
	private int position;
	private StringBuffer buffer;
	/**
	 * Numbers left after the chosen deletion, comma-joined; this is what deleteSos sends.
	 */
	private String sosNumber;

	/**
	 * Code 1 shows the server's message, code 2 a network error dialog, code 3 rebuilds the list,
	 * and code 0 a no-data toast.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(getApplicationContext(), "当前用户无数据", Toast.LENGTH_LONG).show();
				break;
			case 1:
				new CustomDialog(SOSActivity.this)
						.builder()
						.setTitle("很抱歉，修改失败")
						.setMsg(message)
						.setPositiveButton("确   认", new OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						}).show();
				break;
			case 2:
				new CustomDialog(SOSActivity.this).builder().setTitle("很抱歉，操作失败").setMsg("网络请求异常，请核对网络。")
						.setPositiveButton("确   认", new OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						}).show();
				break;
			case 3:
				setData();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sos);
		intView();// 加载控件
		intData();
		setView();

	}

	/**
	 * The spinner is shown only on the network branch; otherwise an error dialog appears and no
	 * fetch is made.
	 */
	private void intData() {
		if (NetUtils.checkNetWorkStatus(this) == true) {
			Dialog = new ProgressDialog(this);
			Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			Dialog.setMessage("获取手表SOS管理信息...");
			Dialog.show();

			getSos();
		} else {
			new CustomDialog(SOSActivity.this).builder().setTitle("很抱歉，操作失败").setMsg("由于网络异常，请您核对网络。")
					.setPositiveButton("确   认", new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}).show();
		}
	}

	// 获取sos号码
	public void getSos() {
		RequestParams params = new RequestParams();
		params.put("account", SharedPreferencesUtils.getParam(this, "account", ""));// 全局变量
		AsyncHttpClient client = new AsyncHttpClient();
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		client.post("https://sos-server.example/app-manager/sos/selectSos.htm", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Log.i("TAG", "获取sos号码成功" + response);
				Message msg = handler.obtainMessage();
				// Cleared first so a refetch replaces the rows instead of appending to them.
				phoneList.clear();
				Dialog.dismiss();

				try {
					if (response != null) {
						JSONObject obj = new JSONObject(response);
						if (obj.has("sosLis")) {
							JSONArray arr = obj.getJSONArray("sosLis");
							sosPhones = new StringBuffer();
							for (int i = 0; i < arr.length(); i++) {
								String phone = (String) arr.get(i);
								// Empty entries are skipped, e.g. ["138","","139"] gives phoneList
								// [138,139] and phones "138,139".
								if (!phone.equals("")) {
									phoneList.add(phone);
									sosPhones.append(phone + ",");
								}
							}
							phones = sosPhones.toString();
							if (phones.length() > 0) {
								phones = phones.substring(0, phones.length() - 1);
							}
							// Runs when the array has entries or an adapter already exists, so a
							// refetch that returns nothing still empties a list already on screen,
							// while a first empty reply leaves it without an adapter.
							if (arr.length() > 0 || myAdapter != null) {
								setData();
							}
						}
						// Checked separately from "sosLis", so a reply carrying status "0" shows
						// the server's message through handler code 1.
						if (obj.has("status")) {
							if (obj.getString("status").equals("0")) {
								msg.what = 1;
								message = obj.getString("msg");
								handler.sendMessage(msg);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that is not valid JSON is reported with the same dialog as a network
					// failure.
					handler.sendEmptyMessage(2);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Dialog.dismiss();
				handler.sendEmptyMessage(2);
			}
		});
	}

	private void intView() {
		back = (ImageView) findViewById(R.id.back);
		sos_title = (TextView) findViewById(R.id.sos_title);
		sos_lv = (SwipeMenuListView) findViewById(R.id.sos_lv);
		sos_y = (ImageView) findViewById(R.id.sos_y);
		sos_name = (EditText) findViewById(R.id.sos_name);
		sos_add = (ImageView) findViewById(R.id.sos_add);
		sos_title.setText("手表SOS管理");

	}

	/**
	 * Builds a new adapter over phoneList on each call and registers the swipe menu and both
	 * listeners again.
	 */
	protected void setData() {
		myAdapter = new SOSAdapter(this, phoneList);
		sos_lv.setAdapter(myAdapter);
		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set item title
				deleteItem.setTitle("删除");
				// set item title fontsize
				deleteItem.setTitleSize(16);
				// set item title font color
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		sos_lv.setMenuCreator(creator);
		// step 2. listener item click event
		sos_lv.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
				new DeleteDialog(SOSActivity.this).builder().setTitle("提示").setMsg("是否删除该sos号码？")
						.setPositiveButton("确   认", new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (NetUtils.checkNetWorkStatus(SOSActivity.this) == true) {
									Dialog = new ProgressDialog(SOSActivity.this);
									Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
									Dialog.setMessage("正在删除...");
									Dialog.show();
									// Stores the outer position in the field; the parameter of the
									// same name shadows it.
									SOSActivity.this.position = position;

									Log.i("TAG", phoneList.size() + "---" + position);
									buffer = new StringBuffer();
									// Joins every number except the deleted one, e.g. [A,B,C] with
									// position 1 gives "A,C,", then "A,C" after the last character
									// is cut; deleting the only number leaves "".
									for (int i = 0; i < phoneList.size(); i++) {
										if (i != position) {
											buffer.append(phoneList.get(i) + ",");
										}
									}
									sosNumber = buffer.toString().trim();
									if (sosNumber.length() > 0) {
										sosNumber = sosNumber.substring(0, sosNumber.length() - 1);
									}
									deleteSos();
								} else {
									new CustomDialog(SOSActivity.this).builder().setTitle("很抱歉，操作失败")
											.setMsg("由于网络异常，请您核对网络。").setPositiveButton("确   认", new OnClickListener() {
												@Override
												public void onClick(View v) {
												}
											}).show();
								}
							}
						}).setNegativeButton("取消", new OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						}).show();

			}
		});
		// Opens AddSOSActivity with the whole list and the tapped index; onActivityResult
		// refetches when it returns RESULT_OK.
		sos_lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent();
				i.putExtra("phoneList", phoneList);
				i.putExtra("position", position);
				i.setClass(SOSActivity.this, AddSOSActivity.class);
				startActivityForResult(i, REQUESTCODE);

			}
		});
	}

	// 删除sos号码
	public void deleteSos() {
		// Sends the full remaining list rather than the removed number, and no account parameter,
		// unlike getSos and addSos.
		RequestParams params = new RequestParams();
		params.put("sosNumber", sosNumber);
		AsyncHttpClient client = new AsyncHttpClient();
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		client.post("https://sos-server.example/app-manager/sos/updateSos.htm", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Log.i("TAG", "删除sos号码成功" + response);
				Dialog.dismiss();
				Message msg = handler.obtainMessage();
				if (response != null) {
					try {
						JSONObject obj = new JSONObject(response);
						String status = obj.getString("status");
						if (status.equals("0")) {// 修改失败
							message = obj.getString("msg");
							msg.what = 1;
							handler.sendMessage(msg);
						} else if (status.equals("1")) {// 修改成功
							// On status "1" the row is removed at the stored position and the rows
							// redrawn, with no refetch.
							phoneList.remove(position);
							myAdapter.notifyDataSetChanged();
							Toast.makeText(SOSActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						// JSON errors here are only printed; no dialog is shown.
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Log.i("TAG", "删除sos号码成功" + response);
				Dialog.dismiss();
				handler.sendEmptyMessage(2);
			}
		});
	}

	private void setView() {
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.keep1, R.anim.uptodown);

			}
		});
		// The confirm button checks the network first, then the input, and only then shows the
		// spinner and calls addSos.
		sos_y.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetUtils.checkNetWorkStatus(SOSActivity.this) == true) {
					if (checkEdit()) {
						Dialog = new ProgressDialog(SOSActivity.this);
						Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						Dialog.setMessage("正在加载...");
						Dialog.show();

						addSos();
					}
				} else {
					new CustomDialog(SOSActivity.this).builder().setTitle("很抱歉，操作失败")
							.setMsg("由于网络异常，请您核对网络，重新登录。").setPositiveButton("确   认", new OnClickListener() {
								@Override
								public void onClick(View v) {
								}
							}).show();
				}
			}
		});
		// The plus button only unlocks the input and shows the confirm button; nothing is sent
		// until confirm is pressed.
		sos_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sos_name.setEnabled(true);
				sos_y.setVisibility(View.VISIBLE);
			}
		});
	}

	// 添加sos号码
	public void addSos() {
		RequestParams params = new RequestParams();
		params.put("sosNumber", sos_name.getText().toString().trim());// 要添加的sos号码
		params.put("account", SharedPreferencesUtils.getParam(this, "account", ""));// 全局变量
		AsyncHttpClient client = new AsyncHttpClient();
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		client.post("https://sos-server.example/app-manager/sos/insertServiceSos.htm", params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String response) {
						Log.i("TAG", "添加sos号码成功" + response);
						Dialog.dismiss();
						Message msg = handler.obtainMessage();
						if (response != null) {
							try {
								JSONObject obj = new JSONObject(response);
								String status = obj.getString("status");
								// On success the input is cleared and locked again and the list is
								// fetched anew, so the new number appears as the server stores it.
								if (status.equals("1")) {// 修改成功
									sos_y.setVisibility(View.GONE);
									sos_name.setText("");
									sos_name.setEnabled(false);
									getSos();
								} else if (status.equals("0")) {// 修改失败
									message = obj.getString("msg");
									msg.what = 1;
									handler.sendMessage(msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
						Log.i("TAG", "添加sos号码失败" + response);
						Dialog.dismiss();
						Message msg = handler.obtainMessage();
						msg.what = 2;
						handler.sendMessage(msg);
					}
				});
	}

	/**
	 * Returns false and shows a toast when the trimmed input is empty, so input of only spaces is
	 * rejected.
	 */
	public boolean checkEdit() {
		boolean flag = false;
		if (sos_name.getText().toString().trim().equals("")) {
			Toast.makeText(this, "SOS号码不能为空!", Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}
		return flag;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen with the same animation as the back icon; the method
		// returns false for every key and never calls super.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.keep1, R.anim.uptodown);
			break;

		}
		return false;

	}

	/**
	 * Converts dp to pixels with the screen density, e.g. 90 dp at density 3.0 gives 270 px, cut
	 * down to an int.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Refetches only for this screen's request code and an OK result, so a cancelled edit
		// keeps the current list.
		if (requestCode == REQUESTCODE && resultCode == RESULT_OK) {
			getSos();
		}
	}
}
