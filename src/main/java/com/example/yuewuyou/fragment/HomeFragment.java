/*
 * Runs the app's home screen: on view creation it binds the layout, starts a location request and
 * posts for unread notifications, then fills two image carousels. The first successful location
 * fix sets city_name, shows it and starts a live-weather lookup; picking a city in
 * CityListActivity does the same through onActivityResult. Each resume reloads the device list,
 * takes the default device's number into EquipNo and then queries heart rate, sleep and steps for
 * it. Several HTTP callbacks report through the shared handler by message code, which updates the
 * health views, shows dialogs or opens notification details. The readAppPush preference links
 * opening a detail to reloading the notification list on the next resume.
 */
package com.example.yuewuyou.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.weather.LocalWeatherForecastResult;
import com.amap.api.services.weather.LocalWeatherLive;
import com.amap.api.services.weather.LocalWeatherLiveResult;
import com.amap.api.services.weather.WeatherSearch;
import com.amap.api.services.weather.WeatherSearchQuery;
import com.example.yuewuyou.CityListActivity;
import com.example.yuewuyou.CrutchActivity;
import com.example.yuewuyou.GuardianActivity;
import com.example.yuewuyou.LoginActivity;
import com.example.yuewuyou.MainActivity;
import com.example.yuewuyou.NotifyActivity;
import com.example.yuewuyou.NotifyDetailActivity;
import com.example.yuewuyou.R;
import com.example.yuewuyou.ReportActivity;
import com.example.yuewuyou.adapter.HomeNotifyAdapter;
import com.example.yuewuyou.dialog.CustomDialog;
import com.example.yuewuyou.model.Notify;
import com.example.yuewuyou.util.SharedPreferencesUtils;
import com.example.yuewuyou.util.Utils;
import com.example.yuewuyou.view.CustomListView;
import com.example.yuewuyou.view.RollViewPager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides click handling it receives the weather-search callbacks itself, so getWeather registers
 * this instance as the listener.
 */
