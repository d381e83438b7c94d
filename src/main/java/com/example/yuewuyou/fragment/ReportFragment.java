/*
 * Shows the examination reports of one cared-for person and lets the user switch people with a
 * wheel picker in a popup. onCreateView sets up the list, then getCareCustomer posts the stored
 * account, fills namelist from careList and, for an entry whose defaultStatus is "1", stores its
 * cardNo and phone and calls getXkDetections. getXkDetections posts currentPage, cardNo and phone
 * and appends the parsed Report items to the shared reports list. Page 1 builds a new adapter;
 * later pages only notify the existing one. Refresh, pull-down, load-more, setReportName and the
 * picker's confirm button each reset or advance currentPage before fetching, and request failures
 * post what=2 to the handler, which shows an error dialog.
 */
package com.example.yuewuyou.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.yuewuyou.R;
import com.example.yuewuyou.ReportDetailActivity;
import com.example.yuewuyou.adapter.ReportAdapter;
import com.example.yuewuyou.dialog.CustomDialog;
import com.example.yuewuyou.maxwin.view.XListView;
import com.example.yuewuyou.model.Report;
import com.example.yuewuyou.roller.ArrayRollerAdapter;
import com.example.yuewuyou.roller.RollerView;
import com.example.yuewuyou.util.SharedPreferencesUtils;
import com.example.yuewuyou.view.MyListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to the list for pull-down and load-more events, and to the name label for clicks that
 * open the person picker.
 */
