/*
 * Lets a user fill in a personal profile (name, gender, weight, height, stride, ID card number,
 * device number, avatar) and submit it to open a service on the server. On creation it builds the
 * two-entry gender list, binds views and click handlers, then loads existing profile data over
 * HTTP into the fields and avatar. A new avatar comes from the camera or the gallery and always
 * passes through CropImageActivity. The crop's file path and decoded bitmap are kept in fields
 * that the submit step later reads and Base64-encodes. The submit button checks connectivity and
 * checkEdit before service() posts the form, and a progress dialog held in a shared field is shown
 * before each request and dismissed from its callbacks. A scan screen can fill in the device
 * number through onActivityResult.
 */
package com.example.yuewuyou;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yuewuyou.dialog.ActionSheetDialog;
import com.example.yuewuyou.dialog.ActionSheetDialog.OnSheetItemClickListener;
import com.example.yuewuyou.dialog.ActionSheetDialog.SheetItemColor;
import com.example.yuewuyou.dialog.CustomDialog;
import com.example.yuewuyou.net.NetUtils;
import com.example.yuewuyou.roller.ArrayRollerAdapter;
import com.example.yuewuyou.roller.RollerView;
import com.example.yuewuyou.util.Base64;
import com.example.yuewuyou.util.SharedPreferencesUtils;
import com.example.yuewuyou.util.Validator;
import com.example.yuewuyou.view.CircleImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateServiceActivity extends Activity {

	private ImageView mImageView_back;
	
	/** 姓名 */
	private EditText mEditText_service_name;
	/** 性别 */
	private TextView mTextView_people_sex;
	/** 选择性别PopupWindow */
	private PopupWindow mPopupWindowDialog;
	/** 体重 */
	private EditText mEditText_people_weight;
	/** 身高 */
	private EditText mEditText_people_height;
	/** 步幅 */
	private EditText mEditText_people_stride;
	/** 身份证号码 */
	private EditText mEditText_people_id;
	/** 设备号 */
	private EditText mEditText_equipment_num;
	/** 设备扫描 */
	private ImageView mImageView_equipment_scan;

	/** 开通服务 */
	private ImageView mImageView_service_btn;
	
	private TextView updateService_name;
	
	private CircleImageView service_user_icon;
	/**
	 * Gender code sent to the server: 0 pairs with 男 and 1 with 女, matching the ids in sexlist. It
	 * is set from loaded profile data or from the picker's confirm button.
	 */
	private int gender = 0;
	/**
	 * Weight, height and stride are parsed from the edit texts only inside service(); an empty
	 * field keeps the previous value, initially 0.
	 */
	private float weight = 0f;
	private float height = 0f;
	private float step = 0f;
	/**
	 * Path of the cropped avatar file. The literal string "null" means no crop has finished, which
	 * service() tests with equals rather than with a null check.
	 */
	private String path ="null";
	
	

	/**
	 * The camera writes its photo to the images folder under jiankang on external storage, named
	 * by localTempImageFileName, and the camera branch of onActivityResult reads that same file
	 * back.
	 */
	public static final File FILE_SDCARD = Environment.getExternalStorageDirectory();
	public static final String IMAGE_PATH = "jiankang";
	public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
	public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL, "images");
	private static String localTempImageFileName = "user.jpg";
	
	/**
	 * Progress dialog shared by the profile load and the submit; each request replaces it with a
	 * new instance, and the response callbacks dismiss whichever one is current.
	 */
	private ProgressDialog Dialog;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Read from the launching intent; when true, a successful submit records install=true and
	 * finishes instead of starting MainActivity.
	 */
	private boolean fromInfo = false;
	
	/**
	 * Popup content inflated on each gender click; setPopupWindowDialog reads its child views, so
	 * this must be assigned first.
	 */
	private View view;
	
	private ImageView diss,confirm;
	
	private RollerView wheelsex;
	private ArrayList<Map<String, Object>> sexlist;
	/**
	 * Current avatar bitmap, filled by the image loader callback after the profile load or by a
	 * finished crop. It is encoded for upload when no cropped path is set.
	 */
	private Bitmap bitmap;
	/**
	 * Becomes true only after a crop returns; editAppUser sends headUrl only when it is set.
	 */
	private boolean UpImg = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_service);
		Intent i = getIntent();
		if(i != null){
			if(i.hasExtra("fromInfo")){
				fromInfo = i.getBooleanExtra("fromInfo", false);
			}
		}
		// The gender list must exist before a picker adapter is built, and the views must be bound
		// before setView attaches listeners and getPersonalInfo writes loaded values into them.
		intsex();
		intView();
		setView();
		getPersonalInfo();
	}

	/** 限制输入的小数位数 */
	InputFilter lengthfilter = new InputFilter() {

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// An empty source is a deletion, which is always allowed; returning null keeps the
			// proposed change unchanged.
			if ("".equals(source.toString())) {
				return null;
			}
			String dValue = dest.toString();
			String[] splitArray = dValue.split("\\.");
			// Trims input placed after the point so that it holds at most DECIMAL_DIGITS digits.
			// With dest "12.3" and "4" typed at dstart 4, dotValue is "3" and diff = 1 + 1 - 1 =
			// 1, so subSequence(0, max(0, 1 - 1)) is empty and nothing is inserted. With dest
			// "12.", split drops the trailing empty part, the length is 1, and "5" is accepted,
			// giving "12.5".
			if (splitArray.length > 1 && dstart > dValue.indexOf(".")) {
				String dotValue = splitArray[1];
				int diff = dotValue.length() + 1 - DECIMAL_DIGITS;
				if (diff > 0) {
					return source.subSequence(start, Math.max(start, end - diff));
				}
			}
			return null;
		}
	};

	/**
	 * Maximum number of digits after the decimal point that lengthfilter allows.
	 */
	private static final int DECIMAL_DIGITS = 1;

	/** 初始化view */
	private void intView() {
		updateService_name = (TextView) findViewById(R.id.updateService_name);
		mImageView_back = (ImageView) findViewById(R.id.back);
		
		mImageView_service_btn = (ImageView) findViewById(R.id.service_btn);
		
		service_user_icon = (CircleImageView) findViewById(R.id.service_user_icon);

		mEditText_service_name = (EditText) findViewById(R.id.service_name);
		
		mTextView_people_sex = (TextView) findViewById(R.id.people_sex);
		
		mEditText_people_weight = (EditText) findViewById(R.id.people_weight);
		
		mEditText_people_height = (EditText) findViewById(R.id.people_height);
		
		mEditText_people_stride= (EditText) findViewById(R.id.people_stride);
		
		mEditText_people_id = (EditText) findViewById(R.id.people_id);
		

		mEditText_equipment_num = (EditText) findViewById(R.id.equipment_num);
		mImageView_equipment_scan = (ImageView) findViewById(R.id.equipment_scan);
		
		

		// One filter instance serves all three numeric fields; it keeps no per-field state and
		// works only from the arguments it is given.
		mEditText_people_weight.setFilters(new InputFilter[] { lengthfilter });
		mEditText_people_height.setFilters(new InputFilter[] { lengthfilter });
		mEditText_people_stride.setFilters(new InputFilter[] { lengthfilter });
	}

	public void getPersonalInfo(){

		// Shows a spinner, then posts to getPersonalInfo.htm with a PersistentCookieStore so the
		// request carries cookies kept from earlier requests. The body is read as JSON with a
		// status and an onlineUser object.
		Dialog = new ProgressDialog(this);
		Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		Dialog.setMessage("获取个人信息...");
		Dialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this); 
		client.setCookieStore(myCookieStore);
		client.post("https://www.app-host.example/app-manager/appUser/getPersonalInfo.htm",new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable error) {
				Dialog.dismiss();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseBody) {
				Log.i("TAG", "获取个人信息"+statusCode);
				try {
					if (responseBody != null) {
						JSONObject	object = new JSONObject(responseBody);	
						// Only status 1 fills the form; any other status just dismisses the
						// spinner.
						if(object.optInt("status")==1){
							JSONObject obj = object.optJSONObject("onlineUser");
							String cusName  = obj.optString("cusName");
							mEditText_service_name.setText(cusName);

							String step  = obj.optString("step");
							String weight  = obj.optString("weight");
							String height  = obj.optString("height");
							String gender  = obj.optString("gender");
							// The int field becomes 1 only for "1"; any other value, including a
							// missing one read as an empty string, becomes 0, while the label
							// below is set only for "0" or "1".
							UpdateServiceActivity.this.gender = "1".equals(gender) ? 1 : 0;
							if(gender.equals("0")){

								mTextView_people_sex.setText("男");
							}else if(gender.equals("1")){
								mTextView_people_sex.setText("女");
							}
							String cardNumber  = obj.optString("cardNumber");
							mEditText_people_stride.setText(step);
							mEditText_people_height.setText(height);
							mEditText_people_weight.setText(weight);
							mEditText_people_id.setText(cardNumber);
							String imgPath  = obj.optString("headUrl");
							// An empty headUrl leaves the default avatar. Otherwise the first
							// three characters are dropped and the rest is appended to the
							// app-manager base URL.
							if(!imgPath.equals("")){
								Log.i("TAG", "图片路径8081"+imgPath.substring(3));	
								imgPath ="https://www.app-host.example/app-manager/"+imgPath.substring(3);
								Log.i("TAG", "个人信息头像路径"+imgPath);	
								// The loader is initialized with default settings right before
								// use. displayImage fills the view, and loadImage keeps the same
								// image in bitmap so service() can upload it again when no new
								// crop was made.
								imageLoader.init(ImageLoaderConfiguration.createDefault(UpdateServiceActivity.this));
								imageLoader.displayImage(imgPath, service_user_icon);
								imageLoader.loadImage(imgPath, new SimpleImageLoadingListener() {
									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										bitmap = loadedImage;
									}
								});
							}
							
							Dialog.dismiss();
						}else{
							Dialog.dismiss();
						}

					}
				} catch (NumberFormatException | JSONException e1) {
					// A parse error is routed to onFailure, which dismisses the spinner.
					onFailure(statusCode, headers, responseBody, e1);
				}
			}

		});


	}

	/** 初始化view的点击事件 */
	private void setView() {

		updateService_name.setText("完善个人资料");
		// Request code 11 is matched in onActivityResult, where result code 1 carries the scanned
		// text.
		mImageView_equipment_scan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UpdateServiceActivity.this, ScanActivity.class);
				startActivityForResult(intent, 11);
			}
		});
		
		mImageView_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mImageView_service_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Submission needs a network and a passing checkEdit. The spinner is shown only
				// then, because service() and its callbacks are what dismiss it.
				if (NetUtils.checkNetWorkStatus(UpdateServiceActivity.this)) {
					if(checkEdit()){	
						Dialog = new ProgressDialog(UpdateServiceActivity.this);
						Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						Dialog.setMessage("正在完善...");
						Dialog.show();
						service();
					}
				} else {
					System.out.println("网络不可用");
					new CustomDialog(UpdateServiceActivity.this).builder().setTitle("很抱歉，操作失败").setMsg("网络异常，请检查网络设置").setPositiveButton("确   认",new OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					}).show();
				}
			}
		});
		
		mTextView_people_sex.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the soft keyboard so it does not cover the bottom popup.
				View views = getWindow().peekDecorView();
				if (views != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(views.getWindowToken(), 0);
				}
				// A fresh layout and popup are built on each click. setPopupWindowDialog must run
				// before the adapter is set and before sexBtn, because it assigns wheelsex, diss
				// and confirm from this view.
				view = LayoutInflater.from(UpdateServiceActivity.this)
						.inflate(R.layout.sex, null);
				((TextView) view.findViewById(R.id.sex_tv)).setText("性别");
				setPopupWindowDialog();
				
				wheelsex.setAdapter(new ArrayRollerAdapter<Map<String, Object>>(sexlist));
				wheelsex.setVisibleItems(3);
				
				if (mPopupWindowDialog != null) {
					mPopupWindowDialog.showAtLocation((View) findViewById(R.id.scrollView1),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				sexBtn();
			}
		});
		
		service_user_icon.setOnClickListener(new OnClickListener() {

			

			@Override
			public void onClick(View v) {
				ShowDialog();
			}
		});
		
	}
	
	public void editAppUser(){
		// Posts the current field values to editAppUser.htm. Unlike service(), it sends the
		// numbers as typed text, maps the gender label back to "0" or "1", and includes the avatar
		// only when UpImg is set.
		String image = "";
		if(bitmap != null){
			try {
				ByteArrayOutputStream bao=new ByteArrayOutputStream();
				// Encodes the image as JPEG at quality 100, then as Base64 text, so it travels as
				// an ordinary form field.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bao);
				bao.close();
				byte[] ba =bao.toByteArray();
				image=Base64.encode(ba);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		RequestParams params = new RequestParams();
		params.put("account", SharedPreferencesUtils.getParam(UpdateServiceActivity.this, "account","")); 		//用户账号
		if(UpImg){
			params.put("headUrl", image); 	//用户头像
		}
		params.put("cusName", mEditText_service_name.getText().toString());		//用户姓名
		params.put("cardNumber", mEditText_people_id.getText().toString().trim());		//用户身份证号码
		params.put("step", mEditText_people_stride.getText().toString().trim());		//步幅
		params.put("weight", mEditText_people_weight.getText().toString().trim());		//体重
		params.put("height", mEditText_people_height.getText().toString().trim());		//身高
		params.put("birthday", "");		//生日
		params.put("equipNo", mEditText_equipment_num.getText().toString().trim());		//设备号
		// Gender is left out when the label is neither 男 nor 女, for example before any value was
		// loaded or picked.
		if(mTextView_people_sex.getText().toString().equals("男")){
			params.put("gender", "0");		//性别
		}else if(mTextView_people_sex.getText().toString().equals("女")){
			params.put("gender", "1");		//性别
		}
		
		params.put("address", "");		//地址
		params.put("mobilephone", "");		//手机
		params.put("telephone", "");		//固定电话
		params.put("remark", "");		//备注
		
		AsyncHttpClient client = new AsyncHttpClient();
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this); 
		client.setCookieStore(myCookieStore);
		Log.i("TAG", "修改个人信息");
		Log.i("TAG", "上传头像"+UpImg);
		client.post("https://www.app-host.example/app-manager/appUser/editAppUser.htm",params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable error) {
				Log.i("TAG", "修改个人信息失败"+responseBody);
				Dialog.dismiss();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseBody) {
				Log.i("TAG", "修改个人信息成功"+responseBody);
				Dialog.dismiss();
				try {
					if (responseBody != null) {
						JSONObject	object = new JSONObject(responseBody);		
						// Status "1" returns RESULT_OK and opens MainActivity; any other status
						// shows the server's msg in a dialog.
						if(object.getString("status").equals("1")){
							Intent mainIntent = new Intent(UpdateServiceActivity.this,MainActivity.class);
							setResult(RESULT_OK);
							startActivity(mainIntent);
							finish();
						}else{
							new CustomDialog(UpdateServiceActivity.this).builder().setTitle("很抱歉，操作失败").setMsg(object.getString("msg")).setPositiveButton("确   认",new OnClickListener() {
								@Override
								public void onClick(View v) {

								}
							}).show();
						}
					}
				} catch (JSONException e1) {
				}
			}

		});
		
	}

	protected void service() {
		try {
			String url = "https://www.app-host.example/app-manager/service/openService.htm";
			String image = "";
			// A cropped file path takes priority over the in-memory bitmap. When neither exists,
			// headUrl is sent as an empty string.
			if(!path.equals("null")){

				Bitmap bitmap=BitmapFactory.decodeFile(path);
				ByteArrayOutputStream bao=new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bao);
				bao.close();
				byte[] ba =bao.toByteArray();
				image=Base64.encode(ba);	
			}else{
				if(bitmap!=null){
					ByteArrayOutputStream bao=new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bao);
					bao.close();
					byte[] ba =bao.toByteArray();
					image=Base64.encode(ba);
				}
			}

			// Empty fields keep the current float, so a blank weight is sent as 0 or as the last
			// parsed value. Text that is not a float, such as a lone ".", throws
			// NumberFormatException, which is caught below.
			if (!mEditText_people_weight.getText().toString().trim().equals("")) {
				
				weight = Float.parseFloat( mEditText_people_weight.getText().toString().trim());
			}
			if (!mEditText_people_height.getText().toString().trim().equals("")) {
				
				height = Float.parseFloat( mEditText_people_height.getText().toString().trim());
			}
			if (!mEditText_people_stride.getText().toString().trim().equals("")) {
				
				step = Float.parseFloat( mEditText_people_stride.getText().toString().trim());
			}

			RequestParams params = new RequestParams();

			params.put("account", SharedPreferencesUtils.getParam(UpdateServiceActivity.this, "account","")); 		//用户账号
			params.put("cusName", mEditText_service_name.getText().toString().trim());//用户姓名
			params.put("gender", gender);		//性别
			params.put("weight", weight);		//体重
			params.put("height", height);		//身高
			params.put("step", step);		//步幅
			params.put("cardNumber", mEditText_people_id.getText().toString().trim());		//用户身份证号码
			params.put("equipNo",  mEditText_equipment_num.getText().toString().trim());		//设备号
			params.put("headUrl", image); 	//用户头像

			AsyncHttpClient client = new AsyncHttpClient();
			PersistentCookieStore myCookieStore = new PersistentCookieStore(this); 
			client.setCookieStore(myCookieStore);
			client.post(url, params, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseBody) {

					try {
						JSONObject	obj = new JSONObject(responseBody);				

						// Status "1" finishes the screen: the fromInfo branch stores install=true,
						// and the other branch opens MainActivity and returns RESULT_OK. Status
						// "0" shows the server's msg.
						if(obj.getString("status").equals("1")){
							Dialog.dismiss();
							if(fromInfo){
								SharedPreferencesUtils.setParam(UpdateServiceActivity.this, "install", "true");
								finish();
							}else{
								Intent i = new Intent(UpdateServiceActivity.this,MainActivity.class);
								setResult(RESULT_OK);
								startActivity(i);
								finish();
							}

						}else if(obj.getString("status").equals("0")){
							Dialog.dismiss();
							new CustomDialog(UpdateServiceActivity.this).builder().setTitle("很抱歉，操作失败").setMsg(obj.getString("msg")).setPositiveButton("确   认",new OnClickListener() {
								@Override
								public void onClick(View v) {

								}
							}).show();
						}


					} catch (JSONException e1) {
						e1.printStackTrace();
					}	  
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseBody,
						Throwable error) {
					Dialog.dismiss();
					new CustomDialog(UpdateServiceActivity.this).builder().setTitle("很抱歉，操作失败").setMsg("网络异常，请检查网络设置").setPositiveButton("确   认",new OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					}).show();
				}
			});
		} catch (IOException e1) {
			// The only checked IOException here comes from closing the byte stream.
			e1.printStackTrace();
		} catch (NumberFormatException e1) {
			// Raised by a weight, height or stride that is not a number. The spinner is dismissed
			// here because no request was sent.
			Dialog.dismiss();
			Toast.makeText(UpdateServiceActivity.this, "体重、身高、步幅输入有误", Toast.LENGTH_SHORT).show();
		}
	}

	protected void sexBtn() {
		// Must run after setPopupWindowDialog for the current view, since diss and confirm are the
		// buttons of that popup.
		diss.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mPopupWindowDialog != null){
					if(mPopupWindowDialog.isShowing()){
						mPopupWindowDialog.dismiss();
					}

				}
			}
		});
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The roller position indexes sexlist: the id becomes the gender code and the text
				// becomes the label, so position 1 gives gender 1 and 女.
				int pCurrent = wheelsex.getCurrentItem();
				if(!sexlist.get(pCurrent).get("id").toString().equals("")){
					gender = Integer.valueOf(sexlist.get(pCurrent).get("id").toString());
				}
				mTextView_people_sex.setText(sexlist.get(pCurrent).get("text").toString());
				if(mPopupWindowDialog != null){
					if(mPopupWindowDialog.isShowing()){
						mPopupWindowDialog.dismiss();
					}

				}
			}
		});
	}

	protected void setPopupWindowDialog() {
		diss = (ImageView) view.findViewById(R.id.sex_dialog_cancel);
		confirm = (ImageView) view.findViewById(R.id.sex_dialog_album);
		wheelsex = (RollerView) view.findViewById(R.id.roller_sex);
		mPopupWindowDialog = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mPopupWindowDialog.setAnimationStyle(R.style.popupAnim);
		mPopupWindowDialog.setFocusable(true);
		mPopupWindowDialog.update();
		// An empty background drawable is set together with setOutsideTouchable so that touches
		// outside the popup dismiss it.
		mPopupWindowDialog.setBackgroundDrawable(new BitmapDrawable(
				getResources(), (Bitmap) null));
		mPopupWindowDialog.setOutsideTouchable(true);

	}
	
	/** 判断编辑框是否为空 */
	private boolean checkEdit() {
		// The ID number is optional but must pass Validator.isIDCard when given. After that the
		// device number and then the name are required, and the first failing check shows its
		// toast and returns false.
		if (mEditText_people_id.getText().toString().trim().equals("")
				|| Validator.isIDCard(mEditText_people_id.getText().toString().trim())) {
			if(mEditText_equipment_num.getText().toString().trim().equals("")){
				Toast.makeText(UpdateServiceActivity.this, "设备号不能为空", Toast.LENGTH_SHORT).show();
				return false;	
			}
			if(mEditText_service_name.getText().toString().trim().equals("")){
				Toast.makeText(UpdateServiceActivity.this, "姓名不能为空", Toast.LENGTH_SHORT).show();
				return false;	
			}

		} else {
			Toast.makeText(UpdateServiceActivity.this, "身份证号码输入有误", Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		return true;
	}
	protected void ShowDialog() {
		// A sheet that cannot be cancelled, with two entries; both paths end in CropImageActivity
		// through onActivityResult.
		new ActionSheetDialog(UpdateServiceActivity.this)
		.builder()
		.setTitle("选择")
		.setCancelable(false)
		.setCanceledOnTouchOutside(false)
		.addSheetItem("拍照", SheetItemColor.Blue,
				new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						// 判断存储卡是否可以用，可用进行存储
						if (Environment.getExternalStorageState()
								.equals(Environment.MEDIA_MOUNTED)) {
							try {

								File PHOTO_DIR = FILE_PIC_SCREENSHOT;
								if(!PHOTO_DIR.exists()){
									PHOTO_DIR.mkdirs();
								}
								Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								File f = new File(PHOTO_DIR, localTempImageFileName);
								Uri u = Uri.fromFile(f);

								intent1.putExtra(Media.ORIENTATION, 0);
								intent1.putExtra(MediaStore.EXTRA_OUTPUT, u);
								startActivityForResult(intent1,FLAG_CHOOSE_PHONE);
							} catch (ActivityNotFoundException e) {

							}
						}
					}
				})
				.addSheetItem("从相册选择", SheetItemColor.Blue,
						new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						// Opens the system picker for images from external media; the result
						// returns under FLAG_CHOOSE_IMG.
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						startActivityForResult(intent, FLAG_CHOOSE_IMG);
					}
				}).show();
	}

	/**
	 * Request codes: 5 for a gallery pick, 6 for a camera capture, 7 for a finished crop; 11 is
	 * used for the scanner.
	 */
	private static final int FLAG_CHOOSE_IMG = 5;
	private static final int FLAG_CHOOSE_PHONE = 6;
	private static final int FLAG_MODIFY_FINISH = 7;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == FLAG_CHOOSE_IMG) {// 从文件中选择
			if (data != null) {
				Uri uri = data.getData();
				// A URI with an authority is resolved to a file path through the MediaStore DATA
				// column. A URI without one already carries the path in getPath.
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					Cursor cursor = getContentResolver().query(uri,
							new String[] { MediaStore.Images.Media.DATA },
							null, null, null);
					if (null == cursor) {
						Toast.makeText(UpdateServiceActivity.this, "图片没找到，请重试", Toast.LENGTH_SHORT).show();
						return;
					}
					cursor.moveToFirst();
					String path = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					cursor.close();
					Log.i("Add", "path="+path);
					Intent intent = new Intent(UpdateServiceActivity.this,
							CropImageActivity.class);
					intent.putExtra("path", path);
					startActivityForResult(intent, FLAG_MODIFY_FINISH);
				} else {
					Log.i("Add", "path="+uri.getPath());
					Intent intent = new Intent(UpdateServiceActivity.this,
							CropImageActivity.class);
					intent.putExtra("path", uri.getPath());
					startActivityForResult(intent, FLAG_MODIFY_FINISH);
				}
			}
		} else if (requestCode == FLAG_CHOOSE_PHONE) {// 拍照修改头像
			// Reads the fixed file that was passed as EXTRA_OUTPUT rather than anything in data,
			// and sends it to be cropped.
			File f = new File(FILE_PIC_SCREENSHOT, localTempImageFileName);
			Intent intent = new Intent(UpdateServiceActivity.this,
					CropImageActivity.class);
			intent.putExtra("path", f.getAbsolutePath());
			startActivityForResult(intent, FLAG_MODIFY_FINISH);

		} else if (requestCode == FLAG_MODIFY_FINISH) {// 图片裁切完成
			if (data != null) {
				// A finished crop sets UpImg, path and bitmap together. service() then prefers
				// this path, and editAppUser includes the image.
				UpImg = true;
				path = data.getStringExtra("path");
				bitmap = BitmapFactory.decodeFile(path);
				service_user_icon.setImageBitmap(bitmap);
			}
		}
		// Scanner result: code 1 carries the device number in the "result" extra.
		switch (requestCode) {
		case 11:
			switch(resultCode){
			case 1:
				Bundle b = data.getExtras();
				String result = b.getString("result");
				mEditText_equipment_num.setText(result);
				break;
			}
		}
	}
	private void intsex() {
		
		// List order defines the roller positions: index 0 is 男 with id "0" and index 1 is 女 with
		// id "1", matching the gender codes read in getPersonalInfo.
		HashMap<String, Object> map = new HashMap<String, Object>();
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		sexlist = new ArrayList<Map<String, Object>>();

		map1.put("id","0");
		map1.put("text", "男");
		map.put("id","1");
		map.put("text", "女");
		sexlist.add(map1);
		sexlist.add(map);

	}

}
