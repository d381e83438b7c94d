/*
 * Shows a paged list of checkup reports for one person picked from the account's cared-for people.
 * onCreate binds views, wires listeners and requests the care list. The entry whose defaultStatus
 * is "1" sets cardNo and phone and starts the first report request. Report requests read the
 * shared fields currentPage, cardNo and phone. Page 1 builds a fresh adapter, and later pages
 * append to the same reports list. Choosing a name in the bottom popup roller, or pulling to
 * refresh, resets to page 1 and clears the list before requesting again; request errors reach the
 * handler, which closes the progress dialog and shows an alert.
 */
package com.example.yuewuyou;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
 * 体检报告
 */
public class ReportActivity extends Activity implements XListView.IXListViewListener {

	private ImageView back;
	private TextView report_name;
	private MyListView report_listview;
	/**
	 * Holds the popup layout inflated on each tap of the name; every tap wraps a fresh copy in a
	 * new PopupWindow.
	 */
	private View view;
	private RollerView wheelname;
	private TextView single_cancle, single_sure;
	private PopupWindow popupWindow;
	private ReportAdapter adapter;
	
	/**
	 * Sent as currentPage; when a response arrives with this still at 1, the adapter is rebuilt
	 * instead of notified.
	 */
	private int currentPage = 1;	//当前页数
	/**
	 * Backing list shared with the adapter; it is cleared and appended in place so the adapter
	 * keeps seeing the same list object.
	 */
	private List<Report> reports = new ArrayList<Report>();
	
	/**
	 * Filled from the server's "msg" just before message 1 is sent, and read by the handler to
	 * fill the alert.
	 */
	private String message;
	/**
	 * Each map holds id, phone, cardNo, text (decoded name) and default; this same list feeds the
	 * name roller.
	 */
	private ArrayList<Map<String, Object>> namelist = new ArrayList<Map<String,Object>>();
	private int id;
	private String cusName, cardNo, phone, cusId;
	
	/**
	 * Replaced by a new ProgressDialog on every report request; the handler, the success callback
	 * and onStop act on whichever instance is current.
	 */
	private ProgressDialog Dialog;
	
	/**
	 * Created while the activity is constructed, so messages run on the main thread; what 1 is a
	 * server-reported failure using message, what 2 a network failure.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// A finishing activity gets no alert, so no dialog is attached to a window that is
			// going away.
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 1:	//体检报告错误
				if(Dialog != null){
					if(Dialog.isShowing()){
						Dialog.dismiss();
					}
				}
				new CustomDialog(ReportActivity.this).builder()
				.setTitle("很抱歉，修改失败")
				.setMsg(message)
				.setPositiveButton("确   认", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
					}
				}).show();
				break;
			case 2:	//网络请求错误
				if(Dialog != null){
					if(Dialog.isShowing()){
						Dialog.dismiss();
					}
				}
				new CustomDialog(ReportActivity.this).builder()
				.setTitle("很抱歉，操作失败")
				.setMsg("网络请求异常，请核对网络。")
				.setPositiveButton("确   认", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
					}
				}).show();
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must be bound before setListener and getCareCustomer, which both touch back and
		// report_name.
		setContentView(R.layout.fragment_report);	
		initView();
		setListener();
		getCareCustomer();
	}

	/**
	 * 初始化
	 */
	public void initView(){
		back = (ImageView)findViewById(R.id.back);
		report_name = (TextView)findViewById(R.id.report_name);
		report_listview = (MyListView)findViewById(R.id.report_listview);
		// Registers this activity for refresh and load-more callbacks with id 0; the id passed
		// back is not read by either callback.
		report_listview.setXListViewListener(this, 0);
		report_listview.setRefreshTime();
		// Load-more stays off until a page comes back with at least one report.
		report_listview.setPullLoadEnable(false);
	}
	
