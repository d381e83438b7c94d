/*
 * Shows five medicine-reminder rows and keeps them in step with a remote server. Each row has an
 * interval label, a start-time label, an end-time label and an on/off switch image. On creation
 * the activity reads the stored user id, wires the views, and posts one request whose JSON reply
 * fills every row and sets each switch. Tapping a label records that label's resource id in a
 * shared field and opens a bottom popup (an interval roller or an hour/minute picker) whose
 * confirm button writes the choice back into that label. Tapping a switch that is off first posts
 * the row's range and, once the server accepts it, posts the switch change; tapping one that is on
 * posts only the switch change, and each switch's view tag (0 off, 1 on) records its local state.
 */
package com.example.yuewuyou;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yuewuyou.dialog.CustomDialog;
import com.example.yuewuyou.net.NetUtils;
import com.example.yuewuyou.roller.ArrayRollerAdapter;
import com.example.yuewuyou.roller.RollerView;
import com.example.yuewuyou.timeview.ScreenInfo;
import com.example.yuewuyou.timeview.WheelHour;
import com.example.yuewuyou.util.SharedPreferencesUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the back image and all twenty row views; every row
 * follows the same pattern, identified to the server by a serial number from 1 to 5.
 */
public class MedicineRemindActivity extends Activity implements OnClickListener{

	private ImageView back;
	/**
	 * Row one's interval label, start time label and end time label; rows two to five below use
	 * the same layout with serial numbers 2 to 5.
	 */
	private TextView remind_one_min,remind_one_time1,remind_one_time2;
	/**
	 * Switch image for row one; its tag holds 0 for off or 1 for on and is cast to Integer on
	 * every tap, so it must always carry a tag.
	 */
	private ImageView remind_one_btn;
	private TextView remind_two_min,remind_two_time1,remind_two_time2;
	private ImageView remind_two_btn;
	private TextView remind_three_min,remind_three_time1,remind_three_time2;
	private ImageView remind_three_btn;
	private TextView remind_four_min,remind_four_time1,remind_four_time2;
	private ImageView remind_four_btn;
	private TextView remind_five_min,remind_five_time1,remind_five_time2;
	private ImageView remind_five_btn;
	
	/**
	 * Hour/minute picker rebuilt each time a time popup opens; its setDataTime result is what the
	 * confirm button writes into the chosen label.
	 */
	private WheelHour wheelHour;
	/**
	 * One popup field shared by both popup kinds; each open replaces it with a new window, and the
	 * cancel and confirm listeners read the field when clicked, not when attached.
	 */
	private PopupWindow mPopupWindowDialog;
	
	/**
	 * Roller entries for the interval popup, each a map with a single "text" key; index 0 holds 5
	 * and indexes 1 to 6 hold "10" to "60".
	 */
	private ArrayList<Map<String,Object>> list;
	/**
	 * Roller inside the interval popup, looked up from view in setPopupWindowDialog.
	 */
	private RollerView wheelsex;
	/**
	 * Inflated interval popup layout; it must be assigned before setPopupWindowDialog runs,
	 * because that method reads its children.
	 */
	private View view;
	
	/**
	 * Inflated time popup layout; it must be assigned before setHourDialog runs.
	 */
	private View hour_view;
	
	/**
	 * Cancel and confirm images of whichever popup was built last; both popup builders reassign
	 * them, so a listener set earlier belongs to an earlier view.
	 */
	private ImageView diss;
	private ImageView confirm;
	/**
	 * Read from shared preferences and sent as appUserId in every request; it is the empty string
	 * when nothing is stored under "id".
	 */
	private String userId;
	
