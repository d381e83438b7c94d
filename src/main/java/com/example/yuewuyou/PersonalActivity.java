/*
 * Shows and edits the signed-in user's profile. On create it fills the form from a POST to the
 * server's personal-info endpoint, reads the stored account and cached relation options from
 * shared preferences, and builds a fixed gender list. The pen button switches the form between
 * read-only and editable; in edit mode gender and relation are chosen from a roller popup, and the
 * photo can be replaced by camera or gallery, passed through CropImageActivity. A second press
 * validates the form and posts every field, plus the Base64 JPEG when a new photo was cropped.
 * Network callbacks report back through a Handler whose message codes pick which dialog to show.
 */
package com.example.yuewuyou;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import com.example.yuewuyou.util.EmojiFilter;
import com.example.yuewuyou.util.Options;
import com.example.yuewuyou.util.RoundBitmap;
import com.example.yuewuyou.util.SharedPreferencesUtils;
import com.example.yuewuyou.util.Validator;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener only for the photo and device-code views; other buttons use their own
 * anonymous listeners.
 */
public class PersonalActivity extends Activity implements OnClickListener{
	private ImageView back,per_photo,confirm,diss;
	private EditText name,site,per_step,per_height,per_weight,per_cardNumber;
	private TextView sex,phone,relations;
	/**
	 * Server-side user id taken from "onlineUser"; -1 means none was returned, and editAppUser
	 * then omits the "id" parameter.
	 */
	private int id;
	private RollerView wheelsex;
	private Button editor;
	private RelativeLayout layout_code;
	/**
	 * Values parsed from the profile response; gender holds the server code "0" or "1", and code
	 * holds "equipNo", which is passed to MyCodeActivity.
	 */
	private String cusName,step,height,weight,address,gender,cardNumber,
	 mobilephone,imgPath,relation,code;
	private PopupWindow mPopupWindowDialog;
	/**
	 * bitmap is the image uploaded by editAppUser, set either from the loaded avatar or from a
	 * cropped photo; imgBitmap keeps the last bitmap the server accepted.
	 */
	private Bitmap bitmap,imgBitmap;
	private String message,URL = "https://www.app-server.example/ywy-app-manager/appEditContactMessage.action";
	private View view;  
	/**
	 * One progress dialog shared by the load and save requests; each request replaces it, and the
	 * Handler dismisses whichever instance is current.
	 */
	private ProgressDialog Dialog;
	private DisplayImageOptions options=Options.getDefaultUserOptions();
	protected ImageLoader imageLoader=ImageLoader.getInstance();  
	/**
	 * True once a cropped photo is set; it stops the async avatar load from overwriting bitmap and
	 * makes the save send "headUrl". It is cleared after a successful save.
	 */
	private boolean UpImg=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Views must be bound before loadData writes into them, and setView installs the edit
		// toggle last.
		intView();
		loadData();
		setView();
	}
	/**
	 * Rows for the roller adapter, each a map with "id" (the code sent to the server) and "text"
	 * (the label shown).
	 */
	private List<Map<String,Object>> relationlist, sexlist;
	private HashMap<String,Object> map,mapx,maps;
	private void intView(){
		back = (ImageView) this.findViewById(R.id.back);
		editor=(Button) this.findViewById(R.id.editor);
		per_photo=(ImageView) this.findViewById(R.id.per_photo);
		name=(EditText) this.findViewById(R.id.per_name);
		sex=(TextView) this.findViewById(R.id.per_sexs);
		phone=(TextView) this.findViewById(R.id.per_phone);
		site=(EditText) this.findViewById(R.id.per_site);
		relations=(TextView) this.findViewById(R.id.per_relations);
		layout_code=(RelativeLayout) this.findViewById(R.id.layout_code);
		per_step=(EditText) this.findViewById(R.id.per_step);
		per_height=(EditText) this.findViewById(R.id.per_height);
		per_weight=(EditText) this.findViewById(R.id.per_weight);
		per_cardNumber=(EditText) this.findViewById(R.id.per_cardNumber); 
		per_photo.setOnClickListener(this);
		// setOnClickListener makes the view clickable, so this call has to come after it; the
		// photo becomes clickable only in edit mode.
		per_photo.setClickable(false);
		layout_code.setOnClickListener(this);
		// The same one-decimal filter is shared by step, height and weight.
		per_step.setFilters(new InputFilter[]{lengthfilter});
		per_height.setFilters(new InputFilter[]{lengthfilter});
		per_weight.setFilters(new InputFilter[]{lengthfilter});
	}
	private void loadData(){
		// Shows the stored account until the server response replaces it with "mobilephone".
		phone.setText(SharedPreferencesUtils.getParam(PersonalActivity.this, "account", ""));
		getPersonalInfo();
		intsex();
		intres();
	}
	private void intres(){
		// Relation options come from JSON cached under "relate". The list is rebuilt only when
		// that JSON parses and its "status" is "1". Each entry's "value" becomes the row's "id".
		String data=SharedPreferencesUtils.getParam(this, "relate", "");
		try {
			if(data!=null){
				JSONObject obj=new JSONObject(data);
				String status=obj.getString("status");
				if(status.equals("1")){
					relationlist=new ArrayList<Map<String,Object>>();
					JSONArray sq=obj.getJSONArray("list");
					for(int j=0;j<sq.length();j++){
						map=new HashMap<String, Object>();
						JSONObject jb=(JSONObject) sq.get(j);
						map.put("id", jb.getString("value"));
						map.put("text", jb.getString("text"));
						relationlist.add(map);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}
	private void intsex(){
		// The ids "0" and "1" match the gender codes that getPersonalInfo reads and editAppUser
		// sends.
		maps=new HashMap<String, Object>();
		mapx=new HashMap<String, Object>();
		sexlist=new ArrayList<Map<String,Object>>();
		mapx.put("id", "0");
		mapx.put("text","男");
		maps.put("id", "1");
		maps.put("text", "女");
		sexlist.add(mapx);
		sexlist.add(maps);

	}
	private void setView() {
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PersonalActivity.this.finish();
				overridePendingTransition(R.anim.keep1, R.anim.uptodown);
			}
		});
		// The tag records the mode: "false" means read-only, so the next press enters edit mode;
		// "true" means editing, so the next press saves.
		editor.setTag("false");
		editor.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(editor.getTag().equals("false")){
					name.setEnabled(true);
					phone.setEnabled(false);
					site.setEnabled(true);
					sex.setClickable(true);
					relations.setClickable(true);
					per_photo.setClickable(true);
					per_step.setEnabled(true);
					per_height.setEnabled(true);
					per_weight.setEnabled(true);
					per_cardNumber.setEnabled(true);
					// Installs the gender and relation picker listeners; they stay attached
					// afterwards, but setClickable(false) on the way out blocks them.
					setData();
					editor.setTag("true");
					editor.setBackgroundResource(R.drawable.y);
				}else{
					// If validation fails, the form stays editable and the tag stays "true", so
					// the user can correct it and press again.
					if(checkEdit()){
						editor.setTag("false");
						editor.setBackgroundResource(R.drawable.pen);
						name.setEnabled(false);
						site.setEnabled(false);
						phone.setEnabled(false);
						sex.setClickable(false);
						relations.setClickable(false);
						per_photo.setClickable(false);
						per_step.setEnabled(false);
						per_height.setEnabled(false);
						per_weight.setEnabled(false);
						per_cardNumber.setEnabled(false); 
						// peekDecorView can return null before the window exists, so the keyboard
						// is hidden only when a decor view is present.
						View views = PersonalActivity.this.getWindow().peekDecorView(); 
						if(views!=null){
							InputMethodManager inputmanger=(InputMethodManager)PersonalActivity.this.getSystemService(PersonalActivity.this.INPUT_METHOD_SERVICE); 
							inputmanger.hideSoftInputFromWindow(views.getWindowToken(), 0);
						}
						// The progress dialog is created here because editAppUser does not create
						// one, though its callbacks dismiss it through the Handler.
						if(NetUtils.checkNetWorkStatus(PersonalActivity.this)){
							Dialog = new ProgressDialog(PersonalActivity.this);
							Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							Dialog.setMessage("正在修改...");
							Dialog.show();
							editAppUser();
						}else{
							 new CustomDialog(PersonalActivity.this).builder().setTitle("很抱歉，操作失败").setMsg("由于网络异常，请您核对网络，重新修改。")
		        		       .setPositiveButton("确   认", new View.OnClickListener() {
		        		            @Override
		        		            public void onClick(View v) {
		        		            	
		        		            }
		        		    }).show();
						}
					}

				} 
			}
		});
	}
	protected void setData() {
		sex.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				View views = PersonalActivity.this.getWindow().peekDecorView(); 
				if(views!=null){
					InputMethodManager inputmanger=(InputMethodManager)PersonalActivity.this.getSystemService(PersonalActivity.this.INPUT_METHOD_SERVICE); 
					inputmanger.hideSoftInputFromWindow(views.getWindowToken(), 0);
				}
				// Each press inflates a fresh popup layout, so setPopupWindowDialog must run next
				// to rebind diss, confirm and wheelsex to the new views before the adapter and
				// buttons are set.
				view=LayoutInflater.from(PersonalActivity.this).inflate(R.layout.sex, null); 
				((TextView)view.findViewById(R.id.sex_tv)).setText("性别");
				setPopupWindowDialog();
				wheelsex.setAdapter(new ArrayRollerAdapter<Map<String,Object>>(sexlist));
				wheelsex.setVisibleItems(3);
				if (mPopupWindowDialog != null) {
					mPopupWindowDialog.showAtLocation((View) findViewById(R.id.scrollView1), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				// The confirm button is rewired every time because the gender and relation popups
				// share the same layout and fields.
				sexBtn(); 
			}
		});
		relations.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				View views = PersonalActivity.this.getWindow().peekDecorView(); 
				if(views!=null){
					InputMethodManager inputmanger=(InputMethodManager)PersonalActivity.this.getSystemService(PersonalActivity.this.INPUT_METHOD_SERVICE); 
					inputmanger.hideSoftInputFromWindow(views.getWindowToken(), 0);
				}
				// Reuses the gender popup layout with a different title and the relation rows.
				view=LayoutInflater.from(PersonalActivity.this).inflate(R.layout.sex, null); 
				((TextView)view.findViewById(R.id.sex_tv)).setText("关系");
				setPopupWindowDialog();
				wheelsex.setAdapter(new ArrayRollerAdapter<Map<String,Object>>(relationlist));
				wheelsex.setVisibleItems(3);
				if (mPopupWindowDialog != null) {
					mPopupWindowDialog.showAtLocation((View) findViewById(R.id.scrollView1), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				resBtn();
			}
		});
	}
	protected void resBtn() {
		diss.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPopupWindowDialog != null && mPopupWindowDialog.isShowing()) {
					mPopupWindowDialog.dismiss();
				}
			}
		});
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The wheel index is a position in relationlist, so the adapter must have been
				// built from that same list.
				int pCurrent = wheelsex.getCurrentItem();
				// Stores the relation code; the label shown comes from the same row.
				relation=relationlist.get(pCurrent).get("id").toString();
				relations.setText(relationlist.get(pCurrent).get("text").toString());
				if (mPopupWindowDialog != null && mPopupWindowDialog.isShowing()) {
					mPopupWindowDialog.dismiss();
				}
			}
		});
	}
	protected void sexBtn() {
		diss.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPopupWindowDialog != null && mPopupWindowDialog.isShowing()) {
					mPopupWindowDialog.dismiss();
				}
			}
		});
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int pCurrent = wheelsex.getCurrentItem();
				// Sets the gender code directly; editAppUser, however, derives the code it sends
				// from the label in sex.
				gender=sexlist.get(pCurrent).get("id").toString();
				sex.setText(sexlist.get(pCurrent).get("text").toString());
				if (mPopupWindowDialog != null && mPopupWindowDialog.isShowing()) {
					mPopupWindowDialog.dismiss();
				}
			}
		});
	}
	protected void setPopupWindowDialog() {
		diss= (ImageView) view.findViewById(R.id.sex_dialog_cancel);
		confirm= (ImageView) view.findViewById(R.id.sex_dialog_album);
		wheelsex= (RollerView) view.findViewById(R.id.roller_sex);
		// Full-width sheet sized to its content, shown at the bottom of the scroll view by the
		// callers.
		mPopupWindowDialog = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		mPopupWindowDialog.setAnimationStyle(R.style.popupAnim);
		mPopupWindowDialog.setFocusable(true);
		mPopupWindowDialog.update();
		// Setting a non-null background drawable, even an empty one, lets the popup respond to
		// outside touches and the back key on older platforms.
		mPopupWindowDialog.setBackgroundDrawable(new BitmapDrawable(getResources(),(Bitmap) null));
		mPopupWindowDialog.setOutsideTouchable(true);
	}
	private void hintKbOne() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		if(imm.isActive()){
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,InputMethodManager.HIDE_NOT_ALWAYS);    
		}  
	}  

	// An empty phone number skips validation and passes
	private boolean checkEdit(){
		boolean flag=true;
		// With a phone number present, flag stays false unless every check passes. The checks run
		// in order and only the first failure is shown as a toast.
		if(!phone.getText().toString().trim().equals("")){
			flag=false;
			if(TextUtils.isEmpty(sex.getText().toString().trim())){
				Toast.makeText(PersonalActivity.this, "性别不能为空", Toast.LENGTH_SHORT).show();
			}else if(!Validator.isMobile(phone.getText().toString().trim())){
				Toast.makeText(PersonalActivity.this, "手机号码输入有误", Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(per_cardNumber.getText().toString().trim())){ 
				Toast.makeText(PersonalActivity.this, "身份证号码不能为空", Toast.LENGTH_SHORT).show();
			}else if(!Validator.isIDCard(per_cardNumber.getText().toString().trim())){ 
				Toast.makeText(PersonalActivity.this, "身份证号码输入有误", Toast.LENGTH_SHORT).show();
			}else if(name.getText().toString().trim().length()<2||name.getText().toString().trim().length()>20) {
				Toast.makeText(PersonalActivity.this, "用户名长度限制在2~20个字符以内",Toast.LENGTH_SHORT).show();
		    }else if(!Validator.isChinese_EN(name.getText().toString().trim())) { 
				Toast.makeText(PersonalActivity.this, "用户名不能输入表情或其他特殊字符", Toast.LENGTH_SHORT).show();
			}else if(EmojiFilter.containsEmoji(site.getText().toString().trim())) { 
				Toast.makeText(PersonalActivity.this, "联系地址不能输入表情或其他特殊字符", Toast.LENGTH_SHORT).show();
			}else{
				flag=true;
			}
		}
		return flag;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes the screen with the same transition as the back arrow.
			PersonalActivity.this.finish();
			overridePendingTransition(R.anim.keep1, R.anim.uptodown);
		}
		return false;
	}  
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		// Reached only in edit mode, since the photo is otherwise non-clickable.
		case R.id.per_photo:
			ShowDialog();
			break;
		case R.id.layout_code:
			if(!isFastDoubleClick()) {
				Intent intent = new Intent(this, MyCodeActivity.class);
				// Passes the "equipNo" value from the profile response; it is null until that
				// response arrives.
				intent.putExtra("code",code);
				startActivity(intent);
			}
			break;
		}
	}
	/**
	 * * 两次点击按钮之间的点击间隔不能少于1000毫秒 */
	private long lastClickTime;
	/**
	 * Returns true when less than 1000 ms has passed since the last accepted click. A rejected
	 * click does not move lastClickTime, so with clicks at 0, 600 and 1100 ms, the second is
	 * dropped and the third passes. Because lastClickTime starts at 0, the first click always
	 * passes.
	 */
	private boolean isFastDoubleClick() {
		boolean flag=false;                                               
		long time = System.currentTimeMillis();                           
		long timeD = time - lastClickTime;                                
		// A zero or negative gap, such as a clock set backwards, counts as a normal click and
		// resets the reference time.
		if ( 0 < timeD && timeD < 1000 ) {                              
			flag=true;
		} else {
			lastClickTime = time;
		}
		return flag;                                                      
	} 
	/**
	 * 图片数据保存地址
	 */
	public static final File FILE_SDCARD = Environment.getExternalStorageDirectory();
	public static final String IMAGE_PATH = "jiankang";
	public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
	/**
	 * Camera photos are saved under external storage in "jiankang/images", named by
	 * localTempImageFileName.
	 */
	public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL, "images");
	protected void ShowDialog() {
		new ActionSheetDialog(this).builder()
		.setTitle("请选择图片方式")
		.setCancelable(false).setCanceledOnTouchOutside(false)
		.addSheetItem("拍照", SheetItemColor.Blue,new OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				// The camera option does nothing unless external storage is mounted.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {// 验证SD卡
					try {
						File filePath = FILE_PIC_SCREENSHOT;

						if (!filePath.exists()) {
							// mkdirs also creates the missing "jiankang" parent.
							filePath.mkdirs();
						}
						File f = new File(filePath, localTempImageFileName);
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						Uri u = Uri.fromFile(f);
						intent.putExtra("orientation",0);
						// EXTRA_OUTPUT makes the camera write the full image to the fixed file, so
						// onActivityResult can read it back by the same path instead of from the
						// result intent.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
						startActivityForResult(intent, FLAG_CHOOSE_PHONE);
					} catch (ActivityNotFoundException e) {
						
					}
				}
			}
		})
		.addSheetItem("手机相册", SheetItemColor.Blue,new OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				Intent pickIntent = new Intent(
						Intent.ACTION_PICK, null);
				pickIntent
				.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(pickIntent, FLAG_CHOOSE_IMG);
			}
		}).show();
	}

	/**
	 * Request codes for gallery pick, camera capture and crop. Their values only need to be
	 * distinct within this activity.
	 */
	private static final int FLAG_CHOOSE_IMG = 5;
	private static final int FLAG_CHOOSE_PHONE = 6;
	private static String localTempImageFileName = "user.jpg";
	private static final int FLAG_MODIFY_FINISH = 7;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == FLAG_CHOOSE_IMG && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				// 相册
				Uri uri = data.getData();
				// A URI with an authority is a content URI, resolved to a file path through the
				// DATA column; otherwise its path is taken as a file path.
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					// 查询选择图片
					Cursor cursor = getContentResolver().query(
							uri,
							new String[] { MediaStore.Images.Media.DATA },
							null,
							null,
							null);
					// 返回 没找到选择图片
					if (null == cursor) {
						Toast.makeText(this, "图片没找到，请重试", Toast.LENGTH_SHORT).show();
						return;
					}
					// 光标移动至开头 获取图片路径
					cursor.moveToFirst();
					String pathImage = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					cursor.close();
					Intent intent = new Intent(this, CropImageActivity.class);
					intent.putExtra("path", pathImage);
					startActivityForResult(intent, FLAG_MODIFY_FINISH);
				} else {
					Intent intent = new Intent(this, CropImageActivity.class);
					intent.putExtra("path", uri.getPath());
					startActivityForResult(intent, FLAG_MODIFY_FINISH);
				}
			}
		} else if (requestCode == FLAG_CHOOSE_PHONE && resultCode == Activity.RESULT_OK) {
			// The camera result carries no data, so the photo is reopened from the file named in
			// EXTRA_OUTPUT.
			File file = new File(FILE_PIC_SCREENSHOT, localTempImageFileName);
			Intent intent = new Intent(this, CropImageActivity.class);
			intent.putExtra("path", file.getAbsolutePath());
			startActivityForResult(intent, FLAG_MODIFY_FINISH);
		} else if (requestCode == FLAG_MODIFY_FINISH && data != null) {
			UpImg=true;
			String path = data.getStringExtra("path");
			// The file is decoded twice: the square bitmap is kept for upload, and a rounded copy
			// is built only for display.
			bitmap = BitmapFactory.decodeFile(path);
			Bitmap use = RoundBitmap.toRoundBitmap(BitmapFactory.decodeFile(path));
			per_photo.setImageBitmap(use);

		}

	}
	public void getPersonalInfo(){
		Dialog = new ProgressDialog(this);
		Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		Dialog.setMessage("获取个人信息...");
		Dialog.show();
		// The persistent cookie store supplies the stored session cookies, which the endpoint uses
		// to identify the user.
		AsyncHttpClient client = new AsyncHttpClient();  
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);  
		client.setCookieStore(myCookieStore); 
		client.post("https://www.app-server.example/ywy-app-manager/appUser/getPersonalInfo.htm", new TextHttpResponseHandler() {
			@Override		                
			public void onSuccess(int statusCode, Header[] headers,String responseString) {		                	
				Log.i("TAG","获取个人信息"+statusCode);
				JSONObject object;
				try {
					if (responseString != null) {
						object = new JSONObject(responseString);
						int  status = object.optInt("status");
						if (status == 1) {	
							// A missing "onlineUser" still counts as success, but id becomes -1
							// and the form keeps its defaults.
							if (!object.isNull("onlineUser")) {
								JSONObject obj = object.optJSONObject("onlineUser");
								if(obj.has("id")&&!obj.isNull("id")){
									id=obj.optInt("id");
									Log.i("TAG","id="+id); 
								}else{
									id=-1;
									Log.i("TAG","id=-1"); 
								}
								cusName=obj.optString("cusName").trim();
								name.setText(cusName);
								step=obj.optString("step");
								weight=obj.optString("weight");
								height=obj.optString("height");
								address=obj.optString("address");
								site.setText(address);
								gender=obj.optString("gender");
								code=obj.optString("equipNo");
								// Gender codes other than "0" and "1" leave the sex label
								// unchanged.
								if(gender.equals("0")){
									sex.setText("男");
								}else if(gender.equals("1")){
									sex.setText("女");
								}
								cardNumber=obj.optString("cardNumber");
								per_step.setText(step);
								per_height.setText(height);
								per_weight.setText(weight);
								per_cardNumber.setText(cardNumber);
								mobilephone=obj.optString("mobilephone");
								phone.setText(mobilephone);
								imgPath=obj.optString("headUrl");
								if(imgPath.equals("")){
									
								}else{
									// Requires headUrl to have at least 3 characters; a shorter
									// non-empty value makes substring throw here.
									Log.i("TAG","图片路径8081"+imgPath.substring(3));
									Log.i("TAG","个人信息头像路径"+imgPath);
									// init is called before each use; the ImageLoader singleton
									// keeps its first configuration.
									imageLoader.init(ImageLoaderConfiguration.createDefault(PersonalActivity.this)); 
									// displayImage fills the view, while the separate loadImage
									// call keeps a bitmap to upload again if the user saves
									// without a new photo.
									imageLoader.displayImage(imgPath,per_photo,options);
									imageLoader.loadImage(imgPath, new SimpleImageLoadingListener() {
										@Override
										public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
											// Skipped when a cropped photo arrived first, so the
											// async avatar load cannot replace the user's new
											// image.
											if (!UpImg) {
												bitmap = loadedImage;
									imgBitmap=bitmap;
											}
										}
									});
								}
							}else{
								id=-1;
							}
							Dialog.dismiss();
						}else if (status == 0) {
							message = object.getString("msg");
							// That specific message only closes the progress dialog, with no error
							// shown. Any other status-0 message goes to case 1.
							if(!message.equals("请先注册服务")){
								Message msg = new Message();
								msg.what = 1;
								handler.sendMessage(msg);	
							}else{
								Dialog.dismiss();
							}
						}
					}
				} catch (NumberFormatException e) {
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);	
				} catch (JSONException e) {
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);	
				}
			}

			@Override                 
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);	
			}

		}); 
	}
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Message codes: 0 is a save success with the server message, 1 is a server error with
			// the server message, and 2 is a network or parse failure with a fixed text.
			switch (msg.what) {
			case 0:
				Dialog.dismiss();
				new CustomDialog(PersonalActivity.this).builder().setTitle("个人信息").setMsg(message)
				.setPositiveButton("确   认", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// After a successful save, confirming reloads the profile and sets the
						// "install" and "reportRefresh" preference flags to "true".
						getPersonalInfo();
						SharedPreferencesUtils.setParam(PersonalActivity.this, "install", "true");
						SharedPreferencesUtils.setParam(PersonalActivity.this, "reportRefresh", "true");
					}
				}).show();
				break;
			case 1:
				Dialog.dismiss();
				new CustomDialog(PersonalActivity.this).builder().setTitle("很抱歉，操作失败").setMsg(message)
				.setPositiveButton("确   认", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
					}
				}).show();
				break;
			case 2:
				Dialog.dismiss();
				new CustomDialog(PersonalActivity.this).builder().setTitle("很抱歉，操作失败").setMsg("网络请求异常，请重新登录。")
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
	public void editAppUser(){
		String image = "";
		// The bitmap is encoded at JPEG quality 100 even when no new photo was chosen, but it is
		// sent only when UpImg is true.
		if (bitmap != null) {
			try {
				ByteArrayOutputStream bao = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bao);
				bao.close();
				byte[] ba = bao.toByteArray();
				image = Base64.encode(ba);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		RequestParams params = new RequestParams();
		if(id!=-1){
			params.put("id", id);
		}
		if(UpImg){
			params.put("headUrl", image);
		}
		params.put("cusName", name.getText().toString().trim());
		params.put("cardNumber", per_cardNumber.getText().toString().trim());
		params.put("step", per_step.getText().toString().trim());
		params.put("weight", per_weight.getText().toString().trim());
		params.put("height", per_height.getText().toString().trim());
		String cardNumber=per_cardNumber.getText().toString().trim();
		// Birthday comes from characters 7 to 14 of the ID number as yyyymmdd. For example, digits
		// 19900307 in positions 7 to 14 give "1990-03-07". Shorter input sends an empty birthday.
		if(cardNumber!=null&&cardNumber.length()>=14){
			String year =cardNumber.substring(6,10);
			String month =cardNumber.substring(10,12);
			String day =cardNumber.substring(12,14); 
			params.put("birthday", year+"-"+month+"-"+day);
		}else{
			params.put("birthday", "");
		}
		// The gender code is derived from the displayed label; if the label is neither value, no
		// gender is sent.
		if (sex.getText().toString().equals("男")) {
			params.put("gender", "0");
		}else if (sex.getText().toString().equals("女")) {
			params.put("gender", "1");
		}
		params.put("address", site.getText().toString());
		params.put("mobilephone", phone.getText().toString());
		params.put("telephone", "");
		params.put("remark", "");
		AsyncHttpClient client = new AsyncHttpClient();  
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);  
		client.setCookieStore(myCookieStore); 
		Log.i("TAG", "修改个人信息");
		Log.i("TAG", "上传头像"+UpImg);
		client.post("https://www.app-server.example/ywy-app-manager/appUser/editAppUser.htm", params,new TextHttpResponseHandler() {

			@Override		                
			public void onSuccess(int statusCode, Header[] headers,String responseString) {		                	
				Log.i("TAG","修改个人信息成功"+responseString);
				JSONObject object; 
				if (responseString != null) {
					try {
						object = new JSONObject(responseString);
						String status = object.getString("status");
						if (status.equals("0")) {
							message = object.getString("msg");
							if(!message.equals("请先注册服务")){
								Message msg = new Message();
								msg.what = 1;
								handler.sendMessage(msg);	
							}else{
								Dialog.dismiss(); 
							}
						}else if (status.equals("1")) {
							// On success the uploaded bitmap becomes the confirmed one, and UpImg
							// is cleared so later saves send no photo unless a new crop is made.
							imgBitmap=bitmap;
							UpImg=false;
							Message msg = new Message();
							message = object.getString("msg");
							msg.what = 0;
							handler.sendMessage(msg);	
						}
					} catch (JSONException e) {
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);	
					}

				}
			}

			@Override                
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				Log.i("TAG","修改个人信息失败"+responseString);
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);	
			}
		});
	}
	/**
	 * Number of digits allowed after the decimal point.
	 */
	private static final int DECIMAL_DIGITS=1;
	private String tmp = null;
	private boolean resetText = false;
	/**
	 * Limits decimal input for step, height and weight. Returning null keeps the typed text, and a
	 * subsequence trims it. The check runs only when the existing text already has a digit after
	 * "." and the caret is past it, because "12." splits into a single part.
	 */
	InputFilter lengthfilter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end,
                Spanned dest, int dstart, int dend) {
        	CharSequence sequence = null;
            
            if(!"".equals(source.toString())){
                //已输入的字符串
                String[] splitArray = dest.toString().split("\\.");
                //如果已输入了一个"."，就判断"."后面的小数位数
                if (splitArray.length > 1 && dstart > dest.toString().indexOf(".")) {
                    String dotValue = splitArray[1];
                    // With DECIMAL_DIGITS of 1, diff equals the existing decimal count. For dest
                    // "12.5" and one typed digit, diff is 1 and end - 1 equals start, so an empty
                    // sequence is returned and the digit is rejected.
                    int diff = (dotValue.length() + 1) - DECIMAL_DIGITS;
                    
                    if (diff > 0) {
                        //超出字数，就通过subSequence对当前字符串进行截取
                        sequence = source.subSequence(start, Math.max(start, end - diff));
                    }
                }
            }
            return sequence;
        }};
}