	/**
	 * 设置事件监听
	 */
	public void setListener(){
		//返回
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReportActivity.this.finish();
			}
		});

		//选择姓名
		report_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Inflating again on each tap gives the roller whatever namelist holds at that
				// moment.
				view = LayoutInflater.from(ReportActivity.this).inflate(R.layout.single_column_pop, null);
				wheelname = (RollerView)view.findViewById(R.id.roller_report_name);
				single_cancle = (TextView)view.findViewById(R.id.single_cancle);
				single_sure = (TextView)view.findViewById(R.id.single_sure);
				setPopupWindowDialog();
				wheelname.setAdapter(new ArrayRollerAdapter<Map<String,Object>>(namelist));
				wheelname.setVisibleItems(5);
				
				if (popupWindow != null) {
					popupWindow.showAtLocation((View) ReportActivity.this.findViewById(R.id.report_container), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				// Dims the window to half while the popup shows; cancel, confirm and the dismiss
				// listener each restore it to 1.
				backgroundAlpha(0.5f);
				nameBtn();
			}
		});
		// The name stays untappable until the care list returns at least one entry.
		report_name.setClickable(false);
	}

	/**
	 * 设置报告列表
	 */
	public void setView(){
		adapter = new ReportAdapter(this, reports);
		report_listview.setAdapter(adapter);
		report_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(ReportActivity.this, ReportDetailActivity.class);
				// Click positions are one ahead of reports indexes: a click at position 1 opens
				// reports.get(0).
				i.putExtra("id", reports.get(position - 1).getId());
				i.putExtra("detectionType", reports.get(position - 1).getDetectionType());
				ReportActivity.this.startActivity(i);
			}
		});
	}
	
	/** 加载刷新 */
	@Override
	public void onRefresh(int id) {
		report_listview.setRefreshTime();
		// Page 1 plus an empty list makes the next response take the setView path and rebuild the
		// adapter.
		currentPage = 1;
		reports.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		getXkDetections();
	}

	/** 加载更多 */
	@Override
	public void onLoadMore(int id) {
		// The next request asks for the following page, and its rows are appended to reports.
		currentPage++;
		getXkDetections();
	}
	
	/**
	 * 设置置顶姓名
	 * @param name
	 */
	public void setReportName(String name){
		report_name.setText(name);
	}
	
	/**
	 * 获取被监护人信息
	 */
	public void getCareCustomer(){
		// Back is disabled during the request and re-enabled in both callbacks.
		back.setClickable(false);
		RequestParams params = new RequestParams();
		// The account comes from shared preferences, defaulting to an empty string.
		params.put("account", SharedPreferencesUtils.getParam(ReportActivity.this, "account", ""));
		
	    AsyncHttpClient client = new AsyncHttpClient();
	    //把cookie存储到PersistentCookieStore
        PersistentCookieStore myCookieStore =new PersistentCookieStore(ReportActivity.this);
        client.setCookieStore(myCookieStore);
		client.post("https://app.example/app-manager/service/getCareCustomer.htm", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				Log.i("TAG", "被监护人信息获取成功" + responseString);
				back.setClickable(true);
				try {
					if(responseString != null){
						JSONObject obj = new JSONObject(responseString);
						// Without careList nothing is added and the name stays untappable.
						if(obj.has("careList")){
							JSONArray array = obj.getJSONArray("careList");
							if(array.length() > 0){
								report_name.setClickable(true);
								for(int i = 0; i < array.length(); i++){
									obj = array.getJSONObject(i);
									Map<String, Object> maps = new HashMap<String, Object>();
									maps.put("id", obj.optInt("id"));
									maps.put("phone", obj.optString("mobilephone"));
									maps.put("cardNo", obj.optString("cardNumber"));
									// Names are trimmed, then URL-decoded as UTF-8; if decoding
									// throws, the trimmed raw name is kept.
									String name = obj.optString("cusName").trim();
									try {
										name = URLDecoder.decode(name, "UTF-8");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									maps.put("text", name);
									maps.put("default", obj.optString("defaultStatus"));
									namelist.add(maps);
									// An entry with defaultStatus "1" chooses whose reports load
									// first; its card number and phone feed getXkDetections, and a
									// request is sent for each such entry.
									if("1".equals(obj.optString("defaultStatus"))){
										id = obj.optInt("id");
										cusName = name;
										cardNo = obj.optString("cardNumber");
										phone = obj.optString("mobilephone");
										report_name.setText(cusName);
										getXkDetections();
									}
								}
							}else{
								// An empty careList keeps the name picker disabled.
								report_name.setClickable(false);
							}
						}
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Log.i("TAG", "被监护人信息获取失败" + responseString);
				Message msg = handler.obtainMessage();
				// what 2 selects the network-error alert, which also closes any progress dialog.
				msg.what = 2;
				handler.sendMessage(msg);
				back.setClickable(true);
			}
		});
	}
	
	/**
	 * 获取体检报告列表
	 */
	public void getXkDetections(){
		back.setClickable(false);
		Dialog = new ProgressDialog(this);
		Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		Dialog.setMessage("获取关怀设备信息...");
		// The dialog is only shown while the activity is not finishing.
		if (!isFinishing()) {
			Dialog.show();
		}
		//添加参数
		RequestParams params = new RequestParams();
		params.put("currentPage", currentPage);
		params.put("cardNo", cardNo);
		params.put("phone", phone);
		params.put("detectionTime", "");
		
		Log.i("MSG", "体检报告参数:" + params.toString());
		
	    AsyncHttpClient client = new AsyncHttpClient();
	    //把cookie存储到PersistentCookieStore
        PersistentCookieStore myCookieStore =new PersistentCookieStore(ReportActivity.this);
        client.setCookieStore(myCookieStore);
		client.post("https://app.example/app-manager/detection/getXkDetections.htm", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				Log.i("TAG", "获取体检报告列表成功" + responseString);
				Dialog.dismiss();
				back.setClickable(true);
				Message msg = handler.obtainMessage();
				try {
					if(responseString != null){
						JSONObject object = new JSONObject(responseString);
						// Status "1" means success; any other status shows the server's msg
						// through message 1.
						String status = object.optString("status");
						if("1".equals(status)){
							JSONArray array = object.optJSONArray("data");
							List<Report> newReport = new ArrayList<Report>();
							if(array != null){
								for(int i = 0; i < array.length(); i++){
									JSONObject obj = array.getJSONObject(i);
									Report rp = new Report();
									rp.setId(obj.optInt("id"));
									rp.setDetectionType(obj.optInt("detectionType"));
									rp.setDetectionTypeStr(obj.optString("detectionTypeStr"));
									rp.setDetectionTime(obj.optString("detectionTime"));
									newReport.add(rp);
								}
								// An empty page turns load-more off, so pulling up stops once the
								// server runs out of rows.
								if(newReport.size() > 0){
									report_listview.setPullLoadEnable(true);
								}else{
									report_listview.setPullLoadEnable(false);
								}
								reports.addAll(newReport);
								// Page 1 creates the adapter and click listener; later pages only
								// notify it. Refresh gives page 1 and setView, then pulling up
								// gives page 2 and a notify.
								if(currentPage == 1){
									setView();
								}else{
									adapter.notifyDataSetChanged();
								}
							}
						}else{
							message = object.optString("msg");
							msg.what = 1;
							handler.sendMessage(msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Log.i("TAG", "获取体检报告列表失败" + responseString);
				Message msg = handler.obtainMessage();
				msg.what = 2;
				handler.sendMessage(msg);
				back.setClickable(true);
			}
		});
	}
	
	/**
	 * 创建弹出窗口
	 */
	protected void setPopupWindowDialog() {
		// 设置PopupWindow弹出窗体的宽和高
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The background drawable together with outside-touchable lets a tap outside the popup
		// dismiss it, which runs poponDismissListener.
		popupWindow.setAnimationStyle(R.style.popupAnim);
		popupWindow.setFocusable(true);
		popupWindow.update();
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		popupWindow.setOutsideTouchable(true);
		// Restores full brightness on every way the popup can close.
		popupWindow.setOnDismissListener(new poponDismissListener());
	}
	
	/** 选择姓名按钮 */
	protected void nameBtn() {
		//取消
		single_cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					backgroundAlpha(1f);
					}
				});
		//确定 
		single_sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The roller index points into namelist; the size check skips selection when
					// it is out of range, e.g. index 0 on an empty list only closes the popup.
					int pCurrent = wheelname.getCurrentItem();	//获取选中item
					if(namelist.size() > pCurrent){
						// Only cardNo and phone change here; id and cusName keep the default
						// entry's values.
						cardNo = namelist.get(pCurrent).get("cardNo").toString();
						phone = namelist.get(pCurrent).get("phone").toString();
						report_name.setText(namelist.get(pCurrent).get("text").toString());
						// Same reset as onRefresh, so the new person's first page rebuilds the
						// adapter.
						currentPage = 1;
						reports.clear();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						getXkDetections(); //重新获取体检报告
					}
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					backgroundAlpha(1f);
				}
			});
	}
	
	class poponDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			// Also runs when the popup closes from an outside tap, which bypasses both buttons.
			backgroundAlpha(1f);
		}
	}
	
	/**
	 * Sets the alpha of the whole activity window: 0.5 dims it, 1 is normal.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}
	
	/**
	 * 停止
	 */
	protected void onStop() {
		super.onStop();
		// Closes the popup and progress dialog when the activity stops, so neither stays attached
		// to a hidden window.
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		if(Dialog != null){
			Dialog.dismiss();
		}
	};

}