public class HomeFragment extends Fragment implements View.OnClickListener,
		WeatherSearch.OnWeatherSearchListener {
	private View homeView;
	private RollViewPager rollViewPager;
	private RollViewPager banner_rollViewPager;
	private LocalWeatherLive weatherlive; // 定义了存储返回的实时天气数据
	private WeatherSearchQuery mquery; // 发起天气查询请求时，需要用 到该参数
	private WeatherSearch mweathersearch; // 天气搜索对象

	private RelativeLayout home_top;
	private ScrollView home_scrollview;// 滚动布局
	private LinearLayout index_pupil_layout;// 学生看护布局
	private LinearLayout index_equipment_layout;// 设备关联布局
	private LinearLayout index_report_layout;// 健康报告布局
	private LinearLayout index_data_layout;// 数据分析布局
	private TextView notice_more;// 通知消息中的更多

	private CustomListView home_notify_list;// 消息列表
	private LinearLayout location;// 地址触发布局
	private TextView location_name;// 用户所在城市

	private TextView weather_text;
	private TextView weather_temp;
	private TextView weather_power;
	private ImageView weather_img;

	private LinearLayout viewPagerLL;// 上部轮播图片
	private LinearLayout pointLL;// 图片下方点容器

	private LinearLayout top_banner_viewpager_ll;// 下部轮播图片
	private LinearLayout banner_dots_ll;// 下部图片下方点容器

	private TextView home_rate, home_rate_state;// 心率
	private TextView home_sleep;// 睡眠
	private TextView home_sport;// 运动量

	/**
	 * One dot view per top carousel image, in the same order as vpUrlList, so a page index modulo
	 * the list size picks its dot.
	 */
	private List<ImageView> pointList = new ArrayList<ImageView>();
	private List<Integer> vpUrlList = new ArrayList<Integer>();
	/**
	 * Index of the dot currently drawn dark; the page listener resets it to white before lighting
	 * the new one, so it must stay below pointList.size().
	 */
	private int lastPosition = 0;

	private List<ImageView> banner_pointList = new ArrayList<ImageView>();
	private List<Integer> banner_vpUrlList = new ArrayList<Integer>();
	private int banner_lastPosition = 0;

	private HomeNotifyAdapter adapter;// 消息布局适配器
	/**
	 * Shared with the notification adapter built in setView; getUnReadPushList appends to it, and
	 * Refresh and onResume clear it before refetching.
	 */
	private List<Notify> notifys = new ArrayList<Notify>();
	private String message;

	/**
	 * Page number sent with the unread-notification request; Refresh sets it back to 1 and nothing
	 * shown advances it.
	 */
	private int currentPage = 1;

	/**
	 * Device number of the care entry flagged as default; it keeps its value across resumes when a
	 * later list has no default entry.
	 */
	private String EquipNo;

	public AMapLocationClientOption mLocationOption = null;
	private MyLocationListener mMyLocationListener;
	private AMapLocationClient mLocationClient;
	/**
	 * City used for the weather query until a location fix or the city picker replaces it.
	 */
	private String city_name = "北京";
	/**
	 * Request code that lets onActivityResult tell the city picker's result apart.
	 */
	private static final int LOCATION_REQUEST = 1;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// initView must run before getLocation and setListener, because the location callback and
		// the listeners use the views it looks up.
		homeView = inflater.inflate(R.layout.fragment_home, null);
		initView();
		getLocation();
		setListener();
		getUnReadPushList();// 获取首页预警信息
		return homeView;
	}

	public void initView() {
		home_top = (RelativeLayout) homeView.findViewById(R.id.home_top);
		home_scrollview = (ScrollView) homeView
				.findViewById(R.id.home_scrollview);
		location = (LinearLayout) homeView.findViewById(R.id.location);
		location_name = (TextView) homeView.findViewById(R.id.location_name);
		index_pupil_layout = (LinearLayout) homeView
				.findViewById(R.id.index_pupil_layout);
		index_equipment_layout = (LinearLayout) homeView
				.findViewById(R.id.index_equipment_layout);
		index_report_layout = (LinearLayout) homeView
				.findViewById(R.id.index_report_layout);
		index_data_layout = (LinearLayout) homeView
				.findViewById(R.id.index_data_layout);
		notice_more = (TextView) homeView.findViewById(R.id.notice_more);

		home_notify_list = (CustomListView) homeView
				.findViewById(R.id.home_notify_list);
		viewPagerLL = (LinearLayout) homeView
				.findViewById(R.id.top_news_viewpager_ll);
		pointLL = (LinearLayout) homeView.findViewById(R.id.dots_ll);
		top_banner_viewpager_ll = (LinearLayout) homeView
				.findViewById(R.id.top_banner_viewpager_ll);
		banner_dots_ll = (LinearLayout) homeView
				.findViewById(R.id.banner_dots_ll);
		weather_img = (ImageView) homeView.findViewById(R.id.weather_img);
		weather_text = (TextView) homeView.findViewById(R.id.weather_text);
		weather_temp = (TextView) homeView.findViewById(R.id.weather_temp);
		weather_power = (TextView) homeView.findViewById(R.id.weather_power);

		home_rate = (TextView) homeView.findViewById(R.id.home_rate);
		home_rate_state = (TextView) homeView.findViewById(R.id.home_rate_state);
		home_sleep = (TextView) homeView.findViewById(R.id.home_sleep);
		home_sport = (TextView) homeView.findViewById(R.id.home_sport);

		// KITKAT标记为true时，给顶部布局留出上边距
		String isKitkat = SharedPreferencesUtils.getParam(
				getActivity(), "KITKAT", "false");
		if ("true".equals(isKitkat)) {
			// Height is 48 dp converted to pixels, but the 20 top margin is set in raw pixels.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, (int) Utils
							.dp2px(getActivity().getResources(), 48.0F));
			params.topMargin = 20;
			home_top.setLayoutParams(params);
		}
	}

	// 设置监听
	public void setListener() {
		location.setOnClickListener(this);
		index_pupil_layout.setOnClickListener(this);
		index_equipment_layout.setOnClickListener(this);
		index_report_layout.setOnClickListener(this);
		index_data_layout.setOnClickListener(this);
		notice_more.setOnClickListener(this);
		// Resets the scroll position to the top each time the listeners are set up, which happens
		// once per view creation.
		home_scrollview.scrollTo(0, 0);

		// 初始化轮播图片
		rollViewPager = new RollViewPager(getActivity());
		// 添加到布局中
		viewPagerLL.addView(rollViewPager);
		// The top carousel starts rolling inside vpSetBitmap; the lower banner is only set to its
		// start page.
		vpSetBitmap();

		// 初始化banner轮播图片
		banner_rollViewPager = new RollViewPager(getActivity());
		// 添加到布局中
		top_banner_viewpager_ll.addView(banner_rollViewPager);
		banner_rollViewPager.setIsRunning();
		bannerVpSetBitmap();
	}

	// 获取位置信息
	public void getLocation() {
		// Uses the application context so the location client does not hold on to the activity.
		mLocationClient = new AMapLocationClient(
				getActivity().getApplicationContext());
		// 设置定位监听
		mMyLocationListener = new MyLocationListener();
		mLocationClient.setLocationListener(mMyLocationListener);

		// Options are applied before startLocation so the first request already uses high-accuracy
		// mode and the 2000 ms interval.
		InitLocation();
		mLocationClient.startLocation();
	}

	private void InitLocation() {
		mLocationOption = new AMapLocationClientOption();
		// 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// 设置定位间隔为2000ms
		mLocationOption.setInterval(2000);
		mLocationClient.setLocationOption(mLocationOption);
	}

	/**
	 * 天气数据
	 */

	public void getWeather() {
		/*
		 * 天气查询回调接口实现 LIVE 按照实时天气的方法进行查询 FORECAST 按照预报天气的方法进行查询
		 */
		mquery = new WeatherSearchQuery(city_name, 1);
		mweathersearch = new WeatherSearch(getActivity());
		mweathersearch.setOnWeatherSearchListener(this);
		mweathersearch.setQuery(mquery);
		/*
		 * 方法名异步请求天气,使用 WeatherSearch.setQuery(WeatherSearchQuery) 设置查询参数。
		 */
		mweathersearch.searchWeatherAsyn();
	}

	// 按行政区名称获取的天气为 实况天气
	@Override
	public void onWeatherLiveSearched(LocalWeatherLiveResult weatherLiveResult,
			int rCode) {
		// Only rCode 0 counts as success here; any other code or an empty result leaves the
		// previous weather views unchanged.
		if (rCode == 0) {
			if (weatherLiveResult != null
					&& weatherLiveResult.getLiveResult() != null) {
				weatherlive = weatherLiveResult.getLiveResult();
				// 温度
				weather_temp.setText(weatherlive.getTemperature() + "°");
				// 天气
				weather_text.setText(weatherlive.getWeather());
				// 风力
				weather_power.setText("风力" + weatherlive.getWindPower() + "级");
				// 设置天气图片
				setWeatherIcon(weatherlive.getWeather());
			}
		}
	}

	/**
	 * Left empty because getWeather only issues live-weather queries.
	 */
	@Override
	public void onWeatherForecastSearched(LocalWeatherForecastResult arg0,
			int arg1) {
	}

	// 设置天气状况图标
	public void setWeatherIcon(String weather_text) {
		if (weather_text.equals("晴")) {
			weather_img.setImageResource(R.drawable.weather_fine);
		} else if (weather_text.equals("多云")) {
			weather_img.setImageResource(R.drawable.weather_cloudy);
		} else if (weather_text.equals("阴")) {
			weather_img.setImageResource(R.drawable.weather_sort);
		} else if (weather_text.equals("阵雨")) {
			weather_img.setImageResource(R.drawable.weather_thunder_shower);
		} else if (weather_text.equals("雷阵雨")) {
			weather_img.setImageResource(R.drawable.weather_thunder_shower);
		} else if (weather_text.equals("雷阵雨并伴有冰雹")) {
			weather_img.setImageResource(R.drawable.weather_hailstone);
		} else if (weather_text.equals("雨夹雪")) {
			weather_img.setImageResource(R.drawable.weather_flurry);
		} else if (weather_text.equals("小雨")) {
			weather_img.setImageResource(R.drawable.weather_sprinkle);
		} else if (weather_text.equals("中雨")) {
			weather_img.setImageResource(R.drawable.weather_moderate_rain);
		} else if (weather_text.equals("大雨")) {
			weather_img.setImageResource(R.drawable.weather_moderate_rain);
		} else if (weather_text.equals("暴雨")) {
			weather_img.setImageResource(R.drawable.weather_moderate_rain);
		} else if (weather_text.equals("特大暴雨")) {
			weather_img.setImageResource(R.drawable.weather_moderate_rain);
		} else if (weather_text.equals("特大暴雨")) {
			weather_img.setImageResource(R.drawable.weather_moderate_rain);
		} else if (weather_text.equals("小雨-中雨")) {
			weather_img.setImageResource(R.drawable.weather_moderate_rain);
		} else if (weather_text.equals("中雨-大雨")) {
			weather_img.setImageResource(R.drawable.weather_heavy_rain);
		} else if (weather_text.equals("大雨-暴雨")) {
			weather_img.setImageResource(R.drawable.weather_heavy_rain);
		} else if (weather_text.equals("暴雨-大暴雨")) {
			weather_img.setImageResource(R.drawable.weather_heavy_rain);
		} else if (weather_text.equals("大暴雨-特大暴雨")) {
			weather_img.setImageResource(R.drawable.weather_heavy_rain);
		} else if (weather_text.equals("阵雪")) {
			weather_img.setImageResource(R.drawable.weather_flurry);
		} else if (weather_text.equals("小雪")) {
			weather_img.setImageResource(R.drawable.weather_flurry);
		} else if (weather_text.equals("中雪")) {
			weather_img.setImageResource(R.drawable.weather_heavy_snow);
		} else if (weather_text.equals("大雪")) {
			weather_img.setImageResource(R.drawable.weather_heavy_snow);
		} else if (weather_text.equals("暴雪")) {
			weather_img.setImageResource(R.drawable.weather_heavy_snow);
		} else if (weather_text.equals("雾")) {
			weather_img.setImageResource(R.drawable.weather_fog);
		} else if (weather_text.equals("小雪-中雪")) {
			weather_img.setImageResource(R.drawable.weather_heavy_snow);
		} else if (weather_text.equals("中雪-大雪")) {
			weather_img.setImageResource(R.drawable.weather_heavy_snow);
		} else if (weather_text.equals("大雪-暴雪")) {
			weather_img.setImageResource(R.drawable.weather_heavy_snow);
		} else if (weather_text.equals("轻霾")) {
			weather_img.setImageResource(R.drawable.weather_fog);
		} else if (weather_text.equals("霾")) {
			weather_img.setImageResource(R.drawable.weather_fog);
		} else {
			weather_img.setImageResource(R.drawable.weather_fog);
		}
	}

	/**
	 * 
	 * 顶部新闻轮播图片
	 */
	private void vpSetBitmap() {// 将轮播的图片传入集合
		// The list is never cleared here, so a second call would duplicate the three images and
		// their dots.
		vpUrlList.add(R.drawable.index_banner1);
		vpUrlList.add(R.drawable.index_banner2);
		vpUrlList.add(R.drawable.index_banner3);

		rollViewPager.setImageUrls(vpUrlList);
		addPoints();

		rollViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The pager counts pages without wrapping, so the index is folded into the image
				// count; with three images, page 49 maps to image 1.
				int newPosition = position % vpUrlList.size();
				// 把上一个点设置为默认，白点
				pointList.get(lastPosition).setImageResource(
						R.drawable.white_dot);
				// 根据位置找到相对的点，设置点亮
				pointList.get(newPosition).setImageResource(R.drawable.dark_dot);
				lastPosition = newPosition;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// 设置开始位置为vpUrlList.size()的整数倍数
		rollViewPager.setCurrentItem(50 - 50 % vpUrlList.size());
		rollViewPager.startRoll();
	}

	/**
	 * Rebuilds the dot row from scratch: it clears both the list and the container, then adds one
	 * white dot with a 36 px left margin for each image. An empty image list leaves the row empty.
	 */
	private void addPoints() {
		pointList.clear();
		pointLL.removeAllViews();
		if (vpUrlList.size() > 0) {
			for (int x = 0; x < vpUrlList.size(); x++) {
				ImageView imageView = new ImageView(getActivity());
				imageView.setImageResource(R.drawable.white_dot);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.leftMargin = 36;
				pointLL.addView(imageView, params);
				pointList.add(imageView);
			}
		} else {
			return;
		}
	}

	/**
	 * banner
	 */
	private void bannerVpSetBitmap() {// 将轮播的图片传入集合
		banner_vpUrlList.add(R.drawable.index_small_banner);
		banner_vpUrlList.add(R.drawable.index_small_banner1);
		banner_rollViewPager.setImageUrls(banner_vpUrlList);
		bannerAddPoints();

		banner_rollViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						// Same folding as the top carousel; with two images, page 51 maps to dot
						// 1.
						int newPosition = position % banner_vpUrlList.size();
						// 把上一个点设置为默认，白点
						banner_pointList.get(banner_lastPosition)
								.setImageResource(R.drawable.white_dot);
						// 根据位置找到相对的点，设置点亮
						banner_pointList.get(newPosition).setImageResource(
								R.drawable.dark_dot);
						banner_lastPosition = newPosition;
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});
		// 设置开始位置为banner_vpUrlList.size()的整数倍数
		banner_rollViewPager.setCurrentItem(50 - 50 % banner_vpUrlList.size());
	}

	/**
	 * Mirrors addPoints for the lower banner, with the dots stored in banner_pointList.
	 */
	private void bannerAddPoints() {
		banner_pointList.clear();
		banner_dots_ll.removeAllViews();
		if (banner_vpUrlList.size() > 0) {
			for (int x = 0; x < banner_vpUrlList.size(); x++) {
				ImageView imageView = new ImageView(getActivity());
				imageView.setImageResource(R.drawable.white_dot);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.leftMargin = 36;
				banner_dots_ll.addView(imageView, params);
				banner_pointList.add(imageView);
			}
		} else {
			return;
		}
	}

	/**
	 * 消息
	 */
	public void setView() {
		// A new adapter is created on every successful fetch; it gets the shared notifys list and
		// the handler, so it can post codes back into handleMessage.
		adapter = new HomeNotifyAdapter(getActivity(), notifys, handler);
		home_notify_list.setAdapter(adapter);
	}

	@SuppressWarnings("deprecation")
	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		// Only the city picker is started for a result, so that onActivityResult can receive the
		// chosen city; the other tiles just open their screen.
		switch (v.getId()) {
		
		case R.id.location:
			Intent location_intent = new Intent(getActivity(),
					CityListActivity.class);
			startActivityForResult(location_intent, LOCATION_REQUEST);
			break;
		case R.id.index_pupil_layout:
			Intent i = new Intent(getActivity(), GuardianActivity.class);
			startActivity(i);
			break;
		case R.id.index_data_layout:
			Intent dataIntent = new Intent(getActivity(), MainActivity.class);
			getActivity().startActivity(dataIntent);
			break;
		case R.id.index_equipment_layout:
			Intent careIntent = new Intent(getActivity(), CrutchActivity.class);
			getActivity().startActivity(careIntent);
			break;
		case R.id.index_report_layout:
			Intent reportIntent = new Intent(getActivity(),
					ReportActivity.class);
			getActivity().startActivity(reportIntent);
			break;
		case R.id.notice_more:
			Intent moreIntent = new Intent(getActivity(), NotifyActivity.class);
			getActivity().startActivity(moreIntent);
			break;
		}
	}

	// 获取消息列表
	public void Refresh() {
		// Resets the page and empties the list first, because getUnReadPushList appends to notifys
		// rather than replacing it.
		currentPage = 1;
		if (!notifys.isEmpty()) {
			notifys.clear();
		}
		getUnReadPushList();// 获取首页预警信息
	}

	// 调用消息列表接口
	public void getUnReadPushList() {
		// The persistent cookie store sends the stored session cookies with the request. Network
		// failures are ignored and the list keeps what it had.
		final String uri = "https://server.example/app-manager/appPush/getUnReadPushList.htm";
		RequestParams params = new RequestParams();
		params.put("currentPage", currentPage);
		AsyncHttpClient client = new AsyncHttpClient();
		PersistentCookieStore myCookieStore = new PersistentCookieStore(
				getActivity());
		client.setCookieStore(myCookieStore);

		client.post(uri, params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String response) {
				Log.i("TAG", "首页预警通知" + response);
				if (response != null) {
					JSONObject object = null;
					try {
						// A body that is not JSON ends the callback without touching the list or
						// the adapter.
						object = new JSONObject(response);
					} catch (JSONException e) {
						// 不是json格式
						return;
					}
					try {
						String status = object.optString("status");
						// Only status "1" is used. A missing data array counts as empty, so
						// setView still runs, with whatever notifys already held.
						if ("1".equals(status)) {
							JSONArray array = object.optJSONArray("data");
							if (array == null) {
								array = new JSONArray();
							}
							// 首页最多显示前三条
							for (int i = 0; i < array.length(); i++) {
								// At most three entries are added, so a response with five entries
								// adds entries 0 to 2 and skips the rest.
								if (i < 3) {
									JSONObject obj = array.getJSONObject(i);
									Notify notify = new Notify();
									notify.setId(obj.optInt("id"));
									notify.setCreatedDateTime(obj
											.optString("createdDateTime"));
									notify.setCusId(obj.optString("cusId"));
									notify.setTitle(obj.optString("title"));
									notify.setContent(obj.optString("content"));
									notify.setPushType(obj.optString("pushType"));
									notify.setReadStatus(obj
											.optString("readStatus"));
									notify.setCusName(obj.optString("cusName"));
									notifys.add(notify);
								}
							}
							setView();
						}
					} catch (JSONException e) {
					}
				}
			}
		});
	}

	/**
	 * 查看消息详情
	 * 
	 * @param appPushId
	 */
	public void readAppPush(int appPushId) {
		// Marks one notification read on the server before opening its detail screen. The id comes
		// from message code 14.
		final String uri = "https://server.example/app-manager/appPush/readAppPush.htm";
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("appPushId", appPushId);
		PersistentCookieStore myCookieStore = new PersistentCookieStore(
				getActivity());
		client.setCookieStore(myCookieStore);

		client.post(uri, params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, String responseStr,
					Throwable arg3) {
				// A network failure posts code 2, which shows the network-error dialog.
				Message _Msg = handler.obtainMessage();
				_Msg.what = 2;
				handler.sendMessage(_Msg);
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String responseStr) {

				if (responseStr != null) {
					JSONObject obj;
					try {
						obj = new JSONObject(responseStr);
						String status = obj.optString("status");
						String msg = obj.optString("msg");

						if (status.equals("1")) {
							// Sets the flag that onResume checks, so coming back from the detail
							// screen reloads the list without this item's unread entry.
							SharedPreferencesUtils.setParam(getActivity(),
									"readAppPush", "true");
							Intent i = new Intent(getActivity(),
									NotifyDetailActivity.class);
							i.putExtra("id", appPushId);
							getActivity().startActivity(i);
						} else {
							// Any status other than "1" shows the server's msg text instead of
							// opening the detail.
							Toast.makeText(getActivity(), msg,
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is reset before reloading, so the list is refetched only once per opened
		// detail; the list is cleared because getUnReadPushList appends.
		String str = SharedPreferencesUtils.getParam(getActivity(),
				"readAppPush", "false");
		if (str.equals("true")) {
			SharedPreferencesUtils.setParam(getActivity(), "readAppPush",
					"false");
			notifys.clear();
			getUnReadPushList();
		}
		// Runs on every resume, including the first, so the health figures are refreshed each time
		// the screen comes back.
		getCareCustomer();
	}

	/**
	 * 获取设备
	 */
	public void getCareCustomer() {
		final String uri = "https://server.example/app-manager/service/getCareCustomer.htm";
		RequestParams params = new RequestParams();
		// The account comes from preferences and defaults to an empty string when none is stored.
		params.put("account", SharedPreferencesUtils.getParam(getActivity(),
				"account", ""));
		AsyncHttpClient client = new AsyncHttpClient();
		PersistentCookieStore myCookieStore = new PersistentCookieStore(
				getActivity());
		client.setCookieStore(myCookieStore);

		client.post(uri, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, String response) {
				try {
					if (response != null) {
						JSONObject object = new JSONObject(response);
						if (object.has("careList")) {
							JSONArray array = object.getJSONArray("careList");
							if (array.length() > 0) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									// When several entries are marked default, the last one in the
									// array wins.
									if (obj.optString("defaultStatus").equals(
											"1")) {
										EquipNo = obj.optString("equipNo", "");
									}
								}
								// The three health queries run only when a device number is known,
								// and they run independently, each reporting through its own
								// handler code.
								if (!TextUtils.isEmpty(EquipNo)) {
									setPulse();
									setSleep();
									setSports();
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
			}
		});
	}

	/**
	 * 查询心率
	 */

	private void setPulse() {
		if (!EquipNo.equals("") && EquipNo != null) {
			// Asks for the first page with queryType "1" for the default device. If the fragment
			// is detached, the request goes without the stored cookies.
			final String url = "https://server.example/app-manager/heartRate/getHeartRate.htm";
			RequestParams params = new RequestParams();
			params.put("queryType", "1");
			params.put("currentPage", 1);
			params.put("equipNo", EquipNo);
			AsyncHttpClient client = new AsyncHttpClient();
			if (getActivity() != null) {
				PersistentCookieStore myCookieStore = new PersistentCookieStore(
						getActivity());
				client.setCookieStore(myCookieStore);
			}
			client.post(url, params, new TextHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseBody, Throwable error) {
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String response) {
					if (response != null && response.length() > 0) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(response);
							if (jsonObject.optString("status").equals("1")) {
								// The average is passed as a string in msg.obj with code 4;
								// handleMessage checks that it is numeric.
								Message _Msg = handler.obtainMessage(4,
										jsonObject.optString("heartrateAvg"));
								handler.sendMessage(_Msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}
			});
		}
	}

	/**
	 * 查询睡眠
	 */

	private void setSleep() {
		if (!EquipNo.equals("") && EquipNo != null) {
			final String url = "https://server.example/app-manager/sleep/getSleepData.htm";
			RequestParams params = new RequestParams();
			params.put("queryType", "1");
			params.put("currentPage", 1);
			params.put("equipNo", EquipNo);
			AsyncHttpClient client = new AsyncHttpClient();
			if (getActivity() != null) {
				PersistentCookieStore myCookieStore = new PersistentCookieStore(
						getActivity());
				client.setCookieStore(myCookieStore);
			}
			client.post(url, params, new TextHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseBody, Throwable error) {
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String response) {
					if (response != null && response.length() > 0) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(response);
							// Needs a successful status and a non-null currentDaySleep object; the
							// sleepData string is sent in a bundle with code 5.
							if (jsonObject.optString("status").equals("1")
									&& !jsonObject.isNull("currentDaySleep")) {
								JSONObject obj = jsonObject
										.optJSONObject("currentDaySleep");
								Message _Msg = new Message();
								Bundle bundle = new Bundle();
								bundle.putString("sleepData",
										obj.optString("sleepData"));
								_Msg.setData(bundle);
								_Msg.what = 5;
								handler.sendMessage(_Msg);

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	/**
	 * 查询运动
	 */

	private void setSports() {
		if (!EquipNo.equals("") && EquipNo != null) {
			final String url = "https://server.example/app-manager/sport/getSportData.htm";
			RequestParams params = new RequestParams();
			params.put("queryType", "1");
			params.put("currentPage", 1);
			params.put("equipNo", EquipNo);
			AsyncHttpClient client = new AsyncHttpClient();
			if (getActivity() != null) {
				PersistentCookieStore myCookieStore = new PersistentCookieStore(
						getActivity());
				client.setCookieStore(myCookieStore);
			}
			client.post(url, params, new TextHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseBody, Throwable error) {
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String response) {
					if (response != null && response.length() > 0) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(response);
							// The total step count is sent as the bundle key tSteps with code 6.
							if (jsonObject.optString("status").equals("1")) {
								Message _Msg = new Message();
								Bundle bundle = new Bundle();
								bundle.putString("tSteps", jsonObject
										.optString("sportTotalsteps"));
								_Msg.setData(bundle);
								_Msg.what = 6;
								handler.sendMessage(_Msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}
			});
		}
	}

	// 监听消息
	Handler handler = new Handler() {
		@SuppressLint({ "ResourceAsColor", "UseValueOf" })
		@Override
		public void handleMessage(Message msg) {
			// Codes 1 to 3 show dialogs, 4 to 6 fill the heart rate, sleep and step views, and 14
			// and 15 take a notification id in arg1.
			switch (msg.what) {
			case 1:
				// The confirm button of the logged-in-elsewhere dialog opens the login screen.
				new CustomDialog(getActivity())
						.builder()
						.setTitle("很抱歉，登录失败")
						.setMsg("已在其他地方登陆")
						.setPositiveButton("确   认", new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent i = new Intent(getActivity(),
										LoginActivity.class);
								startActivity(i);
							}
						}).show();
				break;
			case 2:
				new CustomDialog(getActivity())
						.builder()
						.setTitle("很抱歉，操作失败")
						.setMsg("网络异常，请重新提交")
						.setPositiveButton("确   认", new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
							}
						}).show();
				break;
			case 3:
				new CustomDialog(getActivity())
						.builder()
						.setTitle("很抱歉，操作失败")
						.setMsg(message)
						.setPositiveButton("确   认", new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
							}
						}).show();
			case 4:
				String heartrateAvg = (String) msg.obj;
				// Accepts only unsigned digits with an optional decimal part, so "abc" or "-5"
				// leaves the views unchanged.
				if (heartrateAvg != null
						&& heartrateAvg.matches("\\d+(\\.\\d+)?")
						&& !TextUtils.isEmpty(heartrateAvg)) {
					Double dou = Double.valueOf(heartrateAvg);
					// Truncates toward zero: "72.6" becomes 72, which is inside 70 to 110 and
					// shows 正常; "65" shows 异常. Both bounds count as normal.
					int d = new Double(dou).intValue();
					home_rate.setText("心率：" + d);

					if (d >= 70 && d <= 110) {
						home_rate_state.setText("正常");
						home_rate_state.setTextColor(getResources().getColor(
								R.color.state_ok));
					} else {
						home_rate_state.setText("异常");
						home_rate_state.setTextColor(getResources().getColor(
								R.color.state_bad));
					}
				}
				break;
			case 5:
				String sleep = msg.getData().getString("sleepData");
				// Empty or missing values keep the previous text instead of blanking the view.
				if (sleep != null && !TextUtils.isEmpty(sleep)) {
					home_sleep.setText("睡眠：" + sleep);
				}
				break;
			case 6:
				String sport = msg.getData().getString("tSteps");
				if (sport != null && !TextUtils.isEmpty(sport)) {
					home_sport.setText("运动量：" + sport);
				}
				break;
			case 14:
				// Code 14 goes through readAppPush, so the server marks the item read before the
				// detail opens.
				int myId = msg.arg1;
				readAppPush(myId);// 查询消息详情
				break;
			case 15:
				// Code 15 opens the detail directly, with no server call and without setting the
				// reload flag.
				int myId1 = msg.arg1;
				Intent i = new Intent(getActivity(), NotifyDetailActivity.class);
				i.putExtra("id", myId1);
				getActivity().startActivity(i);
				break;
			}
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops location updates so a late fix cannot write to the views of a destroyed layout.
		mLocationClient.stopLocation();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the city picker is used; the picked name replaces city_name and
		// the weather is queried again.
		if (requestCode == LOCATION_REQUEST && resultCode == getActivity().RESULT_OK) {
			city_name = data.getStringExtra("city_name");
			location_name.setText(city_name);
			getWeather();
		}
	}

	/**
	 * Handles location fixes from mLocationClient; only the first successful fix is used, since it
	 * stops the client.
	 */
	public class MyLocationListener implements AMapLocationListener {
		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			if (amapLocation != null) {
				if (amapLocation.getErrorCode() == 0) {
					// 去掉城市名最后一个字
					city_name = amapLocation.getCity().substring(0,
							Math.max(0, amapLocation.getCity().length() - 1));
					location_name.setText(city_name);
					mLocationClient.stopLocation();
					getWeather();
				} else {
					// Failed fixes are only logged; the client keeps running and tries again at
					// the set interval.
					Log.e("AmapError", "location Error, ErrCode:"
							+ amapLocation.getErrorCode() + ", errInfo:"
							+ amapLocation.getErrorInfo());
				}
			}
		}
	}
}
