/*
 * Lets the user search for a person to look after by the text typed in a search box, show that
 * person's profile, pick a relation on a wheel in a popup, and submit the link to the server. A
 * successful search fills the profile fields and sets id. The add button requires id other than -1
 * and a picked relation, then posts id and the relation code at index pCurrent of rels. Both
 * requests report their outcome by sending a code to handler: 0 for success, 2 for a network or
 * parse error, 3 for a server message held in message. onCreate fills rels once, from a stored
 * JSON string or from four built-in entries.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yuewuyou.dialog.CustomDialog;
import com.example.yuewuyou.net.NetUtils;
import com.example.yuewuyou.roller.ArrayRollerAdapter;
import com.example.yuewuyou.roller.RollerView;
import com.example.yuewuyou.util.SharedPreferencesUtils;
import com.example.yuewuyou.util.Validator;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchGuardianActivity extends Activity {
	/**
	 * Spinner for whichever request is running; each request replaces it, and handler or the
	 * search success branch dismisses it.
	 */
	private ProgressDialog Dialog;
	private ImageView back;
	private EditText search_guardian_content;
	private LinearLayout seach_guardian_search;
	private Button search_guardian_add;
	/**
	 * cardNo holds the trimmed search text that searchCareCustomerInfo posts.
	 */
	private String cusId, cardNo;
	/**
	 * Server text set by a callback just before it sends code 3; handler case 3 shows it in a
	 * dialog.
	 */
	private String message;
	/**
	 * Profile values copied from the customerInfo object of a search reply; setView writes them
	 * into the views.
	 */
	private String pil_name, pil_gender,pil_relation,pil_age,pil_height, pil_weight, pil_stride, pil_phoneOne,pil_id, pil_birthday, pil_peopleNumber,pil_deviceid;
	private String  sex, relations, equipNo;
	private EditText name,height, weight, stride, phoneOne,peopleNumber;
	private TextView gender,relation, age ,equipment;
/**
 * Server id of the found person, or -1 when none was found. Each search resets it, and the add
 * button checks it.
 */
private int id = -1;
private TextView single_cancle,single_sure;
private PopupWindow popupWindow;
private RollerView wheelname; // 滚轮名字
/**
 * Relation choices in wheel order, each a map with "id", the code sent on add, and "text", the
 * label shown.
 */
private ArrayList<Map<String, Object>> rels = new ArrayList<Map<String, Object>>();
/**
 * Index in rels of the last wheel item confirmed with single_sure; addCareCustomer reads the
 * relation code at this index.
 */
private int pCurrent;
/**
 * Popup content, inflated again on each tap of relation and wrapped by setPopupWindowDialog.
 */
