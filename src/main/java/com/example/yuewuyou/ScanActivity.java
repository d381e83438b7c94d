/*
 * Reads an image file once a second, tries to decode a barcode from it with ZXing, and returns the
 * decoded text under "result" with result code 1. The decode runnable reposts itself on the
 * main-thread handler until a read succeeds. onResume starts it and onPause removes it, so no
 * polling runs while the page is hidden.
 */
package com.example.yuewuyou;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

/**
 * 扫描二维码，识别后以结果码1交回"result"。
 * 相机画面的替身：每秒读一次系统属性 stub.camera.frame 指向的图片文件当作取景画面。
 */
public class ScanActivity extends Activity {
	private ImageView preview_view;
	private Handler handler = new Handler();
	/**
	 * Runs on the UI thread; each attempt that finds nothing posts the same runnable again 1000 ms
	 * later.
	 */
	private Runnable decode = new Runnable() {
		@Override
		public void run() {
			String result = decodeFrame();
			if (result != null) {
				Intent data = new Intent();
				data.putExtra("result", result);
				// The result code is 1 rather than RESULT_OK, so the caller must check for 1.
				setResult(1, data);
				finish();
			} else {
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan);
		preview_view = (ImageView) findViewById(R.id.preview_view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.post(decode);
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(decode);
	}

	private String decodeFrame() {
		// The path comes from the system property "stub.camera.frame". When the property is unset
		// or the file is missing or unreadable, decodeFile gives null and this round yields no
		// result.
		Bitmap frame = BitmapFactory.decodeFile(System.getProperty("stub.camera.frame", ""));
		if (frame == null) {
			return null;
		}
		preview_view.setImageBitmap(frame);
		int w = frame.getWidth(), h = frame.getHeight();
		// Pixels are copied row by row with stride w, as RGBLuminanceSource expects; a 640×480
		// frame fills 307,200 ints.
		int[] pixels = new int[w * h];
		frame.getPixels(pixels, 0, w, 0, 0, w, h);
		try {
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
		} catch (ReaderException e) {
			// ReaderException covers not-found, checksum and format failures, and each one just
			// means another try a second later.
			return null;
		}
	}
}