	/**
	 * Spinner shown only while the initial range request runs; kept in a field so the response
	 * callbacks can dismiss it.
	 */
	private ProgressDialog dialog;
	/**
	 * Resource id of the label that opened the current popup; the confirm handlers compare against
	 * it to choose which label receives the picked value.
	 */
	private int id;
	/**
	 * Hour and minute captured once when the activity is created; every time popup starts its
	 * picker at this same moment, not the current time.
	 */
	private int hour;
	private int min;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medicine_remind);
		userId = SharedPreferencesUtils.getParam(MedicineRemindActivity.this, "id", "");
		// init must come before setListener, which dereferences the views it finds, and
		// getRemindRange comes last because its reply writes into those views.
		init();
		setListener();
		getRemindRange();
	}
	
	/**初始化控件*/
	public void init(){
		back = (ImageView) findViewById(R.id.back);
		
		remind_one_min = (TextView) findViewById(R.id.remind_one_min);
		remind_one_time1 = (TextView) findViewById(R.id.remind_one_time1);
		remind_one_time2 = (TextView) findViewById(R.id.remind_one_time2);
		remind_one_btn = (ImageView) findViewById(R.id.remind_one_btn);
		
		remind_two_min = (TextView) findViewById(R.id.remind_two_min);
		remind_two_time1 = (TextView) findViewById(R.id.remind_two_time1);
		remind_two_time2 = (TextView) findViewById(R.id.remind_two_time2);
		remind_two_btn = (ImageView) findViewById(R.id.remind_two_btn);
		
		remind_three_min = (TextView) findViewById(R.id.remind_three_min);
		remind_three_time1 = (TextView) findViewById(R.id.remind_three_time1);
		remind_three_time2 = (TextView) findViewById(R.id.remind_three_time2);
		remind_three_btn = (ImageView) findViewById(R.id.remind_three_btn);
		
		remind_four_min = (TextView) findViewById(R.id.remind_four_min);
		remind_four_time1 = (TextView) findViewById(R.id.remind_four_time1);
		remind_four_time2 = (TextView) findViewById(R.id.remind_four_time2);
		remind_four_btn = (ImageView) findViewById(R.id.remind_four_btn);
		
		remind_five_min = (TextView) findViewById(R.id.remind_five_min);
		remind_five_time1 = (TextView) findViewById(R.id.remind_five_time1);
		remind_five_time2 = (TextView) findViewById(R.id.remind_five_time2);
		remind_five_btn = (ImageView) findViewById(R.id.remind_five_btn);
		
		// Built once here and reused by every interval popup.
		list = new ArrayList<Map<String,Object>>();		
		
		// The first entry stores the Integer 5 while the loop stores Strings; the confirm handler
		// calls toString, so both display as plain digits.
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("text", 5);
		list.add(map1);
		
		// i runs from 1 to 6, giving 10, 20, 30, 40, 50 and 60, so the roller offers seven choices
		// in total.
		for(int i=1; i<7; i++){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("text", String.valueOf(i*10));
			list.add(map);
		}
		
		// Read only here, so reopening a time popup later in the same session starts from this
		// same time.
		Calendar calendar = Calendar.getInstance();
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		min = calendar.get(Calendar.MINUTE);
	}
	
	/**注册按钮监听事件*/
	public void setListener(){
		
		back.setOnClickListener(this);
		
		remind_one_min.setOnClickListener(this);
		remind_one_time1.setOnClickListener(this);
		remind_one_time2.setOnClickListener(this);
		remind_one_btn.setOnClickListener(this);
		// Tagging every switch 0 before any reply arrives lets the Integer cast in onClick succeed
		// even when the range request never completes; rows start out treated as off.
		remind_one_btn.setTag(0);
		
		remind_two_min.setOnClickListener(this);
		remind_two_time1.setOnClickListener(this);
		remind_two_time2.setOnClickListener(this);
		remind_two_btn.setOnClickListener(this);
		remind_two_btn.setTag(0);
		
		remind_three_min.setOnClickListener(this);
		remind_three_time1.setOnClickListener(this);
		remind_three_time2.setOnClickListener(this);
		remind_three_btn.setOnClickListener(this);
		remind_three_btn.setTag(0);
		
		remind_four_min.setOnClickListener(this);
		remind_four_time1.setOnClickListener(this);
		remind_four_time2.setOnClickListener(this);
		remind_four_btn.setOnClickListener(this);
		remind_four_btn.setTag(0);
		
		remind_five_min.setOnClickListener(this);
		remind_five_time1.setOnClickListener(this);
		remind_five_time2.setOnClickListener(this);
		remind_five_btn.setOnClickListener(this);
		remind_five_btn.setTag(0);
		
	}
	
	/**获取吃药提醒范围*/
	public void getRemindRange(){
		// When the network check fails, no request is sent; only an error dialog with a no-op
		// confirm button appears, and the switch tags stay at 0.
		if(NetUtils.checkNetWorkStatus(this)){
			dialog = new ProgressDialog(this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("获取吃药提醒信息...");
			dialog.show();
			// The spinner is shown before the request starts so that both callbacks always find a
			// dialog to dismiss.
			getRemindRangeInterface();
		}else{
			new CustomDialog(this).builder()
			.setTitle("很抱歉，操作失败")
			.setMsg("由于网络异常，请您核对网络")
			.setPositiveButton("确   认", new OnClickListener() {
				@Override
				public void onClick(View arg0) {

				}
			}).show();
		}
	}
	
	/**
	 * Posts appUserId to the reminder-range endpoint with a persistent cookie store attached, then
	 * maps the reply onto the rows. The expected reply is a JSON object with a boolean status and
	 * a data array whose objects carry serialNumber, warningSwitch, spacingInterval, startTime and
	 * endTime.
	 */
	public void getRemindRangeInterface(){
		
		RequestParams params =new RequestParams();
		params.put("appUserId", userId);
		
		AsyncHttpClient client = new AsyncHttpClient();
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		Log.i("Info", "appUserId="+userId);
		client.post("https://www.app-server.example/ywy-app-manager/appEquipment/getReminderRange.htm", params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String responseStr) {
				Log.i("Info", "获取提醒数据"+responseStr);
				// Dismissed before parsing, so the spinner closes even when the body is not valid
				// JSON.
				dialog.dismiss();
				if(responseStr != null){
					try {
						JSONObject object = new JSONObject(responseStr);
						// optBoolean yields false when status is absent or not a boolean, and then
						// no row is touched.
						boolean status = object.optBoolean("status");
						if(status){
							JSONArray array = object.optJSONArray("data");
							for(int i=0; i<array.length(); i++){
								JSONObject obj = array.getJSONObject(i);
								// optInt and optString fall back to 0 and an empty string for
								// missing keys, so an entry without warningSwitch is treated as
								// off and a missing interval shows as 0.
								int serialNumber = obj.optInt("serialNumber");
								int warningSwitch = obj.optInt("warningSwitch");
								int spacingInterval = obj.optInt("spacingInterval");
								String startTime = obj.optString("startTime");
								String endTime = obj.optString("endTime");
								// Only serial numbers 1 to 5 map to rows; other values are
								// skipped, and if two entries share a number the later one
								// overwrites the earlier.
								if(serialNumber == 1){
									// Switch 0 means off: the labels stay clickable for editing
									// and take the remind_click colour. Any other value means on:
									// the labels are locked, take remind_unclick, and the tag is
									// stored as 1 whatever the nonzero value was.
									if(warningSwitch == 0){
										remind_one_btn.setImageResource(R.drawable.close);
										remind_one_btn.setTag(0);
										remind_one_min.setClickable(true);
										remind_one_time1.setClickable(true);
										remind_one_time2.setClickable(true);
										setTextColor(remind_one_min, remind_one_time1, remind_one_time2, 0);
									}else{
										remind_one_btn.setImageResource(R.drawable.open);
										remind_one_btn.setTag(1);
										remind_one_min.setClickable(false);
										remind_one_time1.setClickable(false);
										remind_one_time2.setClickable(false);
										setTextColor(remind_one_min, remind_one_time1, remind_one_time2, 1);
									}
									// Written as plain digits, which a later switch tap parses
									// back with Integer.valueOf.
									remind_one_min.setText(String.valueOf(spacingInterval));
									remind_one_time1.setText(startTime);
									remind_one_time2.setText(endTime);
								}else if(serialNumber == 2){
									if(warningSwitch == 0){
										remind_two_btn.setImageResource(R.drawable.close);
										remind_two_btn.setTag(0);
										remind_two_min.setClickable(true);
										remind_two_time1.setClickable(true);
										remind_two_time2.setClickable(true);
										setTextColor(remind_two_min, remind_two_time1, remind_two_time2, 0);
									}else{
										remind_two_btn.setImageResource(R.drawable.open);
										remind_two_btn.setTag(1);
										remind_two_min.setClickable(false);
										remind_two_time1.setClickable(false);
										remind_two_time2.setClickable(false);
										setTextColor(remind_two_min, remind_two_time1, remind_two_time2, 1);
									}
									remind_two_min.setText(String.valueOf(spacingInterval));
									remind_two_time1.setText(startTime);
									remind_two_time2.setText(endTime);
								}else if(serialNumber == 3){
									if(warningSwitch == 0){
										remind_three_btn.setImageResource(R.drawable.close);
										remind_three_btn.setTag(0);
										remind_three_min.setClickable(true);
										remind_three_time1.setClickable(true);
										remind_three_time2.setClickable(true);
										setTextColor(remind_three_min, remind_three_time1, remind_three_time2, 0);
									}else{
										remind_three_btn.setImageResource(R.drawable.open);
										remind_three_btn.setTag(1);
										remind_three_min.setClickable(false);
										remind_three_time1.setClickable(false);
										remind_three_time2.setClickable(false);
										setTextColor(remind_three_min, remind_three_time1, remind_three_time2, 1);
									}
									remind_three_min.setText(String.valueOf(spacingInterval));
									remind_three_time1.setText(startTime);
									remind_three_time2.setText(endTime);
								}else if(serialNumber == 4){
									if(warningSwitch == 0){
										remind_four_btn.setImageResource(R.drawable.close);
										remind_four_btn.setTag(0);
										remind_four_min.setClickable(true);
										remind_four_time1.setClickable(true);
										remind_four_time2.setClickable(true);
										setTextColor(remind_four_min, remind_four_time1, remind_four_time2, 0);
									}else{
										remind_four_btn.setImageResource(R.drawable.open);
										remind_four_btn.setTag(1);
										remind_four_min.setClickable(false);
										remind_four_time1.setClickable(false);
										remind_four_time2.setClickable(false);
										setTextColor(remind_four_min, remind_four_time1, remind_four_time2, 1);
									}
									remind_four_min.setText(String.valueOf(spacingInterval));
									remind_four_time1.setText(startTime);
									remind_four_time2.setText(endTime);
								}else if(serialNumber == 5){
									if(warningSwitch == 0){
										remind_five_btn.setImageResource(R.drawable.close);
										remind_five_btn.setTag(0);
										remind_five_min.setClickable(true);
										remind_five_time1.setClickable(true);
										remind_five_time2.setClickable(true);
										setTextColor(remind_five_min, remind_five_time1, remind_five_time2, 0);
									}else{
										remind_five_btn.setImageResource(R.drawable.open);
										remind_five_btn.setTag(1);
										remind_five_min.setClickable(false);
										remind_five_time1.setClickable(false);
										remind_five_time2.setClickable(false);
										setTextColor(remind_five_min, remind_five_time1, remind_five_time2, 1);
									}
									remind_five_min.setText(String.valueOf(spacingInterval));
									remind_five_time1.setText(startTime);
									remind_five_time2.setText(endTime);
								}
							} 
						}
					} catch (JSONException e) {
						// A parse error is only logged; the spinner is already gone and rows keep
						// whatever earlier entries set.
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String responseStr,
					Throwable arg3) {
				// Failure closes the spinner and shows the same network error dialog as the
				// offline case, leaving rows and tags unchanged.
				dialog.dismiss();
				new CustomDialog(MedicineRemindActivity.this).builder()
	            .setTitle("很抱歉，操作失败")
	            .setMsg("由于网络异常，请您核对网络")
	            .setPositiveButton("确   认", new OnClickListener() {
	                @Override
	                public void onClick(View arg0) {

	                }
	            }).show();
			}
		});
		
	}

	
	@Override
	public void onClick(View v) {

		// Labels record their own id in the shared id field and open the matching popup; switch
		// images start the server round trip for their row.
		switch (v.getId()) {

		case R.id.back:
			finish();
			break;
			
		case R.id.remind_one_min:
			// id is set before the popup opens because the confirm handler runs later and uses it
			// to know which label to fill.
			id = R.id.remind_one_min;
			setMinPop();
			break;
			
		case R.id.remind_one_btn:
			
			// The interval, start and end are read from the labels as they stand, so edits made
			// through the popups are what gets sent.
			int serialNumber1 = 1;
			// Integer.valueOf needs the interval label to hold whole-number text such as "30",
			// which both the server reply and the roller supply.
			int spacingInterval1 = Integer.valueOf(remind_one_min.getText().toString().trim());
			String statrTime1 = remind_one_time1.getText().toString().trim();
			String endTime1 = remind_one_time2.getText().toString().trim();
			int tag1 = (Integer) remind_one_btn.getTag();
			// Off (tag 0): post the range, and turn the switch to 1 only after the range is
			// accepted. On (tag 1): post switch 0 directly without resending the range. The local
			// tag is not changed here; updateeWarningSwitch sets it after the server confirms.
			if(tag1 == 0){
				tag1 = 1;
				updateReminderRange(serialNumber1, spacingInterval1, statrTime1, endTime1, tag1);
			}else{
				tag1 = 0;
				updateeWarningSwitch(tag1, serialNumber1);
			}
			
			break;
			
		case R.id.remind_one_time1:
			id = R.id.remind_one_time1;
			setTimePop();
			break;
			
		case R.id.remind_one_time2:
			id = R.id.remind_one_time2;
			setTimePop();
			break;
		
		case R.id.remind_two_min:
			id = R.id.remind_two_min;
			setMinPop();
			break;
			
		// Rows two to five repeat row one's steps with their own views and with serial numbers 2
		// to 5.
		case R.id.remind_two_btn:
			int serialNumber2 = 2;
			int spacingInterval2 = Integer.valueOf(remind_two_min.getText().toString().trim());
			String statrTime2 = remind_two_time1.getText().toString().trim();
			String endTime2 = remind_two_time2.getText().toString().trim();
			int tag2 = (Integer) remind_two_btn.getTag();
			if(tag2 == 0){
				tag2 = 1;
				updateReminderRange(serialNumber2, spacingInterval2, statrTime2, endTime2, tag2);
			}else{
				tag2 = 0;
				updateeWarningSwitch(tag2, serialNumber2);
			}
			
			break;
			
		case R.id.remind_two_time1:
			id = R.id.remind_two_time1;
			setTimePop();
			break;
			
		case R.id.remind_two_time2:
			id = R.id.remind_two_time2;
			setTimePop();
			break;
			
		case R.id.remind_three_min:
			id = R.id.remind_three_min;
			setMinPop();
			break;
			
		case R.id.remind_three_btn:
			int serialNumber3 = 3;
			int spacingInterval3 = Integer.valueOf(remind_three_min.getText().toString().trim());
			String statrTime3 = remind_three_time1.getText().toString().trim();
			String endTime3 = remind_three_time2.getText().toString().trim();
			int tag3 = (Integer) remind_three_btn.getTag();
			if(tag3 == 0){
				tag3 = 1;
				updateReminderRange(serialNumber3, spacingInterval3, statrTime3, endTime3, tag3);
			}else{
				tag3 = 0;
				updateeWarningSwitch(tag3, serialNumber3);
			}
			
			break;
			
		case R.id.remind_three_time1:
			id = R.id.remind_three_time1;
			setTimePop();
			break;
			
		case R.id.remind_three_time2:
			id = R.id.remind_three_time2;
			setTimePop();
			break;
			
		case R.id.remind_four_min:
			id = R.id.remind_four_min;
			setMinPop();
			break;
			
		case R.id.remind_four_btn:
			int serialNumber4 = 4;
			int spacingInterval4 = Integer.valueOf(remind_four_min.getText().toString().trim());
			String statrTime4 = remind_four_time1.getText().toString().trim();
			String endTime4 = remind_four_time2.getText().toString().trim();
			int tag4 = (Integer) remind_four_btn.getTag();
			if(tag4 == 0){
				tag4 = 1;
				updateReminderRange(serialNumber4, spacingInterval4, statrTime4, endTime4, tag4);
			}else{
				tag4 = 0;
				updateeWarningSwitch(tag4, serialNumber4);
			}
			
			break;
			
		case R.id.remind_four_time1:
			id = R.id.remind_four_time1;
			setTimePop();
			break;
			
		case R.id.remind_four_time2:
			id = R.id.remind_four_time2;
			setTimePop();
			break;
			
		case R.id.remind_five_min:
			id = R.id.remind_five_min;
			setMinPop();
			break;
			
		case R.id.remind_five_btn:
			int serialNumber5 = 5;
			int spacingInterval5 = Integer.valueOf(remind_five_min.getText().toString().trim());
			String statrTime5 = remind_five_time1.getText().toString().trim();
			String endTime5 = remind_five_time2.getText().toString().trim();
			int tag5 = (Integer) remind_five_btn.getTag();
			if(tag5 == 0){
				tag5 = 1;
				updateReminderRange(serialNumber5, spacingInterval5, statrTime5, endTime5, tag5);
			}else{
				tag5 = 0;
				updateeWarningSwitch(tag5, serialNumber5);
			}
			
			break;
			
		case R.id.remind_five_time1:
			id = R.id.remind_five_time1;
			setTimePop();
			break;
			
		case R.id.remind_five_time2:
			id = R.id.remind_five_time2;
			setTimePop();
			break;
			
		default:
			break;
		
		}
		
	}
	
	/**修改提醒时间段*/
	public void updateReminderRange(final int serialNumber,int spacingInterval, String startTime, String endTime, final int tag){
		// Posts the row's serial number, interval and both times; serialNumber and tag are final
		// so the callback can pass them on. Only a reply whose status is true leads to the switch
		// request, so a row is never switched on locally unless its range was saved; a false
		// status changes nothing and shows no message.
		RequestParams params = new RequestParams();
		params.put("appUserId", userId);
		params.put("serialNumber", serialNumber);
		params.put("spacingInterval", spacingInterval);
		params.put("startTime", startTime);
		params.put("endTime", endTime);
		
		AsyncHttpClient client = new AsyncHttpClient();
		Log.i("Info", "参数："+params.toString());
		client.post("https://www.app-server.example/ywy-app-manager/appEquipment/updateReminderRange.htm", params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String responseStr) {
				Log.i("Info", "修改提醒成功:"+responseStr);
				if(responseStr != null){
					try {
						JSONObject object = new JSONObject(responseStr);
						boolean status =  object.optBoolean("status");
						if(status == true){
							// Chaining here, not in onClick, keeps the two requests in order: the
							// switch request is only sent after the range reply has arrived.
							updateeWarningSwitch(tag,serialNumber);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String responseStr,
					Throwable arg3) {
				// On network failure the same error dialog appears and the switch tag is left as
				// it was, so the next tap retries the same direction.
				new CustomDialog(MedicineRemindActivity.this).builder()
	            .setTitle("很抱歉，操作失败")
	            .setMsg("由于网络异常，请您核对网络")
	            .setPositiveButton("确   认", new OnClickListener() {
	                @Override
	                public void onClick(View arg0) {

	                }
	            }).show();
			}
		});
	}
	
	/**设置提醒开关改变*/
	public void updateeWarningSwitch(final int warningSwitch,final int serialNumber){
		// Posts the new switch value for one row and, only after a true status, applies it
		// locally. It is called directly when turning a row off, and from updateReminderRange's
		// success callback when turning one on.
		RequestParams params = new RequestParams();
		params.put("appUserId", userId);
		params.put("warningSwitch", warningSwitch);
		params.put("serialNumber", serialNumber);
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://www.app-server.example/ywy-app-manager/appEquipment/updateeWarningSwitch.htm", params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String responseStr) {
				Log.i("Info", "设置开关成功:"+responseStr);
				try {
					if(responseStr != null){
						JSONObject object = new JSONObject(responseStr);
						boolean status = object.optBoolean("status");
						if(status == true){
							if(serialNumber==1){
								// Setting the tag only after confirmation keeps it matching the
								// server; for example, tapping row two while its tag is 1 sends 0,
								// and only then does the tag become 0 and the row's labels become
								// clickable again.
								remind_one_btn.setTag(warningSwitch);
								// Same off/on rule as the initial load: 0 unlocks the labels with
								// remind_click, 1 locks them with remind_unclick.
								if(warningSwitch == 0){
									remind_one_btn.setImageResource(R.drawable.close);
									remind_one_min.setClickable(true);
									remind_one_time1.setClickable(true);
									remind_one_time2.setClickable(true);
									setTextColor(remind_one_min, remind_one_time1, remind_one_time2, 0);
								}else{
									remind_one_btn.setImageResource(R.drawable.open);
									remind_one_min.setClickable(false);
									remind_one_time1.setClickable(false);
									remind_one_time2.setClickable(false);
									setTextColor(remind_one_min, remind_one_time1, remind_one_time2, 1);
								}
							}else if(serialNumber==2){
								remind_two_btn.setTag(warningSwitch);
								if(warningSwitch == 0){
									remind_two_btn.setImageResource(R.drawable.close);
									remind_two_min.setClickable(true);
									remind_two_time1.setClickable(true);
									remind_two_time2.setClickable(true);
									setTextColor(remind_two_min, remind_two_time1, remind_two_time2, 0);
								}else{
									remind_two_btn.setImageResource(R.drawable.open);
									remind_two_min.setClickable(false);
									remind_two_time1.setClickable(false);
									remind_two_time2.setClickable(false);
									setTextColor(remind_two_min, remind_two_time1, remind_two_time2, 1);
								}
							}else if(serialNumber==3){
								remind_three_btn.setTag(warningSwitch);
								if(warningSwitch == 0){
									remind_three_btn.setImageResource(R.drawable.close);
									remind_three_min.setClickable(true);
									remind_three_time1.setClickable(true);
									remind_three_time2.setClickable(true);
									setTextColor(remind_three_min, remind_three_time1, remind_three_time2, 0);
								}else{
									remind_three_btn.setImageResource(R.drawable.open);
									remind_three_min.setClickable(false);
									remind_three_time1.setClickable(false);
									remind_three_time2.setClickable(false);
									setTextColor(remind_three_min, remind_three_time1, remind_three_time2, 1);
								}
							}else if(serialNumber==4){
								remind_four_btn.setTag(warningSwitch);
								if(warningSwitch == 0){
									remind_four_btn.setImageResource(R.drawable.close);
									remind_four_min.setClickable(true);
									remind_four_time1.setClickable(true);
									remind_four_time2.setClickable(true);
									setTextColor(remind_four_min, remind_four_time1, remind_four_time2, 0);
								}else{
									remind_four_btn.setImageResource(R.drawable.open);
									remind_four_min.setClickable(false);
									remind_four_time1.setClickable(false);
									remind_four_time2.setClickable(false);
									setTextColor(remind_four_min, remind_four_time1, remind_four_time2, 1);
								}
							}else if(serialNumber==5){
								remind_five_btn.setTag(warningSwitch);
								if(warningSwitch == 0){
									remind_five_btn.setImageResource(R.drawable.close);
									remind_five_min.setClickable(true);
									remind_five_time1.setClickable(true);
									remind_five_time2.setClickable(true);
									setTextColor(remind_five_min, remind_five_time1, remind_five_time2, 0);
								}else{
									remind_five_btn.setImageResource(R.drawable.open);
									remind_five_min.setClickable(false);
									remind_five_time1.setClickable(false);
									remind_five_time2.setClickable(false);
									setTextColor(remind_five_min, remind_five_time1, remind_five_time2, 1);
								}
							}
							// The reply's data field is shown verbatim as the toast text after the
							// row has been updated.
							String data = object.optString("data");
							Toast.makeText(MedicineRemindActivity.this, data, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					// A parse error is only logged; the tag and image keep their previous state.
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String responseStr,
					Throwable arg3) {
				new CustomDialog(MedicineRemindActivity.this).builder()
	            .setTitle("很抱歉，操作失败")
	            .setMsg("由于网络异常，请您核对网络")
	            .setPositiveButton("确   认", new OnClickListener() {
	                @Override
	                public void onClick(View arg0) {

	                }
	            }).show();
			}
		});
		
	}
	
	/**设置文字颜色*/
	public void setTextColor(TextView min,TextView time_one,TextView time_two,int tag){
		// tag 0 (off) gives all three labels the remind_click colour and any other value gives
		// remind_unclick; callers pass the same value they store as the switch tag.
		if(tag == 0){
			min.setTextColor(getResources().getColor(R.color.remind_click));
			time_one.setTextColor(getResources().getColor(R.color.remind_click));
			time_two.setTextColor(getResources().getColor(R.color.remind_click));
		}else{
			min.setTextColor(getResources().getColor(R.color.remind_unclick));
			time_one.setTextColor(getResources().getColor(R.color.remind_unclick));
			time_two.setTextColor(getResources().getColor(R.color.remind_unclick));
		}
	}
	
	/**时间间隔*/
	protected void setPopupWindowDialog() {
		
		// Needs view already inflated by setMinPop; it pulls the cancel, confirm and roller views
		// out of that layout before wrapping it in a new full-width popup.
		diss = (ImageView) view.findViewById(R.id.sex_dialog_cancel);
		confirm = (ImageView) view.findViewById(R.id.sex_dialog_album);
		wheelsex = (RollerView) view.findViewById(R.id.roller_sex);

		mPopupWindowDialog = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mPopupWindowDialog.setAnimationStyle(R.style.popupAnim);
		// Focusable lets the popup take key events such as back while it is shown.
		mPopupWindowDialog.setFocusable(true);
		mPopupWindowDialog.update();

		// Together with setOutsideTouchable, giving the window a background drawable, even one
		// that holds no bitmap, is what lets outside touches dismiss it on older platform
		// versions.
		mPopupWindowDialog.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		// 设置Popupwindow外部区域是否可触摸
		mPopupWindowDialog.setOutsideTouchable(true);
	
	}
	
	public void setMinPop(){
		
		// A fresh layout and popup are made on every open; the previous window object is replaced,
		// not reused.
		view = LayoutInflater.from(MedicineRemindActivity.this).inflate(R.layout.sex, null);

		TextView textView = (TextView) view.findViewById(R.id.sex_tv);
		textView.setText("时间提醒间隔");
		
		setPopupWindowDialog();
		
		// Must come after setPopupWindowDialog, because that is where wheelsex is looked up from
		// the new view.
		wheelsex.setAdapter(new ArrayRollerAdapter<>(list));
		// Three of the seven entries are visible at once.
		wheelsex.setVisibleItems(3);
		
		if (mPopupWindowDialog != null) {
			// Anchored to the activity's container view, the popup appears at the bottom edge,
			// centred horizontally.
			mPopupWindowDialog.showAtLocation((View) findViewById(R.id.remind_container), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
		
		// Listeners are attached after the window exists; they use the diss and confirm just
		// reassigned and close over the mPopupWindowDialog field.
		MinBtn();
	}
	
	protected void MinBtn(){
		
		// Cancel only closes the window; the label keeps its previous text.
		diss.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (mPopupWindowDialog != null && mPopupWindowDialog.isShowing()) {
					mPopupWindowDialog.dismiss();
				}
			}
		});
		
		confirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The roller index maps straight into list; for example index 0 gives "5" and
				// index 2 gives "20".
				int pCurrent = wheelsex.getCurrentItem();
				
				// Only an interval label id can match here, because id was set by the label that
				// opened this popup.
				if(id==R.id.remind_one_min){
					remind_one_min.setText(list.get(pCurrent).get("text").toString());
				}else if(id==R.id.remind_two_min){
					remind_two_min.setText(list.get(pCurrent).get("text").toString());
				}else if(id==R.id.remind_three_min){
					remind_three_min.setText(list.get(pCurrent).get("text").toString());
				}else if(id==R.id.remind_four_min){
					remind_four_min.setText(list.get(pCurrent).get("text").toString());
				}else if(id==R.id.remind_five_min){
					remind_five_min.setText(list.get(pCurrent).get("text").toString());
				}
				
				// The window is closed only after the label is written, so the selection is
				// applied even though the popup disappears.
				if (mPopupWindowDialog != null && mPopupWindowDialog.isShowing()) {
					mPopupWindowDialog.dismiss();
				}
			}
		});
		
	}
	
	/**时间段*/
	public void setTimePop(){
		// Must be inflated before setHourDialog, which reads the buttons from hour_view.
		hour_view = LayoutInflater.from(MedicineRemindActivity.this).inflate(R.layout.hour, null);
		TextView t = (TextView)hour_view.findViewById(R.id.time_dialog_title);
		t.setText("请设置时间段");
		setHourDialog();
		ScreenInfo screenInfo = new ScreenInfo(MedicineRemindActivity.this);
		// The picker is built on hour_view and given the screen height before initDateTimePicker
		// seeds it with the hour and minute captured at creation.
		wheelHour = new WheelHour(hour_view, 0, MedicineRemindActivity.this);
		wheelHour.screenheight = screenInfo.getHeight();
		wheelHour.initDateTimePicker(hour, min);
		
		if (mPopupWindowDialog != null) {
			mPopupWindowDialog.showAtLocation((View) findViewById(R.id.remind_container), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
		
		// Buttons are wired last because setHourDialog has just reassigned diss, confirm and the
		// window they refer to.
		timeBtn();
	}
	
	protected void setHourDialog(){
		// Same window setup as setPopupWindowDialog, but for the time layout; it also reassigns
		// diss and confirm, which is why timeBtn must run after it.
		diss = (ImageView) hour_view.findViewById(R.id.sex_dialog_cancel);
		confirm = (ImageView) hour_view.findViewById(R.id.sex_dialog_album);
				
		mPopupWindowDialog = new PopupWindow(hour_view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mPopupWindowDialog.setAnimationStyle(R.style.popupAnim);
		mPopupWindowDialog.setFocusable(true);
		mPopupWindowDialog.update();

		// As in the interval popup, the background drawable is needed for outside touches to close
		// the window.
		mPopupWindowDialog.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		// 设置Popupwindow外部区域是否可触摸
		mPopupWindowDialog.setOutsideTouchable(true);
	}
	
	protected void timeBtn(){
		
		diss.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (mPopupWindowDialog != null && mPopupWindowDialog.isShowing()) {
					mPopupWindowDialog.dismiss();
				}
			}
		});
		
		confirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Each confirm writes the picker's value into the one time label whose id opened
				// the popup; any other id leaves every label unchanged.
				if(id==R.id.remind_one_time1){
					remind_one_time1.setText(wheelHour.setDataTime());
				}else if(id==R.id.remind_one_time2){
					remind_one_time2.setText(wheelHour.setDataTime());
				}else if(id==R.id.remind_two_time1){
					remind_two_time1.setText(wheelHour.setDataTime());
				}else if(id==R.id.remind_two_time2){
					remind_two_time2.setText(wheelHour.setDataTime());
				}else if(id==R.id.remind_three_time1){
					remind_three_time1.setText(wheelHour.setDataTime());
				}else if(id==R.id.remind_three_time2){
					remind_three_time2.setText(wheelHour.setDataTime());
				}else if(id==R.id.remind_four_time1){
					remind_four_time1.setText(wheelHour.setDataTime());
				}else if(id==R.id.remind_four_time2){
					remind_four_time2.setText(wheelHour.setDataTime());
				}else if(id==R.id.remind_five_time1){
					remind_five_time1.setText(wheelHour.setDataTime());
				}else if(id==R.id.remind_five_time2){
					remind_five_time2.setText(wheelHour.setDataTime());
				}
				// The window is closed whether or not any label matched.
				if (mPopupWindowDialog != null && mPopupWindowDialog.isShowing()) {
					mPopupWindowDialog.dismiss();
				}
			}
		});
		
	}
	
}
