/*
 * Shows six swipeable pages of readings for one selected person's device (pulse, sleep, activity,
 * location, blood sugar, blood pressure) and loads each page's list and header figures from the
 * server. onCreate builds the views, then getCareCustomer fetches the care list, takes the default
 * entry's device number into EquipNo and loads the pulse page. Later pages load when setCurrentDot
 * posts a message to mHandler. Each page has a set* method that resets its page counter to 1 and a
 * New* method that requests the next page. HTTP callbacks pass header values to mHandler by
 * message code (11–18), and mHandler updates views and starts animation threads. A bottom popup
 * with two rollers switches the person and time range, storing range codes in SharedPreferences
 * keys that the requests read back.
 */
package com.example.yuewuyou;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.example.yuewuyou.activity.ExitApplication;
import com.example.yuewuyou.adapter.MainVPAdapter;
import com.example.yuewuyou.dialog.CustomDialog;
import com.example.yuewuyou.json.JsonUtils;
import com.example.yuewuyou.net.NetUtils;
import com.example.yuewuyou.roller.ArrayRollerAdapter;
import com.example.yuewuyou.roller.RollerView;
import com.example.yuewuyou.util.Options;
import com.example.yuewuyou.util.SharedPreferencesUtils;
import com.example.yuewuyou.view.ArcProgress;
import com.example.yuewuyou.view.ArcProgressBar;
import com.example.yuewuyou.view.MyView;
import com.example.yuewuyou.view.MyViewPager;
import com.example.yuewuyou.view.RoundProgressBar;
import com.example.yuewuyou.view.WaveProgressView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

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

public class MainActivity extends FragmentActivity {
	/**
	 * Action string the receiver is registered for; a broadcast sent with this action and carrying
	 * extras makes the current page reload.
	 */
	private String myActionName = "MainActivity";
	/**
	 * List shared by all six pages. Each request calls setAdapter(list, type, mode) on it, where
	 * type 1–6 matches the page and mode is 1 from the set* reloads and 2 from the New* load-more
	 * calls.
	 */
	private MyView mView;
	private MyViewPager mViewPager;
	private TextView mTitle;
	/**
	 * The six page views in pager order: 0 pulse, 1 sleep, 2 sports, 3 location, 4 sugar, 5
	 * pressure. That order is shared by currentIndex, the dots array and mHandler's message codes
	 * 0–5.
	 */
	private ArrayList<View> fragments;
	private LinearLayout mDot;
	/**
	 * After initDots sets it to 0, only setCurrentDot changes it; refresh, load-more, the popup's
	 * sure button and the receiver all branch on it.
	 */
	private int currentIndex; // 当前展示的小点位置
	private MainVPAdapter mAdapetr;
	private ImageView[] dots;
	private ImageView main_back;
	private TextView main_name;
	/**
	 * Cached first-page rows per page. pList is pulse, sList sleep, mList sports, lList location,
	 * then sugar_List and pressure_List. mHandler cases 0–5 redisplay a non-empty list instead of
	 * requesting again, so clearing one forces a network reload the next time its page is
	 * selected.
	 */
	private List<Map<String, Object>> pList = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> sList = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> lList = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> sugar_List = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> pressure_List = new ArrayList<Map<String, Object>>();
	private View mPulse, mSleep, mSports, mLocation, mSugar, mPressure;
	private TextView mPulseNum, mSleepNum, mSleepETime, mSleepSTime, mCalories,
			mStep, mDistance;
	private TextView sugarnum;
	private TextView pressure_num;
	private RoundProgressBar mProgressBar;
	private ArcProgress mProgres;
	/**
	 * Rounded pulse average from the last successful setPulse response; pThread animates the arc
	 * toward it. If the response's average is not a plain number, it keeps its previous value.
	 */
	private int Average = 0;
	private ArcProgressBar arcProgressBar;
	/**
	 * Loop condition of pThread. The pulse refresh clears it so a running animation stops, and
	 * mHandler case 11 sets it again right before starting a new thread.
	 */
	private boolean flag = true;
	/**
	 * Loop condition of sThread; the sports refresh clears it before reloading.
	 */
	private boolean sflag = true;
	/**
	 * Loop condition of pressureThread; NewPressure sets it true before posting new averages to
	 * case 18.
	 */
	private boolean pflag = true;
	private RelativeLayout loc;
	/**
	 * Loop condition of pressureSmallThread, set together with pflag in NewPressure.
	 */
	private boolean pflag_small = true;
	/**
	 * Pressure averages written by mHandler case 18, truncated to int and capped at 180; the two
	 * pressure threads count their arcs up to these values.
	 */
	private int diastolicAvg = 0;
	private int systolicAvg = 0;
	private ReceiveBroadCast receiveBroadCast;
	/**
	 * Server page number per data type. Each set* method resets its counter to 1 and each New*
	 * method increments it before sending, so the first load-more after a reload asks for page 2
	 * and the Nth asks for page N+1.
	 */
	private int pPage = 1, sPage = 1, mPage = 1, lPage = 1, sugarPage = 1,
			pressurePage = 1;

	/** 地图 **/
	private MapView mMapView;
	private AMap aMap;

