/*
 * Shows and edits the SOS phone numbers stored on the server for a crutch device, in a
 * swipe-to-delete list. Every change goes through the server first: getSos loads the numbers,
 * while deleteSos and addSos post a change and call getSos again on success, so the list always
 * shows the server state. All three requests use the app's persistent cookie store, which is how
 * the server knows which device and user they concern. Server error text is passed to the
 * main-thread handler through the shared message field, and the shared Dialog field holds the
 * current spinner.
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
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.example.yuewuyou.adapter.CrutchSOSAdapter;
import com.example.yuewuyou.bean.CrutchSosBean;
import com.example.yuewuyou.dialog.CustomDialog;
import com.example.yuewuyou.dialog.DeleteDialog;
import com.example.yuewuyou.net.NetUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CrutchSOSActivity extends Activity {
	/**
	 * Only onActivityResult checks this code; an OK result for it reloads the numbers.
	 */
	private final static int REQUESTCODE = 1;
	/**
	 * Each network action replaces this spinner with a new one, and the callbacks dismiss whatever
	 * instance the field holds when the response arrives.
	 */
	private ProgressDialog Dialog;
	/**
	 * Set just before a what=1 message is sent, so the handler can read it when it builds the
	 * error dialog.
	 */
	private String message;
	/**
	 * Record id from the last successful getSos; deleteSos sends it with the slot number, and it
	 * stays 0 until a load succeeds.
	 */
	private int id;

	private ImageView back;
	private TextView sos_title;
	private SwipeMenuListView sos_lv;
	private CrutchSOSAdapter myAdapter;
	/**
	 * Holds at most two beans, one for each server slot (sosOne and sosTwo); the adapter built in
	 * setData shows this same list.
	 */
	private ArrayList<CrutchSosBean> phoneList = new ArrayList();
	private EditText sos_name;
	private ImageView sos_y;
	private ImageView sos_add;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sos);
		// Views must be found before intData starts the request, because its success callback
		// calls setData, which uses sos_lv.
		intView();
		intData();
		setView();
	}

	private void intData() {
		// Without a network, a dialog with a do-nothing button appears and no request is sent, so
		// the list stays empty.
		if (NetUtils.checkNetWorkStatus(CrutchSOSActivity.this)) {
			// 获取数据
			Dialog = new ProgressDialog(CrutchSOSActivity.this);
			Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			Dialog.setMessage("获取拐杖SOS管理信息...");
			Dialog.show();
			getSos();
		} else {
			new CustomDialog(CrutchSOSActivity.this).builder()
					.setTitle("很抱歉，操作失败").setMsg("由于网络异常，请您核对网络。")
					.setPositiveButton("确   认", new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}).show();
		}
	}

	/**
	 * Sends no parameters; the request is matched to the device only through the session cookies
	 * in the persistent store.
	 */
	public void getSos() {
		final AsyncHttpClient client = new AsyncHttpClient();
		final PersistentCookieStore myCookieStore = new PersistentCookieStore(
				this);
		client.setCookieStore(myCookieStore);

		client.post("https://www.server.example/ywy-app-manager/appEquipment/getTfSosByEquipId.htm", new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String response) {
				Log.i("TAG", "获取sos号码成功" + response);
				// Cleared before the body is checked, so any response that reaches onSuccess
				// empties the list, even a null body or a failed status.
				phoneList.clear();
				Dialog.dismiss();
				// With a null body only the spinner closes; no dialog or list update follows.
				if (response != null) {
					try {
						JSONObject object = new JSONObject(response);
						boolean status = object.optBoolean("status");
						// When the status flag is missing, optBoolean gives false, so the response
						// is handled as a failure.
						if (status) {

							if (object.has("data")
									&& !object.isNull("data")) {
								JSONObject obj = object.getJSONObject("data");

								// 获取 id
								id = obj.getInt("id");

								// Slots with a missing or empty number are skipped, so bean
								// indices are not list positions; for example
								// {"id":7,"sosOne":"","sosTwo":"139"} gives one row whose index is
								// 2.
								if (obj.has("sosOne")
										&& !TextUtils.isEmpty(obj
												.optString("sosOne"))) {

									CrutchSosBean bean = new CrutchSosBean();
									bean.setIndex(1);
									bean.setSosPhone(obj.optString("sosOne"));
									phoneList.add(bean);
								}
								if (obj.has("sosTwo")
										&& !TextUtils.isEmpty(obj
												.optString("sosTwo"))) {

									CrutchSosBean bean = new CrutchSosBean();
									bean.setIndex(2);
									bean.setSosPhone(obj.optString("sosTwo"));
									phoneList.add(bean);
								}

							}
							// Runs even when data is null, so the adapter then shows an empty
							// list.
							setData();

						} else {
							Message msg = handler.obtainMessage();
							// On a failed status, data holds the server's error text, which
							// becomes the dialog message.
							message = object.optString("data");
							msg.what = 1;
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A body that is not valid JSON is reported the same way as a network
						// failure.
						handler.sendEmptyMessage(2);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String response, Throwable throwable) {
				Log.i("TAG", "获取sos号码失败" + response);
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
		sos_title.setText("拐杖SOS管理");
	}

	/**
	 * Each call builds a new adapter and sets the swipe menu and its click listener again, so
	 * calling it after every reload replaces the old ones.
	 */
	protected void setData() {
		myAdapter = new CrutchSOSAdapter(CrutchSOSActivity.this, phoneList);
		sos_lv.setAdapter(myAdapter);

		// Every row gets a single red delete button 90dp wide, so index in the click callback is
		// always 0 and is ignored.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color
						.rgb(249, 63, 37)));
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

		sos_lv.setMenuCreator(creator);

		// Deletion only happens after the user confirms in the dialog and the network check
		// passes.
		sos_lv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(final int position, SwipeMenu menu,
					int index) {
				new DeleteDialog(CrutchSOSActivity.this)
						.builder()
						.setTitle("提示")
						.setMsg("是否删除该sos号码？")
						.setPositiveButton("确   认", new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (NetUtils
										.checkNetWorkStatus(CrutchSOSActivity.this)) {
									// 获取数据
									Dialog = new ProgressDialog(
											CrutchSOSActivity.this);
									Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
									Dialog.setMessage("正在删除...");
									Dialog.show();
									// Turns the row position into the server slot number; in the
									// example above, row 0 sends sosPosition 2.
									int sosPosition = phoneList
											.get(position).getIndex();
									deleteSos(sosPosition);
								} else {
									new CustomDialog(CrutchSOSActivity.this)
											.builder()
											.setTitle("很抱歉，操作失败")
											.setMsg("由于网络异常，请您核对网络。")
											.setPositiveButton(
													"确   认",
													new OnClickListener() {
														@Override
														public void onClick(
																View v) {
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
	}

	/**
	 * Asks the server to clear one slot of record id, where sosPosition is 1 or 2 as set in
	 * getSos.
	 */
	public void deleteSos(final int sosPosition) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("sosPosition", sosPosition);

		final AsyncHttpClient client = new AsyncHttpClient();
		final PersistentCookieStore myCookieStore = new PersistentCookieStore(
				this);
		client.setCookieStore(myCookieStore);

		client.post("https://www.server.example/ywy-app-manager/appEquipment/deteleSos.htm", params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {

						Dialog.dismiss();

						Message msg = handler.obtainMessage();
						if (response != null) {
							try {
								JSONObject obj = new JSONObject(response);
								boolean status = obj.optBoolean("status");
								String data = obj.optString("data");
								if (status) {
									// Toast中显示服务端返回的信息
									Toast.makeText(CrutchSOSActivity.this,
											data, Toast.LENGTH_SHORT).show();

									// Reloads instead of removing the row locally, so the list
									// matches what the server now holds.
									getSos();

								} else {
									// On a failed status, the server's data text is shown in the
									// what=1 dialog.
									message = data;
									msg.what = 1;
									handler.sendMessage(msg);
								}
							} catch (JSONException e) {
								// A parse error here is only logged; the spinner is already closed
								// and no dialog is shown.
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String response, Throwable throwable) {
						Message msg = handler.obtainMessage();
						msg.what = 2;
						handler.sendMessage(msg);
						Dialog.dismiss();
					}
				});
	}

	/**
	 * Created on the main thread, so its dialogs are shown on the UI thread whatever thread the
	 * HTTP callbacks use.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(getApplicationContext(), "当前用户无数据", Toast.LENGTH_LONG)
						.show();
				break;
			// Shows the text the sender stored in message; that text is not carried in the Message
			// itself.
			case 1:
				new CustomDialog(CrutchSOSActivity.this).builder()
						.setTitle("很抱歉，修改失败").setMsg(message)
						.setPositiveButton("确   认", new OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						}).show();
				break;
			case 2:
				new CustomDialog(CrutchSOSActivity.this).builder()
						.setTitle("很抱歉，操作失败").setMsg("网络请求异常，请核对网络。")
						.setPositiveButton("确   认", new OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						}).show();
				break;
			case 3:
				setData();
				break;
			}
		}
	};

	/**
	 * Tapping back or pressing the back key both close the screen with the same exit animation.
	 */
	private void setView() {
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CrutchSOSActivity.this.finish();
				CrutchSOSActivity.this.overridePendingTransition(R.anim.keep1,
						R.anim.uptodown);
			}
		});

		// The confirm button only sends a request if the network check passes and checkEdit
		// accepts the input.
		sos_y.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetUtils.checkNetWorkStatus(CrutchSOSActivity.this)) {
					if (checkEdit()) {
						Dialog = new ProgressDialog(
								CrutchSOSActivity.this);
						Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						Dialog.setMessage("正在加载...");
						Dialog.show();
						addSos();
					}
				} else {
					new CustomDialog(CrutchSOSActivity.this)
							.builder()
							.setTitle("很抱歉，操作失败")
							.setMsg("由于网络异常，请您核对网络，重新登录。")
							.setPositiveButton("确   认",
									new OnClickListener() {
										@Override
										public void onClick(View v) {
										}
									}).show();
				}
			}
		});

		sos_add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The entry field and confirm button start out inactive in the layout; this opens
				// them for a new number.
				sos_name.setEnabled(true);
				sos_y.setVisibility(View.VISIBLE);
			}
		});
	}

	public void addSos() {
		RequestParams params = new RequestParams();
		// Only sosOne is sent, so placing the number into a slot is left to the server.
		params.put("sosOne", sos_name.getText().toString().trim());
		// 创建Httpclient对象
		final AsyncHttpClient client = new AsyncHttpClient();
		final PersistentCookieStore myCookieStore = new PersistentCookieStore(
				this);
		client.setCookieStore(myCookieStore);
		Log.i("TAG", "添加sos号码参数："+params.toString());
		client.post("https://www.server.example/ywy-app-manager/appEquipment/insertTfSos.htm", params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						Log.i("TAG", "添加sos号码成功" + response);
						Dialog.dismiss();

						Message msg = handler.obtainMessage();
						if (response != null) {
							try {
								JSONObject obj = new JSONObject(response);
								boolean status = obj.optBoolean("status");
								if (status) {
									// After a successful add, the field is cleared and locked
									// again and the confirm button is hidden, then the list is
									// reloaded.
									sos_y.setVisibility(View.GONE);
									sos_name.setText("");
									sos_name.setEnabled(false);
									getSos();
								} else {
									// getString throws if data is missing; that lands in the
									// catch, which only logs, so no dialog appears.
									message = obj.getString("data");
									msg.what = 1;
									handler.sendMessage(msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String response, Throwable throwable) {
						Log.i("TAG", "添加sos号码失败" + response);
						Dialog.dismiss();

						Message msg = handler.obtainMessage();
						msg.what = 2;
						handler.sendMessage(msg);
					}
				});
	}

	// 检查SOS号码是否为空
	public boolean checkEdit() {
		boolean istrue = true;
		// Input made only of spaces counts as empty, because it is trimmed first.
		if (sos_name.getText().toString().trim().equals("")) {
			Toast.makeText(this, "SOS号码不能为空!", Toast.LENGTH_SHORT).show();
			istrue = false;
		}
		return istrue;
	}

	/**
	 * Returns false for every key, including back after it has been handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.keep1, R.anim.uptodown);
		}
		return false;
	}

	/**
	 * For example, 90dp on a screen with density 2.0 gives 180px; the cast to int drops any
	 * fraction.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * Any other request code, and any result other than OK, is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUESTCODE:
			if (resultCode == RESULT_OK) {
				getSos();
			}
			break;
		default:
			break;
		}
	}
}
