/*
 * Shows on an AMap map the latest position of the default cared-for person's device. onCreate
 * posts the stored account to getCareCustomer and picks the first entry whose "defaultStatus" is
 * "1" and whose "equipNo" is not empty. getLocation then fetches page 1 of that device's locations
 * and plots the first row. Both requests go through post with one base URL and the persisted
 * cookies, and every failure or empty result ends as text in tv_tip. The MapView receives each
 * lifecycle call from the matching override.
 */
package com.example.yuewuyou;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.example.yuewuyou.util.SharedPreferencesUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 定位：默认被监护人设备的最新位置
 */
public class LocationActivity extends Activity {
	/**
	 * Base for every request made through post. Paths are appended with no separator, so they must
	 * not start with "/".
	 */
	private static final String URL = "https://www.service.example/ywy-app-manager/";
	private TextView tv_tip;
	private MapView mMapView;
	private AMap aMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		mMapView = (MapView) findViewById(R.id.map);
		// The map view gets onCreate with the saved state before getMap is called; the later
		// overrides keep forwarding the lifecycle to it.
		mMapView.onCreate(savedInstanceState);
		aMap = mMapView.getMap();
		aMap.getUiSettings().setZoomControlsEnabled(false);
		((ImageView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		RequestParams params = new RequestParams();
		params.put("account", SharedPreferencesUtils.getParam(this, "account", ""));
		post("service/getCareCustomer.htm", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				// json never throws, so an unparsable reply becomes an empty object with no array
				// and ends in the "未绑定设备" tip.
				JSONArray array = json(response).optJSONArray("careList");
				for (int i = 0; array != null && i < array.length(); i++) {
					JSONObject obj = array.optJSONObject(i);
					// optString gives "" for a missing field, so entries without a device number
					// are skipped. The return after the first match means only one location
					// request is made.
					if ("1".equals(obj.optString("defaultStatus")) && obj.optString("equipNo").length() > 0) {
						getLocation(obj.optString("equipNo"));
						return;
					}
				}
				// Reached when no entry qualifies, including an empty or missing list.
				tv_tip.setText("未绑定设备");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
				tv_tip.setText("网络异常，请检查网络设置");
			}
		});
	}

	/** 设备最新一条定位 */
	private void getLocation(String equipNo) {
		RequestParams params = new RequestParams();
		params.put("queryType", "1");
		params.put("currentPage", 1);
		params.put("equipNo", equipNo);
		post("location/getLocation.htm", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				JSONObject object = json(response);
				JSONArray array = object.optJSONArray("pageList");
				// status must be "1" and the list non-empty; otherwise the no-data tip shows and
				// no marker is added.
				if (!"1".equals(object.optString("status")) || array == null || array.length() == 0) {
					tv_tip.setText("暂无定位数据");
					return;
				}
				// Only the first row is plotted.
				JSONObject obj = array.optJSONObject(0);
				// Fixed offsets are subtracted before plotting: a reported 30.0000, 120.0000 is
				// drawn at 29.9940, 119.9935. A missing coordinate comes back as NaN from
				// optDouble.
				LatLng latlng = new LatLng(obj.optDouble("latitude") - 0.006, obj.optDouble("longitude") - 0.0065);
				aMap.addMarker(new MarkerOptions().position(latlng).title(obj.optString("address"))
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_icon)));
				// Centres on the marker at zoom level 16.
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 16));
				tv_tip.setText(obj.optString("updateTime") + " " + obj.optString("address"));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
				tv_tip.setText("网络异常，请检查网络设置");
			}
		});
	}

	private void post(String path, RequestParams params, TextHttpResponseHandler handler) {
		// A new client is made per request, and each uses the persistent cookie store so cookies
		// saved earlier go with it.
		AsyncHttpClient client = new AsyncHttpClient();
		client.setCookieStore(new PersistentCookieStore(this));
		client.post(URL + path, params, handler);
	}

	/**
	 * Any exception while parsing yields an empty object, so callers need only opt lookups and
	 * null checks on arrays.
	 */
	private static JSONObject json(String response) {
		try {
			return new JSONObject(response);
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}
}
