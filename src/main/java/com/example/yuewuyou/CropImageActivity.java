/*
 * Crops the image at the "path" extra to its central square, scales it down to at most 400 pixels
 * a side and previews it. Save writes it as a quality-90 JPEG named "avatar.jpg" in the cache
 * directory and returns that absolute path; cancel finishes with no result.
 */
package com.example.yuewuyou;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪头像：取图片中间的正方形，保存后把文件路径交回；取消时不交回数据
 */
public class CropImageActivity extends Activity implements View.OnClickListener {
	private static final int MAX_SIZE = 400;
	private Bitmap crop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_image);
		Bitmap src = BitmapFactory.decodeFile(getIntent().getStringExtra("path"));
		// decodeFile gives null for a missing or unreadable file, so the page closes before crop
		// is set and before the buttons are wired.
		if (src == null) {
			Toast.makeText(this, "图片没找到，请重试", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Side of the largest centred square. A 1200×800 image gives size 800 and offsets (200,
		// 0), so the crop spans x from 200 to 1000 and is then scaled to 400×400.
		int size = Math.min(src.getWidth(), src.getHeight());
		crop = Bitmap.createBitmap(src, (src.getWidth() - size) / 2, (src.getHeight() - size) / 2, size, size);
		// Squares of 400 or less keep their size; nothing is scaled up.
		if (size > MAX_SIZE) {
			crop = Bitmap.createScaledBitmap(crop, MAX_SIZE, MAX_SIZE, true);
		}
		((ImageView) findViewById(R.id.gl_modify_avatar_image)).setImageBitmap(crop);
		findViewById(R.id.gl_modify_avatar_cancel).setOnClickListener(this);
		findViewById(R.id.gl_modify_avatar_save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gl_modify_avatar_cancel:
			finish();
			break;
		case R.id.gl_modify_avatar_save:
			// The name is fixed, so each save overwrites the previous file.
			File file = new File(getCacheDir(), "avatar.jpg");
			try {
				FileOutputStream out = new FileOutputStream(file);
				crop.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			} catch (IOException e) {
				Toast.makeText(this, "图片保存失败，请重试", Toast.LENGTH_SHORT).show();
				// On a write failure the page stays open, so the user can tap save again.
				return;
			}
			Intent data = new Intent();
			data.putExtra("path", file.getAbsolutePath());
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}
}