public class ReportFragment extends Fragment implements XListView.IXListViewListener,
		View.OnClickListener {
	private View reportView;
	private MyListView report_listview;
	private ReportAdapter adapter;
	/**
	 * Page number sent to the server; 1 marks a fresh list, so the response rebuilds the adapter
	 * instead of only notifying it.
	 */
	private int currentPage = 1;
	/**
	 * The adapter holds this same list, so it is cleared in place and appended to rather than
	 * replaced.
	 */
	private List<Report> reports = new ArrayList<Report>();
	private ImageView back;
	private TextView report_name;
	private int id;
	private String cardNo;
	private String phone;
	private String cusName;
	private TextView single_sure;
	private TextView single_cancle;
	private PopupWindow popupWindow;
	private RollerView wheelname;
	/**
	 * One map per cared-for person with keys id, phone, cardNo, text and default; the picker shows
	 * it and confirm reads it by wheel index.
	 */
	private ArrayList<Map<String,Object>> namelist=new ArrayList<Map<String,Object>>();
	/**
	 * Popup content, inflated again on each tap of the name label.
	 */
	private View view;
	private String message;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		reportView = inflater.inflate(R.layout.fragment_report, null);
		initView();
		// Cleared before the fetch so that recreating the view does not add the same people twice.
		namelist.clear();
		getCareCustomer();
		return reportView;
	}

	public void initView() {
		report_name = (TextView) reportView.findViewById(R.id.report_name);
		back = (ImageView) reportView.findViewById(R.id.back);
		back.setVisibility(View.GONE);
		report_listview = (MyListView) reportView
				.findViewById(R.id.report_listview);
		// The 0 is the id the list passes back to onRefresh and onLoadMore.
		report_listview.setXListViewListener(this, 0);
		report_listview.setRefreshTime();
		// Load-more stays off until a page comes back with data; getXkDetections turns it on or
		// off after each response.
		report_listview.setPullLoadEnable(false);
		report_name.setOnClickListener(this);
	}

	public void setView() {
		adapter = new ReportAdapter(getActivity(), reports);
		report_listview.setAdapter(adapter);
		report_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// position is offset by the list header
						Intent i = new Intent(getActivity(),
								ReportDetailActivity.class);
						// The list header takes position 0, so tapping the first report gives
						// position 1, which maps to index 0.
						i.putExtra("id", reports.get(position - 1).getId());
						i.putExtra("detectionType",reports.get(position - 1).getDetectionType());
						getActivity().startActivity(i);
					}
				});
	}

	/**
	 * Full reset that starts again from the person list; the default entry in that response then
	 * triggers the report fetch.
	 */
	public void Refresh(){
		currentPage = 1;
		reports.clear();
		namelist.clear();
		getCareCustomer();
	}
	@Override
	public void onRefresh(int id) {
		report_listview.setRefreshTime();
		currentPage = 1;
		reports.clear();
		if (adapter != null) {
			// Notified before the request so the list empties at once instead of showing the
			// previous person's reports.
			adapter.notifyDataSetChanged();
		}
		getXkDetections();
	}

	@Override
	public void onLoadMore(int id) {
		// The next page's results are appended to reports and the adapter is notified.
		currentPage++;
		getXkDetections();
	}
	
	public void setReportName(String name) {
		report_name.setText(name);
		// Only cardNo is taken from preferences; phone keeps whatever value the last selection or
		// default entry set.
		cardNo = SharedPreferencesUtils.getParam(getActivity(), "changeDefaultCardNo", "");
		currentPage = 1;
		reports.clear();
		getXkDetections();
	}
	/**
	 * 获取被监护人信息
	 */
	public void getCareCustomer() {

		RequestParams params = new RequestParams();
		// The account falls back to an empty string when nothing is stored.
		params.put("account",SharedPreferencesUtils.getParam(getActivity(), "account", "")
				);
		AsyncHttpClient client = new AsyncHttpClient();
		// A persistent cookie store is attached so that stored cookies are sent with the request.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(
				getActivity());
		client.setCookieStore(myCookieStore);
		client.post("https://app-server.example/ywy-app-manager/service/getCareCustomer.htm", params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						Log.i("TAG", "被监护人信息获取成功" + response);
						Message msg = handler.obtainMessage();
						if (response != null) {
							JSONObject object;
							try {
								object = new JSONObject(response);
								// Without careList the response is ignored and no error dialog
								// appears.
								if (object.has("careList")) {
									JSONArray array = object.getJSONArray("careList");
									if (array.length() > 0) {
										for (int i = 0; i < array.length(); i++) {
											JSONObject obj = array
													.getJSONObject(i);
											HashMap<String, Object> maps = new HashMap<String, Object>();
											maps.put("id", obj.optInt("id"));
											maps.put("phone", obj.optString("mobilephone"));
											maps.put("cardNo", obj.optString("cardNumber"));
											// The name is trimmed and then URL-decoded; URLDecoder
											// also turns each '+' into a space.
											String name =obj.optString("cusName").trim();
											try {
												name = URLDecoder.decode(name, "UTF-8");
											} catch (UnsupportedEncodingException e) {
												e.printStackTrace();
											}
											maps.put("text", name);
											maps.put("default", obj.optString("defaultStatus"));
											namelist.add(maps);
											// Each entry marked "1" sets the selection fields and
											// starts a fetch with the page and list left as they
											// are at that moment.
											if ("1".equals(obj.optString("defaultStatus"))) {
												id = obj.optInt("id");
												cusName = name;
												cardNo = obj.optString("cardNumber");
												phone = obj.optString("mobilephone");
												report_name.setText(cusName);
												getXkDetections();	
											}
										}
									} 
								}
							} catch (JSONException e) {
								// A malformed response is reported with the same network error
								// dialog as a failed request.
								msg.what = 2;
								handler.sendMessage(msg);
							}
						} else {
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String response, Throwable throwable) {
						Log.i("TAG", "被监护人信息获取失败" + response);
						Message msg = handler.obtainMessage();
						msg.what = 2;
						handler.sendMessage(msg);
					}
				});
	}


	/**
	 * 获取体检报告列表
	 */
	public void getXkDetections() {

		RequestParams params = new RequestParams();
		params.put("currentPage", currentPage);
		params.put("cardNo", cardNo);
		params.put("phone", phone);
		// An empty detectionTime is always sent.
		params.put("detectionTime", "");
		AsyncHttpClient client = new AsyncHttpClient();
		PersistentCookieStore myCookieStore = new PersistentCookieStore(
				getActivity());
		client.setCookieStore(myCookieStore);
		client.post("https://app-server.example/ywy-app-manager/detection/getXkDetections.htm", params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						Log.i("TAG", "获取体检报告列表成功" + response);
						Message msg = handler.obtainMessage();
						if (response != null) {
							JSONObject object;
							try {
								object = new JSONObject(response);
								String status = object
										.optString("status");
								// A status other than "1" leaves the list and load-more state
								// unchanged and shows no dialog.
								if ("1".equals(status)) {
									JSONArray array = object.optJSONArray("data");
									List<Report> newReport = new ArrayList<Report>();
									if (array != null) {
										for (int i = 0; i < array.length(); i++) {
											JSONObject obj = array.getJSONObject(i);
											Report report = new Report();
											report.setId(obj
													.optInt("id"));
											report.setDetectionType(obj
													.optInt("detectionType"));
											report.setDetectionTypeStr(obj
													.optString("detectionTypeStr"));
											report.setDetectionTime(obj
													.optString("detectionTime"));
											newReport.add(report);
										}
										// An empty page turns load-more off: if page 3 returns no
										// items, load-more stops and currentPage stays at 3.
										if (newReport.size() > 0) {
											report_listview
													.setPullLoadEnable(true);
										} else {
											report_listview
													.setPullLoadEnable(false);
										}
										reports.addAll(newReport);
										// Page 1 builds the adapter and item click listener; later
										// pages reuse the adapter set up earlier.
										if (currentPage == 1) {
											setView();
										} else {
											adapter.notifyDataSetChanged();
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								msg.what = 2;
								handler.sendMessage(msg);
							}
						} else {
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String response, Throwable throwable) {
						Log.i("TAG", "获取体检报告列表失败" + response);
						Message msg = handler.obtainMessage();
						msg.what = 2;
						handler.sendMessage(msg);
					}
				});
	}
	
	/**
	 * Shows the error dialogs: what=1 uses the failure message in message, what=2 a fixed network
	 * error text.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				new CustomDialog(getActivity())
						.builder()
						.setTitle("很抱歉，修改失败")
						.setMsg(message)
						.setPositiveButton("确   认",
								new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {

									}
								}).show();
				break;
			case 2:
				new CustomDialog(getActivity())
						.builder()
						.setTitle("很抱歉，操作失败")
						.setMsg("网络请求异常，请核对网络。")
						.setPositiveButton("确   认",
								new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {

									}
								}).show();
				break;
			}
		}

	};
	
	// 实例化popuWindow
	protected void setPopupWindowDialog() {
		// Full width and wrapped to the height of the inflated picker view.
		popupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.popupAnim);
		popupWindow.setFocusable(true);
		popupWindow.update();
		// The popup gets a background drawable, which together with outside-touchable lets taps
		// outside it dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		// PopupWindow弹出，设置外部可点
		popupWindow.setOutsideTouchable(true);
		// Any dismissal, including a tap outside, brings the window back to full brightness.
		popupWindow.setOnDismissListener(new poponDismissListener());

	}
	// 继承PopuWindow消失事件，在这里需要使屏幕重新回正常状态
	class poponDismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}

	}

	/**
	 * Called after the popup is shown, because both buttons belong to the view inflated for that
	 * tap.
	 */
	protected void nameBtn() {
		single_cancle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				backgroundAlpha(1f);
			}
		});

		single_sure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int pCurrent = wheelname.getCurrentItem();
				// With an empty or shorter person list the wheel index has no entry, so the popup
				// just closes without a fetch.
				if (namelist.size() <= pCurrent) {
					popupWindow.dismiss();
					backgroundAlpha(1f);
					return;
				}
				// Switching person resets to page 1, empties the list and fetches that person's
				// reports.
				cardNo= namelist.get(pCurrent).get("cardNo").toString();
				phone = namelist.get(pCurrent).get("phone").toString();
				report_name.setText(namelist.get(pCurrent).get("text").toString());
				currentPage = 1;
				reports.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				getXkDetections();
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				backgroundAlpha(1f);
			}
		});
	}
	
	/**
	 * 屏幕背景透明度设置
	 * 
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		// The alpha applies to the whole activity window, dimming everything behind the popup.
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getActivity().getWindow().setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.report_name:// 被监护人
			 // A fresh picker is built on each tap and bound to the current namelist, so it shows
			 // the people loaded so far.
			 view = LayoutInflater.from(getActivity()).inflate(
					R.layout.single_column_pop, null);
			wheelname = (RollerView) view
					.findViewById(R.id.roller_report_name);
			single_cancle = (TextView) view.findViewById(R.id.single_cancle);
			single_sure = (TextView) view.findViewById(R.id.single_sure);
			setPopupWindowDialog();
			wheelname
			 .setAdapter(new ArrayRollerAdapter<Map<String, Object>>(namelist));
			// The wheel shows five rows at a time.
			wheelname.setVisibleItems(5);
			if (popupWindow != null) {
					popupWindow.showAtLocation((View) reportView
							.findViewById(R.id.report_container), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
			// Dims the screen to half while the picker is open; cancel, confirm and dismissal set
			// it back to 1.
			backgroundAlpha(0.5f);
			nameBtn();
			break;
		}
	}
}