	private Marker regeoMarker;
	// 波浪图
	private WaveProgressView surgar_surfView;
	private DisplayImageOptions options = Options.getUserOptions();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/** ----------------------设备选择效果需要的属性------------------- **/
	private View view;// pop的View
	/**
	 * Id of the care-list entry currently shown. The popup's sure button compares the chosen
	 * roller entry with it to decide between a full reset for a new person and a reset of the
	 * current page only.
	 */
	private int id;
	private RollerView wheelname;
	private RollerView roller_time;// 时间选择器
	private TextView single_cancle;
	private TextView single_sure;
	private PopupWindow popupWindow;
	/**
	 * Arc for the systolic average; arcProgressBar above carries the diastolic one.
	 */
	private ArcProgressBar arcProgressBar_small;
	// 存name的表
	private ArrayList<Map<String, Object>> namelist = new ArrayList<Map<String, Object>>();
	// 存time的表
	private ArrayList<Map<String, Object>> timelist = new ArrayList<Map<String, Object>>();
	// 设备号
	private String EquipNo = "";
	/**
	 * Fetched once, together with aMap, in setUpMap.
	 */
	private UiSettings mUiSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Adds this activity to the ExitApplication instance; onKeyDown calls exit() on that same
		// instance when back is pressed.
		ExitApplication.getInstance().addActivity(this);
		// The receiver is registered before any data loads and unregistered in onDestroy.
		registerBoradcastReceiver();
		/** ---------------------初始化各个View---------------------- **/
		intView(savedInstanceState);
		// Only getCareCustomer sets EquipNo and loads the first page. Without a network it is
		// never called, so every set* and New* method returns without sending anything until
		// EquipNo is set.
		if (NetUtils.checkNetWorkStatus(this)) {
			getCareCustomer();
		} else {
			// Offline notice; its button has no action beyond closing the dialog.
			new CustomDialog(MainActivity.this).builder()
					.setTitle("很抱歉，操作失败").setMsg("网络异常，请检查网络设置")
					.setPositiveButton("确   认", new OnClickListener() {

						@Override
						public void onClick(View arg0) {

						}
					}).show();
		}
	}

	/**
	 * Inflates the six page layouts, finds their widgets, then configures the map, pager,
	 * listeners and time list. mMapView.onCreate runs before initView so that setUpMap reads the
	 * map from an already created MapView.
	 */
	private void intView(Bundle savedInstanceState) {
		main_back = (ImageView) findViewById(R.id.main_back);
		main_name = (TextView) findViewById(R.id.main_name);
		mView = (MyView) findViewById(R.id.home_mv);
		mDot = (LinearLayout) findViewById(R.id.main_dot);
		mTitle = (TextView) findViewById(R.id.title_tv);
		mViewPager = (MyViewPager) findViewById(R.id.viewpager);
		// Inflated with no parent, so nothing is attached here; addViews hands these views to the
		// pager adapter through fragments.
		mPulse = LayoutInflater.from(this).inflate(R.layout.activity_pulse,
				null);
		mSleep = LayoutInflater.from(this).inflate(R.layout.activity_sleep,
				null);
		mSports = LayoutInflater.from(this).inflate(R.layout.activity_sports,
				null);
		mLocation = LayoutInflater.from(this).inflate(R.layout.location, null);
		mSugar = LayoutInflater.from(this).inflate(R.layout.activity_sugar,
				null);
		mPressure = LayoutInflater.from(this).inflate(
				R.layout.activity_pressure, null);
		// Widgets on the detached pages are looked up once here. The handler and the popup later
		// write to these fields whichever page is showing.
		mProgres = (ArcProgress) mPulse.findViewById(R.id.arc_progress);
		mPulseNum = (TextView) mPulse.findViewById(R.id.pulse_num);
		mProgressBar = (RoundProgressBar) mSports
				.findViewById(R.id.sportProgressBar);
		mCalories = (TextView) mSports.findViewById(R.id.totalCalories);
		mStep = (TextView) mSports.findViewById(R.id.totalSteps);
		mDistance = (TextView) mSports.findViewById(R.id.totalDistance);
		mSleepNum = (TextView) mSleep.findViewById(R.id.sleepnum);
		mSleepETime = (TextView) mSleep.findViewById(R.id.sleep_time);
		mSleepSTime = (TextView) mSleep.findViewById(R.id.rise_time);
		mMapView = (MapView) mLocation.findViewById(R.id.bmapView);
		loc = (RelativeLayout) mLocation.findViewById(R.id.loc_rel);
		surgar_surfView = (WaveProgressView) mSugar
				.findViewById(R.id.surgar_surfView);
		sugarnum = (TextView) mSugar.findViewById(R.id.sugarnum);
		arcProgressBar = (ArcProgressBar) mPressure
				.findViewById(R.id.arcProgressBar);
		arcProgressBar_small = (ArcProgressBar) mPressure
				.findViewById(R.id.arcProgressBar_small);
		pressure_num = (TextView) mPressure.findViewById(R.id.pressure_num);
		// 设置属性
		surgar_surfView.setShapeType(WaveProgressView.ShapeType.CIRCLE);
		// The wave level is set once to 40 with an empty title; the sugar average only ever goes
		// into sugarnum.
		surgar_surfView.setProgressValue(40);
		surgar_surfView.setBorderWidth(10);
		surgar_surfView.setCenterTitle("");
		mMapView.onCreate(savedInstanceState); // 此方法必须调用
		// initView needs all six pages inflated, since addViews puts them in the pager and
		// initDots sizes the dot array from that list. initTime fills timelist for the popup's
		// time roller.
		initView();
		initData();
		initTime();
	}

	/**
	 * Returns the shorter display side, for example 1080 on a 1080×1920 screen in either
	 * orientation.
	 */
	public int getDisplayMetricsWidth() {
		int i = this.getWindowManager().getDefaultDisplay().getWidth();
		int j = this.getWindowManager().getDefaultDisplay().getHeight();
		return Math.min(i, j);
	}

	/** 注册广播接收者 */
	private void registerBoradcastReceiver() {
		// One receiver instance is kept so onDestroy can unregister the same object.
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		/* 注册自定义广播的ACTION */
		filter.addAction(myActionName);
		registerReceiver(receiveBroadCast, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Mirrors the activity lifecycle on the map view, as with onPause, onResume and
		// onSaveInstanceState.
		mMapView.onDestroy();
		unregisterReceiver(receiveBroadCast);
		// 重置SharedPreferencesUtils内容
		SharedPreferencesUtils.setParam(this, "pType", "1");
		SharedPreferencesUtils.setParam(this, "tPulse", "今天");
		SharedPreferencesUtils.setParam(this, "sType", "1");
		SharedPreferencesUtils.setParam(this, "tSleep", "今天");
		SharedPreferencesUtils.setParam(this, "qType", "1");
		SharedPreferencesUtils.setParam(this, "tSport", "今天");
		SharedPreferencesUtils.setParam(this, "lType", "1");
		SharedPreferencesUtils.setParam(this, "tLocation", "今天");
		SharedPreferencesUtils.setParam(this, "sugarType", "1");
		SharedPreferencesUtils.setParam(this, "tSugar", "今天");
		SharedPreferencesUtils.setParam(this, "pressureType", "1");
		SharedPreferencesUtils.setParam(this, "tPressure", "今天");
	}

	 @Override
	 protected void onPause() { 
	 // The map view is paused before the activity's own pause.
	 mMapView.onPause();
	
	 super.onPause();
	 }
	
	 @Override
	 protected void onStop() { 
	 super.onStop();
	 // 移除视图
	 if(popupWindow != null){
		 // An open popup is closed when the activity stops, and its dismiss listener restores full
		 // window brightness.
		 popupWindow.dismiss();
	 }
	 }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets the map write its state into the same bundle that onCreate later passes to
		// mMapView.onCreate.
		mMapView.onSaveInstanceState(outState);
	}

	/** 初始化界面 */
	private void initData() {
		// 返回
		main_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back arrow only finishes this activity; onDestroy then resets the stored range
				// settings.
				MainActivity.this.finish();
			}
		});
		// 选择被监护人
		main_name.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// The popup and its rollers are rebuilt on every click, so each opening shows
				// namelist and timelist as they are at that moment.
				view = LayoutInflater.from(MainActivity.this).inflate(
						R.layout.double_column_pop, null);
				
				wheelname = (RollerView) view.findViewById(R.id.roller_name);
				roller_time = (RollerView) view.findViewById(R.id.roller_time);
				single_cancle = (TextView) view.findViewById(R.id.single_cancle);
				single_sure = (TextView) view.findViewById(R.id.single_sure);
				// setPopupWindowDialog wraps the view just inflated, so it must run after the
				// inflate.
				setPopupWindowDialog();
				wheelname.setAdapter(new ArrayRollerAdapter<Map<String, Object>>(
						namelist));
				roller_time.setAdapter(new ArrayRollerAdapter<Map<String, Object>>(
						timelist));
				// Both rollers show five rows at a time.
				wheelname.setVisibleItems(5);
				roller_time.setVisibleItems(5);
				// 设置RollerView宽度
				WindowManager wm = (WindowManager) MainActivity.this
						.getSystemService(Context.WINDOW_SERVICE);
				// Each roller gets half the display width, for example 540 px each on a 1080 px
				// wide screen.
				int width = wm.getDefaultDisplay().getWidth();
				ViewGroup.LayoutParams params1 = wheelname.getLayoutParams();
				params1.width = width / 2;
				wheelname.setLayoutParams(params1);
				ViewGroup.LayoutParams params2 = roller_time.getLayoutParams();
				params2.width = width / 2;
				roller_time.setLayoutParams(params2);
				// The popup is shown anchored to main_container, at the bottom and centred
				// horizontally.
				if (popupWindow != null) {
					popupWindow
							.showAtLocation(
									(View) MainActivity.this
											.findViewById(R.id.main_container),
									Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				// Dims the activity window behind the popup; the cancel button, the sure button
				// and the dismiss listener restore it.
				backgroundAlpha(0.5f); // 背景变暗
				// Listeners go onto the buttons of the view just inflated, so they must be
				// attached again on each opening.
				nameBtn(); // 选择点击效果
			}
		});
		// The name picker stays disabled until getCareCustomer finds at least one care-list entry.
		main_name.setClickable(false);
		// 点击定位效果
		loc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, LocationActivity.class);
				// Opens LocationActivity with no extras.
				startActivity(intent);
			}
		});
		// 加载更多
		mView.setOnLoadListener(new MyView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// Load-more requests the next server page for the page on screen through
				// loadData(currentIndex). When offline it ends the load-more state at once, since
				// no request will follow, and then shows the notice. The six branches differ only
				// in the index passed.
				if (currentIndex == 0) {
					if (NetUtils.checkNetWorkStatus(getApplicationContext())) {
						loadData(0);
					} else {
						mView.onLoadMoreComplete();
						new CustomDialog(MainActivity.this).builder()
								.setTitle("很抱歉，操作失败").setMsg("由于网络异常，请您核对网络。")
								.setPositiveButton("确   认", new OnClickListener() {

									@Override
									public void onClick(View arg0) {

									}
								}).show();
					}
				} else if (currentIndex == 1) {
					if (NetUtils.checkNetWorkStatus(getApplicationContext())) {
						loadData(1);
					} else {
						mView.onLoadMoreComplete();
						new CustomDialog(MainActivity.this).builder()
								.setTitle("很抱歉，操作失败").setMsg("由于网络异常，请您核对网络。")
								.setPositiveButton("确   认", new OnClickListener() {

									@Override
									public void onClick(View arg0) {

									}
								}).show();
					}
				} else if (currentIndex == 2) {
					if (NetUtils.checkNetWorkStatus(getApplicationContext())) {
						loadData(2);
					} else {
						mView.onLoadMoreComplete();
						new CustomDialog(MainActivity.this).builder()
								.setTitle("很抱歉，操作失败").setMsg("由于网络异常，请您核对网络。")
								.setPositiveButton("确   认", new OnClickListener() {

									@Override
									public void onClick(View arg0) {

									}
								}).show();
					}
				} else if (currentIndex == 3) {
					if (NetUtils.checkNetWorkStatus(getApplicationContext())) {
						loadData(3);
					} else {
						mView.onLoadMoreComplete();
						new CustomDialog(MainActivity.this).builder()
								.setTitle("很抱歉，操作失败").setMsg("由于网络异常，请您核对网络。")
								.setPositiveButton("确   认", new OnClickListener() {

									@Override
									public void onClick(View arg0) {

									}
								}).show();
					}
				} else if (currentIndex == 4) {
					if (NetUtils.checkNetWorkStatus(getApplicationContext())) {
						loadData(4);
					} else {
						mView.onLoadMoreComplete();
						new CustomDialog(MainActivity.this).builder()
								.setTitle("很抱歉，操作失败").setMsg("由于网络异常，请您核对网络。")
								.setPositiveButton("确   认", new OnClickListener() {

									@Override
									public void onClick(View arg0) {

									}
								}).show();
					}
				} else if (currentIndex == 5) {
					if (NetUtils.checkNetWorkStatus(getApplicationContext())) {
						loadData(5);
					} else {
						mView.onLoadMoreComplete();
						new CustomDialog(MainActivity.this).builder()
								.setTitle("很抱歉，操作失败").setMsg("由于网络异常，请您核对网络。")
								.setPositiveButton("确   认", new OnClickListener() {

									@Override
									public void onClick(View arg0) {

									}
								}).show();
					}
				}
			}
		});
		// 刷新
		mView.setOnRefreshListener(new MyView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Refresh reloads the first server page of the current page. With no network the
				// refresh state ends only when the dialog's button is pressed.
				if (currentIndex == 0) {
					if (NetUtils.checkNetWorkStatus(getApplicationContext())) {
						// Clearing flag makes a running pThread leave its loop before the arc is
						// zeroed and setPulse starts a new fetch.
						flag = false;
						mProgres.setProgress(0);
						setPulse();
					} else {
						new CustomDialog(MainActivity.this).builder()
								.setTitle("很抱歉，操作失败").setMsg("网络异常，请检查网络设置")
								.setPositiveButton("确   认", new OnClickListener() {

									@Override
									public void onClick(View arg0) {
										mView.onRefreshComplete();
									}
								}).show();
					}
				} else if (currentIndex == 1) {
					if (NetUtils.checkNetWorkStatus(getApplicationContext())) {
						setSleep();
					} else {
						new CustomDialog(MainActivity.this).builder()
								.setTitle("很抱歉，操作失败").setMsg("网络异常，请检查网络设置")
								.setPositiveButton("确   认", new OnClickListener() {

									@Override
									public void onClick(View arg0) {
										mView.onRefreshComplete();
									}
								}).show();
					}
				} else if (currentIndex == 2) {
					if (NetUtils.checkNetWorkStatus(getApplicationContext())) {
						// Same pattern for sports: sflag stops sThread, the bar is zeroed and
						// setSports refetches.
						sflag = false;
						mProgressBar.setProgress(0);
						setSports();
					} else {
						new CustomDialog(MainActivity.this).builder()
								.setTitle("很抱歉，操作失败").setMsg("网络异常，请检查网络设置")
								.setPositiveButton("确   认", new OnClickListener() {

									@Override
									public void onClick(View arg0) {
										mView.onRefreshComplete();
									}
								}).show();
					}
				} else if (currentIndex == 3) {
					if (NetUtils.checkNetWorkStatus(getApplicationContext())) {
						setLocation();
					} else {
						new CustomDialog(MainActivity.this).builder()
								.setTitle("很抱歉，操作失败").setMsg("网络异常，请检查网络设置")
								.setPositiveButton("确   认", new OnClickListener() {

									@Override
									public void onClick(View arg0) {
										mView.onRefreshComplete();
									}
								}).show();
					}
				} else if (currentIndex == 4) {
					if (NetUtils.checkNetWorkStatus(getApplicationContext())) {
						setSugar();
					} else {
						new CustomDialog(MainActivity.this).builder()
								.setTitle("很抱歉，操作失败").setMsg("网络异常，请检查网络设置")
								.setPositiveButton("确   认", new OnClickListener() {

									@Override
									public void onClick(View arg0) {
										mView.onRefreshComplete();
									}
								}).show();
					}
				} else if (currentIndex == 5) {
					if (NetUtils.checkNetWorkStatus(getApplicationContext())) {
						setPressure();
					} else {
						new CustomDialog(MainActivity.this).builder()
								.setTitle("很抱歉，操作失败").setMsg("网络异常，请检查网络设置")
								.setPositiveButton("确   认", new OnClickListener() {

									@Override
									public void onClick(View arg0) {
										mView.onRefreshComplete();
									}
								}).show();
					}
				}
			}
		});
	}

	/** 切换设备，成功后刷新当前页数据 */
	protected void change(String equipNo) {
		// Asks the server to switch the logged-in account to equipNo. A status of "1" reloads the
		// current page through Refresh; any other status shows the server's msg, and its button
		// ends the list's refresh state.
		String url = "https://www.service.example/ywy-app-manager/appUser/switchingEquipment.htm";
		RequestParams params = new RequestParams();
		params.put("account",
				SharedPreferencesUtils.getParam(MainActivity.this, "account",
						""));
		params.put("equipNo", equipNo);
		// Each request makes its own client with a PersistentCookieStore, so cookies kept from
		// earlier responses go along with this one.
		AsyncHttpClient client = new AsyncHttpClient();
		PersistentCookieStore myCookieStore = new PersistentCookieStore(
				MainActivity.this);
		client.setCookieStore(myCookieStore);
		client.post(url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String response) {
				if (response != null && response.length() > 0) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						// getString throws JSONException if status is absent; that exception is
						// caught below and only printed.
						if (jsonObject.getString("status").equals("1")) {
							Refresh();
						} else {
							new CustomDialog(MainActivity.this).builder()
									.setTitle("很抱歉，操作失败")
									.setMsg(jsonObject.getString("msg"))
									.setPositiveButton("确   认",new OnClickListener() {

										@Override
										public void onClick(View arg0) {
											mView.onRefreshComplete();
										}
									}).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int arg0, Header[] headers, String responseBody,
					Throwable arg3) {

			}
		});
	}

	/** 按当前页重新加载数据 */
	protected void Refresh() {
		// Reruns the current page's set* method and starts mView's animation. The popup's time
		// choice reaches this after writing the new range code.
		if (currentIndex == 0) {
			setPulse();
			mView.setAnimation();
		} else if (currentIndex == 1) {
			setSleep();
			mView.setAnimation();
		} else if (currentIndex == 2) {
			setSports();
			mView.setAnimation();
		} else if (currentIndex == 3) {
			setLocation();
			mView.setAnimation();
		} else if (currentIndex == 4) {
			setSugar();
			mView.setAnimation();
		} else if (currentIndex == 5) {
			setPressure();
			mView.setAnimation();
		}
	}

	/** 初始化页面、小点和地图 */
	private void initView() {
		addViews();
		initDots();
		setUpMap();
	}

	/** 地图配置 */
	private void setUpMap() {

		// getMap is called only the first time; later calls just reapply the zoom-control setting.
		if (aMap == null) {
			aMap = mMapView.getMap();
			mUiSettings = aMap.getUiSettings();
		}
		// Zoom buttons are hidden on the map.
		mUiSettings.setZoomControlsEnabled(false);
	}

	/** 添加6个页面 */
	private void addViews() {
		// The order added here fixes the page indices used everywhere else.
		fragments = new ArrayList<View>();
		fragments.add(mPulse);
		fragments.add(mSleep);
		fragments.add(mSports);
		fragments.add(mLocation);
		fragments.add(mSugar);
		fragments.add(mPressure);
		/* 调整缓存页数 */
		mViewPager.setOffscreenPageLimit(6);
		mAdapetr = new MainVPAdapter(fragments, this);
		mViewPager.setAdapter(mAdapetr);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Every page change goes through setCurrentDot, which also triggers the page's
				// data load.
				setCurrentDot(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/** 初始化底部小点 */
	private void initDots() {

		// Expects main_dot to have at least as many ImageView children as there are pages. The dot
		// for page 0 starts disabled (highlighted) and the rest enabled (grey).
		dots = new ImageView[fragments.size()];
		for (int i = 0; i < fragments.size(); i++) {
			dots[i] = (ImageView) mDot.getChildAt(i); // 得到每个小圆点的引用，用户滑动页面时更改他们的状态。
			dots[i].setEnabled(true); // 都设为灰色
		}
		currentIndex = 0;
		dots[currentIndex].setEnabled(false); // 再设置当前页为高亮色（已选中）

	}

	/**
	 * 这方法用于更改当前小圆点的状态和当前页的记录值
	 * 
	 * @param position
	 *            当前页
	 */
	private void setCurrentDot(int position) {

		// Ignores an out-of-range position and the page already current. Otherwise it sets the
		// title and posts a message whose what equals the position. The handler runs after this
		// method returns, so currentIndex is already updated when the page's data request logs it.
		if (position < 0 || position > fragments.size() - 1
				|| currentIndex == position) {
			return;
		} else {
			// 切换界面后刷新界面
			Message msg = mHandler.obtainMessage();
			if(position == 0){
				mTitle.setText("脉搏");
				msg.what = 0;
				mHandler.sendMessage(msg);
			} else if (position == 1) {
				mTitle.setText("睡眠");
				msg.what = 1;
				mHandler.sendMessage(msg);
			} else if (position == 2) {
				mTitle.setText("运动量");
				msg.what = 2;
				mHandler.sendMessage(msg);
			} else if (position == 3) {
				mTitle.setText("定位");
				msg.what = 3;
				mHandler.sendMessage(msg);
			} else if (position == 4) {
				mTitle.setText("血糖");
				msg.what = 4;
				mHandler.sendMessage(msg);
			} else if (position == 5) {
				mTitle.setText("血压");
				msg.what = 5;
				mHandler.sendMessage(msg);
			}
		}
		// The old index is read before being overwritten. For example, moving from 2 to 4
		// highlights dot 4, greys dot 2, then stores 4.
		dots[position].setEnabled(false);
		dots[currentIndex].setEnabled(true);
		currentIndex = position;
	}

	/** 更多 */
	protected void loadData(int type) {
		// Maps page index 0–5 to its New* load-more method; any other value does nothing.
		switch (type) {
		case 0:
			NewPulse();
			break;
		case 1:
			NewSleep();
			break;
		case 2:
			NewSports();
			break;
		case 3:
			NewLocation();
			break;
		case 4:
			NewSugar();
			break;
		case 5:
			NewPressure();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	/** 退出 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back calls exit() on the shared ExitApplication instance. Returning false leaves every
		// key, back included, to default handling as well.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			ExitApplication.getInstance().exit();
		return false;
	}

	/** 更多脉搏 */
	private void NewPulse() {
		// A request is sent only when a device number has been chosen.
		if (!EquipNo.equals("") && EquipNo != null) {
			String url = "https://www.service.example/ywy-app-manager/heartRate/getHeartRate.htm";
			RequestParams params = new RequestParams();
			// The counter is incremented before sending, so right after setPulse the first
			// load-more asks for page 2.
			pPage++;
			// queryType is the stored pulse range code, "1" if never set; the popup writes "1" to
			// "4".
			params.put("queryType",
					SharedPreferencesUtils.getParam(MainActivity.this,
							"pType", "1"));
			params.put("currentPage", pPage);
			params.put("equipNo", EquipNo);
			Log.i("TAG", "更多脉搏数据equipNo=" + EquipNo + ",currentIndex="
					+ currentIndex);
			AsyncHttpClient client = new AsyncHttpClient();
			PersistentCookieStore myCookieStore = new PersistentCookieStore(
					MainActivity.this);
			client.setCookieStore(myCookieStore);
			client.post(url, params, new TextHttpResponseHandler() {
				// Holds only the appended page; pList keeps the first page for later page
				// switches.
				private List<Map<String, Object>> _pList;
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String response) {
					Log.i("TAG", "更多脉搏数据获取成功" + response);
					if (response != null && response.length() > 0) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.optString("status").equals("1")) {
								// Parses the rows as type 1 (pulse) and passes them with mode 2,
								// the load-more mode.
								_pList = JsonUtils.getHomeData(response, 1);
								mView.setAdapter(_pList, 1, 2);
							} else {
								// Any status other than "1" posts code 15, whose dialog shows the
								// server's msg.
								Message _Msg = mHandler.obtainMessage();
								_Msg.what = 15;
								_Msg.obj = jsonObject.optString("msg");
								mHandler.sendMessage(_Msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(int arg0, Header[] headers, String responseBody,
						Throwable arg3) {
					// Network failures show a generic notice; nothing here resets pPage.
					new CustomDialog(MainActivity.this).builder()
							.setTitle("很抱歉，操作失败").setMsg("网络异常，请检查网络设置")
							.setPositiveButton("确   认", new OnClickListener() {

								@Override
								public void onClick(View arg0) {

								}
							}).show();
				}
			});
		}
		return;
	}

	/** 脉搏 */
	private void setPulse() {
		// Reloads page 1 of pulse data. On success it replaces pList, updates Average when
		// heartrateAvg is numeric, posts code 11 with the raw average string and redraws the list
		// with mode 1.
		if (!EquipNo.equals("") && EquipNo != null) {
			pPage = 1;
			String url = "https://www.service.example/ywy-app-manager/heartRate/getHeartRate.htm";
			RequestParams params = new RequestParams();
			params.put("queryType",
					SharedPreferencesUtils.getParam(MainActivity.this,
							"pType", "1"));
			params.put("currentPage", pPage);
			params.put("equipNo", EquipNo);
			Log.i("TAG", "脉搏数据equipNo=" + EquipNo + ",currentIndex="
					+ currentIndex);
			AsyncHttpClient client = new AsyncHttpClient();
			PersistentCookieStore myCookieStore = new PersistentCookieStore(
					MainActivity.this);
			client.setCookieStore(myCookieStore);
			client.post(url, params, new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String response) {
					System.out.println("数据1：" + response);
					if (response != null && response.length() > 0) {
						try {
							JSONObject jsonObject = new JSONObject(
									response);
							if (jsonObject.optString("status").equals("1")) {
								pList = JsonUtils.getHomeData(response, 1);
								// 处理头部数据
								if (jsonObject.optString("heartrateAvg")
										.matches("\\d+(\\.\\d+)?")) {
									String avg = jsonObject
											.optString("heartrateAvg");
									// Math.round on the float rounds half up, so "72.5" gives 73
									// and "72.4" gives 72.
									Average = Math.round(Float.valueOf(avg));// 四舍五入
									System.out.println("脉搏：" + Average);
								}
								// Code 11 carries the raw string, which the handler validates
								// again before showing the number and starting pThread.
								Message _Msg = mHandler.obtainMessage(11,
										jsonObject.optString("heartrateAvg"));
								mHandler.sendMessage(_Msg);
								mView.setAdapter(pList, 1, 1);
							} else {
								// On an error status the list is redrawn from the previous pList,
								// so earlier rows stay visible under the message.
								mView.setAdapter(pList, 1, 1);
								Message _Msg = mHandler.obtainMessage();
								_Msg.what = 15;
								_Msg.obj = jsonObject.optString("msg");
								mHandler.sendMessage(_Msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(int arg0, Header[] headers, String responseBody,
						Throwable arg3) {
					new CustomDialog(MainActivity.this).builder()
							.setTitle("很抱歉，操作失败").setMsg("网络异常，请检查网络设置")
							.setPositiveButton("确   认", new OnClickListener() {

								@Override
								public void onClick(View arg0) {

								}
							}).show();
				}
			});
		}
		return;
	}

	/** 更多睡眠 */
	private void NewSleep() {
		// Same load-more pattern for sleep, using sPage and the stored sType range code.
		if (!EquipNo.equals("") && EquipNo != null) {
			String url = "https://www.service.example/ywy-app-manager/sleep/getSleepData.htm";
			sPage++;
			RequestParams params = new RequestParams();
			params.put("queryType",
					SharedPreferencesUtils.getParam(MainActivity.this,
							"sType", "1"));
			params.put("currentPage", sPage);
			params.put("equipNo", EquipNo);
			Log.i("TAG", "更多睡眠数据equipNo=" + EquipNo + ",currentIndex="
					+ currentIndex);
			AsyncHttpClient client = new AsyncHttpClient();
			PersistentCookieStore myCookieStore = new PersistentCookieStore(
					MainActivity.this);
			client.setCookieStore(myCookieStore);
			client.post(url, params, new TextHttpResponseHandler() {
				private List<Map<String, Object>> _sList;
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String response) {
					Log.i("MSG", "更多睡眠数据" + response);
					if (response != null && response.length() > 0) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.optString("status").equals("1")) {
								// The appended page also goes to code 14, so the sleep header is
								// overwritten with the first row of this extra page.
								_sList = JsonUtils.getHomeData(response, 2);
								Message _Msg = mHandler.obtainMessage(14,
										_sList);
								mHandler.sendMessage(_Msg);
								mView.setAdapter(_sList, 2, 2);
							} else {
								Message _Msg = mHandler.obtainMessage();
								_Msg.what = 15;
								_Msg.obj = jsonObject.optString("msg");
								mHandler.sendMessage(_Msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(int arg0, Header[] headers, String responseBody,
						Throwable arg3) {
					new CustomDialog(MainActivity.this).builder()
							.setTitle("很抱歉，操作失败").setMsg("网络异常，请检查网络设置")
							.setPositiveButton("确   认", new OnClickListener() {

								@Override
								public void onClick(View arg0) {

								}
							}).show();
				}
			});
		}
		return;
	}

	/** 睡眠 */
	private void setSleep() {
		// Reloads page 1 of sleep data; sList is replaced and redrawn before the header is
		// handled.
		if (!EquipNo.equals("") && EquipNo != null) {
			sPage = 1;
			String url = "https://www.service.example/ywy-app-manager/sleep/getSleepData.htm";
			RequestParams params = new RequestParams();
			params.put("queryType",
					SharedPreferencesUtils.getParam(MainActivity.this,
							"sType", "1"));
			params.put("currentPage", sPage);
			params.put("equipNo", EquipNo);
			Log.i("TAG", "睡眠数据equipNo=" + EquipNo + ",currentIndex="
					+ currentIndex);
			AsyncHttpClient client = new AsyncHttpClient();
			PersistentCookieStore myCookieStore = new PersistentCookieStore(
					MainActivity.this);
			client.setCookieStore(myCookieStore);
			client.post(url, params, new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String response) {
					Log.i("MSG", "睡眠数据" + response);
					if (response != null && response.length() > 0) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.optString("status").equals("1")) {
								sList = JsonUtils.getHomeData(response, 2);
								mView.setAdapter(sList, 2, 1);
								// 处理头部数据
								if (!jsonObject.isNull("currentDaySleep")) {
									JSONObject obj = jsonObject
											.optJSONObject("currentDaySleep");
									Message _Msg = new Message();
									Bundle bundle = new Bundle();
									bundle.putString("sleepStartTime",
											obj.optString("sleepStartTime"));
									bundle.putString("sleepEndTime",
											obj.optString("sleepEndTime"));
									bundle.putString("sleepData",
											obj.optString("sleepData"));
									_Msg.setData(bundle);
									_Msg.what = 16;
									mHandler.sendMessage(_Msg);
								}
							} else {
								mView.setAdapter(sList, 2, 1);
								Message _Msg = mHandler.obtainMessage();
								_Msg.what = 15;
								_Msg.obj = jsonObject.optString("msg");
								mHandler.sendMessage(_Msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(int arg0, Header[] headers, String responseBody,
						Throwable arg3) {
					new CustomDialog(MainActivity.this).builder()
							.setTitle("很抱歉，操作失败").setMsg("网络异常，请检查网络设置")
							.setPositiveButton("确   认", new OnClickListener() {

								@Override
								public void onClick(View arg0) {

								}
							}).show();
				}
			});
		}
		return;
	}

	/** 更多运动 */
	private void NewSports() {
		// Same load-more pattern for sports, using mPage and the qType range code.
		if (!EquipNo.equals("") && EquipNo != null) {
			String url = "https://www.service.example/ywy-app-manager/sport/getSportData.htm";
			mPage++;
			RequestParams params = new RequestParams();
			params.put("queryType",
					SharedPreferencesUtils.getParam(MainActivity.this,
							"qType", "1"));
			params.put("currentPage", mPage);
			params.put("equipNo", EquipNo);
			Log.i("TAG", "更多运动数据equipNo=" + EquipNo + ",currentIndex="
					+ currentIndex);
			AsyncHttpClient client = new AsyncHttpClient();
			PersistentCookieStore myCookieStore = new PersistentCookieStore(
					MainActivity.this);
			client.setCookieStore(myCookieStore);
			client.post(url, params, new TextHttpResponseHandler() {
				private List<Map<String, Object>> _mList;
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String response) {
					if (response != null && response.length() > 0) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.optString("status").equals("1")) {
								_mList = JsonUtils.getHomeData(response, 3);
								mView.setAdapter(_mList, 3, 2);
							} else {
								Message _Msg = mHandler.obtainMessage();
								_Msg.what = 15;
								_Msg.obj = jsonObject.optString("msg");
								mHandler.sendMessage(_Msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(int arg0, Header[] headers, String responseBody,
						Throwable arg3) {
					new CustomDialog(MainActivity.this).builder()
							.setTitle("很抱歉，操作失败").setMsg("网络异常，请检查网络设置")
							.setPositiveButton("确   认", new OnClickListener() {

								@Override
								public void onClick(View arg0) {

								}
							}).show();
				}
			});
		}
		return;
	}

	/** 运动 */
	private void setSports() {
		// Reloads page 1 of sports data. The totals go to code 12 before the list is redrawn.
		if (!EquipNo.equals("") && EquipNo != null) {
			mPage = 1;
			String url = "https://www.service.example/ywy-app-manager/sport/getSportData.htm";
			RequestParams params = new RequestParams();
			params.put("queryType",
					SharedPreferencesUtils.getParam(MainActivity.this,
							"qType", "1"));
			params.put("currentPage", mPage);
			params.put("equipNo", EquipNo);
			Log.i("TAG", "运动数据equipNo=" + EquipNo + ",currentIndex="
					+ currentIndex);
			AsyncHttpClient client = new AsyncHttpClient();
			PersistentCookieStore myCookieStore = new PersistentCookieStore(
					MainActivity.this);
			client.setCookieStore(myCookieStore);
			client.post(url, params, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String response) {
					Log.i("TAG", "运动量数据" + response);
					if (response != null && response.length() > 0) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.optString("status").equals("1")) {
								mList = JsonUtils.getHomeData(response, 3);
								// 处理头部数据
								Message _Msg = new Message();
								Bundle bundle = new Bundle();
								// optString gives "" for a missing total, which case 12 shows as
								// "0" or "0m".
								bundle.putString("tSteps",
										jsonObject.optString("sportTotalsteps"));
								bundle.putString("tDis",
										jsonObject.optString("sportTotaldis"));
								bundle.putString("tCalorie",
										jsonObject.optString("sportCalorie"));
								_Msg.setData(bundle);
								_Msg.what = 12;
								mHandler.sendMessage(_Msg);
								mView.setAdapter(mList, 3, 1);
							} else {
								mView.setAdapter(mList, 3, 1);
								Message _Msg = mHandler.obtainMessage();
								_Msg.what = 15;
								_Msg.obj = jsonObject.optString("msg");
								mHandler.sendMessage(_Msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(int arg0, Header[] headers, String responseBody,
						Throwable arg2) {
					new CustomDialog(MainActivity.this).builder()
							.setTitle("很抱歉，操作失败").setMsg("网络异常，请检查网络设置")
							.setPositiveButton("确   认", new OnClickListener() {

								@Override
								public void onClick(View arg0) {

								}
							}).show();
				}
			});
		}
		return;
	}

	/** 更多定位数据 */
	private void NewLocation() {
		// Same load-more pattern for location, using lPage and the lType range code.
		if (!EquipNo.equals("") && EquipNo != null) {
			String url = "https://www.service.example/ywy-app-manager/location/getLocation.htm";
			lPage++;
			RequestParams params = new RequestParams();
			params.put("queryType",
					SharedPreferencesUtils.getParam(MainActivity.this,
							"lType", "1"));
			params.put("currentPage", lPage);
			params.put("equipNo", EquipNo);
			Log.i("TAG", "更多定位数据equipNo=" + EquipNo + ",currentIndex="
					+ currentIndex);
			AsyncHttpClient client = new AsyncHttpClient();
			PersistentCookieStore myCookieStore = new PersistentCookieStore(
					MainActivity.this);
			client.setCookieStore(myCookieStore);
			client.post(url, params, new TextHttpResponseHandler() {
				private List<Map<String, Object>> _lList;
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String response) {
					if (response != null && response.length() > 0) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.optString("status").equals("1")) {
								_lList = JsonUtils.getHomeData(response, 4);
								// Only a non-empty extra page clears the map and posts code 13, so
								// the markers for this page replace the ones drawn earlier. An
								// empty page leaves the map untouched.
								if (_lList.size() > 0) {
									if (aMap != null) {
										aMap.clear();
									}
									Message _Msg = mHandler.obtainMessage(13,
											_lList);
									mHandler.sendMessage(_Msg);
								}
								mView.setAdapter(_lList, 4, 2);
							} else {
								Message _Msg = mHandler.obtainMessage();
								_Msg.what = 15;
								_Msg.obj = jsonObject.optString("msg");
								mHandler.sendMessage(_Msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(int arg0, Header[] headers, String responseBody,
						Throwable arg3) {
					new CustomDialog(MainActivity.this).builder()
							.setTitle("很抱歉，操作失败").setMsg("网络异常，请检查网络设置")
							.setPositiveButton("确   认", new OnClickListener() {

								@Override
								public void onClick(View arg0) {

								}
							}).show();
				}
			});
		}
		return;
	}

	/** 定位数据 */
	private void setLocation() {
		// Reloads page 1 of location data. On success the map is always cleared and code 13 is
		// posted, so an empty result leaves the map with no markers.
		if (!EquipNo.equals("") && EquipNo != null) {
			lPage = 1;
			String url = "https://www.service.example/ywy-app-manager/location/getLocation.htm";
			RequestParams params = new RequestParams();
			params.put("queryType",
					SharedPreferencesUtils.getParam(MainActivity.this,
							"lType", "1"));
			params.put("currentPage", lPage);
			params.put("equipNo", EquipNo);
			Log.i("TAG", "定位数据equipNo=" + EquipNo + ",currentIndex="
					+ currentIndex);
			AsyncHttpClient client = new AsyncHttpClient();
			PersistentCookieStore myCookieStore = new PersistentCookieStore(
					MainActivity.this);
			client.setCookieStore(myCookieStore);
			client.post(url, params, new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String response) {
					Log.i("TAG", "定位数据" + response);
					if (response != null && response.length() > 0) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.optString("status").equals("1")) {
								lList = JsonUtils.getHomeData(response, 4);
								if (aMap != null) {
									aMap.clear();
								}
								Message _Msg = mHandler.obtainMessage(13,
										lList);
								mHandler.sendMessage(_Msg);
								mView.setAdapter(lList, 4, 1);
							} else {
								mView.setAdapter(lList, 4, 1);
								Message _Msg = mHandler.obtainMessage();
								_Msg.what = 15;
								_Msg.obj = jsonObject.optString("msg");
								mHandler.sendMessage(_Msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(int arg0, Header[] headers, String responseBody,
						Throwable arg3) {
					new CustomDialog(MainActivity.this).builder()
							.setTitle("很抱歉，操作失败").setMsg("网络异常，请检查网络设置")
							.setPositiveButton("确   认", new OnClickListener() {

								@Override
								public void onClick(View arg0) {

								}
							}).show();
				}
			});
		}
		return;
	}

	/** 更多血糖数据 */
	private void NewSugar() {
		// Same load-more pattern for blood sugar, using sugarPage and the sugarType range code.
		if (!EquipNo.equals("") && EquipNo != null) {
			sugarPage++;
			String url = "https://www.service.example/ywy-app-manager/appEquipment/getBloodSugar.htm";
			RequestParams params = new RequestParams();
			params.put("queryType",
					SharedPreferencesUtils.getParam(MainActivity.this,
							"sugarType", "1"));
			params.put("currentPage", sugarPage);
			params.put("equipNo", EquipNo);
			Log.i("TAG", "血糖数据equipNo=" + EquipNo + ",currentIndex="
					+ currentIndex);
			AsyncHttpClient client = new AsyncHttpClient();
			PersistentCookieStore myCookieStore = new PersistentCookieStore(
					MainActivity.this);
			client.setCookieStore(myCookieStore);
			client.post(url, params, new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String response) {
					Log.i("TAG", "血糖数据" + response);
					if (response != null && response.length() > 0) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							// The sugar and pressure responses carry status as a boolean, and
							// their error text is read from "data" rather than "msg". optBoolean
							// also accepts the string "true".
							boolean status = jsonObject.optBoolean("status");
							if (status) {
								sugar_List = JsonUtils.getHomeData(response, 5);
								// The header average is refreshed only when the extra page has
								// rows. optDouble yields NaN if sugarAvg is missing, and case 17
								// then shows "NaN".
								if (sugar_List.size() > 0) {
									Message _Msg = mHandler
											.obtainMessage(
													17,
													jsonObject
															.optDouble("sugarAvg"));
									mHandler.sendMessage(_Msg);
								}
								mView.setAdapter(sugar_List, 5, 2);
							} else {
								Message _Msg = mHandler.obtainMessage();
								_Msg.what = 15;
								_Msg.obj = jsonObject.optString("data");
								mHandler.sendMessage(_Msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(int arg0, Header[] headers, String responseBody,
						Throwable arg3) {
					new CustomDialog(MainActivity.this).builder()
							.setTitle("很抱歉，操作失败").setMsg("网络异常，请检查网络设置")
							.setPositiveButton("确   认", new OnClickListener() {

								@Override
								public void onClick(View arg0) {

								}
							}).show();
				}
			});
		}
		return;
	}

	/** 血糖数据 */
	private void setSugar() {
		// Reloads page 1 of blood sugar; the average is posted to code 17 whether or not rows came
		// back.
		if (!EquipNo.equals("") && EquipNo != null) {
			sugarPage = 1;
			String url = "https://www.service.example/ywy-app-manager/appEquipment/getBloodSugar.htm";
			RequestParams params = new RequestParams();
			params.put("queryType",
					SharedPreferencesUtils.getParam(MainActivity.this,
							"sugarType", "1"));
			params.put("currentPage", sugarPage);
			params.put("equipNo", EquipNo);
			Log.i("TAG", "血糖数据equipNo=" + EquipNo + ",currentIndex="
					+ currentIndex);
			AsyncHttpClient client = new AsyncHttpClient();
			PersistentCookieStore myCookieStore = new PersistentCookieStore(
					MainActivity.this);
			client.setCookieStore(myCookieStore);
			client.post(url, params, new TextHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String response) {
					Log.i("TAG", "血糖数据" + response);
					if (response != null && response.length() > 0) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							boolean status = jsonObject.optBoolean("status");
							if (status) {
								sugar_List = JsonUtils.getHomeData(response, 5);
								// 头部
								Message _Msg = mHandler
										.obtainMessage(
												17,
												jsonObject
														.optDouble("sugarAvg"));
								mHandler.sendMessage(_Msg);
								mView.setAdapter(sugar_List, 5, 1);
							} else {
								mView.setAdapter(sugar_List, 5, 1);
								Message _Msg = mHandler.obtainMessage();
								_Msg.what = 15;
								_Msg.obj = jsonObject.optString("data");
								mHandler.sendMessage(_Msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(int arg0, Header[] headers, String responseBody,
						Throwable arg3) {
					new CustomDialog(MainActivity.this).builder()
							.setTitle("很抱歉，操作失败").setMsg("网络异常，请检查网络设置")
							.setPositiveButton("确   认", new OnClickListener() {

								@Override
								public void onClick(View arg0) {

								}
							}).show();
				}
			});
		}
		return;
	}

	/** 更多血压数据 */
	private void NewPressure() {
		// Same load-more pattern for blood pressure, using pressurePage and the pressureType range
		// code.
		if (!EquipNo.equals("") && EquipNo != null) {
			pressurePage++;
			String url = "https://www.service.example/ywy-app-manager/appEquipment/getBloodPressure.htm";
			RequestParams params = new RequestParams();
			params.put("queryType",
					SharedPreferencesUtils.getParam(MainActivity.this,
							"pressureType", "1"));
			params.put("currentPage", pressurePage);
			params.put("equipNo", EquipNo);
			Log.i("TAG", "血压数据equipNo=" + EquipNo + ",currentIndex="
					+ currentIndex);
			AsyncHttpClient client = new AsyncHttpClient();
			PersistentCookieStore myCookieStore = new PersistentCookieStore(
					MainActivity.this);
			client.setCookieStore(myCookieStore);
			client.post(url, params, new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String response) {
					Log.i("TAG", "血压数据" + response);
					if (response != null && response.length() > 0) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							boolean status = jsonObject.optBoolean("status");
							if (status) {
								pressure_List = JsonUtils.getHomeData(response,
										6);
								if (pressure_List.size() > 0) {
									// Both loop flags are set true before new averages reach case
									// 18, so the threads it starts can run.
									pflag = true;
									pflag_small = true;
									// optDouble gives NaN for a missing value. Case 18's int cast
									// turns NaN into 0, which starts no thread and shows 0.
									Double systolicAvg = jsonObject
											.optDouble("systolicAvg");
									Double diastolicAvg = jsonObject
											.optDouble("diastolicAvg");
									Bundle bundle = new Bundle();
									bundle.putDouble("systolicAvg", systolicAvg);
									bundle.putDouble("diastolicAvg",
											diastolicAvg);
									Message _Msg = mHandler.obtainMessage(18);
									_Msg.setData(bundle);
									mHandler.sendMessage(_Msg);
								}
								mView.setAdapter(pressure_List, 6, 2);
							} else {
								Message _Msg = mHandler.obtainMessage();
								_Msg.what = 15;
								_Msg.obj = jsonObject.optString("data");
								mHandler.sendMessage(_Msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(int arg0, Header[] headers, String responseBody,
						Throwable arg3) {
					new CustomDialog(MainActivity.this).builder()
					.setTitle("很抱歉，操作失败").setMsg("网络异常，请检查网络设置")
					.setPositiveButton("确   认", new OnClickListener() {

						@Override
						public void onClick(View arg0) {

						}
					}).show();
				}
			});
		}
		return;
	}

	/** 血压数据 */
	private void setPressure() {

		// Reloads page 1 of blood pressure; both averages go to code 18 in a bundle before the
		// list is redrawn.
		if (!EquipNo.equals("") && EquipNo != null) {
			pressurePage = 1;
			String url = "https://www.service.example/ywy-app-manager/appEquipment/getBloodPressure.htm";
			RequestParams params = new RequestParams();
			params.put("queryType",
					SharedPreferencesUtils.getParam(MainActivity.this,
							"pressureType", "1"));
			params.put("currentPage", pressurePage);
			params.put("equipNo", EquipNo);
			Log.i("TAG", "血压数据equipNo=" + EquipNo + ",currentIndex="
					+ currentIndex);
			AsyncHttpClient client = new AsyncHttpClient();
			PersistentCookieStore myCookieStore = new PersistentCookieStore(
					MainActivity.this);
			client.setCookieStore(myCookieStore);
			client.post(url, params, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] headers, String response) {
					Log.i("TAG", "血压数据" + response);
					if (response != null && response.length() > 0) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							boolean status = jsonObject.optBoolean("status");
							if (status) {
								pressure_List = JsonUtils.getHomeData(response,
										6);
								// 头部
								Double systolicAvg = jsonObject
										.optDouble("systolicAvg");
								Double diastolicAvg = jsonObject
										.optDouble("diastolicAvg");
								Bundle bundle = new Bundle();
								bundle.putDouble("systolicAvg", systolicAvg);
								bundle.putDouble("diastolicAvg", diastolicAvg);
								Message _Msg = mHandler.obtainMessage(18);
								_Msg.setData(bundle);
								mHandler.sendMessage(_Msg);
								mView.setAdapter(pressure_List, 6, 1);
							} else {
								mView.setAdapter(pressure_List, 6, 1);
								Message _Msg = mHandler.obtainMessage();
								_Msg.what = 15;
								_Msg.obj = jsonObject.optString("data");
								mHandler.sendMessage(_Msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(int arg0, Header[] headers, String responseBody,
						Throwable arg3) {
					new CustomDialog(MainActivity.this).builder()
					.setTitle("很抱歉，操作失败").setMsg("网络异常，请检查网络设置")
					.setPositiveButton("确   认", new OnClickListener() {

						@Override
						public void onClick(View arg0) {

						}
					}).show();
				}
			});
		}
		return;
	}

	/** 获取名字信息 */
	public void getCareCustomer() {
		// The name picker is disabled while the care list is being fetched.
		main_name.setClickable(false);
		RequestParams params = new RequestParams();
		params.put("account",
				SharedPreferencesUtils.getParam(MainActivity.this, "account",
						""));
		AsyncHttpClient client = new AsyncHttpClient();
		PersistentCookieStore myCookieStore = new PersistentCookieStore(
				MainActivity.this);
		client.setCookieStore(myCookieStore);
		client.post("https://www.service.example/ywy-app-manager/service/getCareCustomer.htm",
				params, new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, String response) {
						Log.i("TAG", "被监护人信息获取成功" + response);
						try {
							if (response != null) {
								JSONObject object = new JSONObject(response);
								// Entries are built only when careList exists and is non-empty;
								// only then is the picker enabled. Each entry holds id, equipNo,
								// display text and defaultStatus.
								if (object.has("careList")) {
									JSONArray array = object
											.getJSONArray("careList");
									if (array.length() > 0) {
										main_name.setClickable(true);
										for (int i = 0; i < array.length(); i++) {
											JSONObject obj = array
													.getJSONObject(i);
											HashMap<String, Object> maps = new HashMap<String, Object>();
											maps.put("id", obj.optInt("id"));
											maps.put("equipNo",
													obj.optString("equipNo", ""));
											// The name is trimmed and URL-decoded as UTF-8. Names
											// longer than five characters are cut to four plus
											// "..", so "ABCDEFG" becomes "ABCD.." while "ABCDE"
											// stays whole.
											String name = obj.optString(
													"cusName").trim();
											try {
												name = URLDecoder
														.decode(name, "UTF-8");
											} catch (UnsupportedEncodingException e) {
												e.printStackTrace();
											}
											if (name != null && name.length() > 5) {
												name = name.substring(0, 4)
														+ "..";
											}
											maps.put("text", name);
											maps.put("default",obj.optString("defaultStatus"));
											// The entry with defaultStatus "1" becomes current,
											// and if several match, the last one wins. The title
											// gets the raw cusName here, not the decoded and
											// shortened text.
											if (obj.optString("defaultStatus").equals("1")) {
												id = obj.optInt("id");
												EquipNo = obj.optString("equipNo", "");
												main_name.setText(obj.optString("cusName"));
											}
											// Entries are appended to namelist without clearing it
											// first.
											namelist.add(maps);
										}
										// With a default device the pulse page loads at once;
										// otherwise a "no device bound" notice appears and no page
										// data is requested.
										if (!TextUtils.isEmpty(EquipNo)) {
											setPulse();
										} else {
											new CustomDialog(MainActivity.this).builder()
											.setTitle("很抱歉，操作失败").setMsg("未绑定设备")
											.setPositiveButton("确   认", new OnClickListener() {

												@Override
												public void onClick(View arg0) {

												}
											}).show();
										}
									}
								}
							}
						} catch (JSONException e) {
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, String response,
							Throwable arg3) {
						new CustomDialog(MainActivity.this).builder()
						.setTitle("很抱歉，操作失败").setMsg("网络异常，请检查网络设置")
						.setPositiveButton("确   认", new OnClickListener() {

							@Override
							public void onClick(View arg0) {

							}
						}).show();
					}
				});
	}

	/**
	 * Fills the time roller with four ranges. The sure button maps their texts to range codes "1"
	 * to "4" in this same order.
	 */
	public void initTime() {
		HashMap<String, Object> time1 = new HashMap<String, Object>();
		time1.put("id", "1");
		time1.put("text", "今天");
		HashMap<String, Object> time2 = new HashMap<String, Object>();
		time2.put("id", "2");
		time2.put("text", "本周");
		HashMap<String, Object> time3 = new HashMap<String, Object>();
		time3.put("id", "3");
		time3.put("text", "本月");
		HashMap<String, Object> time4 = new HashMap<String, Object>();
		time4.put("id", "4");
		time4.put("text", "本年");
		timelist.add(time1);
		timelist.add(time2);
		timelist.add(time3);
		timelist.add(time4);
	}

	/** 实例化一个PopupWindow并配置 */
	@SuppressWarnings("deprecation")
	protected void setPopupWindowDialog() {
		// Full width and content height, focusable so it takes touches and the back key while
		// shown.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.popupAnim);// 动画
		popupWindow.setFocusable(true);
		popupWindow.update();
		// 空背景，配合点击外部关闭
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		// Together with the background set above, a touch outside the popup closes it.
		popupWindow.setOutsideTouchable(true);
		// Brightness is restored on every dismissal, including outside touches and onStop.
		popupWindow.setOnDismissListener(new poponDismissListener());
	}

	/** PopupWindow选择后点击效果 */
	protected void nameBtn() {
		// 取消
		single_cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Cancel closes the popup and restores brightness without changing any selection.
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				// 恢复背景亮度
				backgroundAlpha(1.0f);
			}
		});
		// 确定
		single_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Roller positions index namelist and timelist directly; the picker is enabled
				// only when namelist has entries.
				int pCurrent = wheelname.getCurrentItem();
				int timecurrent = roller_time.getCurrentItem();
				// Choosing a different person resets every stored range, switches name, EquipNo
				// and id, clears all six caches and header widgets, and recentres the map.
				// Choosing the same person clears only the current page's cache and header.
				if ((int)namelist.get(pCurrent).get("id") != id) {
					// 重新绑定后重置SharedPreferencesUtils内容
					SharedPreferencesUtils.setParam(MainActivity.this, "pType",
							"1");
					SharedPreferencesUtils.setParam(MainActivity.this,
							"tPulse", "今天");
					SharedPreferencesUtils.setParam(MainActivity.this, "sType",
							"1");
					SharedPreferencesUtils.setParam(MainActivity.this,
							"tSleep", "今天");
					SharedPreferencesUtils.setParam(MainActivity.this, "qType",
							"1");
					SharedPreferencesUtils
							.setParam(MainActivity.this, "tSport", "今天");
					SharedPreferencesUtils.setParam(MainActivity.this, "lType",
							"1");
					SharedPreferencesUtils.setParam(MainActivity.this,
							"tLocation", "今天");
					SharedPreferencesUtils.setParam(MainActivity.this,
							"sugarType", "1");
					SharedPreferencesUtils.setParam(MainActivity.this,
							"tSugar", "今天");
					SharedPreferencesUtils.setParam(MainActivity.this,
							"pressureType", "1");
					SharedPreferencesUtils.setParam(MainActivity.this,
							"tPressure", "今天");
					// 更换名字
					main_name.setText(namelist.get(pCurrent).get("text").toString());
					// 更换设备号
					EquipNo = namelist.get(pCurrent).get("equipNo").toString();
					// 更换id
					id = (int) namelist.get(pCurrent).get("id");
					Log.i("TAG", "新EquipNo=" + EquipNo + ",id=" + id);
					// 刷新界面
					pList.clear();
					sList.clear();
					mList.clear();
					lList.clear();
					sugar_List.clear();
					pressure_List.clear();
					mPulseNum.setText("0");
					mProgres.setProgress(0);
					mStep.setText("0");
					mDistance.setText("0m");
					mCalories.setText("0");
					// The sports bar is reset to 50, the same value case 12 always sets.
					mProgressBar.setProgress(50);
					mSleepETime.setText("");
					mSleepSTime.setText("");
					mSleepNum.setText("0");
					// Markers from the previous person are removed before the camera moves to the
					// fixed point at zoom 10.
					aMap.clear();
					// 将地图中心移动到北京
					LatLng latlng = new LatLng(39.915168, 116.403875);
					aMap.moveCamera(CameraUpdateFactory
							.newLatLngZoom(latlng, 10));
					sugarnum.setText("0.0");
					arcProgressBar.setProgress(0);
					arcProgressBar_small.setProgress(0);
					pressure_num.setText("0/0");
					// The current page's list is redrawn from its just-cleared cache.
					if (currentIndex == 0) {
						mView.setAdapter(pList, 1, 1);
					} else if (currentIndex == 1) {
						mView.setAdapter(sList, 1, 1);
					} else if (currentIndex == 2) {
						mView.setAdapter(mList, 1, 1);
					} else if (currentIndex == 3) {
						mView.setAdapter(lList, 1, 1);
					} else if (currentIndex == 4) {
						mView.setAdapter(sugar_List, 1, 1);
					} else if (currentIndex == 5) {
						mView.setAdapter(pressure_List, 1, 1);
					}

				} else {
					if (currentIndex == 0) {
						mPulseNum.setText("0");
						mProgres.setProgress(0);
						pList.clear();
						mView.setAdapter(pList, 1, 1);
					} else if (currentIndex == 1) {
						mSleepETime.setText("");
						mSleepSTime.setText("");
						mSleepNum.setText("0");
						sList.clear();
						mView.setAdapter(sList, 1, 1);
					} else if (currentIndex == 2) {
						mStep.setText("0");
						mDistance.setText("0m");
						mCalories.setText("0");
						mProgressBar.setProgress(50);
						mList.clear();
						mView.setAdapter(mList, 1, 1);
					} else if (currentIndex == 3) {
						aMap.clear();
						LatLng latlng = new LatLng(39.915168, 116.403875);
						aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
								latlng, 10));
						lList.clear();
						mView.setAdapter(lList, 1, 1);
					} else if (currentIndex == 4) {
						sugarnum.setText("0.0");
						sugar_List.clear();
						mView.setAdapter(sugar_List, 1, 1);
					} else if (currentIndex == 5) {
						arcProgressBar.setProgress(0);
						arcProgressBar_small.setProgress(0);
						pressure_num.setText("0/0");
						pressure_List.clear();
						mView.setAdapter(pressure_List, 1, 1);
					}

				}
				// With no device number, a notice appears. Otherwise the chosen range is stored
				// for the current page only and Refresh reloads it. For example, "本月" on page 4
				// writes sugarType "3" and tSugar "本月", then calls setSugar.
				if (EquipNo.equals("") || EquipNo == null) {
					new CustomDialog(MainActivity.this).builder()
					.setTitle("很抱歉，操作失败").setMsg("未绑定设备")
					.setPositiveButton("确   认", new OnClickListener() {

						@Override
						public void onClick(View arg0) {

						}
					}).show();
				} else {
					// 点击时间
					String time = timelist.get(timecurrent).get("text").toString();
					if ("今天".equals(time)) {
						if (currentIndex == 0) {
							SharedPreferencesUtils.setParam(MainActivity.this,
									"pType", "1");
							SharedPreferencesUtils.setParam(MainActivity.this,
									"tPulse", "今天");
						} else if (currentIndex == 1) {
							SharedPreferencesUtils.setParam(MainActivity.this,
									"sType", "1");
							SharedPreferencesUtils.setParam(MainActivity.this,
									"tSleep", "今天");
						} else if (currentIndex == 2) {
							SharedPreferencesUtils.setParam(MainActivity.this,
									"qType", "1");
							SharedPreferencesUtils.setParam(MainActivity.this,
									"tSport", "今天");
						} else if (currentIndex == 3) {
							SharedPreferencesUtils.setParam(MainActivity.this,
									"lType", "1");
							SharedPreferencesUtils.setParam(MainActivity.this,
									"tLocation", "今天");
						} else if (currentIndex == 4) {
							SharedPreferencesUtils.setParam(MainActivity.this,
									"sugarType", "1");
							SharedPreferencesUtils.setParam(MainActivity.this,
									"tSugar", "今天");
						} else if (currentIndex == 5) {
							SharedPreferencesUtils.setParam(MainActivity.this,
									"pressureType", "1");
							SharedPreferencesUtils.setParam(MainActivity.this,
									"tPressure", "今天");
						}
						Refresh();
					} else if ("本周".equals(time)) {
						if (currentIndex == 0) {
							SharedPreferencesUtils.setParam(MainActivity.this,
									"pType", "2");
							SharedPreferencesUtils.setParam(MainActivity.this,
									"tPulse", "本周");
						} else if (currentIndex == 1) {
							SharedPreferencesUtils.setParam(MainActivity.this,
									"sType", "2");
							SharedPreferencesUtils.setParam(MainActivity.this,
									"tSleep", "本周");
						} else if (currentIndex == 2) {
							SharedPreferencesUtils.setParam(MainActivity.this,
									"qType", "2");
							SharedPreferencesUtils.setParam(MainActivity.this,
									"tSport", "本周");
						} else if (currentIndex == 3) {
							SharedPreferencesUtils.setParam(MainActivity.this,
									"lType", "2");
							SharedPreferencesUtils.setParam(MainActivity.this,
									"tLocation", "本周");
						} else if (currentIndex == 4) {
							SharedPreferencesUtils.setParam(MainActivity.this,
									"sugarType", "2");
							SharedPreferencesUtils.setParam(MainActivity.this,
									"tSugar", "本周");
						} else if (currentIndex == 5) {
							SharedPreferencesUtils.setParam(MainActivity.this,
									"pressureType", "2");
							SharedPreferencesUtils.setParam(MainActivity.this,
									"tPressure", "本周");
						}
						Refresh();
					} else if ("本月".equals(time)) {
						if (currentIndex == 0) {
							SharedPreferencesUtils.setParam(MainActivity.this,
									"pType", "3");
							SharedPreferencesUtils.setParam(MainActivity.this,
									"tPulse", "本月");
						} else if (currentIndex == 1) {
							SharedPreferencesUtils.setParam(MainActivity.this,
									"sType", "3");
							SharedPreferencesUtils.setParam(MainActivity.this,
									"tSleep", "本月");
						} else if (currentIndex == 2) {
							SharedPreferencesUtils.setParam(MainActivity.this,
									"qType", "3");
							SharedPreferencesUtils.setParam(MainActivity.this,
									"tSport", "本月");
						} else if (currentIndex == 3) {
							SharedPreferencesUtils.setParam(MainActivity.this,
									"lType", "3");
							SharedPreferencesUtils.setParam(MainActivity.this,
									"tLocation", "本月");
						} else if (currentIndex == 4) {
							SharedPreferencesUtils.setParam(MainActivity.this,
									"sugarType", "3");
							SharedPreferencesUtils.setParam(MainActivity.this,
									"tSugar", "本月");
						} else if (currentIndex == 5) {
							SharedPreferencesUtils.setParam(MainActivity.this,
									"pressureType", "3");
							SharedPreferencesUtils.setParam(MainActivity.this,
									"tPressure", "本月");
						}
						Refresh();
					} else if ("本年".equals(time)) {
						if (currentIndex == 0) {
							SharedPreferencesUtils.setParam(MainActivity.this,
									"pType", "4");
							SharedPreferencesUtils.setParam(MainActivity.this,
									"tPulse", "本年");
						} else if (currentIndex == 1) {
							SharedPreferencesUtils.setParam(MainActivity.this,
									"sType", "4");
							SharedPreferencesUtils.setParam(MainActivity.this,
									"tSleep", "本年");
						} else if (currentIndex == 2) {
							SharedPreferencesUtils.setParam(MainActivity.this,
									"qType", "4");
							SharedPreferencesUtils.setParam(MainActivity.this,
									"tSport", "本年");
						} else if (currentIndex == 3) {
							SharedPreferencesUtils.setParam(MainActivity.this,
									"lType", "4");
							SharedPreferencesUtils.setParam(MainActivity.this,
									"tLocation", "本年");
						} else if (currentIndex == 4) {
							SharedPreferencesUtils.setParam(MainActivity.this,
									"sugarType", "4");
							SharedPreferencesUtils.setParam(MainActivity.this,
									"tSugar", "本年");
						} else if (currentIndex == 5) {
							SharedPreferencesUtils.setParam(MainActivity.this,
									"pressureType", "4");
							SharedPreferencesUtils.setParam(MainActivity.this,
									"tPressure", "本年");
						}
						Refresh();
					}
				}
				// The popup always closes and brightness returns to full after a confirm,
				// whichever branch ran.
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				// 恢复背景亮度
				backgroundAlpha(1.0f);
			}
		});
	}

	/** 设置背景亮度 */
	public void backgroundAlpha(float bgAlpha) {
		// Sets the whole window's alpha: 0.5 dims it while the popup is open and 1.0 restores it.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	/**
	 * Restores full brightness whenever the popup closes, by whatever route.
	 */
	class poponDismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			// 恢复背景亮度
			backgroundAlpha(1.0f);
		}
	}

	/** 广播接收者 */
	private class ReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent data) {
			// The filter admits only myActionName, and only a broadcast with extras triggers the
			// reload. The current page's set* method then runs after mView's animation starts.
			final String actionName = data.getAction();
			if (actionName.equals(actionName)) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					if (currentIndex == 0) {
						// 相当于调用刷新方法
						mView.setAnimation();
						setPulse();
					} else if (currentIndex == 1) {
						// 相当于调用刷新方法
						mView.setAnimation();
						setSleep();
					} else if (currentIndex == 2) {
						// 相当于调用刷新方法
						mView.setAnimation();
						setSports();
					} else if (currentIndex == 3) {
						// 相当于调用刷新方法
						mView.setAnimation();
						setLocation();
					} else if (currentIndex == 4) {
						// 相当于调用刷新方法
						mView.setAnimation();
						setSugar();
					} else if (currentIndex == 5) {
						// 相当于调用刷新方法
						mView.setAnimation();
						setPressure();
					}
				}
			}
		}
	}

	/**
	 * Steps the pulse arc up by 3 every 100 ms while progress is at most Average, then holds while
	 * flag stays true. For Average 72 it goes 3, 6, … 72, 75. With Average 0 it sets the arc to 0
	 * once and ends.
	 */
	class pThread extends Thread {
		private int progress;

		@Override
		public void run() {
			if (Average != 0) {
				while (flag) {
					if (progress <= Average) {
						progress += 3;
						mProgres.setProgress(progress);
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				mProgres.setProgress(Average);
			}
		}
	}

	/**
	 * Steps the sports bar by 3 every 100 ms up to the first value above 50, which is 51, and
	 * holds while sflag stays true.
	 */
	class sThread extends Thread {
		private int progress;

		@Override
		public void run() {
			while (sflag) {
				if (progress <= 50) {
					progress += 3;
					mProgressBar.setProgress(progress);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Counts the diastolic arc up by 1 every 30 ms and posts each value to the UI thread through
	 * runOnUiThread. It stops at diastolicAvg or when pflag is cleared, so 80 takes about 2.4
	 * seconds.
	 */
	class pressureThread extends Thread {
		private int dAvg = 0;

		@Override
		public void run() {
			while (pflag) {
				if (dAvg < diastolicAvg) {
					dAvg++;
					// runOnUiThread更新ui（子线程）
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							arcProgressBar.setProgress(dAvg);
						}
					});
					try {
						Thread.sleep(30);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					break;
				}
			}
		}
	}

	/**
	 * Same counting as pressureThread, for the systolic arc up to systolicAvg while pflag_small
	 * stays true.
	 */
	class pressureSmallThread extends Thread {
		private int sAvg = 0;

		@Override
		public void run() {
			while (pflag_small) {
				if (sAvg < systolicAvg) {
					sAvg++;
					// runOnUiThread更新ui（子线程）
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							arcProgressBar_small.setProgress(sAvg);
						}
					});
					try {
						Thread.sleep(30);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					break;
				}
			}
		}
	}

	/** 消息处理 */
	private Handler mHandler = new Handler() {
		// Created on the main thread, so every message is handled there. Codes 0–5 come from
		// setCurrentDot, and codes 11–18 come from the HTTP callbacks with header data.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 脉搏
			case 0:
				// 判断给内存数据是否为空
				if(pList != null && pList.size() != 0){
					mView.setAdapter(pList, 1, 1);
					return;
				} else {
					if (NetUtils.checkNetWorkStatus(getApplicationContext())) {
						setPulse();
					} else {
						new CustomDialog(MainActivity.this).builder()
								.setTitle("很抱歉，操作失败").setMsg("网络异常，请检查网络设置")
								.setPositiveButton("确   认", new OnClickListener() {

									@Override
									public void onClick(View arg0) {

									}
								}).show();
					}
				}
				break;
			// 睡眠
			case 1:
				// 判断给内存数据是否为空
				if(sList != null && sList.size() != 0){
					mView.setAdapter(sList, 2, 1);
					return;
				} else {
					if (NetUtils.checkNetWorkStatus(getApplicationContext())) {
						setSleep();
					} else {
						new CustomDialog(MainActivity.this).builder()
								.setTitle("很抱歉，操作失败").setMsg("网络异常，请检查网络设置")
								.setPositiveButton("确   认", new OnClickListener() {

									@Override
									public void onClick(View arg0) {

									}
								}).show();
					}
				}
				break;
			// 运动量
			case 2:
				// 判断给内存数据是否为空
				if(mList != null && mList.size() != 0){
					mView.setAdapter(mList, 3, 1);
					return;
				} else {
					if (NetUtils.checkNetWorkStatus(getApplicationContext())) {
						setSports();
					} else {
						new CustomDialog(MainActivity.this).builder()
								.setTitle("很抱歉，操作失败").setMsg("网络异常，请检查网络设置")
								.setPositiveButton("确   认", new OnClickListener() {

									@Override
									public void onClick(View arg0) {

									}
								}).show();
					}
				}
				break;
			// 定位
			case 3:
				// 判断给内存数据是否为空
				if(lList != null && lList.size() != 0){
					mView.setAdapter(lList, 4, 1);
					return;
				} else {
					if (NetUtils.checkNetWorkStatus(getApplicationContext())) {
						setLocation();
					} else {
						new CustomDialog(MainActivity.this).builder()
								.setTitle("很抱歉，操作失败").setMsg("网络异常，请检查网络设置")
								.setPositiveButton("确   认", new OnClickListener() {

									@Override
									public void onClick(View arg0) {

									}
								}).show();
					}
				}
				break;
			// 血糖
			case 4:
				// 判断给内存数据是否为空
				if(sugar_List != null && sugar_List.size() != 0){
					mView.setAdapter(sugar_List, 5, 1);
					return;
				} else {
					if (NetUtils.checkNetWorkStatus(getApplicationContext())) {
						setSugar();
					} else {
						new CustomDialog(MainActivity.this).builder()
								.setTitle("很抱歉，操作失败").setMsg("网络异常，请检查网络设置")
								.setPositiveButton("确   认", new OnClickListener() {

									@Override
									public void onClick(View arg0) {

									}
								}).show();
					}
				}
				break;
			// 血压
			case 5:
				// 判断给内存数据是否为空
				if(pressure_List != null && pressure_List.size() != 0){
					mView.setAdapter(pressure_List, 6, 1);
					return;
				} else {
					if (NetUtils.checkNetWorkStatus(getApplicationContext())) {
						setPressure();
					} else {
						new CustomDialog(MainActivity.this).builder()
								.setTitle("很抱歉，操作失败").setMsg("网络异常，请检查网络设置")
								.setPositiveButton("确   认", new OnClickListener() {

									@Override
									public void onClick(View arg0) {

									}
								}).show();
					}
				}
				break;
			// 更新脉搏头部
			case 11:
				// The string is checked with the same pattern as in setPulse. A number is shown
				// rounded, for example "68.4" shows 68, and a new pThread starts. Anything else
				// zeroes the number and arc. The refresh state ends either way.
				String Avg = (String) msg.obj;
				if (Avg.matches("\\d+(\\.\\d+)?")) {
					mPulseNum.setText(Math.round(Float.valueOf(Avg)) + "");
					flag = true;
					new pThread().start();
				} else {
					mPulseNum.setText("0");
					mProgres.setProgress(0);
				}
				mView.onRefreshComplete();
				break;
			case 12:
				// Empty totals show as "0", or "0m" for distance; the progress bar is set to 50 in
				// both branches.
				String tSteps = msg.getData().getString("tSteps");
				String tDis = msg.getData().getString("tDis");
				String tCalorie = msg.getData().getString("tCalorie");
				if (tSteps.length() > 0) {
					mStep.setText(tSteps);
				} else {
					mStep.setText("0");
				}

				if (tDis.length() > 0) {
					mDistance.setText(tDis + "m");
				} else {
					mDistance.setText("0m");
				}

				if (tCalorie.length() > 0) {
					mCalories.setText(tCalorie);
					mProgressBar.setProgress(50);
				} else {
					mCalories.setText("0");
					mProgressBar.setProgress(50);
				}
				break;
			// 添加覆盖物
			case 13:
				// Each row's Lat and Long are parsed and shifted by fixed offsets before plotting.
				// The camera moves to each point in turn at zoom 14, so it ends on the last row.
				// Each marker cycles the eleven icons with period 1 and uses the row's Address as
				// its title.
				List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
				listMap.clear();
				listMap = (List<Map<String, Object>>) msg.obj;
				if (listMap.size() > 0) {
					for (int i = 0; i < listMap.size(); i++) {
						double a = Double.parseDouble(listMap.get(i).get("Lat")
								.toString().trim()) - 0.006;
						double b = Double.parseDouble(listMap.get(i)
								.get("Long").toString().trim()) - 0.0065;
						LatLng latlng = new LatLng(a, b);
						// 设置地图中心点以及缩放级别
						aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
								latlng, 14));
						ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
						giflist.add(BitmapDescriptorFactory
								.fromResource(R.drawable.map_icon));
						giflist.add(BitmapDescriptorFactory
								.fromResource(R.drawable.map_icon1));
						giflist.add(BitmapDescriptorFactory
								.fromResource(R.drawable.map_icon2));
						giflist.add(BitmapDescriptorFactory
								.fromResource(R.drawable.map_icon3));
						giflist.add(BitmapDescriptorFactory
								.fromResource(R.drawable.map_icon4));
						giflist.add(BitmapDescriptorFactory
								.fromResource(R.drawable.map_icon5));
						giflist.add(BitmapDescriptorFactory
								.fromResource(R.drawable.map_icon6));
						giflist.add(BitmapDescriptorFactory
								.fromResource(R.drawable.map_icon7));
						giflist.add(BitmapDescriptorFactory
								.fromResource(R.drawable.map_icon8));
						giflist.add(BitmapDescriptorFactory
								.fromResource(R.drawable.map_icon9));
						giflist.add(BitmapDescriptorFactory
								.fromResource(R.drawable.map_icon10));
						MarkerOptions markerOptions = new MarkerOptions();
						markerOptions.anchor(0.5f, 0.5f);
						markerOptions.icons(giflist);
						markerOptions.period(1);
						markerOptions.title(listMap.get(i).get("Address")
								.toString().trim());
						markerOptions.position(latlng);
						markerOptions.visible(true);
						markerOptions.draggable(false);
						aMap.addMarker(markerOptions);
					}
				}
				break;
			// 睡眠状态
			case 14:
				// Only the first row is used: STime goes to mSleepSTime, Etime to mSleepETime, and
				// an empty Data shows "0".
				List<Map<String, Object>> listSleep = new ArrayList<Map<String, Object>>();
				listSleep.clear();
				listSleep = (List<Map<String, Object>>) msg.obj;
				if (listSleep.size() > 0) {
					mSleepSTime.setText(listSleep.get(0).get("STime").toString());
					mSleepETime.setText(listSleep.get(0).get("Etime").toString());
					if (!listSleep.get(0).get("Data").toString().equals("")) {
						mSleepNum.setText(listSleep.get(0).get("Data").toString());
					} else {
						mSleepNum.setText("0");
					}
				}
				break;
			case 15:
				// Shows msg.obj as text; a null obj becomes the string "null" through the
				// concatenation.
				new CustomDialog(MainActivity.this).builder()
						.setTitle("很抱歉，操作失败").setMsg(msg.obj+"")
						.setPositiveButton("确   认", new OnClickListener() {

							@Override
							public void onClick(View arg0) {

							}
						}).show();

				break;
			// 更新睡眠
			case 16:
				// sleepStartTime is written to mSleepETime and sleepEndTime to mSleepSTime. An
				// empty value leaves the earlier text in place.
				String sleepStartTime = msg.getData().getString("sleepStartTime");
				String sleepEndTime = msg.getData().getString("sleepEndTime");
				String sleepData = msg.getData().getString("sleepData");
				if (sleepStartTime.length() > 0) {
					mSleepETime.setText(sleepStartTime);
				}
				if (sleepEndTime.length() > 0) {
					mSleepSTime.setText(sleepEndTime);
				}
				if (sleepData.length() > 0) {
					mSleepNum.setText(sleepData);
				}
				break;
			// 血糖平均
			case 17:
				// Shown through Double's string form, so 5.6 reads "5.6" and a missing average
				// reads "NaN".
				Double sugarAvg = (Double) msg.obj;
				sugarnum.setText(sugarAvg + "");
				break;
			// 血压平均
			case 18:
				// Both values are truncated and capped at 180. For example, diastolic 85.7 and
				// systolic 190 become 85 and 180, the text reads "85/180", and both threads start;
				// a value of 0 starts no thread.
				Bundle bundle = msg.getData();
				diastolicAvg = (int) bundle.getDouble("diastolicAvg");
				if (diastolicAvg > 180) {
					diastolicAvg = 180;
				}
				systolicAvg = (int) bundle.getDouble("systolicAvg");
				if (systolicAvg > 180) {
					systolicAvg = 180;
				}
				if (diastolicAvg > 0) {
					new pressureThread().start();
				}
				if (systolicAvg > 0) {
					new pressureSmallThread().start();
				}
				pressure_num.setText(diastolicAvg + "/" + systolicAvg);
				break;
			}
		}
	};
}
