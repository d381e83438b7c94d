/*
 * Shows the devices of one cared-for customer in a grid and lets the user switch customer through
 * a bottom popup wheel. onCreateView calls getCareCustomer, which fills namelist from the server
 * and, for an entry whose defaultStatus is "1", sets id and calls customerEquipments. That call
 * posts id as cid, appends the returned devices to goods and rebuilds the grid through setView.
 * Confirming a wheel choice, pull-to-refresh and the refreshEquip preference flag in onResume each
 * clear goods before calling customerEquipments again. An id of -1 means no customer is chosen
 * yet, and device loading is skipped.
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
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.yuewuyou.AddEquipListActivity;
import com.example.yuewuyou.EquipDetailActivity;
import com.example.yuewuyou.LoginActivity;
import com.example.yuewuyou.R;
import com.example.yuewuyou.adapter.EquipmentAdapter;
import com.example.yuewuyou.dialog.CustomDialog;
import com.example.yuewuyou.model.Good;
import com.example.yuewuyou.roller.ArrayRollerAdapter;
import com.example.yuewuyou.roller.RollerView;
import com.example.yuewuyou.util.SharedPreferencesUtils;
import com.example.yuewuyou.util.Utils;
import com.example.yuewuyou.view.PullToRefreshLayout;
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
import org.simple.eventbus.EventBus;

/**
 * 我的设备
 *
 */

public class EquipmentFragment extends Fragment implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener {
    private View equipView;

    /**
     * Passed to EquipmentAdapter in setView; every reload path clears it before the response
     * appends, so the grid does not show devices twice.
     */
    private List<Good> goods = new ArrayList<>();
    private EquipmentAdapter adapter;

    private GridView equip_gridview;

    private TextView equip_name;
    private RelativeLayout equip_top;
    private PullToRefreshLayout refresh_view;
    /**
     * Text of the dialog that the handler shows for message code 3.
     */
    private String message;

    private RollerView wheelname;

    private PopupWindow popupWindow;
    private TextView single_sure, single_cancle;//确定 、取消
    private View view;

