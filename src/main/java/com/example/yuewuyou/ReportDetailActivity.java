/*
 * Shows the detail of one health detection report, picked by the "id" and "detectionType" extras
 * of the launching Intent. onCreate reads those extras, binds the views and hides the section that
 * does not match the type. It then wires the back button and posts the id and type to the server.
 * The response callback fills the matching section's TextViews from the JSON "data" object, then
 * sends a what code to the handler, which dismisses the progress dialog and, on failure, shows an
 * error dialog. The message field carries the server's error text from the response callback to
 * the handler.
 */
package com.example.yuewuyou;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.yuewuyou.dialog.CustomDialog;
import com.example.yuewuyou.roller.RollerView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportDetailActivity extends Activity implements OnClickListener{

    /**
     * Report id read from the Intent extra "id", 0 when absent; sent unchanged as the "id" request
     * parameter.
     */
    private int id;
    /**
     * 1 selects the physical-item section and 2 the urine section; any other value, including the
     * default 0, hides the physical section in initView and leaves every field unfilled in
     * onSuccess.
     */
    private int detectionType;
    /**
     * Written in onSuccess just before a what=1 message is sent, and read only by the handler's
     * case 1.
     */
    private String message;//接口返回的错误信息

    private ImageView report_detail_back;

    private LinearLayout test_module_layout;//体质四项
    private LinearLayout Urine_module_layout;//尿检

    private TextView report_age;

    private TextView report_height;//身高
    private TextView report_weight;//体重
    private TextView report_weight_number;//体重指数
    private TextView report_heart_rate;//心率
    private TextView report_oxygen;//血氧

    private TextView report_blood_sugar;//血糖值
    private TextView report_blood_sugar_type;//测量类型
    private TextView report_fat;      //脂肪

    private TextView report_temp;      //体温
    private TextView report_diastolic_pressure;      //舒张压
    private TextView report_shuifen;  //水分

    private TextView report_metabolic_rate;//基础代谢率
    private TextView report_electrocardio;//心电

    private TextView report_urobilinogen;//尿胆原
    private TextView report_occult_blood;//隐血
    private TextView report_bilirubin;//胆红素

    private TextView report_acetone_body;//丙酮体、酮体
    private TextView report_hemameba;//白血球

    private TextView report_glycosamine;//葡萄糖
    private TextView report_proteid;//蛋白质

    private TextView report_ph;//酸碱度
    private TextView report_nitrite;//亚硝酸盐
    private TextView report_proportion;//尿液比重

    private TextView report_vitamin;//维生素C

    /**
     * Created and shown in getXkDetectionDetail before the request starts; every handler case
     * dismisses it, so the handler relies on that method having run first.
     */
    private ProgressDialog Dialog;
    /**
     * Handle of the single detail POST, kept so onDestroy can cancel it.
     */
    private RequestHandle request;

    private View view;//界面
    private PopupWindow popupWindow;
    private TextView single_cancle;
    private TextView single_sure;

    private RollerView wheelname;
    private ArrayList<Map<String, Object>> namelist;
    //回调结果处理
    Handler handler=new Handler(){
        public void handleMessage(Message msg) {
            // Once the activity is finishing, no dialog is dismissed or shown on its closing
            // window.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    Dialog.dismiss();
                    break;
                case 1:
                    Dialog.dismiss();
                    // Shows the server's "msg" text held in message; the positive button's own
                    // listener does nothing.
                    new CustomDialog(ReportDetailActivity.this).builder()
                            .setTitle("很抱歉，修改失败")
                            .setMsg(message)
                            .setPositiveButton("确   认", new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                    break;
                case 2:
                    Dialog.dismiss();
                    // Uses a fixed network-error text, because code 2 covers several causes with
                    // no server message.
                    new CustomDialog(ReportDetailActivity.this).builder()
                            .setTitle("很抱歉，操作失败")
                            .setMsg("网络请求异常，请核对网络。")
                            .setPositiveButton("确   认", new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                    break;
            }
        };
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reportdetail);
        // The order matters: setData must set detectionType before initView uses it to hide a
        // section, and the request comes last because it needs id, detectionType and the bound
        // views.
        setData();
        initView();
        setListener();
        getXkDetectionDetail();
    }

    public void setData (){
        Intent i = getIntent();
        id = i.getIntExtra("id", 0);
        // A missing extra gives 0, which hides the physical section and fills neither section.
        detectionType = i.getIntExtra("detectionType",0);//判断是体质四项还是尿检   1 为 体质四项  2 为 尿检
    }

    public void initView() {
        report_detail_back = (ImageView) findViewById(R.id.report_detail_back);

        test_module_layout = (LinearLayout) findViewById(R.id.test_module_layout );
        Urine_module_layout = (LinearLayout) findViewById(R.id.Urine_module_layout );

        report_age = (TextView) findViewById(R.id.report_age );
        report_height = (TextView) findViewById(R.id.report_height );
        report_weight = (TextView) findViewById(R.id.report_weight );
        report_weight_number = (TextView) findViewById(R.id.report_weight_number );
        report_heart_rate = (TextView) findViewById(R.id.report_heart_rate );
        report_oxygen = (TextView) findViewById(R.id.report_oxygen );
        report_blood_sugar = (TextView) findViewById(R.id.report_blood_sugar );
        report_blood_sugar_type = (TextView) findViewById(R.id.report_blood_sugar_type );
        report_temp = (TextView) findViewById(R.id.report_temp );
        report_shuifen = (TextView) findViewById(R.id.report_shuifen );
        report_fat = (TextView) findViewById(R.id.report_fat );
        report_metabolic_rate = (TextView) findViewById(R.id.report_metabolic_rate );
        report_electrocardio = (TextView) findViewById(R.id.report_electrocardio );
        report_diastolic_pressure = (TextView) findViewById(R.id.report_diastolic_pressure );

        report_urobilinogen  = (TextView) findViewById(R.id.report_urobilinogen);
        report_occult_blood = (TextView) findViewById(R.id.report_occult_blood);
        report_bilirubin = (TextView) findViewById(R.id.report_bilirubin);
        report_acetone_body = (TextView) findViewById(R.id.report_acetone_body);
        report_hemameba = (TextView) findViewById(R.id.report_hemameba);
        report_glycosamine = (TextView) findViewById(R.id.report_glycosamine );
        report_proteid = (TextView) findViewById(R.id.report_proteid);
        report_ph = (TextView) findViewById(R.id.report_ph );
        report_nitrite = (TextView) findViewById(R.id.report_nitrite);
        report_proportion = (TextView) findViewById(R.id.report_proportion);
        report_vitamin = (TextView) findViewById(R.id.report_vitamin);

        // For example, detectionType 1 hides the urine layout, while 2 (or 0) hides the physical
        // layout, so only one section is ever visible.
        if ( detectionType == 1 ) {
            Urine_module_layout.setVisibility(View.GONE);
        } else {
            test_module_layout.setVisibility(View.GONE);
        }
    }

    public void setListener() {
        report_detail_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view registered with this listener, so it is the only id
        // handled.
        switch (v.getId()) {
            case R.id.report_detail_back :
                finish();
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // request is assigned in getXkDetectionDetail, called from onCreate, so it is set here;
        // passing true allows an in-flight request to be interrupted.
        request.cancel(true);
    }

    public void getXkDetectionDetail() {
        Dialog = new ProgressDialog(this);
        Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        Dialog.setMessage("正在获取信息...");//生成dialog进度条
        Dialog.show();
        // The server picks the report by both id and detectionType, so both are posted.
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("detectionType", detectionType);

        AsyncHttpClient client = new AsyncHttpClient();
        request = client.post("https://www.server.example/app-manager/detection/getXkDetectionDetail.htm", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                Log.i("TAG", "体检详情获取失败" + arg2);
                Message _Msg =handler.obtainMessage();
                _Msg.what=2;
                handler.sendMessage(_Msg);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String result) {
                Log.i("TAG", "体检详情获取成功" + result);
                // One message is obtained up front and its what is set by whichever branch below
                // runs, so exactly one message is sent per response.
                Message _Msg =handler.obtainMessage();
                if (result != null) {
                    try {
                        JSONObject object = new JSONObject(result);
                        String status = object.optString("status");
                        // status is compared as a string; optString returns "" for a missing key,
                        // so a response without status takes the else branch and reports code 1.
                        if ("1".equals(status)) {
                            JSONObject obj = object.optJSONObject("data");
                            // When "data" is missing or is not an object, nothing is filled, yet
                            // code 0 is still sent, so the dialog closes over blank fields.
                            if (obj != null) {
                                // Each key is read with optString, which returns "" for a missing
                                // key, so an absent reading shows as empty text rather than
                                // failing.
                                if ( detectionType == 1 ) {
                                    String age = obj.optString("age");
                                    report_age.setText(age);
                                    String height = obj.optString("height");
                                    report_height.setText(height);
                                    String weight = obj.optString("weight");
                                    report_weight.setText(weight);
                                    String bmi = obj.optString("bmi");
                                    report_weight_number.setText(bmi);
                                    String pulse = obj.optString("pulse");
                                    report_heart_rate.setText(pulse);
                                    String bo = obj.optString("bo");
                                    report_oxygen.setText(bo);
                                    String glu = obj.optString("glu");
                                    report_blood_sugar.setText(glu);
                                    String typeStr = obj.optString("typeStr");
                                    report_blood_sugar_type.setText(typeStr);
                                    String temperature = obj.optString("temperature");
                                    report_temp.setText(temperature);
                                    String water = obj.optString("water");
                                    report_shuifen.setText(water);
                                    String fat = obj.optString("fat");
                                    report_fat.setText(fat);
                                    String bmr = obj.optString("bmr");
                                    report_metabolic_rate.setText(bmr);
                                    String ecg = obj.optString("ecg");
                                    report_electrocardio.setText(ecg);
                                    String dbp = obj.optString("dbp");
                                    report_diastolic_pressure.setText(dbp);
                                } else if ( detectionType == 2 ) {
                                     String uro = obj.optString("uro");
                                     report_urobilinogen.setText(uro);
                                    String bld = obj.optString("bld");
                                    report_occult_blood.setText(bld);
                                    String bil = obj.optString("bil");
                                    report_bilirubin.setText(bil);
                                    String ket = obj.optString("ket");
                                    report_acetone_body.setText(ket);
                                    String leu = obj.optString("leu");
                                    report_hemameba.setText(leu);
                                    // The "glu" key is also read in the type 1 branch, but there
                                    // it fills report_blood_sugar; here it fills the urine glucose
                                    // view.
                                    String glu = obj.optString("glu");
                                    report_glycosamine.setText(glu);
                                    String pro = obj.optString("pro");
                                    report_proteid.setText(pro);
                                    String ph = obj.optString("ph");
                                    report_ph.setText(ph);
                                    String nit = obj.optString("nit");
                                    report_nitrite.setText(nit);
                                    String sg = obj.optString("sg");
                                    report_proportion.setText(sg);
                                    String vc = obj.optString("vc");
                                    report_vitamin.setText(vc);

                                }
                            }
                            // Sent after all setText calls, so the progress dialog closes only
                            // once the fields are filled.
                            _Msg.what=0;
                            handler.sendMessage(_Msg);
                        } else {
                            // Stored in the field before the message is sent, so the handler's
                            // case 1 reads the current text.
                            message = object.optString("msg");
                            _Msg.what=1;
                            handler.sendMessage(_Msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        _Msg.what=2;
                        handler.sendMessage(_Msg);
                    }
                }else {
                    _Msg.what=2;
                    handler.sendMessage(_Msg);
                }

            }
        });



    }
}