private View view;
private String relate;
private int year, month, day;
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_search_guardian);
	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);                //隐藏输入法
	intView();                    //初始化控件
	intres();                        //初始化数据
}
// 控件
private void intView() {
	back = (ImageView) findViewById(R.id.back);
	name = (EditText) findViewById(R.id.pil_name);
	age = (TextView)findViewById(R.id.pil_age);
	gender = (TextView) findViewById(R.id.pil_gender);
	height = (EditText) findViewById(R.id.pil_height);
	phoneOne = (EditText) findViewById(R.id.pil_phoneOne);
	relation = (TextView) findViewById(R.id.pil_relation);
	stride = (EditText) findViewById(R.id.pil_stride);
	weight = (EditText) findViewById(R.id.pil_weight);
	peopleNumber =(EditText)findViewById(R.id.pil_peopleNumber);
	equipment = (TextView) findViewById(R.id.pil_equipment);
	// Back icon closes the screen with the same exit animation as the hardware back key in
	// onKeyDown.
	back.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			SearchGuardianActivity.this.finish();
			SearchGuardianActivity.this.overridePendingTransition(R.anim.keep1, R.anim.uptodown);
		}
	});
	search_guardian_content = (EditText) findViewById(R.id.search_guardian_content);
	seach_guardian_search = (LinearLayout) findViewById(R.id.seach_guardian_search);
	seach_guardian_search.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// 隐藏软键盘
			View views = getWindow().peekDecorView();
            if (views != null) {
                InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputmanger.hideSoftInputFromWindow(views.getWindowToken(), 0);
            }
            // The trimmed text goes into cardNo for searchCareCustomerInfo; empty input starts no
            // search and shows no message.
            cardNo = search_guardian_content.getText().toString().trim();

            if (NetUtils.checkNetWorkStatus(SearchGuardianActivity.this)) {
                if (!TextUtils.isEmpty(cardNo)) {
                    searchCareCustomerInfo(); // 搜索
                }

            } else {
                new CustomDialog(SearchGuardianActivity.this).builder()
                        .setTitle("很抱歉，操作失败")
                        .setMsg("由于网络异常，请您核对网络。")
                        .setPositiveButton("确   认", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                            }
                        })
                        .show();
            }

		}
	});
	search_guardian_add = (Button) findViewById(R.id.search_guardian_add);
	search_guardian_add.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// 交互，添加被监护人
            if (NetUtils.checkNetWorkStatus(SearchGuardianActivity.this)) {
                // id stays -1 until a search succeeds, so the add is refused with a toast before
                // then.
                if (id != -1) {

                    // setView sets the placeholder 请选择 here, and only a confirmed wheel pick
                    // replaces it, so add needs an explicit choice.
                    if (!relation.getText().toString().equals("请选择")) {
                        addCareCustomer();
                    } else {
                        Toast.makeText(SearchGuardianActivity.this,
                                "请选择关系", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(SearchGuardianActivity.this,
                            "没有搜索到该被监护人，无法添加",
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                new CustomDialog(SearchGuardianActivity.this).builder()
                        .setTitle("很抱歉，操作失败")
                        .setMsg("由于网络异常，请您核对网络。")
                        .setPositiveButton("确   认", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                            }
                        })
                        .show();
            }

		}
	});
	relation.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
						//  自定义PopupWindow
			 view = LayoutInflater.from(SearchGuardianActivity.this).inflate(
						R.layout.single_column_pop, null);
				wheelname = (RollerView) view.findViewById(R.id.roller_report_name);
				single_cancle = (TextView) view.findViewById(R.id.single_cancle);
				single_sure = (TextView) view.findViewById(R.id.single_sure);
				// Must run after view is inflated, because the popup wraps that view.
				setPopupWindowDialog();
				wheelname.setAdapter(new ArrayRollerAdapter<Map<String, Object>>(rels));
				wheelname.setVisibleItems(5);
				if (popupWindow != null) {
					popupWindow.showAtLocation(
							(View) SearchGuardianActivity.this.findViewById(R.id.scrollView1),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				// Dims the window to half opacity while the popup shows; the confirm and cancel
				// buttons and poponDismissListener set it back to 1.
				backgroundAlpha(0.5f);
				// Binds cancel and confirm on the buttons of this newly inflated view.
				nameBtn();
						
	
		}
	});
	// 设置关系不可点击
	relation.setClickable(false);
}
/**
 *
 *Description: 添加人关系
 */

	private void intres(){
		// Reads the JSON stored under key "relate", shaped as {"list":[{"value":...,"text":...}]};
		// each item becomes a map whose "value" is stored as "id".
		String data = SharedPreferencesUtils.getParam(SearchGuardianActivity.this, "relate", "");
		if (!data.equals("")){
			try {
				JSONObject  jo = new JSONObject(data);
				JSONArray sq = jo.getJSONArray("list");
				for (int j = 0; j < sq.length(); j++) {

					HashMap<String, Object> map = new HashMap<String, Object>();
					JSONObject jb = (JSONObject) sq.get(j);
					map.put("id",jb.optString("value"));
					map.put("text", jb.optString("text"));
					rels.add(map);

				}
				// Return after a full parse. On JSONException, entries added before the bad item
				// stay in rels, and the built-in list is used only when nothing is stored.
				return;
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			Map<String,Object> ma = new HashMap<String,Object>();
			HashMap<String, Object> map1 = new HashMap<String, Object>();
			HashMap<String, Object> map2 = new HashMap<String, Object>();
			HashMap<String, Object> map3 = new HashMap<String, Object>();
			HashMap<String, Object> map4 = new HashMap<String, Object>();
			// Built-in relations with codes 1 to 4, used when the stored value is empty.
			map1.put("id", "1");
			map1.put("text", "子女");
			map2.put("id", "2");
			map2.put("text", "朋友");
			map3.put("id", "3");
			map3.put("text", "兄弟姐妹");
			map4.put("id", "4");
			map4.put("text", "其他");
			rels.add(map1);
			rels.add(map2);
			rels.add(map3);
			rels.add(map4);

		}
	}
/**
 *
 *Description: 返回数据到控件
 */

	private void setView(){
	// The relation from the server is copied, but the relation view is reset to the placeholder,
	// so the user must pick again.
	relations = pil_relation;
	name.setText(pil_name);
	// Code "0" shows 男 and "1" shows 女. Any other value leaves gender empty, as setDefault left
	// it, and leaves sex unchanged.
	if (pil_gender.equals("0")) {

	    sex = pil_gender;
	    gender.setText("男");

    } else if (pil_gender.equals("1")) {
        sex =pil_gender;//1表示性别为女"
	    gender.setText("女");
    }
	// An empty age becomes "0". With no birthday, age 34 shows 34岁; with a birthday, the label is
	// the birthday, then 、, then the age.
	if (TextUtils.isEmpty(pil_age)){
		pil_age = "0";
	}
	if(TextUtils.isEmpty(pil_birthday)){
		age.setText(pil_age +"岁");
	}else{
		age.setText(pil_birthday + "、" + pil_age +"岁");
	}
	equipment.setText(equipNo);
	// Units are appended for display only: height 170 shows 170CM and weight 60 shows 60kg.
	height.setText(pil_height + "CM");
	phoneOne.setText(pil_phoneOne);
	relation.setText("请选择");
	stride.setText(pil_stride);
	weight.setText(pil_weight + "kg");
	peopleNumber.setText(pil_peopleNumber);
}
/**
 *
 *Description: 搜索接口
 */
    public void searchCareCustomerInfo() {
        // Clearing id and the fields first means a failed search leaves add blocked and shows no
        // profile from an earlier search.
        id = -1;
        setDefault();
        // The relation picker stays disabled until the reply has status "1".
        relation.setClickable(false);
        Dialog = new ProgressDialog(this);
        Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        Dialog.setMessage("正在获取被监护人信息...");
        Dialog.show();
        // When offline, the spinner just shown is dismissed and a network dialog appears instead.
        if (NetUtils.checkNetWorkStatus(SearchGuardianActivity.this)) {
            RequestParams params = new RequestParams();
            params.put("cardNo", cardNo);
            AsyncHttpClient client = new AsyncHttpClient();
            // Cookies saved by PersistentCookieStore are sent with this request, and cookies in
            // the reply are stored back.
            PersistentCookieStore myCookieStore = new PersistentCookieStore(
                    SearchGuardianActivity.this);
            client.setCookieStore(myCookieStore);
            client.post("https://app.example/ywy-app-manager/service/searchCareCustomerInfo.htm", params,
                    new TextHttpResponseHandler() {
                        @Override
                        public void onSuccess(final int resultCode,
                                              Header[] arg1,
                                              final String resultString) {
                            Log.i("TAG", "获取被监护人信息成功" + resultString);
                            Message msg = handler.obtainMessage();
                            // Status "1" carries customerInfo. Status "0" or any other status
                            // shows msg through code 3. A null body or invalid JSON sends code 2.
                            if (resultString != null) {
                                JSONObject object = null;
                                try {
                                    object = new JSONObject(resultString);
                                    String status = object.optString("status");
                                    if (status.equals("0")) {
                                        message = object.optString("msg");
                                        msg.what = 3;
                                        handler.sendMessage(msg);
                                    } else if (status.equals("1")) {
                                        // 设置点击
                                        relation.setClickable(true);
                                        JSONObject obj = object
                                                .optJSONObject("customerInfo");
                                        // A non -1 id here is what later enables the add button.
                                        id = obj.optInt("id");
                                        pil_name = obj.optString("cusName").trim();

                                        try {
                                            // cusName arrives URL-encoded as UTF-8 and is decoded
                                            // before display; a '+' becomes a space.
                                            pil_name = URLDecoder.decode(pil_name,
                                                    "UTF-8");
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                        pil_height = obj.optString("height").trim();
                                        pil_weight = obj.optString("weight").trim();

                                        pil_peopleNumber = obj.optString("cardNumber").trim();
                                        pil_stride = obj.optString("step").trim();

                                        pil_gender = obj.optString("gender").trim();
                                        pil_phoneOne = obj.optString("mobilephone").trim();
                                        // When the key is missing, age falls back to "0".
                                        pil_age = obj.optString("age", "0").trim();
                                        equipNo = obj.optString("equipNo").trim();
                                        pil_birthday = obj.optString("birthday").trim();
                                        setView();

                                        // Only this branch dismisses the spinner directly; every
                                        // other outcome dismisses it in handler.
                                        Dialog.dismiss();
                                    } else {
                                        message = object.optString("msg");
                                        msg.what = 3;
                                        handler.sendMessage(msg);
                                    }
                                } catch (JSONException e) {
                                    msg.what = 2;
                                    handler.sendMessage(msg);
                                }
                            } else {
                                msg.what = 2;
                                handler.sendMessage(msg);
                            }

                        }

                        // An HTTP error or no response is shown as the generic network dialog
                        // through code 2.
                        @Override
                        public void onFailure(int arg0, Header[] arg1,
                                              String responseString, Throwable arg3) {
                            Log.i("TAG", "获取被监护人信息失败" + responseString);
                            Message msg = handler.obtainMessage();
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }
                    });
        } else {
            Dialog.dismiss();
            new CustomDialog(SearchGuardianActivity.this).builder()
                    .setTitle("很抱歉，操作失败")
                    .setMsg("由于网络异常，请您核对网络")
                    .setPositiveButton("确   认", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                        }
                    })
                    .show();
        }
    }

    /**
     * @Description:添加接口
     */

    public void addCareCustomer() {
        // Network status is not checked here, because the add button checks it before calling.
        Dialog = new ProgressDialog(this);
        Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        Dialog.setMessage("正在添加被监护人信息...");
        Dialog.show();

        RequestParams params = new RequestParams();
        params.put("cusId", id);
        // Sends the code of the confirmed relation; with the built-in list, pCurrent 1 sends "2".
        params.put("relate", rels.get(pCurrent).get("id").toString());
        Log.i("TAG", "添加被监护人参数" + params.toString());

        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(
                SearchGuardianActivity.this);
        client.setCookieStore(myCookieStore);
        client.post("https://app.example/ywy-app-manager/service/addCareCustomer.htm", params,
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(final int resultCode, Header[] arg1,
                                          final String resultString) {
                        Log.i("TAG", "添加被监护人信息成功" + resultString);
                        Message mess = handler.obtainMessage();
                        if (resultString != null) {
                            try {
                                JSONObject object = new JSONObject(resultString);
                                String status = object.optString("status");
                                // Only status "1" counts as success and sends code 0; any other
                                // status shows the server msg through code 3.
                                if ("1".equals(status)) {
                                    mess.what = 0;
                                    handler.sendMessage(mess);
                                } else {
                                    message = object.optString("msg");
                                    mess.what = 3;
                                    handler.sendMessage(mess);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mess.what = 2;
                                handler.sendMessage(mess);
                            }
                        } else {
                            mess.what = 2;
                            handler.sendMessage(mess);
                        }
                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1,
                                          String responseString, Throwable arg3) {
                        Log.i("TAG", "添加被监护人信息失败" + responseString);
                        Message mess = handler.obtainMessage();
                        mess.what = 2;
                        handler.sendMessage(mess);
                    }

                });
    }

    /**
     * Turns the result codes from both request callbacks into UI: 0 for added, 1 for logged in
     * elsewhere, 2 for a network or parse error, 3 for a server message. Each case first dismisses
     * Dialog.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Dialog.dismiss();
                    Toast.makeText(getApplicationContext(), "添加成功", Toast.LENGTH_LONG).show();
                    // Stores "true" under keys guard and reportRefresh before closing the screen.
                    SharedPreferencesUtils.setParam(getApplicationContext(), "guard",
                            "true");
                    SharedPreferencesUtils.setParam(getApplicationContext(), "reportRefresh",
                            "true");

                    SearchGuardianActivity.this.finish();

                    break;
                case 1:
                    // Shows a dialog saying the account was logged in elsewhere; confirming opens
                    // LoginActivity.
                    Dialog.dismiss();

                    new CustomDialog(SearchGuardianActivity.this).builder()
                            .setTitle("很抱歉，登录失败")
                            .setMsg("已在其他地方登陆")
                            .setPositiveButton("确   认",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent i = new Intent(SearchGuardianActivity.this,
                                                    LoginActivity.class);
                                            startActivity(i);
                                        }
                                    })
                            .show();
                    break;
                case 2:
                    Dialog.dismiss();
                    // 页面已关闭时不再弹出对话框
                    if (isFinishing()) {
                        break;
                    }
                    new CustomDialog(SearchGuardianActivity.this).builder()
                            .setTitle("很抱歉，操作失败")
                            .setMsg("网络异常，请重新提交")
                            .setPositiveButton("确   认",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    })
                            .show();
                    break;
                case 3:
                    Dialog.dismiss();
                    // 页面已关闭时不再弹出对话框
                    if (isFinishing()) {
                        break;
                    }
                    // Shows the text a callback put into message just before sending code 3.
                    new CustomDialog(SearchGuardianActivity.this).builder()
                            .setTitle("很抱歉，操作失败")
                            .setMsg(message)
                            .setPositiveButton("确   认",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    })
                            .show();
            }

        }
    };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen with the slide-down animation; the method returns false
        // for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            overridePendingTransition(R.anim.keep1, R.anim.uptodown);
        }
        return false;
    }
    /**
     * Restores full opacity whenever the popup closes, including when the user taps outside it.
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {

        @SuppressWarnings("deprecation")
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }


/**
 *
 *Description: 手机号、身份证正则判断
 */

    public boolean check() {
        boolean result = false;
        // Returns true when cardNo passes Validator as a mobile number or an ID card number;
        // otherwise it shows a format toast and returns false.
        if (Validator.isMobile(cardNo) || Validator.isIDCard(cardNo)) {
            result = true;
        } else {
            Toast.makeText(this, "输入手机号或身份证号码格式不正确!",
                    Toast.LENGTH_SHORT).show();
        }
        return result;
    }
    public void setDefault(){

        // Clears every profile view; relation becomes empty text, not the placeholder.
        name.setText("");
        gender.setText("");
        relation.setText("");
        age.setText("");
        stride.setText("");
        height.setText("");

        weight.setText("");
        phoneOne.setText("");
        peopleNumber.setText("");
        equipment.setText("");
    }
/**
 *
 *Description:PopupWindow对话框
 */
    protected void setPopupWindowDialog() {
        // The popup spans the full width and is only as tall as its content.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置动画效果
        popupWindow.setAnimationStyle(R.style.popupAnim);
        popupWindow.setFocusable(true);
        popupWindow.update();
        // A background drawable combined with outside-touchable lets a tap outside the popup close
        // it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
                (Bitmap) null));
        popupWindow.setOutsideTouchable(true);// 点击其他地方消失
        popupWindow.setOnDismissListener(new poponDismissListener());

    }
//    按钮操作
    protected void nameBtn() {
        single_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The isShowing check guards against dismissing a popup that has already closed.
                if ((popupWindow != null) && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    backgroundAlpha(1f);
                }
            }
        });
        // 确定事件
        single_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the wheel index that addCareCustomer later uses to pick the relation
                // code.
                pCurrent = wheelname.getCurrentItem();
                relation.setText(rels.get(pCurrent).get("text").toString());
                if ((popupWindow != null) && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    backgroundAlpha(1f);
                }
            }
        });
    }
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 0.5 dims the activity behind the popup; 1 restores it.
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }

    }
