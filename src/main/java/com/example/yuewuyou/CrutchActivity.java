/*
 * Shows the tracked positions of a monitored walking-stick device on an AMap 2D map and lists that
 * device's contacts, using a two-page ViewPager with indicator dots. onCreate binds the views and
 * then asks the server for the account's cared-for people. The default person's id drives the
 * location queries and the contact query. Location results reach the UI through mHandler: message
 * 13 draws markers and 15 shows a server error. Refreshing, paging and the name/time picker all
 * reuse the shared id, lList, lPage, currentIndex and the "crutchType" preference. Contacts reload
 * after a delete, on the "RefreshContact" EventBus tag, or when the person changes, while the
 * broadcast receiver only re-fetches locations.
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.example.yuewuyou.adapter.ContactAdapter;
import com.example.yuewuyou.adapter.MainVPAdapter;
import com.example.yuewuyou.bean.ContactBean;
import com.example.yuewuyou.dialog.CustomDialog;
import com.example.yuewuyou.json.JsonUtils;
import com.example.yuewuyou.model.City;
import com.example.yuewuyou.net.NetUtils;
import com.example.yuewuyou.roller.ArrayRollerAdapter;
import com.example.yuewuyou.roller.RollerView;
import com.example.yuewuyou.util.Options;
import com.example.yuewuyou.util.SharedPreferencesUtils;
import com.example.yuewuyou.view.MyView;
import com.example.yuewuyou.view.MyViewPager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class CrutchActivity extends FragmentActivity {
	private TextView title_tv,main_name,single_cancle,single_sure;
	private ImageView crutch_back;
	private ReceiveBroadCast receiveBroadCast;
	/**
	 * Action string the receiver filters on; only broadcasts with this exact action trigger a
	 * location refresh.
	 */
	private String myActionName = "MainActivity";
    /**
     * Locations from the latest first-page query; replaced by setLocation and emptied when the
     * person or time range changes.
     */
    private List<Map<String, Object>> lList = new ArrayList<Map<String, Object>>();
	private String userId;
	/**
	 * Page counter for location queries: setLocation resets it to 1 and NewLocation adds 1 before
	 * sending, so the first load-more asks for page 2.
	 */
	private int lPage = 1;
	private MyView mView;
	private DisplayImageOptions options = Options.getUserOptions();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private MapView mMapView;
	private AMap aMap;
	private UiSettings mUiSettings;
	private RelativeLayout loc;
	private View mLocation,crutchView;
	private MainVPAdapter mAdapetr;
	private LinearLayout mDot,crutch_layout,crutch_right_add,crutch_right_name;
	private ImageView[] dots;
	/**
	 * Index of the visible ViewPager page (0 map, 1 contacts); refresh, load-more, the broadcast
	 * and the time picker act only while it is 0.
	 */
	private int currentIndex;
	private ArrayList<View> fragments;
	private ListView crutch_list;
	private ContactAdapter contactAdapter;
	private View view;
	private PopupWindow popupWindow;
	private RollerView wheelname,roller_time;
        /**
         * Picker rows built from the care list, each a map with "id" (Integer), "equipNo", "text"
         * (display name) and "default".
         */
        private ArrayList<Map<String, Object>> namelist = new ArrayList<Map<String, Object>>();
	    private ArrayList<Map<String, Object>> timelist = new ArrayList<Map<String, Object>>();
	/**
	 * Customer id of the selected cared-for person, sent as customerId and cid; stays 0 until a
	 * default or picked entry sets it.
	 */
	private int id;
	private MyViewPager mViewPager;
	private List<ContactBean> contactBeans = new ArrayList<ContactBean>();
	/**
	 * Main-thread handler that the HTTP callbacks and ContactAdapter post to; message codes are 0,
	 * 13, 15 and 16.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// On code 0, an empty list triggers a fresh first-page fetch when the network is
				// up, and a filled list is simply rebound.
				if (lList == null || lList.size() == 0) {
					if (NetUtils.checkNetWorkStatus(getApplicationContext()) == true) {
						setLocation();
					}else {
						new CustomDialog(CrutchActivity.this).builder().setTitle("很抱歉，操作失败")
						.setMsg("网络异常，请检查网络设置").setPositiveButton("确   认", new OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						}).show();
					}
				}else {
					mView.setAdapter(lList, 7, 1);
				}
				break;
			case 13:
				List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
				listMap.clear();
				listMap = (List<Map<String, Object>>) msg.obj;
				if (listMap.size() > 0) {
					for (int i = 0; i < listMap.size(); i++) {
						// Subtracts fixed offsets from the server's Lat and Long before plotting;
						// a Lat of 31.2360 becomes 31.2300.
						double mlat = Double.parseDouble(listMap.get(i).get("Lat").toString().trim()) - 0.0060;
						double mlon = Double.parseDouble(listMap.get(i).get("Long").toString().trim()) - 0.0065;
						final LatLng latLng = new LatLng(mlat, mlon);
						// The camera moves on every point, so once the loop ends it rests on the
						// last entry of the list at zoom 14.
						aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14.0f));
						// Eleven frames assigned with icons() and a period of 1 make each marker
						// an animated icon rather than a static one.
						ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
						giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.map_icon));
						giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.map_icon1));
						giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.map_icon2));
						giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.map_icon3));
						giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.map_icon4));
						giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.map_icon5));
						giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.map_icon6));
						giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.map_icon7));
						giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.map_icon8));
						giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.map_icon9));
						giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.map_icon10));
						MarkerOptions markerOptions = new MarkerOptions();
						markerOptions.anchor(0.5f, 0.5f);
						markerOptions.icons(giflist);
						markerOptions.period(1);
						markerOptions.position(latLng);
						markerOptions.visible(true);
						markerOptions.draggable(false);
						aMap.addMarker(markerOptions);
					}
				}
				break;
			// Code 15 carries the server's "data" text as the error message of the dialog.
			case 15:
				new CustomDialog(CrutchActivity.this).builder().setTitle("很抱歉，操作失败")
				.setMsg(String.valueOf(msg.obj)).setPositiveButton("确   认", new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
				break;
			// Code 16 carries the ContactBean to delete; its equipment id and phone become the
			// delete request's parameters.
			case 16://删除操作
				ContactBean contactBean = (ContactBean) msg.obj;
				String phone = contactBean.getPhone();
				String eid = contactBean.getEid();
				deleteEquipmentAddress(eid,phone);
				
				break;
			default:
				break;
			}
		}

	};
	/**
	 * Orders cities by the first letter of their pinyin alone, so "beijing" and "baoding" compare
	 * equal.
	 */
	Comparator comparator = new Comparator<City>() {
		@Override
		public int compare(City lhs, City rhs) {
			String a = lhs.getPinyi().substring(0, 1);
			String b = rhs.getPinyi().substring(0, 1);
			int flag = a.compareTo(b);
			if (flag == 0) {
				flag = a.compareTo(b);
			}
			return flag;
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crutch);
		// The stored user id defaults to "" when none is saved.
		userId = SharedPreferencesUtils.getParam(this, "id", "");
		//注册EventBus
		EventBus.getDefault().register(this);
		// The receiver and the EventBus registration made here are undone in onDestroy; the two
		// calls must stay paired.
		registerBoradcastReceiver();
		intView(savedInstanceState);
		// With no network, the first load is skipped and a dialog appears instead; nothing retries
		// it later.
		if(NetUtils.checkNetWorkStatus(this) == true){
			getCareCustomer();
		}else {
			new CustomDialog(this).builder().setTitle("很抱歉，操作失败")
			.setMsg("网络异常，请检查网络设置").setPositiveButton("确   认", new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}).show();
		}
	}
	/**
	 * Binds the widgets, inflates the two ViewPager pages and forwards the saved state to the
	 * MapView before the map is used.
	 */
	private void intView(Bundle savedInstanceState){
		crutch_back = (ImageView) findViewById(R.id.crutch_back);
		crutch_right_name = (LinearLayout) findViewById(R.id.crutch_right_name);
		crutch_right_add = (LinearLayout) findViewById(R.id.crutch_right_add);
		main_name = (TextView) findViewById(R.id.main_name);
		mView = (MyView) findViewById(R.id.home_mv);
		crutch_layout = (LinearLayout) findViewById(R.id.crutch_layout);
		crutch_list = (ListView) findViewById(R.id.crutch_list);
		mDot = (LinearLayout) findViewById(R.id.main_dot);
		title_tv = (TextView) findViewById(R.id.title_tv);
		mViewPager = (MyViewPager) findViewById(R.id.viewpager);
		mLocation = LayoutInflater.from(this).inflate(R.layout.location, null);
		crutchView = LayoutInflater.from(this).inflate(R.layout.activity_crutch_list, null);
		mMapView = (MapView) mLocation.findViewById(R.id.bmapView);
		loc = (RelativeLayout) mLocation.findViewById(R.id.loc_rel);
		/**
		 * 设置界面传递Bundle
		 */
		mMapView.onCreate(savedInstanceState);
		/**
		 * 初始化控件
		 */
		initView();
		/**
		 * 设置数据
		 */
		initData();
		// The time-range rows must exist before the picker can be opened.
		initTime();
		/**
		 * 设置拐杖类型和key值默认是今天
		 */
		SharedPreferencesUtils.setParam(this, "crutchType", "1");
		// Each launch starts on the "today" range, so queryType 1 is used until the picker changes
		// it.
		SharedPreferencesUtils.setParam(this, "tcrutch", "今天");
		
		WindowManager manager = getWindowManager();
		DisplayMetrics outMetrics = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(outMetrics);
		int height2 = outMetrics.heightPixels;
		
		//动态调整通讯录layout的位置和高度，占屏幕下半部分
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		// Pushes the contact panel down to the lower half; on a 1920-pixel-high screen it starts
		// at 976 pixels and, set below, is 960 pixels tall.
		params.topMargin = height2 / 2 + 16;
		crutch_layout.setLayoutParams(params);
		
		// Works on the params just assigned, so the height is added on top of the top margin set
		// above.
		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) crutch_layout.getLayoutParams(); 
		//取控件crutch_layout当前的布局参数
		linearParams.height = height2 / 2;// 控件的高设成屏幕高度的一半
		crutch_layout.setLayoutParams(linearParams); //使设置好的布局参数应用到控件crutch_layout
	}
	/**
	 * 获取屏幕宽高中的较小值
	 */
	@SuppressWarnings("deprecation")
	public int getDisplayMetricsWidth(){
		// Returns the shorter screen side, e.g. 1080 for a 1080x1920 display in either
		// orientation.
		int i = this.getWindowManager().getDefaultDisplay().getWidth();
		int j = this.getWindowManager().getDefaultDisplay().getHeight();
		return Math.min(i, j);
	}
	/**
	 * Listens for the action in myActionName; the receiver must be unregistered in onDestroy or it
	 * outlives the activity.
	 */
	private void registerBoradcastReceiver() {
		// 注册广播
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(myActionName);
		this.registerReceiver(receiveBroadCast, filter);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// AMap's MapView needs its lifecycle calls forwarded; onDestroy releases the map along
		// with the listeners.
		mMapView.onDestroy();
		unregisterReceiver(receiveBroadCast);
		EventBus.getDefault().unregister(this);
	}
	@Override
	protected void onStop() {
		// Dismisses the picker when the activity is no longer visible so the popup window does not
		// stay attached.
		super.onStop();
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	
	/**
	 * 保存地图状态
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Lets the MapView store its own state, which intView hands back to mMapView.onCreate.
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	
	/**
	 * 数据监听的实现方法
	 */
	private void initData() {

		// Wires every click, refresh and load-more listener; the map-page ones do nothing unless
		// currentIndex is 0.
		crutch_back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Opens the add-contact screen for the selected person; cid is 0 if no one has been chosen
		// yet.
		crutch_right_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(CrutchActivity.this,AddContactActivity.class);
				i.putExtra("cid", id);
				startActivity(i);
			}
		});
		main_name.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				 // Each open inflates a new picker view and builds a new popup, so the roller
				 // fields always point at the current popup's rollers.
				 view = LayoutInflater.from(CrutchActivity.this).inflate(R.layout.double_column_pop, null);
				wheelname = (RollerView) view.findViewById(R.id.roller_name);
				roller_time = (RollerView) view.findViewById(R.id.roller_time);
				single_cancle = (TextView) view.findViewById(R.id.single_cancle);
				single_sure = (TextView) view.findViewById(R.id.single_sure);
				setPopupWindowDialog(); 
				wheelname.setAdapter(new ArrayRollerAdapter<Map<String, Object>>(namelist));
				roller_time.setAdapter(new ArrayRollerAdapter<Map<String, Object>>(timelist));
				// Shows five rows per roller, and each roller is set to half the screen width so
				// the two columns fill the row.
				wheelname.setVisibleItems(5);
				roller_time.setVisibleItems(5);
				WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		        int width = wm.getDefaultDisplay().getWidth();
				LayoutParams para2 = wheelname.getLayoutParams();  
				para2.width = (width/2);  
				wheelname.setLayoutParams(para2);  
				LayoutParams para3 = roller_time.getLayoutParams();  
				para3.width = (width/2);  
				roller_time.setLayoutParams(para3);  
				if (popupWindow != null) {
					popupWindow.showAtLocation((View) findViewById(R.id.main_container), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				// Dims the activity while the picker is open; the cancel and sure buttons and the
				// dismiss listener restore an alpha of 1.
				backgroundAlpha(0.5f);
				nameBtn();
			}
		});
		// The name picker stays disabled until getCareCustomer receives a non-empty care list.
		main_name.setClickable(false);
		/*
		 * 打开定位页面
		 */
		loc.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CrutchActivity.this, LocationActivity.class);
				startActivity(intent);
				
			}
		});
		// Load-more fetches the next page only on the map page; without a network it ends the
		// loading state right away and shows a dialog.
		mView.setOnLoadListener(new MyView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				if(currentIndex == 0){
					if(NetUtils.checkNetWorkStatus(getApplicationContext()) == true){
						loadData(0);
					}else{
						mView.onLoadMoreComplete();
						new CustomDialog(CrutchActivity.this).builder()
						.setTitle("很抱歉，操作失败").setMsg("由于网络异常，请您核对网络。")
						.setPositiveButton("确   认", new OnClickListener(){
							@Override
							public void onClick(View v) {
							}
					}).show();
					}
				}
				
			}
		});
		// Pull-to-refresh reloads the first page; the offline dialog only ends the refresh state
		// when its button is clicked.
		mView.setOnRefreshListener(new MyView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if(currentIndex == 0){
					if(NetUtils.checkNetWorkStatus(getApplicationContext()) == true){
						setLocation();
					}else {
						new CustomDialog(CrutchActivity.this).builder().setTitle("很抱歉，操作失败")
						.setMsg("网络异常，请检查网络设置").setPositiveButton("确   认", new OnClickListener() {
							@Override
							public void onClick(View v) {
								mView.onRefreshComplete();
							}
						}).show();
					}
				}
			}
		});
	}
	/**
	 * 刷新定位数据
	 */
	protected void Refresh() {
                // Does nothing on the contacts page; otherwise it refetches page one and starts
                // MyView's animation.
                if(currentIndex == 0){
                	setLocation();
                	mView.setAnimation();
                }
		
	}
	/**
	 * Pages must be added before initDots, because the number of dots is taken from the page
	 * count.
	 */
	private void initView(){

		addViews();
		initDots();
		setUpMap();
	}

	private void setUpMap() {//初始化Map定位
			// Fetches the map and its UI settings only once, then turns off the zoom buttons.
			if (aMap == null) {
				aMap = mMapView.getMap();
				mUiSettings = aMap.getUiSettings();
			}
		//设置是否有缩放的按钮       
		mUiSettings.setZoomControlsEnabled(false);
	}

	private void addViews() {
		/**
		 * 设置ViewPager的页面
		 */
		fragments = new ArrayList<View>();
		// Page order fixes the indexes: 0 is the map page and 1 is the contact list page.
		fragments.add(mLocation);
		fragments.add(crutchView);
		//预加载
		mViewPager.setOffscreenPageLimit(2);
		// With the limit of 2, both pages stay alive, so the map keeps its markers while the user
		// is on the contacts page.
		mAdapetr = new MainVPAdapter(fragments,this);
		mViewPager.setAdapter(mAdapetr);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				/**
				 * 设置小点的监听 和页面切换的监听
				 */
				setCurrentDot(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}
	/**
	 * Needs mDot to hold at least as many ImageView children as there are pages (two), or the cast
	 * or array access fails.
	 */
	private void initDots() {
		dots = new ImageView[fragments.size()];

		for (int i = 0; i < fragments.size(); i++) {
			dots[i] = (ImageView) mDot.getChildAt(i);//初始化小点 获得布局文件中的小点
			dots[i].setEnabled(true);

		}

		// A disabled dot marks the current page; page 0 starts as current.
		currentIndex = 0;
		dots[currentIndex].setEnabled(false);//第一个点为当前页状态
	}
	/**
	 * 设置当前的引导页
	 */
	private void setCurrentDot(int position) {
		// Ignores out-of-range positions and the page already shown.
		if (position < 0 || position > fragments.size() - 1
				|| currentIndex == position) {
			return;
		}

		// The map page shows the name selector and the location list, while the contacts page
		// shows the add button and the contact panel.
		if (position == 0) {
			//拐杖定位
			crutch_right_name.setVisibility(View.VISIBLE);
			crutch_right_add.setVisibility(View.GONE);
			mView.setVisibility(View.VISIBLE);
			crutch_layout.setVisibility(View.GONE);
			title_tv.setText("拐杖定位");
		}else if (position == 1) {
			//通讯录
			title_tv.setText("通讯录");
			crutch_right_name.setVisibility(View.GONE);
			crutch_right_add.setVisibility(View.VISIBLE);
			mView.setVisibility(View.GONE);
			crutch_layout.setVisibility(View.VISIBLE);
		}
		// Marks the new dot before clearing the old one, then records the page for the checks made
		// elsewhere.
		dots[position].setEnabled(false);
		dots[currentIndex].setEnabled(true);
		currentIndex = position;
	}
	/*
	 * 实现各个不同的页面需要加载的数据。
	 * */
	protected void loadData(int type) {
		// Only type 0 (the location list) is supported; other values do nothing.
		switch (type) {
        case 0:
        	NewLocation();
            break;
		default:
			break;
		}
		
	}
	
	@Override
	public void onResume() {
		// Resumes the MapView before the activity itself, mirroring onPause, which pauses the map
		// first.
		mMapView.onResume();
		super.onResume();
	}
	
	/**
	 * Fetches the next page of locations for the current person and range, reusing stored cookies
	 * through PersistentCookieStore.
	 */
	private void NewLocation(){
		String url = "https://www.service-host.example/app-manager/appEquipment/getTfLocation.htm";
		// Increments before the request, so a failed load still moves the counter forward.
		lPage = 1 + lPage;
		RequestParams params = new RequestParams();
		params.put("customerId", id);
		params.put("page", lPage);
		// queryType comes from the range picked in the picker: 1 today, 2 week, 3 month, 4 year.
		params.put("queryType", SharedPreferencesUtils.getParam(this, "crutchType", "1"));
		  AsyncHttpClient client = new AsyncHttpClient();
		  PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		  client.setCookieStore(myCookieStore);
		client.post(url, params, new TextHttpResponseHandler(){
			private List<Map<String, Object>> pageList = new ArrayList<Map<String, Object>>();
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				if (response != null && response.length() > 0) {
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(response);
						// A missing or false "status" sends the "data" text to code 15 instead of
						// parsing the page.
						boolean status = jsonObject.optBoolean("status");
						if (status) {
							pageList = JsonUtils.getHomeData(response, 7);
							if (pageList != null && pageList.size() > 0) {
								// A non-empty page clears all map markers and then posts code 13
								// so that only this page's points are drawn.
								if (aMap != null) {
									aMap.clear();
								}
								Message message = mHandler.obtainMessage(13, pageList);
								mHandler.sendMessage(message);
								} 
							// Mode 2 is passed to MyView for appended pages, while the refresh
							// paths pass 1.
							mView.setAdapter(pageList, 7, 2);
						}else {
							 Message message = mHandler.obtainMessage();
							 message.what = 15;
							 message.obj = jsonObject.optString("data");
							 mHandler.sendMessage(message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody,
					Throwable error) {
				// A transport failure only shows a dialog, and lPage stays incremented.
				new CustomDialog(CrutchActivity.this).builder()
				.setTitle("很抱歉，操作失败").setMsg("网络异常，请检查网络设置").setPositiveButton("确   认", new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
			}
		});
	}
	
	/****
	 * 首页上部刷新数据拐杖定位
	 */
	private void setLocation(){
		// Resets paging so that the next load-more asks for page 2.
		lPage = 1;// 设置第一页
		String url = "https://www.service-host.example/app-manager/appEquipment/getTfLocation.htm";
		//请求服务器接口
		RequestParams params = new RequestParams();
		params.put("customerId", id);
		params.put("page", lPage);
		params.put("queryType", SharedPreferencesUtils.getParam(this, "crutchType", "1"));
		Log.i("TAG", "定位数据"+params.toString());
		 AsyncHttpClient client = new AsyncHttpClient();
		 client.post(url, params, new TextHttpResponseHandler(){
			 @Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				 Log.i("TAG", "定位数据"+response);
					if (response != null && response.length() > 0) {
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(response);
							boolean status = jsonObject.optBoolean("status");
							if (status) {
								// Replaces lList with the parsed first page, which the handler's
								// code 0 and the picker later read and clear.
								lList = JsonUtils.getHomeData(response,7);
									// Unlike NewLocation, the map is cleared and code 13 posted
									// even when the parsed list is empty.
									if (aMap != null) {
										aMap.clear();
									}
									Message message = mHandler.obtainMessage(13, lList);
									mHandler.sendMessage(message);
								// Mode 1 binds the list as a fresh first page.
								mView.setAdapter(lList, 7, 1);
							}else {
								
								Message message = mHandler.obtainMessage();
								message.what = 15;
								message.obj = jsonObject.optString("data");
								mHandler.sendMessage(message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody,
					Throwable error) {
				new CustomDialog(CrutchActivity.this).builder()
				.setTitle("很抱歉，操作失败").setMsg("网络异常，请检查网络设置").setPositiveButton("确   认", new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
			}
		 });
	}
	
	 /**
	  * Loads the account's cared-for people into namelist, picks the default one and starts the
	  * contact and location loads.
	  */
	 public void getCareCustomer(){
		 // Blocks the picker while the request is in flight; only a non-empty care list re-enables
		 // it.
		 main_name.setClickable(false);
		 RequestParams params = new RequestParams();
		 params.put("account", SharedPreferencesUtils.getParam(this, "account", ""));
		 AsyncHttpClient client = new AsyncHttpClient();
		  PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		  client.setCookieStore(myCookieStore);
		 client.post("https://www.service-host.example/app-manager/service/getCareCustomer.htm",params,new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				 Log.i("TAG", "被监护人信息获取成功"+response);
		try {
					if (response != null) {
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.has("careList")) {
									JSONArray careList = jsonObject.getJSONArray("careList");
									// An empty or missing careList leaves the picker disabled and
									// skips the location query.
									if (careList.length() > 0) {
										main_name.setClickable(true);
										for (int i = 0; i < careList.length(); i++) {
											JSONObject careList_JObj = careList.getJSONObject(i);
											HashMap<String, Object> nameMap = new HashMap<String, Object>();
											nameMap.put("id", careList_JObj.optInt("id"));
											nameMap.put("equipNo", careList_JObj.optString("equipNo",""));
											// Names are URL-decoded, then anything over five
											// characters keeps four plus "..": a six-character
											// name shows as four characters and "..".
											String uname = careList_JObj.optString("cusName").trim();
											try {
												uname = URLDecoder.decode(uname, "UTF-8");
											} catch (UnsupportedEncodingException e) {
												e.printStackTrace();
											}
											if (uname != null && uname.length() > 5) {
												uname = uname.substring(0, 4) + "..";
											}
											nameMap.put("text", uname);
											nameMap.put("default", careList_JObj.optString("defaultStatus"));
													// The entry with defaultStatus "1" becomes the
													// selected id; the header shows its raw cusName
													// while the picker row uses the shortened name.
													if (careList_JObj.optString("defaultStatus").equals("1")) {
														//默认选中
														id = careList_JObj.optInt("id");
														main_name.setText(careList_JObj.optString("cusName"));
														getAppEquipmentAddress();
													} 
											// Rows are appended; nothing clears namelist, so a
											// second call would add duplicates.
											namelist.add(nameMap);
										}
										// Runs once after the loop with whichever id was set, or 0
										// if no entry was marked default.
										setLocation();//被监护人为空不调用定位
									}
						}
					}
		} catch (JSONException e) {
		}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String response,
					Throwable error) {
				new CustomDialog(CrutchActivity.this).builder()
				.setTitle("很抱歉，操作失败").setMsg("网络异常，请检查网络设置").setPositiveButton("确   认", new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
			}
		 });
	 }
	 /**
	  * Builds the four fixed range rows; the picker's time handling matches on their "text"
	  * values.
	  */
	 public void initTime() {
		    HashMap<String, Object> timeMap = new HashMap<String, Object>();
		    timeMap.put("id", "1");
		    timeMap.put("text", "今天");

		    HashMap<String, Object> timeMap1 = new HashMap<String, Object>();
		    timeMap1.put("id", "2");
		    timeMap1.put("text", "本周");

		    HashMap<String, Object> timeMap2 = new HashMap<String, Object>();
		    timeMap2.put("id", "3");
		    timeMap2.put("text", "本月");
		    
		    HashMap<String, Object> timeMap3 = new HashMap<String, Object>();
		    timeMap3.put("id", "4");
		    timeMap3.put("text", "本年");

		    
		    // The order of these rows is the order of the time roller, so a roller index maps
		    // straight to one row.
		    timelist.add(timeMap);
		    timelist.add(timeMap1);
		    timelist.add(timeMap2);
		    timelist.add(timeMap3);
		  }
	 
	 /**
	  * Requires view to be inflated first; the popup wraps it at full width.
	  */
	 protected void setPopupWindowDialog() {

			popupWindow = new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			popupWindow.setAnimationStyle(R.style.popupAnim);
			popupWindow.setFocusable(true);
			popupWindow.update();
			// The empty background drawable, together with focus and outside-touch, lets a tap
			// outside the popup dismiss it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
			popupWindow.setOutsideTouchable(true);
			// Dismissing in any way calls poponDismissListener, which restores full opacity.
			popupWindow.setOnDismissListener(new poponDismissListener());
	  }
	 /**
	  * Attaches the cancel and sure actions to the buttons of the popup built by the latest open.
	  */
	 protected void nameBtn() {
			single_cancle.setOnClickListener(new OnClickListener() {//取消
				@Override
				public void onClick(View v) {
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();//关闭
					}
					backgroundAlpha(1f);
				}
			});
			single_sure.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					 // Reads the selected row of each roller; both index into namelist and
					 // timelist in the order they were filled.
					 int pCurrent = wheelname.getCurrentItem();
					 int timecurrent = roller_time.getCurrentItem();
                      // Unboxes the stored Integer id; a different person resets the map to a
                      // default point at zoom 10, empties the location list and reloads contacts.
                      if ((Integer)namelist.get(pCurrent).get("id") != id ) {
                    	  main_name.setText(namelist.get(pCurrent).get("text").toString());
						    id = (Integer) namelist.get(pCurrent).get("id");
						    lList.clear();
						    aMap.clear();
						    final LatLng latLng = new LatLng(39.915168,116.403875);//默认坐标
							aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 10.0f));
							if (currentIndex == 0) {
								mView.setAdapter(lList, 7, 1);
							}
							contactBeans.clear();
							getAppEquipmentAddress();
					}else {
						  // Picking the same person only resets the map and empties the list, and
						  // only on the map page.
						  if (currentIndex == 0) {
							   	aMap.clear();
							  	LatLng latLng = new LatLng(39.915168, 116.403875);
							  	aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 10.0f));
							  	lList.clear();
							  	mView.setAdapter(lList, 7, 1);
						  }
					}
                      
                      // The picked range is matched on the row text; each branch stores its
                      // queryType and label (on the map page only) and then calls Refresh.
                      String time = timelist.get(timecurrent).get("text").toString();
                    
                      // Example: picking the third row, "本月", stores crutchType "3", so the
                      // refetch sends queryType 3.
                      if ("今天".equals(time)) {
                    	  if(currentIndex == 0){
                    	  SharedPreferencesUtils.setParam(CrutchActivity.this, "crutchType", "1");
                		  SharedPreferencesUtils.setParam(CrutchActivity.this, "tcrutch", "今天");
                    	  }
                		  Refresh();
    				  }else if("本周".equals(time)) {
    					  if(currentIndex == 0){
    					  SharedPreferencesUtils.setParam(CrutchActivity.this, "crutchType", "2");
                		  SharedPreferencesUtils.setParam(CrutchActivity.this, "tcrutch", "本周");
    					  }
                		  Refresh();
    				}else if ("本月".equals(time)) {
    					  if(currentIndex == 0){
    					  SharedPreferencesUtils.setParam(CrutchActivity.this, "crutchType", "3");
                		  SharedPreferencesUtils.setParam(CrutchActivity.this, "tcrutch", "本月");
    					  }
                		  Refresh();
    				}else if ("本年".equals(time)) {
    					  if(currentIndex == 0){
    					  SharedPreferencesUtils.setParam(CrutchActivity.this, "crutchType", "4");
                		  SharedPreferencesUtils.setParam(CrutchActivity.this, "tcrutch", "本年");
    					  }
                		  Refresh();
    				}
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();//关闭
					}
					backgroundAlpha(1f);
				}
			});
	  }
	 /**
	  * Restores window opacity however the popup was closed, including outside touches.
	  */
	 class poponDismissListener implements PopupWindow.OnDismissListener { 
			@Override 
			public void onDismiss() { 
			// popupWindow隐藏时恢复屏幕正常透明度 
				backgroundAlpha(1.0f); 
			} 
		}
	    /**
	     * 设置添加屏幕的背景透明度
	     */
	    public void backgroundAlpha(float bgAlpha)
		{
			// Changes the alpha of the whole activity window; 0.5 dims it behind the picker and 1
			// restores it.
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = bgAlpha; 
			getWindow().setAttributes(lp);
		}
	    
	  /**
	   * Refetches locations when the app broadcasts myActionName with extras, but only while the
	   * map page is visible.
	   */
	  private class ReceiveBroadCast extends BroadcastReceiver {

			@Override
			public void onReceive(Context context, Intent data) {
				String actionName = data.getAction();
				if (actionName.equals(myActionName)) {
					Bundle bundle = data.getExtras();
					// A broadcast with no extras is ignored.
					if(bundle == null){
						return;
					}
					 if(currentIndex == 0){
					    	mView.setAnimation();
		                    setLocation();
			            	}
				}
		  }
		}
	  
	  /**
	   * 获取该设备的所有联系人信息
	   */
	  private void getAppEquipmentAddress(){
		  // Loads the contacts for the current id and rebinds the list with a new ContactAdapter
		  // that gets mHandler for delete requests.
		  AsyncHttpClient client = new AsyncHttpClient();
		  RequestParams params = new RequestParams();
		  params.put("cid", id);
		  Log.i("TAG", "通讯录参数："+params.toString());
			client.post("https://www.service-host.example/app-manager/appEquipment/getAppEquipmentAddress.htm", params, new TextHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseStr) {
					Log.i("TAG", "通讯录数据："+responseStr);
					if(responseStr != null){
						// Replaces contactBeans with the parsed list, so clearing it beforehand
						// does not affect the result.
						contactBeans = JsonUtils.getAppEquipmentAddress(responseStr);
						contactAdapter = new ContactAdapter(CrutchActivity.this, mHandler, contactBeans);
						crutch_list.setAdapter(contactAdapter); 
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseStr,
						Throwable error) {
					new CustomDialog(CrutchActivity.this).builder()
					.setTitle("很抱歉，操作失败").setMsg("网络异常，请检查网络设置").setPositiveButton("确   认", new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}).show();
				}
	  });
	  }
	  /**
	   * 执行删除操作
	   */
	  private void deleteEquipmentAddress(String equipId ,String phone){
		  AsyncHttpClient client = new AsyncHttpClient();
		  RequestParams params = new RequestParams();
		  // Identifies the contact by equipment id and phone; the values come from the bean in
		  // handler code 16.
		  params.put("equipId", equipId);
		  params.put("phone", phone);
		  client.post("https://www.service-host.example/app-manager/appEquipment/deleteEquipmentAddress.htm", params, new TextHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseStr) {
					if(responseStr != null){
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(responseStr);
							// A status of 0, which optInt also returns when the field is missing,
							// shows the server's msg; any other status reloads the contact list.
							int optInt = jsonObject.optInt("status");
							if(optInt == 0){
								String msg = jsonObject.optString("msg");
								Toast.makeText(CrutchActivity.this, msg, Toast.LENGTH_SHORT).show();
							}else {
								contactBeans.clear();
								getAppEquipmentAddress();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseStr,
						Throwable error) {
					new CustomDialog(CrutchActivity.this).builder()
					.setTitle("很抱歉，操作失败").setMsg("网络异常，请检查网络设置").setPositiveButton("确   认", new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}).show();
				}
	  });
	  }
	  /**
	   * 接收EventBus事件，刷新通讯录
	   */
	@Subscriber(tag = "RefreshContact")//tag与发布时的tag对应
	public void onRecieve(String msg){
		// Posts under the tag "RefreshContact" reload the contacts for the currently selected id.
		contactBeans.clear();
		getAppEquipmentAddress();
	}

}
