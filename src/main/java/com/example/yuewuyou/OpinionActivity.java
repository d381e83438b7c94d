/*
 * Screen that collects a feedback text, checks it, posts it to the server and reports the outcome.
 * A confirm tap checks the network, validates the text with checkEdit, shows a progress dialog and
 * calls insertOption. The asynchronous POST callbacks store the server's text in the shared
 * message field and send code 0, 1 or 2 to handler. The handler then dismisses the progress dialog
 * on the main thread and shows a dialog or toast, finishing the screen on success.
 */
package com.example.yuewuyou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.yuewuyou.dialog.CustomDialog;
import com.example.yuewuyou.net.NetUtils;
import com.example.yuewuyou.util.EmojiFilter;
import com.example.yuewuyou.util.SharedPreferencesUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class OpinionActivity extends Activity {
	/**
	 * Endpoint that insertOption posts the account and feedback fields to.
	 */
	private String URL="https://api.example/app-manager/option/insertOption.htm";
	private ImageView back,offirm;
	private EditText opinion;
    /**
     * Created anew for each submission; each handler case dismisses it, so it must be shown before
     * the request starts.
     */
    private ProgressDialog Dialog;
    private WebView myWebView;
    private String content;
	@Override
	@SuppressLint("JavascriptInterface")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opinion);
		intView();
		setView();
	}
	/**
	 * 调用方法
	 * @param myWebView
	 * @param content 需要转换的内容(String类型的转换自动加双引号)
	 */
	   private void testMethod(WebView myWebView,String content) {
		   // Wraps the content in double quotes so it reaches the script as a string literal, e.g.
		   // abc becomes javascript:utf16toEntities("abc").
		   String param="\""+content+"\"";
	        myWebView.loadUrl("javascript:utf16toEntities("+param+")");
	    }
	private void intView() {
		back=(ImageView) findViewById(R.id.back);
		opinion=(EditText)findViewById(R.id.opinion);
		offirm=(ImageView)findViewById(R.id.opn_affirm);
	}
	private void setView() {
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				OpinionActivity.this.finish();
				// The same exit animation pair is used by the success path and the back key.
				overridePendingTransition(R.anim.keep1, R.anim.uptodown);
			}
		});
		offirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			//判断网络
		        if(NetUtils.checkNetWorkStatus(OpinionActivity.this)){
		        	//判断输入是否符合规范
		    		if(checkEdit()){
		    			Dialog = new ProgressDialog(OpinionActivity.this);
				        Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				        Dialog.setMessage("正在提交...");
				        Dialog.show();
		    			insertOption("");
		    		}
		        }else{
		        	new CustomDialog(OpinionActivity.this).builder().setTitle("很抱歉，操作失败").setMsg("由于网络异常，请您核对网络，重新登录。").setPositiveButton("确   认", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
						}
					}).show();
		        }
			}
		});
	}
	/**
	 * Built as an Activity field, so it is bound to the main thread's looper and the HTTP
	 * callbacks reach the UI through it. Code 0 means the server returned status "0" and shows the
	 * server's msg. Code 1 is any other status. Code 2 covers a null body, a JSON error or an HTTP
	 * failure.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what){
			case 0:
				
				Dialog.dismiss();
				new CustomDialog(OpinionActivity.this).builder().setTitle("意见反馈").setMsg(message).setPositiveButton("确   认", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Toast.makeText(OpinionActivity.this, "意见反馈内容不能输入表情或其他特殊字符", Toast.LENGTH_SHORT).show();
					}
				}).show();;
				break;
			case 1:
				Dialog.dismiss();
				Toast.makeText(OpinionActivity.this, "感谢您的宝贵意见！", Toast.LENGTH_LONG).show();
				OpinionActivity.this.finish();
				overridePendingTransition(R.anim.keep1, R.anim.uptodown);
				break;
			case 2:
				Dialog.dismiss();
				new CustomDialog(OpinionActivity.this).builder().setTitle("很抱歉，操作失败").setMsg("网络请求异常，请检查网络。").setPositiveButton("确   认", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				}).show();
				break;
			}
			}
	};
	/**
	 * Written by the response callback before sendMessage, then read by the handler for case 0.
	 */
	private String message;
	 public void insertOption(String result) {
	        RequestParams paramss=new RequestParams();
	        // Account comes from saved preferences and defaults to an empty string when none is
	        // stored.
	        paramss.put("account",SharedPreferencesUtils.getParam(OpinionActivity.this, "account", ""));
	        paramss.put("contactWay","");
	        // Trimmed the same way as in checkEdit, so the length checked there matches what is
	        // sent.
	        paramss.put("content",opinion.getText().toString().trim());
	        Log.i("TAG", paramss.toString());
	        AsyncHttpClient client=new AsyncHttpClient();
	        // Cookies kept in the persistent store are attached to this request.
	        PersistentCookieStore myCookieStore=new PersistentCookieStore(this);
	        client.setCookieStore(myCookieStore);
	        client.post(URL, paramss,new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
					if (responseString !=null) {
						Message msg=handler.obtainMessage();
						try {
							JSONObject json = new JSONObject(responseString);
							// getString throws if status or msg is missing; the exception lands in
							// the catch below and becomes code 2.
							if(json.getString("status").equals("0")){
								msg.what=0;
								message = json.getString("msg");
								handler.sendMessage(msg);
								}else {
									message = json.getString("msg");
				                    msg.what=1;
				                    handler.sendMessage(msg);
								}
							
						} catch (Exception e) {
							// Any parsing or key error is reported as a network-style failure,
							// code 2.
							e.printStackTrace();
		            	    msg.what=2;
		                    handler.sendMessage(msg);
						}
					}
					else{
						// An empty callback body is treated the same way as a failed request.
						Message msg=handler.obtainMessage();
		                msg.what=2;
		                handler.sendMessage(msg);
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					Message msg=handler.obtainMessage();
	                msg.what=2;
	                handler.sendMessage(msg);
					
				}
			});
		}
	 private boolean checkEdit() {
			// Checks run in order, and only the first failing check shows its toast. For example,
			// "   " trims to empty and gets the empty-input toast, while 201 characters get the
			// length toast.
			boolean judge=false;
			String code = opinion.getText().toString().trim(); 
			
			if(opinion.getText().toString().trim().equals("")){
				Toast.makeText(OpinionActivity.this, "请输入意见反馈内容再提交", Toast.LENGTH_SHORT).show();;
			}else if(opinion.getText().toString().trim().length()>200){
				Toast.makeText(OpinionActivity.this, "意见反馈内容内容限制在200个字符以内", Toast.LENGTH_SHORT).show();;
			}
			else if(EmojiFilter.containsEmoji(code)){
				Toast.makeText(OpinionActivity.this, "意见反馈内容不能输入表情或其他特殊字符", Toast.LENGTH_SHORT).show();
			}
			else{
				judge=true;
			}
			return judge;
		}
	 public class JsInteration {
		    @JavascriptInterface
		    public  void onSumResult (String result) {
		    	Log.i("TAG","****onSumResult result="+result);
		    	insertOption(result);
		    }
		}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			OpinionActivity.this.finish();
			overridePendingTransition(R.anim.keep1, R.anim.uptodown);
		    
		}
		// Returns false even after finishing, so the key event is reported as not consumed.
		return false;
	}

}
