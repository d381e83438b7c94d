/*
 * Builds the account tab: it inflates the layout, fills the account, name and avatar views, and
 * wires each row to open another screen. Server calls use the async client with a persistent
 * cookie store, and their results reach the UI directly or through two Handlers: handler turns a
 * numeric code into a dialog, toast or view refresh, and imgHandle sets the avatar bitmap. Logout,
 * the service check and the personal-info fetch each post to the server. The "install" preference,
 * set after a successful change, makes the next onResume fetch the personal info again.
 * onCreateView must run intView before setView, because setView reads the fields that intView
 * assigns.
 */
package com.example.yuewuyou.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yuewuyou.AboutActivity;
import com.example.yuewuyou.AlterActivity;
import com.example.yuewuyou.CommonSetActivity;
import com.example.yuewuyou.GuardianActivity;
import com.example.yuewuyou.GuideActivity;
import com.example.yuewuyou.LoginActivity;
import com.example.yuewuyou.OpinionActivity;
import com.example.yuewuyou.PersonalActivity;
import com.example.yuewuyou.R;
import com.example.yuewuyou.SosSetActivity;
import com.example.yuewuyou.SystemMessageActivity;
import com.example.yuewuyou.UpdateServiceActivity;
import com.example.yuewuyou.WatchActivity;
import com.example.yuewuyou.activity.ExitApplication;
import com.example.yuewuyou.dialog.ActionSheetDialog;
import com.example.yuewuyou.dialog.ActionSheetDialog.OnSheetItemClickListener;
import com.example.yuewuyou.dialog.ActionSheetDialog.SheetItemColor;
import com.example.yuewuyou.dialog.CustomDialog;
import com.example.yuewuyou.net.NetUtils;
import com.example.yuewuyou.util.Options;
import com.example.yuewuyou.util.SharedPreferencesUtils;
import com.example.yuewuyou.util.Utils;
import com.example.yuewuyou.view.RoundImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.HttpGet;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends Fragment{
	private View mineView;
	private LinearLayout person;
	private LinearLayout opinion;
	private LinearLayout about;
	private LinearLayout Install;
	private LinearLayout guardian;
	private LinearLayout alter;
	private LinearLayout sos;
	private LinearLayout watch;
	private LinearLayout out;
	private RoundImageView user_pic;
	private TextView user_name;
	private TextView user_id;
	private RelativeLayout system_remind_layout;
	/**
	 * Display options for the avatar; handler case 5 uses them when loading the stored head image
	 * path.
	 */
	private DisplayImageOptions options = Options.getUserOptions();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Preferences file "Open", which holds the isLogin flag that exit() removes.
	 */
	private SharedPreferences sharedPreferences;
	private Editor editor;
	private RelativeLayout mine_title;
	public static final String IMAGE_PATH = "jiankang";
	public static final File FILE_SDCARD = Environment.getExternalStorageDirectory();
    public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
	public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL,"images");
	private String name;
	/**
	 * Starts empty and is overwritten by each successful getPersonalInfo response.
	 */
	private String equipNo = "";
	private String imgPath;
	/**
	 * Created in IscheckOpenService; handler cases 0, 1, 2 and 6 dismiss it, so they rely on that
	 * method having run first.
	 */
	private ProgressDialog Dialog;
	boolean flag = false;
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated without a parent, so the root's own layout params come from the parent that
		// attaches it.
		mineView=inflater.inflate(R.layout.activity_install, null);
		sharedPreferences = getActivity().getSharedPreferences("Open",Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		// Order matters: intView assigns the views that setView and getPersonalInfo then write to.
		intView();
		setView();
		getPersonalInfo();
		return mineView;
	}
	private void intView() {
		system_remind_layout = (RelativeLayout) mineView.findViewById(R.id.system_remind_layout);
		mine_title = (RelativeLayout) mineView.findViewById(R.id.mine_title);
		person = (LinearLayout) mineView.findViewById(R.id.is_person);
		Install = (LinearLayout) mineView.findViewById(R.id.installActivity);
		opinion = (LinearLayout) mineView.findViewById(R.id.is_opinion);
		about = (LinearLayout) mineView.findViewById(R.id.is_about);
		guardian = (LinearLayout) mineView.findViewById(R.id.is_guardian);
		alter = (LinearLayout) mineView.findViewById(R.id.is_alter);
		sos = (LinearLayout) mineView.findViewById(R.id.is_sos);
		watch = (LinearLayout) mineView.findViewById(R.id.is_watch);
		out = (LinearLayout) mineView.findViewById(R.id.out);
		user_pic = (RoundImageView) mineView.findViewById(R.id.user_pic);
		user_name = (TextView) mineView.findViewById(R.id.user_name);
		user_id = (TextView) mineView.findViewById(R.id.user_id);
		//分辨版本，改上边距
				String isKitkat = SharedPreferencesUtils.getParam(getActivity(),"KITKAT", "false");
				// Only the exact string "true" moves the title bar; the default "false" or any
				// other stored value leaves the layout as inflated.
				if("true".equals(isKitkat)){
					  // Height is 48dp converted to pixels, but topMargin 20 is raw pixels and is
					  // not scaled by density.
					  LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, (int)Utils.dp2px(getActivity().getResources(), 48.0F));
					  params.topMargin = 20;
					  mine_title.setLayoutParams(params);
				    
				}
	}
	private void setView() {
		// Shows the stored account, or an empty string if none has been saved.
		user_id.setText(SharedPreferencesUtils.getParam(getActivity(), "account", ""));
		system_remind_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),SystemMessageActivity.class);
				startActivity(intent);
			}
		});
		person.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(getActivity(),PersonalActivity.class);
				startActivity(i);	
			}
		});
		opinion.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) { 
				Intent i=new Intent(getActivity(),OpinionActivity.class);
				startActivity(i);
			}
		});
		about.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {  
				Intent i=new Intent(getActivity(),AboutActivity.class);
				startActivity(i);
			}
		});
		guardian.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {  
				Intent i=new Intent(getActivity(),GuardianActivity.class);
				startActivity(i);
			}
		});
		sos.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {  
				Intent i=new Intent(getActivity(),SosSetActivity.class);
				startActivity(i);
			}
		});
		watch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {  
				Intent i=new Intent(getActivity(),CommonSetActivity.class);
				startActivity(i);
			}
		});
		Install.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Opens no screen directly; the server reply to the service check decides which
				// activity starts.
				IscheckOpenService();
			}
		});
		out.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				OutLogin();
			}
		});
		alter.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) { 
				Intent i=new Intent(getActivity(),AlterActivity.class);
				startActivity(i);
			}
		});

		user_pic.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) { 
				
			}
		});
	}
	//退出登录
		protected void OutLogin() {
			 // The sheet cannot be dismissed by back or by touching outside. The first item has an
			 // empty listener and only shows text; only the second item calls logOut.
			 new ActionSheetDialog(getActivity()).builder().setCancelable(false).setCanceledOnTouchOutside(false)
		     .addSheetItem("退出后不会删除任何历史数据，下次登录仍然使用本账号", SheetItemColor.Black,
		             new OnSheetItemClickListener() {
		                 @Override
		                 public void onClick(int which) {
		                 }
		             })
		     .addSheetItem("退出登录", SheetItemColor.Red,
		             new OnSheetItemClickListener() {
		                 @Override
		                 public void onClick(int which) {
		                	 logOut();
		                 }
		             }).show();
		}

		public void logOut() {
			AsyncHttpClient client = new AsyncHttpClient();
			// The persistent store sends the cookies saved on this device, so the server can tell
			// which session to end.
			PersistentCookieStore myCookieStore = new PersistentCookieStore(getActivity());
			client.setCookieStore(myCookieStore);
			client.post("https://www.app.example/app-manager/appUser/logOut.htm", new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1, String response) {
					Log.i("TAG", "退出登录成功"+response);
					// Success and failure both call exit(), so the local logout happens whatever
					// the server answers.
					exit();
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, String response, Throwable arg3) {
					Log.i("TAG", "退出登录失败"+response);
					exit();
				}
			});

		}	
		public void exit(){
			// Only isLogin is removed; every other key in the "Open" file stays for the next
			// login.
			editor = sharedPreferences.edit();
			editor.remove("isLogin");
			editor.commit();
			ExitApplication.getInstance().exit();
			//返回到引导页
			Intent intent=new Intent(getActivity(),GuideActivity.class);
			// getActivity() is still used after ExitApplication.exit(), to start the guide screen
			// and then finish this fragment's activity.
			getActivity().startActivity(intent);
			getActivity().finish();
		}

		/**
		 * Text that handler cases 3 and 6 show as the dialog message.
		 */
		private String message;
	    public void Refresh(){
	    	// When online, it re-fetches and clears the install flag. When offline, it shows a
	    	// dialog whose confirm button only closes it.
	    	if (NetUtils.checkNetWorkStatus(getActivity())) {
				//刷新数据
				getPersonalInfo();				
				SharedPreferencesUtils.setParam(getActivity(),"install","false");
			}else {
				new CustomDialog(getActivity())
						.builder()
						.setTitle("很抱歉，操作失败")
						.setMsg("由于网络异常，请您核对网络。")
						.setPositiveButton("确   认", new OnClickListener() {
							@Override
							public void onClick(View arg0) {
							}
						}).show();
			}
	    }
	    
	    
	@Override
		public void onResume() {
			super.onResume();
			// Consumes the flag set by handler case 0: it fetches once and resets the flag to
			// "false", so a later resume does not fetch again until the flag is set anew.
			if (SharedPreferencesUtils.getParam(getActivity(), "install", "false").equals("true")) {
				getPersonalInfo();
				SharedPreferencesUtils.setParam(getActivity(),"install","false");
			}
		}
	//获取个人信息
		public void getPersonalInfo() {
			AsyncHttpClient client = new AsyncHttpClient();
			PersistentCookieStore myCookieStore = new PersistentCookieStore(
					getActivity());
			client.setCookieStore(myCookieStore);

			client.post("https://www.app.example/app-manager/appUser/getPersonalInfo.htm",
					new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int arg0, Header[] arg1,
								String response) {
							Log.i("TAG", "获取个人信息" + arg0);
							JSONObject object = null;
							try {
								
								// The fields are read only when the body is non-null, status is
								// the string "1" and onlineUser is present; otherwise the views
								// keep their previous contents.
								if(response!= null){
								object = new JSONObject(response);
								if(object.optString("status").equals("1")){
									if(!object.isNull("onlineUser")){
									JSONObject obj = object.optJSONObject("onlineUser");
									equipNo = obj.optString("equipNo");
									imgPath = obj.optString("headUrl");
									// Trimmed before URL decoding, which turns '+' into a space
									// and percent escapes into UTF-8 characters, for example "a+b"
									// becomes "a b".
									name = obj.optString("cusName").trim();
									try {
										name = URLDecoder.decode(name,"UTF-8");
									} catch (UnsupportedEncodingException e) {
									
										e.printStackTrace();
									}
									if(!imgPath.equals("") && imgPath.startsWith("http://")){
										setImagePhoto(imgPath);
									}
									user_name.setText(name);
									}
								}
								}
							} catch (NumberFormatException e) {
								
							} catch (JSONException e) {
							}
						}
						// A failed request is ignored, so the name and avatar keep whatever they
						// last showed.
						@Override
						public void onFailure(int arg0, Header[] arg1,
								String response, Throwable arg3) {
						}
					});
		}
		/**
		 * Created without a Looper argument, so it runs on the thread that builds the fragment. It
		 * maps each code to UI work: 0 is success, 1 is a login elsewhere, 2 and 4 are request
		 * errors, 3 and 6 show the message field, and 5 reloads the profile from preferences.
		 */
		Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 0:
					Dialog.dismiss();
					Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_LONG).show();
					// Success sets install to "true" only while online, so the next onResume
					// re-fetches the personal info; offline only a dialog is shown.
					if (NetUtils.checkNetWorkStatus(getActivity())) {
						SharedPreferencesUtils.setParam(getActivity(),"install","true");
					}else {
						new CustomDialog(getActivity())
								.builder()
								.setTitle("很抱歉，操作失败")
								.setMsg("由于网络异常，请您核对网络。")
								.setPositiveButton("确   认", new OnClickListener() {
									@Override
									public void onClick(View arg0) {
									}
								}).show();
					}
					break;
				case 1:
					Dialog.dismiss();
					new CustomDialog(getActivity())
					.builder()
					.setTitle("很抱歉，修改失败")
					.setMsg("已在其他地方登录！")
					.setPositiveButton("确   认", new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Confirming this dialog opens the login screen; the other dialogs'
							// confirm buttons do nothing beyond closing.
							Intent i = new Intent(getActivity(), LoginActivity.class);
							startActivity(i);
						}
					}).show();
					break;
				case 2:
					Dialog.dismiss();
					new CustomDialog(getActivity())
					.builder()
					.setTitle("很抱歉，操作失败")
					.setMsg("网络请求异常，请重新编辑修改。")
					.setPositiveButton("确   认", new OnClickListener() {
						@Override
						public void onClick(View arg0) {
						}
					}).show();
					break;
				case 3:
					// Cases 3 and 4 do not dismiss the spinner; IscheckOpenService dismisses it
					// before it sends code 4.
					new CustomDialog(getActivity())
					.builder()
					.setTitle("很抱歉，操作失败")
					.setMsg(message)
					.setPositiveButton("确   认", new OnClickListener() {
						@Override
						public void onClick(View arg0) {
						}
					}).show();
					break;
				case 4:
					new CustomDialog(getActivity())
					.builder()
					.setTitle("很抱歉，操作失败")
					.setMsg("网络请求异常，请重新编辑修改。")
					.setPositiveButton("确   认", new OnClickListener() {
						@Override
						public void onClick(View arg0) {
						}
					}).show();
					break;
				case 5:
					// The avatar URL is the fixed server base plus the stored headimgpath; if the
					// path is empty, only the base is requested.
					String userpic = "https://www.app.example/app-manager/"+SharedPreferencesUtils.getParam(getActivity(),
							"headimgpath", "");
					imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
					imageLoader.displayImage(userpic, user_pic, options);
					// The name comes from preferences here, not from getPersonalInfo, with a fixed
					// greeting prefix.
					user_name.setText("欢迎回来，"+SharedPreferencesUtils.getParam(getActivity(), "name", ""));
				    user_id.setText(SharedPreferencesUtils.getParam(getActivity(), "account", ""));
					break;
				case 6:
					Dialog.dismiss();
					new CustomDialog(getActivity())
					.builder()
					.setTitle("很抱歉，修改失败")
					.setMsg(message)
					.setPositiveButton("确   认", new OnClickListener() {
						@Override
						public void onClick(View arg0) {
						}
					}).show();
					break;
				}
			}
		};
		/**
		 * Shows a spinner, posts the stored account, and branches on the reply. Every failure path
		 * ends in handler code 4.
		 */
		public void IscheckOpenService() {
			Dialog = new ProgressDialog(getActivity());
			// 设置对话框圆圈
			Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// 对话框显示的信息
			Dialog.setMessage("加载...");
			Dialog.show();
			RequestParams params = new RequestParams();
			params.put("account",
					SharedPreferencesUtils.getParam(getActivity(), "account", ""));
			AsyncHttpClient client = new AsyncHttpClient();
			PersistentCookieStore myCookieStore = new PersistentCookieStore(
					getActivity());
			client.setCookieStore(myCookieStore);
			client.post("https://www.app.example/app-manager/service/checkOpenService.htm", params,
					new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int arg0, Header[] arg1, String response) {
							Log.i("TAG", "获取是否开通服务数据成功" + response);
							JSONObject obj;
							// Obtained before parsing but sent only on an error path; the success
							// branches start an activity instead.
							Message msg = handler.obtainMessage();
							// Dismissed once here, before any branching, which is why case 4 does
							// not dismiss it again.
							Dialog.dismiss();
							if(response!=null){
							try {
								obj = new JSONObject(response);
							
								if (obj.optString("status").equals("1")) {
									// getInt throws JSONException if "msg" is missing or not
									// numeric, and that falls through to code 4. A value of 1
									// opens WatchActivity; any other number, for example 0, opens
									// UpdateServiceActivity with fromInfo set to true.
									int msg1 = obj.getInt("msg");
									if(msg1 == 1){
										Intent i1 = new Intent(getActivity(),
												WatchActivity.class);
										startActivity(i1);
									}else{
										Intent i1 = new Intent(getActivity(),
												UpdateServiceActivity.class);
										i1.putExtra("fromInfo", true);
										startActivity(i1);								
									}
								} else {
									msg.what = 4;
									handler.sendMessage(msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								msg.what = 4;
								handler.sendMessage(msg);
							}
						}else{
							msg.what = 4;
							handler.sendMessage(msg);
						}
					}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								String response, Throwable arg3) {
							Log.i("TAG", "获取是否开通服务数据失败" + response);
							Dialog.dismiss();
							Message msg = handler.obtainMessage();
							msg.what = 4;
							handler.sendMessage(msg);
						}
					});
		}

	    /**
	     * Receives bitmaps from setImagePhoto's worker thread and sets them on the view from the
	     * thread that built the fragment; any code other than 1 is ignored.
	     */
	    public Handler imgHandle = new Handler(){
	    	@Override
	    	public void handleMessage(android.os.Message msg) {
	    		if(msg.what==1){
	    		Bitmap bm = (Bitmap) msg.obj;
				user_pic.setImageBitmap(bm);
	    		}
	    	};
	    };
	    /**
	     * Downloads on a new thread because network access on the main thread is not allowed. The
	     * result returns through imgHandle, since views must be touched from the UI thread.
	     */
	    public void setImagePhoto(final String path){
			new Thread(new Runnable() {
				@Override
				public void run() {
		                 //定义HttpGet请求，并将路径传入以请求连接路径
		                 HttpGet httpRequest =  new HttpGet(path);
		                 //创建HttpClient对象
		                 HttpClient httpclient = new DefaultHttpClient();
		                 try {
		                  //发送GET请求，并获取服务器端的反馈
		                  HttpResponse httpResponse = httpclient.execute(httpRequest);
		                 //判断是否请求成功
		                 if(httpResponse.getStatusLine().getStatusCode() == 200){
		                 //获得服务器端的输入流
		                  HttpEntity httpEntity = httpResponse.getEntity();
		                  InputStream is = httpEntity.getContent();
		                  System.out.println("Get, Yes!");
		                  //将输入流转换成Bitmap图像
						  Bitmap bitmap = BitmapFactory.decodeStream(is);
		                  is.close();
						  // decodeStream returns null when the bytes are not a decodable image,
						  // and in that case no message is sent.
						  if(bitmap!=null){
							  Message msg = imgHandle.obtainMessage();
							  msg.obj = bitmap;
							  msg.what = 1;
							  imgHandle.sendMessage(msg);
						  }
		                 }
		               } catch (ClientProtocolException e) {
		                   e.printStackTrace();
		               } catch (IOException e) {
		                   e.printStackTrace();
		               } finally {
		                   // Runs on success, on a non-200 status and on an exception alike, so
		                   // each call's client releases its connections.
		                   httpclient.getConnectionManager().shutdown();
		               }
		              }      
		        }).start();
		    
		    }
}
