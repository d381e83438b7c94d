/*
 * Shows a QR code encoded from the "code" intent extra, together with the user's name and avatar
 * fetched from the server. onCreate binds the views and then calls initData. initData encodes the
 * code synchronously through Create2DCode and then calls getPersonalInfo. getPersonalInfo posts
 * with the persisted cookies and fills the name and avatar views asynchronously when the reply
 * arrives. The back button only finishes the activity.
 */
package com.example.yuewuyou;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.yuewuyou.util.Options;
import com.example.yuewuyou.view.CircleImageView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title: 我的二维码
 * @Description: 我的二维码界面
 */
public class MyCodeActivity extends Activity implements View.OnClickListener {

    private ImageView back;  //返回
    private CircleImageView my_photo;  //头像
    private TextView my_name;  //用户名
    private ImageView my_code;  //二维码
    private Bitmap bitmap;  //二维码图片
    private String code;  //二维码内容
    private String name;  //用户名
    private String imgPath;  //头像路径
    private DisplayImageOptions options = Options.getUserOptions();
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Holds the avatar bitmap last delivered by the image loader callback.
     */
    private Bitmap Imgbitmap; //头像


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycode);
        // initView must run first, because initData and the network callbacks write into the views
        // it looks up.
        initView();
        initData();
    }

    public void initView() {
        back = (ImageView) findViewById(R.id.back);
        my_photo = (CircleImageView) findViewById(R.id.my_photo);
        my_name = (TextView) findViewById(R.id.my_name);
        my_code = (ImageView) findViewById(R.id.my_code);
        back.setOnClickListener(this);

    }

    public void initData() {
        Intent intent = getIntent();
        if (intent != null) {

            if (intent.hasExtra("code")) {
                code = intent.getStringExtra("code");
                // A null or empty code skips encoding, so the QR view keeps whatever the layout
                // gives it.
                if (code != null && !code.equals("")) {
                    // 生成二维码
                    bitmap = Create2DCode(code);
                    my_code.setImageBitmap(bitmap);
                }
            }

        }
        // Runs whether or not the intent carried a code.
        getPersonalInfo();  //获取个人信息
    }

    /**
     * @Title: getPersonalInfo
     * @Description: 获取个人信息
     */
    public void getPersonalInfo() {
        AsyncHttpClient client = new AsyncHttpClient();
        // The persistent store sends cookies saved by earlier requests that used such a store
        // along with this post.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
        client.setCookieStore(myCookieStore);
        client.post("https://www.app-server.example/ywy-app-manager/appUser/getPersonalInfo.htm", new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                Log.i("TAG", "获取个人信息" + statusCode);
                try {

                    if (response != null) {

                        JSONObject jb = new JSONObject(response);
                        // getInt throws JSONException if "status" is missing or not numeric, and
                        // the catch below ends handling. Any status other than 1 leaves the name
                        // and avatar as laid out.
                        if (jb.getInt("status") == 1) {
                            JSONObject jb1 = jb.getJSONObject("onlineUser");

                            // optString yields "" when "cusName" is absent, so decoding and
                            // display still run.
                            name = jb1.optString("cusName");
                            try {
                                // The name arrives URL-encoded, so "a+b%20c", for example, is
                                // shown as "a b c".
                                name = URLDecoder.decode(name, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            my_name.setText(name);
                            imgPath = jb1.optString("headUrl");
                            // headUrl is "" when absent, and then no image load is started.
                            if (!imgPath.equals("")) {
                                // The singleton loader is given a default configuration before
                                // loadImage is used.
                                imageLoader.init(ImageLoaderConfiguration.createDefault(MyCodeActivity.this));
                                imageLoader.loadImage(imgPath, new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        // Runs when loading completes; the bitmap is both kept in
                                        // the field and shown in the round avatar view.
                                        Imgbitmap = loadedImage;
                                my_photo.setImageBitmap(Imgbitmap);
                                    }
                                });
                                Log.i("TAG", "二维码头像路径" + imgPath);

                            }

                        }
                    }
                } catch (NumberFormatException | JSONException e) {

                }
            }

            // On failure nothing changes, and the name and avatar keep their layout defaults.
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.back:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * @param content
     * @return Bitmap 返回类型
     * @Title: Create2DCode
     * @Description: 生成二维码
     */
    public Bitmap Create2DCode(String content) {
        try {
            // 需要引入core包
            MultiFormatWriter writer = new MultiFormatWriter();

            // The matrix size is read back from the result rather than taken from the requested
            // 1000x1000.
            com.google.zxing.common.BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, 1000, 1000);
            int WIDTH = bitMatrix.getWidth();
            int HEIGHT = bitMatrix.getHeight();
            int[] pixels = new int[WIDTH * HEIGHT];

            // Pixels are stored row by row, so with a width of 1000 the module at x=3, y=2 lands
            // at index 2*1000+3 = 2003. Set modules become opaque black and clear ones opaque
            // white.
            for (int y = 0; y < HEIGHT; y++) {
                for (int x = 0; x < WIDTH; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * WIDTH + x] = 0xff000000;
                    } else {
                        pixels[y * WIDTH + x] = 0xffffffff;
                    }
                }
            }
            // RGB_565 carries no alpha, which is enough because every pixel written is fully
            // opaque. The stride passed to setPixels equals WIDTH, matching the row layout above.
            Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.RGB_565);
            bitmap.setPixels(pixels, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
            return bitmap;

        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