    /**
     * One map per cared-for customer with keys id, phone, cardNo, text and default; the wheel
     * adapter is built over this list, so a wheel position is also an index into it.
     */
    private ArrayList<Map<String, Object>> namelist = new ArrayList<Map<String, Object>>(); // 被监护人
    private String cusName;
    /**
     * -1 until a default customer or a wheel choice sets it; customerEquipments does nothing while
     * it is -1.
     */
    private int id = -1;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The hosting activity, not this fragment, is registered as the subscriber.
        EventBus.getDefault().register(getActivity());
        equipView = inflater.inflate(R.layout.fragment_equipment, null);
        initView();
        getCareCustomer();//被监护人信息
        return equipView;
    }

    public void initView() {
        refresh_view = (PullToRefreshLayout) equipView.findViewById(R.id.refresh_view);
        equip_top = (RelativeLayout) equipView.findViewById(R.id.equip_top);
        equip_gridview = (GridView) equipView.findViewById(R.id.equip_gridview);
        equip_name = (TextView) equipView.findViewById(R.id.equip_name); // 用户名字
        equip_name.setOnClickListener(this);
        // Stays unclickable until getCareCustomer receives a non-empty careList, so the picker
        // cannot open on an empty list.
        equip_name.setClickable(false);
        // When the stored KITKAT preference is "true", the top bar gets a fixed 48dp height and a
        // 20px top margin.
        String isKitkat = SharedPreferencesUtils.getParam(getActivity(), "KITKAT", "false");
        if ("true".equals(isKitkat)) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) Utils.dp2px(getActivity().getResources(), 48));
            params.topMargin = 20;
            equip_top.setLayoutParams(params);
        }
        refresh_view.setOnRefreshListener(this);
    }

    public void setView() {
        // A new adapter and click listener are made after each successful device response.
        adapter = new EquipmentAdapter(getActivity(), goods);
        equip_gridview.setAdapter(adapter);
        equip_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // One position past the last device opens the add-device screen; with 3 devices,
                // positions 0 to 2 open details and position 3 opens AddEquipListActivity.
                if (position == goods.size()) {
                    Intent i = new Intent(getActivity(), AddEquipListActivity.class);
                    getActivity().startActivity(i);
                } else {
                    Intent i = new Intent(getActivity(), EquipDetailActivity.class);
                    // The detail screen gets the device type, number and the drawable id chosen in
                    // customerEquipments.
                    i.putExtra("value", goods.get(position).getEquipType());
                    i.putExtra("equipNo", goods.get(position).getEquipNo());//设备编号
                    i.putExtra("imgUrl", goods.get(position).getImgUrl());//制作 固定图片
                    getActivity().startActivity(i);
                }

            }
        });
    }

    /**
     * 设备
     */
    public void customerEquipments() {
        if (id != -1) {
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            // cid is the customer id chosen from namelist.
            params.put("cid", id);
            client.post("https://www.service.example/app-manager/appEquipment/getAllCustomerEquipment.htm", params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    Log.i("TAG", "个人设备成功" + s);
                    try {
                        if (s != null) {
                            JSONObject json = new JSONObject(s);
                            boolean status = json.optBoolean("status");
                            // When status is missing or false, goods stays as it was and the grid
                            // is not rebuilt.
                            if (status == true) {
                                JSONArray array = json.optJSONArray("data");

                                // A missing data array leaves the loop unrun, yet setView still
                                // runs with goods empty.
                                for (int k = 0; array != null && k < array.length(); k++) {
                                    JSONObject object = array.getJSONObject(k);
                                    Good good = new Good();
                                    good.setCid(object.optInt("cid"));
                                    good.setCusName(object.optString("cusName"));
                                    good.setEid(object.optInt("eid"));
                                    good.setEquipNo(object.optString("equipNo"));
                                    good.setName(object.optString("name"));
                                    good.setEquipType(object.optString("equipType"));
                                    // The picture is picked by exact match on the device name; a
                                    // name other than these three never calls setImgUrl.
                                    if (object.optString("name").equals("智能手表")) {
                                        good.setImgUrl(R.drawable.wristband);
                                    } else if (object.optString("name").equals("携康一体机")) {
                                        good.setImgUrl(R.drawable.health_machine);
                                    } else if (object.optString("name").equals("天福拐杖")) {
                                        good.setImgUrl(R.drawable.health_crutch);
                                    }
                                    goods.add(good);
                                }
                                setView();
                            }
                        }
                    } catch (JSONException e) {
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                }
            });
        }
    }

    /**
     * 刷新本界面
     */
    public void Refresh() {
        // Both lists are emptied, and the customer is then chosen again from defaultStatus, so an
        // earlier wheel choice is replaced by the server default.
        namelist.clear();
        goods.clear();
        getCareCustomer();
    }

    /**
     * 获取被关注人
     */
    public void getCareCustomer() {
        RequestParams params = new RequestParams();
        // The stored account is sent, or an empty string when none is saved.
        params.put("account", SharedPreferencesUtils.getParam(getActivity(), "account", ""));
        AsyncHttpClient client = new AsyncHttpClient();
        // A persistent cookie store sends saved session cookies; the client in customerEquipments
        // is created without one.
        client.setCookieStore(new PersistentCookieStore(getActivity()));
        client.post("https://www.service.example/app-manager/service/getCareCustomer.htm", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.i("TAG", "被监护人信息获取成功" + s);
                try {
                    if (s != null) {
                        JSONObject json = new JSONObject(s);
                        // Without careList nothing changes and the name label stays unclickable.
                        if (json.has("careList")) {
                            JSONArray array = json.getJSONArray("careList");
                            if (array.length() > 0) {
                                equip_name.setClickable(true);
                                for (int k = 0; k < array.length(); k++) {
                                    JSONObject object = array.getJSONObject(k);
                                    Map<String, Object> maps = new HashMap<String, Object>();
                                    maps.put("id", object.optInt("id"));
                                    maps.put("phone", object.optString("mobilephone"));
                                    maps.put("cardNo", object.optString("cardNumber"));
                                    // The name is trimmed before decoding, and the decoded value
                                    // is stored under "text" for the wheel and the label.
                                    String name = object.optString("cusName").trim();
                                    try {
                                        // Names arrive URL-encoded; if decoding fails, the trimmed
                                        // raw name is kept.
                                        name = URLDecoder.decode(name, "UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    maps.put("text", name);
                                    maps.put("default", object.optString("defaultStatus"));//1默认
                                    namelist.add(maps);
                                    // An entry marked "1" sets id and the label and starts a
                                    // device request; if none is marked, id keeps its value and no
                                    // devices are requested.
                                    if ("1".equals(object.optString("defaultStatus"))) {
                                        id = object.optInt("id");
                                        cusName = name;
                                        equip_name.setText(cusName); // 用户名字
                                        // The response arrives asynchronously, so the activity may
                                        // already be gone; the name is saved only while it is
                                        // still attached.
                                        if (getActivity() != null) {
                                            SharedPreferencesUtils.setParam(getActivity(), "cusName", cusName); // 顾客的名字
                                        }
                                        customerEquipments();
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            }
        });
    }

    /**
     * PopupWindow中的 OK按钮
     */
    protected void nameBtn() {
        // Must run after onClick has inflated the popup, because single_cancle and single_sure are
        // assigned there.
        single_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                backgroundAlpha(1f);
            }
        });
        single_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 滚轮当前的值
                int pCurrent = wheelname.getCurrentItem();
                // Guards the wheel index; with an empty namelist the selection is ignored but the
                // popup still closes.
                if (namelist.size() > pCurrent) {
                    equip_name.setText(namelist.get(pCurrent).get("text").toString());
                    // optInt stored an Integer, which this cast unboxes.
                    id = (int) namelist.get(pCurrent).get("id");
                    // Cleared first so the new customer's devices replace the previous customer's
                    // instead of joining them.
                    goods.clear();
                    customerEquipments();
                    // Saved under the same cusName key that getCareCustomer writes.
                    SharedPreferencesUtils.setParam(getActivity(), "cusName", namelist.get(pCurrent).get("text").toString());
                }
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * 设置弹出框项
     */
    protected void setPopupWindowDialog() {

        // 初始化popupwindow
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置popupwindow的点击动画
        popupWindow.setAnimationStyle(R.style.popupAnim);
        // Focus, a non-null background and outside touchability together let a tap outside or the
        // back key close the popup.
        popupWindow.setFocusable(true);
        // 更新popupwindow的状态
        popupWindow.update();
        // 设置popupwindow弹出窗体的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
                (Bitmap) null));
        // 设置弹出窗体可点击
        popupWindow.setOutsideTouchable(true);

        // 监听关闭窗体
        popupWindow.setOnDismissListener(new poponDismissListener());
    }

    /**
     * 弹出框关闭事件的监听
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {
        /**
         * Covers dismissals by outside tap or back key; the buttons also restore the alpha, and
         * setting 1 twice has no further effect.
         */
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }

    }

    /**
     * 设置屏幕透明度
     *
     * @param bgAlpha 透明值
     */
    public void backgroundAlpha(float bgAlpha) {
        // The alpha applies to the whole activity window: 0.5 dims it while the popup is open, and
        // 1 restores it.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.equip_name:
                // The popup and its wheel are rebuilt on every tap, so the wheel always reflects
                // the current namelist.
                view = LayoutInflater.from(getActivity()).inflate(R.layout.single_column_pop, null);
                wheelname = (RollerView) view.findViewById(R.id.roller_report_name);
                single_cancle = (TextView) view.findViewById(R.id.single_cancle);
                single_sure = (TextView) view.findViewById(R.id.single_sure);
                setPopupWindowDialog();
                wheelname.setAdapter(new ArrayRollerAdapter<Map<String, Object>>(namelist));
                wheelname.setVisibleItems(5);
                if (popupWindow != null) {
                    // Anchored to the fragment's container and shown at the bottom, centred
                    // horizontally.
                    popupWindow.showAtLocation((View) equipView.findViewById(R.id.equip_container), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }

                backgroundAlpha(0.5f);
                // Listeners are attached only after the button views above have been found.
                nameBtn();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is reset before reloading, so one set flag causes exactly one reload on the
        // next resume.
        if ("true".equals(SharedPreferencesUtils.getParam(getActivity(), "refreshEquip", "false"))) {
            SharedPreferencesUtils.setParam(getActivity(), "refreshEquip", "false");
            goods.clear();
            customerEquipments();
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // The list is emptied and reloaded for the current id; when id is -1 nothing is fetched
        // and the grid keeps its old adapter over the now empty list.
        goods.clear();
        customerEquipments();
        // 下拉刷新操作
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 千万别忘了告诉控件刷新完毕了哦！
                refresh_view.refreshFinish(0);
            }
        }.sendEmptyMessageDelayed(0, 3000);
    }

    /**
     * Maps message codes to dialogs: 1 reports a login from elsewhere, 2 a network failure, and 3
     * shows the text in message.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    new CustomDialog(getActivity()).builder().setTitle("很抱歉，登录失败").setMsg("已在其他地方登陆")
                            .setPositiveButton("确   认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Only the code 1 dialog leads anywhere, opening the login
                                    // screen when confirmed.
                                    Intent i = new Intent(getActivity(), LoginActivity.class);
                                    startActivity(i);

                                }
                            }).show();
                    break;
                case 2:
                    // The confirm button here only closes the dialog.
                    new CustomDialog(getActivity()).builder().setTitle("很抱歉，操作失败").setMsg("网络异常，请重新提交")
                            .setPositiveButton("确   认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                    break;
                case 3:
                    // Whatever message holds when code 3 arrives is shown as the dialog text.
                    new CustomDialog(getActivity()).builder().setTitle("很抱歉，操作失败").setMsg(message)
                            .setPositiveButton("确   认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                    break;
            }
        }
    };

}
