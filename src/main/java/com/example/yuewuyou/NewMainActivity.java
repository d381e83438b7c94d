/*
 * Main screen with a four-tab bottom bar over four fragments. All four fragments are added once
 * and are then toggled by hide and show, and currentIndex tracks the visible one. If the stored
 * "remindState" is "1", a feedback popup is prepared with the window dimmed and is shown once,
 * when the window first gains focus. Its buttons submit the typed feedback and/or post the
 * reminder state, then restore the window. Feedback replies pass through a main-thread Handler
 * that shows result dialogs. The back key opens an exit dialog instead of closing directly.
 */
package com.example.yuewuyou;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.yuewuyou.dialog.CustomDialog;
import com.example.yuewuyou.fragment.EquipmentFragment;
import com.example.yuewuyou.fragment.HomeFragment;
import com.example.yuewuyou.fragment.MineFragment;
import com.example.yuewuyou.news.NewsFragment;
import com.example.yuewuyou.util.ScreenUtils;
import com.example.yuewuyou.util.SharedPreferencesUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 类名称：NewMainActivity
 * 包名;com.example.yuewuyou
 * 类描述：[APP主页面]  类描述
 */
public class NewMainActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Index into fragments: 0 home, 1 equipment, 2 news, 3 mine, in the order set in setView.
     */
    private int currentIndex = 0;  // 当前Fragment的标记
    private int index = 0;  //准备显示的Fragment的标记
    private HomeFragment homeFragment;
    private EquipmentFragment equipmentFragment;
    private NewsFragment informationFragment;
    private MineFragment mineFragment;
    private Fragment[] fragments;
    private LinearLayout home_layout;
    private ImageView home_img;
    private TextView home_text;
    private LinearLayout equip_layout;
    private ImageView equip_img;
    private TextView equip_text;
    private LinearLayout report_layout;
    private ImageView report_img;
    private TextView report_text;
    private LinearLayout mine_layout;
    private ImageView mine_img;
    private TextView mine_text;
    /**
     * Holds "0" or "1". It is reset to "0" after the popup is shown or answered, so the popup
     * appears at most once per activity instance.
     */
    private String remindState;  //意见反馈是否弹出
    private PopupWindow suggestPopup;
    private LinearLayout opinion_suggest;
    private LinearLayout opinion_refuse;
    private View opinionView;
    private View mainView;
    private String URL = "https://www.app-server.example/ywy-app-manager/option/insertOption.htm";
    private EditText opinion_content;
    /**
     * Written by the feedback response callback before message 0 is sent, and read by
     * handleMessage.
     */
    private String message;
    private String tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newmain);
        // The order matters: setView needs the layouts found by init, and initData runs after the
        // fragments exist.
        init();
        setView();
        initData();
    }


    public void init() {
        mainView = findViewById(R.id.mainView);
        home_img = (ImageView) findViewById(R.id.home_img);
        equip_img = (ImageView) findViewById(R.id.equip_img);
        report_img = (ImageView) findViewById(R.id.report_img);
        mine_img = (ImageView) findViewById(R.id.mine_img);
        home_text = (TextView) findViewById(R.id.home_text);
        equip_text = (TextView) findViewById(R.id.equip_text);
        report_text = (TextView) findViewById(R.id.report_text);
        mine_text = (TextView) findViewById(R.id.mine_text);
        home_layout = (LinearLayout) findViewById(R.id.home_layout);
        equip_layout = (LinearLayout) findViewById(R.id.equip_layout);
        report_layout = (LinearLayout) findViewById(R.id.report_layout);
        mine_layout = (LinearLayout) findViewById(R.id.mine_layout);
    }

    public void setView() {
        //Fragement实例化
        homeFragment = new HomeFragment();
        equipmentFragment = new EquipmentFragment();
        informationFragment = new NewsFragment();
        mineFragment = new MineFragment();

        //初始化数据
        fragments = new Fragment[]{homeFragment, equipmentFragment, informationFragment, mineFragment};

        //监听
        home_layout.setOnClickListener(this);
        equip_layout.setOnClickListener(this);
        report_layout.setOnClickListener(this);
        mine_layout.setOnClickListener(this);
        //开启事务
        getSupportFragmentManager().beginTransaction()
                .add(R.id.continer, homeFragment)
                .add(R.id.continer, equipmentFragment)
                .add(R.id.continer, informationFragment)
                .add(R.id.continer, mineFragment)
                .show(homeFragment)
                .hide(equipmentFragment)
                .hide(informationFragment)
                .hide(mineFragment)
                .commit();
    }

    public void initData() {
        // The popup is always built, but its content view and button listeners are wired only when
        // the reminder flag is "1".
        opinionView = LayoutInflater.from(this).inflate(R.layout.popup_issue_opinion, null);
        suggestPopup = new PopupWindow(opinionView,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        remindState = SharedPreferencesUtils.getParam(this, "remindState", "0");  //判断是否弹出弹框（0：不 ，1：弹出）
        tag = remindState;
        // A missing preference defaults to "0", so the popup is shown only when "1" was stored.
        if (remindState.equals("1")) {
            suggestPopup.setTouchable(true);
            suggestPopup.setOutsideTouchable(false);
            suggestPopup.setOnDismissListener(new poponDismissListener());
            suggestPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);  //软键盘设置
            suggestPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);  //软键盘设置
            suggestPopup.setFocusable(true);
            suggestPopup.setBackgroundDrawable(new BitmapDrawable());
            opinion_content = (EditText) opinionView.findViewById(R.id.opinion_content);
            opinion_suggest = (LinearLayout) opinionView.findViewById(R.id.opinion_suggest);
            opinion_refuse = (LinearLayout) opinionView.findViewById(R.id.opinion_refuse);
            opinion_suggest.setOnClickListener(this);
            opinion_refuse.setOnClickListener(this);

            //设置阴影背景
            backgroundAlpha(0.5f);
        }
    }

    /**
     * Restores full opacity however the popup is closed, whether by a button or otherwise.
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }

    }

    /**
     * Because super is not called, no fragment state is written to the bundle. A recreated
     * activity then has only the four fresh fragments that setView adds.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 禁用Fragment恢复机制
    }

    /**
     * @Title: setRemindState
     * @Description: 设置反馈提醒的状态
     */
    public void setRemindState() {
        // Sends no parameters; only the cookies from the persistent store go with it. The result
        // is only logged, and a failure does not bring the popup back.
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore mycookie = new PersistentCookieStore(this);
        client.setCookieStore(mycookie);
        client.post("https://www.app-server.example/ywy-app-manager/appUser/setRemindState.htm", new TextHttpResponseHandler() {


            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                Log.i("TAG", "提醒设置成功" + response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                Log.i("TAG", "提醒设置失败" + response);
            }
        });
    }

    /**
     * @Title: insertOption
     * @Description: 提交意见反馈
     */
    public void insertOption() {
        // The account comes from stored preferences (defaulting to ""), the contact field is
        // always sent empty, and the content is the trimmed popup text.
        RequestParams params = new RequestParams();
        params.put("account", SharedPreferencesUtils.getParam(this, "account", ""));
        params.put("contactWay", "");
        params.put("content", opinion_content.getText().toString().trim());
        Log.i("TAG", params.toString());
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
        client.setCookieStore(myCookieStore);
        client.post(URL, params,
                new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        if (response != null) {
                            // The message is obtained before parsing so that the error branch can
                            // reuse it.
                            Message msg = handler.obtainMessage();
                            try {
                                JSONObject jb = new JSONObject(response);
                                // Only status "0" produces a dialog, showing the server's "msg".
                                // Any other status sends no message, so nothing is shown.
                                if (jb.getString("status").equals("0")) {
                                    msg.what = 0;
                                    message = jb.getString("msg");
                                    handler.sendMessage(msg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                msg.what = 2;
                                handler.sendMessage(msg);
                            }

                        } else {
                            Message msg = handler.obtainMessage();
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String response,
                                          Throwable error) {
                        Message msg = handler.obtainMessage();
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                });
    }

    /**
     * @Title: handler
     * @Description: 消息处理
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Case 0 shows the server's text and case 2 a fixed network error. The empty
                // button listeners add no action of their own.
                case 0:
                    new CustomDialog(NewMainActivity.this).builder().setTitle("意见反馈").setMsg(message)
                            .setPositiveButton("确   认", new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                    break;


                case 2:
                    new CustomDialog(NewMainActivity.this).builder().setTitle("很抱歉，操作失败").setMsg("网络请求异常，请检查网络。")
                            .setPositiveButton("确   认", new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // 判断是否弹出意见反馈框
        if (hasFocus && remindState.equals("1")) {
            remindState = "0";
            suggestPopup.showAtLocation(mainView, Gravity.CENTER, 0, 0);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the menu has no entries.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 主页
            case R.id.home_layout:
                defaultView();
                home_img.setImageResource(R.drawable.icon_home_select);
                home_text.setTextColor(getResources().getColor(R.color.main_bottom_select));
                tagSelect(0);
                // The home fragment refreshes on every tap, even when home is already shown.
                homeFragment.Refresh();
                break;

            // 装备
            case R.id.equip_layout:
                // The equipment fragment refreshes only when the "reportRefresh" flag is "true".
                // The flag is cleared first, so each setting triggers one refresh.
                String report = SharedPreferencesUtils.getParam(getApplicationContext(), "reportRefresh", "false");
                if (report.equals("true")) {
                    SharedPreferencesUtils.setParam(getApplicationContext(), "reportRefresh", "false");
                    equipmentFragment.Refresh();
                }
                defaultView();
                equip_img.setImageResource(R.drawable.icon_equip_select);
                equip_text.setTextColor(getResources().getColor(R.color.main_bottom_select));
                tagSelect(1);
                break;

            case R.id.report_layout:
                defaultView();
                // The selected news icon is icon_report_become, and defaultView switches it back
                // to icon_report.
                report_img.setImageResource(R.drawable.icon_report_become);
                report_text.setTextColor(getResources().getColor(R.color.main_bottom_select));
                tagSelect(2);
                break;

            // 我的
            case R.id.mine_layout:
                defaultView();
                mine_img.setImageResource(R.drawable.icon_mine_select);
                mine_text.setTextColor(getResources().getColor(R.color.main_bottom_select));
                tagSelect(3);
                mineFragment.Refresh();
                break;

            // 意见反馈
            case R.id.opinion_suggest:  //确定
                // Feedback submission and the reminder post are both asynchronous, so they may
                // finish in either order. The alpha is also reset here, alongside the dismiss
                // listener.
                insertOption();
                setRemindState();
                backgroundAlpha(1f);
                suggestPopup.dismiss();
                remindState = "0";
                break;
            // Refusing skips the submission and only posts the reminder state.
            case R.id.opinion_refuse:  //拒绝
                setRemindState();
                backgroundAlpha(1f);
                suggestPopup.dismiss();
                remindState = "0";
                break;


            default:
                break;
        }
    }

    /**
     * 切换显示Fragment
     */
    public void tagSelect(int position) {
        // Tapping the current tab starts no transaction. For example, with currentIndex 0, tapping
        // mine hides fragments[0], shows fragments[3] and sets currentIndex to 3.
        index = position;
        if (currentIndex != index) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.hide(fragments[currentIndex]);
            // A fragment is added only if it is not already attached, so it is never added to the
            // container twice.
            if (!fragments[index].isAdded()) {
                transaction.add(R.id.continer, fragments[index]);
            }
            transaction.show(fragments[index]);
            transaction.commit();
            currentIndex = index;
        }
    }

    /**
     * 页面默认状态恢复
     */
    public void defaultView() {
        // Resets every tab to its unselected icon and color. The onClick cases then highlight the
        // tapped tab, so this must run before the highlight.
        home_img.setImageResource(R.drawable.icon_home_unselect);
        equip_img.setImageResource(R.drawable.icon_equip_unselect);
        report_img.setImageResource(R.drawable.icon_report);
        mine_img.setImageResource(R.drawable.icon_mine_unselect);
        home_text.setTextColor(getResources().getColor(R.color.main_bottom_unselect));
        equip_text.setTextColor(getResources().getColor(R.color.main_bottom_unselect));
        report_text.setTextColor(getResources().getColor(R.color.main_bottom_unselect));
        mine_text.setTextColor(getResources().getColor(R.color.main_bottom_unselect));
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false after the dialog means the back key does not fall through to the default
        // handling, so the activity stays open until the user chooses to exit.
        boolean flag = false;// 是否执行默认处理
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog();
        } else {
            // 默认处理
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }

    /**
     * 退出Dialog
     */
    @SuppressLint("NewApi")
    protected void dialog() {
        View v = View.inflate(this, R.layout.dialot_back, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialog);
        final AlertDialog dialog = builder.create();
        TextView tv_exit = (TextView) v.findViewById(R.id.tv_exit);
        TextView tv_cancel = (TextView) v.findViewById(R.id.tv_cancel);

        // The custom view is set with zero padding so the dialog layout fills the window.
        dialog.setView(v, 0, 0, 0, 0);
        //退出
        tv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //取消
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The size is applied after show(). It is 80% of the screen width by 20% of the height,
        // e.g. a 1080x1920 screen gives 864x384.
        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // 宽度
        lp.width = (int) ((ScreenUtils.getScreenWidth(this)) * 0.8);
        lp.height = (int) ((ScreenUtils.getScreenHeight(this)) * 0.2);
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * @param bgAlpha
     * @Title: backgroundAlpha
     * @Description: 设置透明度。
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Sets the opacity of the whole activity window, from 0.0 (fully transparent) to 1.0.
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //更新我的页面
        if (currentIndex == 3) {
            String pull = SharedPreferencesUtils.getParam(this, "install", "");
            if (pull.equals("true")) {

                mineFragment.Refresh();
            }
        }
    }
}
