/*
 * Lets the user rate a received notification on three five-star scales (timeliness, accuracy,
 * value), mark whether it helped, write a text comment, and post it all to a server. Star taps go
 * through onClick to setBetimes, setAccuracy or setWorth, which repaint a star row and recount its
 * score into fields that check and insertPush read later. The confirm button runs check, and
 * insertPush runs only if it passes. insertPush shows a progress dialog and sends the form
 * asynchronously. Its callbacks turn the outcome into a message code for handler, which dismisses
 * the dialog, then reports the result or stores a "comment" flag and closes the screen.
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
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yuewuyou.dialog.CustomDialog;
import com.example.yuewuyou.util.EmojiFilter;
import com.example.yuewuyou.util.SharedPreferencesUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知评论页面
 */
public class CommentActivity extends Activity implements View.OnClickListener {

	/**
	 * Five star views per scale, numbered 01 to 05; each carries an Integer tag, 1 when drawn
	 * solid and 0 when hollow.
	 */
	private ImageView comment_back, comment_betimes01, comment_betimes02,
			comment_betimes03, comment_betimes04, comment_betimes05,
			comment_accuracy01, comment_accuracy02, comment_accuracy03,
			comment_accuracy04, comment_accuracy05, comment_worth01,
			comment_worth02, comment_worth03, comment_worth04, comment_worth05;
	private Button comment_no_help, comment_help;
	private EditText comment_content;
	private TextView comment_sure;
	private String content;
	/**
	 * ishelp starts at 1, so the help option counts as chosen until "no help" is tapped. A score
	 * of 0 means the scale has not been rated, which check rejects. id is the notification id sent
	 * as pushId.
	 */
	private int ishelp = 1, betimes = 0, accuracy = 0, worth = 0, id;

	/**
	 * Each list holds its row's stars in 01..05 order, so list index i is star i+1 in the set
	 * methods.
	 */
	private List<ImageView> betimesImgs = new ArrayList<ImageView>();
	private List<ImageView> accuracyImgs = new ArrayList<ImageView>();
	private List<ImageView> worthImgs = new ArrayList<ImageView>();
	 // 提交进度对话框
	private ProgressDialog Dialog;
	private WebView myWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before setListener and setView, because both use the views it looks
		// up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		initData();
		initView();
		setListener();
		setView();
	}

	// 初始化数据
	public void initData() {
		// Falls back to 0 when the starting intent carries no "id" extra.
		id = getIntent().getIntExtra("id", 0);
	}

	// 初始化组件
	public void initView() {
		comment_back = (ImageView) findViewById(R.id.comment_back);
		comment_sure = (TextView) findViewById(R.id.comment_sure);
		comment_no_help = (Button) findViewById(R.id.comment_no_help);
		comment_help = (Button) findViewById(R.id.comment_help);
		comment_betimes01 = (ImageView) findViewById(R.id.comment_betimes01);
		comment_betimes02 = (ImageView) findViewById(R.id.comment_betimes02);
		comment_betimes03 = (ImageView) findViewById(R.id.comment_betimes03);
		comment_betimes04 = (ImageView) findViewById(R.id.comment_betimes04);
		comment_betimes05 = (ImageView) findViewById(R.id.comment_betimes05);
		comment_accuracy01 = (ImageView) findViewById(R.id.comment_accuracy01);
		comment_accuracy02 = (ImageView) findViewById(R.id.comment_accuracy02);
		comment_accuracy03 = (ImageView) findViewById(R.id.comment_accuracy03);
		comment_accuracy04 = (ImageView) findViewById(R.id.comment_accuracy04);
		comment_accuracy05 = (ImageView) findViewById(R.id.comment_accuracy05);
		comment_worth01 = (ImageView) findViewById(R.id.comment_worth01);
		comment_worth02 = (ImageView) findViewById(R.id.comment_worth02);
		comment_worth03 = (ImageView) findViewById(R.id.comment_worth03);
		comment_worth04 = (ImageView) findViewById(R.id.comment_worth04);
		comment_worth05 = (ImageView) findViewById(R.id.comment_worth05);
		comment_content = (EditText) findViewById(R.id.comment_content);
		betimesImgs.add(comment_betimes01);
		betimesImgs.add(comment_betimes02);
		betimesImgs.add(comment_betimes03);
		betimesImgs.add(comment_betimes04);
		betimesImgs.add(comment_betimes05);
		accuracyImgs.add(comment_accuracy01);
		accuracyImgs.add(comment_accuracy02);
		accuracyImgs.add(comment_accuracy03);
		accuracyImgs.add(comment_accuracy04);
		accuracyImgs.add(comment_accuracy05);
		worthImgs.add(comment_worth01);
		worthImgs.add(comment_worth02);
		worthImgs.add(comment_worth03);
		worthImgs.add(comment_worth04);
		worthImgs.add(comment_worth05);
	}

	/**
	 * Gives every star an Integer tag of 0 up front; without it getTag returns null and the
	 * (Integer) unboxing in onClick throws a NullPointerException.
	 */
	public void setView() {
		comment_betimes01.setTag(0);
		comment_betimes02.setTag(0);
		comment_betimes03.setTag(0);
		comment_betimes04.setTag(0);
		comment_betimes05.setTag(0);
		comment_accuracy01.setTag(0);
		comment_accuracy02.setTag(0);
		comment_accuracy03.setTag(0);
		comment_accuracy04.setTag(0);
		comment_accuracy05.setTag(0);
		comment_worth01.setTag(0);
		comment_worth02.setTag(0);
		comment_worth03.setTag(0);
		comment_worth04.setTag(0);
		comment_worth05.setTag(0);
	}

	// 绑定监听器
	public void setListener() {
		comment_back.setOnClickListener(this);
		comment_sure.setOnClickListener(this);
		comment_no_help.setOnClickListener(this);
		comment_help.setOnClickListener(this);
		comment_betimes01.setOnClickListener(this);
		comment_betimes02.setOnClickListener(this);
		comment_betimes03.setOnClickListener(this);
		comment_betimes04.setOnClickListener(this);
		comment_betimes05.setOnClickListener(this);
		comment_accuracy01.setOnClickListener(this);
		comment_accuracy02.setOnClickListener(this);
		comment_accuracy03.setOnClickListener(this);
		comment_accuracy04.setOnClickListener(this);
		comment_accuracy05.setOnClickListener(this);
		comment_worth01.setOnClickListener(this);
		comment_worth02.setOnClickListener(this);
		comment_worth03.setOnClickListener(this);
		comment_worth04.setOnClickListener(this);
		comment_worth05.setOnClickListener(this);
	}

	// 及时性评分
	public void setBetimes(int index) {
		// Rebuilds the whole row rather than toggling one star: positions below index become solid
		// with tag 1, the rest hollow with tag 0, and betimes counts the solid ones. Example:
		// index 3 lights stars 0 to 2, hollows 3 and 4, and betimes ends at 3. Any index above 5
		// yields 5, and 0 or less yields 0.
		betimes = 0;
		for (int i = 0; i < betimesImgs.size(); i++) {
			if (i < index) {
				betimesImgs.get(i).setImageResource(R.drawable.solid_star);
				betimesImgs.get(i).setTag(1);
				betimes++;
			} else {
				betimesImgs.get(i).setImageResource(R.drawable.hollow_star);
				betimesImgs.get(i).setTag(0);
			}
		}
	}

	// 准确性评分
	public void setAccuracy(int index) {
		// Same scheme as setBetimes, applied to the accuracy row and the accuracy score.
		accuracy = 0;
		for (int i = 0; i < accuracyImgs.size(); i++) {
			if (i < index) {
				accuracyImgs.get(i).setImageResource(R.drawable.solid_star);
				accuracyImgs.get(i).setTag(1);
				accuracy++;
			} else {
				accuracyImgs.get(i).setImageResource(R.drawable.hollow_star);
				accuracyImgs.get(i).setTag(0);
			}
		}
	}

	// 价值性评分
	public void setWorth(int index) {
		// Same scheme as setBetimes, applied to the value row and the worth score.
		worth = 0;
		for (int i = 0; i < worthImgs.size(); i++) {
			if (i < index) {
				worthImgs.get(i).setImageResource(R.drawable.solid_star);
				worthImgs.get(i).setTag(1);
				worth++;
			} else {
				worthImgs.get(i).setImageResource(R.drawable.hollow_star);
				worthImgs.get(i).setTag(0);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_sure:
			// Submission happens only when validation passes; the log line below runs either way.
			if (check()) {
				insertPush("");
			}
			Log.i("TAG", "确定的内容为：是否有帮助" + ishelp + ",及时性=" + betimes + "准确性="
					+ accuracy + ",价值=" + worth + "评价内容="
					+ comment_content.getText().toString());
			break;
		case R.id.comment_back:
			finish();
			break;
		case R.id.comment_no_help:
			// Marks "no help" as chosen by giving it the filled background and text color and
			// giving the other button the empty ones; the help case mirrors this.
			ishelp = 0;
			comment_no_help.setBackgroundResource(R.drawable.guardian_search_full_left);
			comment_help.setBackgroundResource(R.drawable.guardian_search_empty_right);
			comment_no_help.setTextColor(getResources().getColor(
					R.color.full_color));
			comment_help.setTextColor(getResources().getColor(
					R.color.empty_color));
			break;
		case R.id.comment_help:
			ishelp = 1;
			comment_no_help.setBackgroundResource(R.drawable.guardian_search_empty_left);
			comment_help.setBackgroundResource(R.drawable.guardian_search);
			comment_no_help.setTextColor(getResources().getColor(
					R.color.empty_color));
			comment_help.setTextColor(getResources().getColor(
					R.color.full_color));
			break;
		case R.id.comment_betimes01:
			// Whatever the tag says, tapping the nth star sets the score to n. A lower star lowers
			// the score, and no tap brings a scale back to 0.
			if ((Integer) comment_betimes01.getTag() == 0) {
				setBetimes(1);
			} else {
				setBetimes(1);
			}
			break;
		case R.id.comment_betimes02:
			if ((Integer) comment_betimes02.getTag() == 0) {
				setBetimes(2);
			} else {
				setBetimes(2);
			}
			break;
		case R.id.comment_betimes03:
			if ((Integer) comment_betimes03.getTag() == 0) {
				setBetimes(3);
			} else {
				setBetimes(3);
			}
			break;
		case R.id.comment_betimes04:
			if ((Integer) comment_betimes04.getTag() == 0) {
				setBetimes(4);
			} else {
				setBetimes(4);
			}
			break;
		case R.id.comment_betimes05:
			if ((Integer) comment_betimes05.getTag() == 0) {
				setBetimes(5);
			} else {
				setBetimes(5);
			}
			break;
		case R.id.comment_accuracy01:
			if ((Integer) comment_accuracy01.getTag() == 0) {
				setAccuracy(1);
			} else {
				setAccuracy(1);
			}
			break;
		case R.id.comment_accuracy02:
			if ((Integer) comment_accuracy02.getTag() == 0) {
				setAccuracy(2);
			} else {
				setAccuracy(2);
			}
			break;
		case R.id.comment_accuracy03:
			if ((Integer) comment_accuracy03.getTag() == 0) {
				setAccuracy(3);
			} else {
				setAccuracy(3);
			}
			break;
		case R.id.comment_accuracy04:
			if ((Integer) comment_accuracy04.getTag() == 0) {
				setAccuracy(4);
			} else {
				setAccuracy(4);
			}
			break;
		case R.id.comment_accuracy05:
			if ((Integer) comment_accuracy05.getTag() == 0) {
				setAccuracy(5);
			} else {
				setAccuracy(5);
			}
			break;
		case R.id.comment_worth01:
			if ((Integer) comment_worth01.getTag() == 0) {
				setWorth(1);
			} else {
				setWorth(1);
			}
			break;
		case R.id.comment_worth02:
			if ((Integer) comment_worth02.getTag() == 0) {
				setWorth(2);
			} else {
				setWorth(2);
			}
			break;
		case R.id.comment_worth03:
			if ((Integer) comment_worth03.getTag() == 0) {
				setWorth(3);
			} else {
				setWorth(3);
			}
			break;
		case R.id.comment_worth04:
			if ((Integer) comment_worth04.getTag() == 0) {
				setWorth(4);
			} else {
				setWorth(4);
			}
			break;
			
		
		case R.id.comment_worth05:
			if ((Integer) comment_worth05.getTag() == 0) {
				setWorth(5);
			} else {
				setWorth(5);
			}
			break;
			
		default:
			break;
		}
	}

	public void insertPush(String content) {
		// Shown before the request so the user sees progress until handler dismisses it.
		Dialog = new ProgressDialog(this);
		Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		Dialog.setMessage("正在提交评论信息...");
		Dialog.show();
		// Every field is read at send time, so the request carries the stars, help choice and text
		// as they stand when confirm is tapped.
		RequestParams params = new RequestParams();
		params.put("pushId", id);
		params.put("helpful", ishelp);
		params.put("timelyScore", betimes);
		params.put("accuracyScore", accuracy);
		params.put("valueScore", worth);
		params.put("comment", comment_content.getText().toString());
		Log.i("TAG", "评论参数为" + params.toString());
		AsyncHttpClient client = new AsyncHttpClient();
		// PersistentCookieStore keeps cookies in the app's shared preferences, so cookies saved
		// earlier through such a store go out with this request.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		client.post("https://www.api.example/ywy-app-manager/appPush/insertPush.htm", params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						Log.i("TAG", "通知评价成功" + response);
						// Each callback reports by message code: 0 means success, 2 means a
						// network or data error, 3 means the server refused with its own text.
						Message _Msg = handler.obtainMessage();
						if (response != null) {
							try {
								JSONObject object = new JSONObject(response);
								// optString gives "" when "status" is missing, so a reply without
								// it is treated as a refusal (code 3), not as success.
								String status = object.optString("status");
								if ("1".equals(status)) {
									// 成功
									_Msg.what = 0;
									handler.sendMessage(_Msg);
								} else {
									// Stored in a field before the message is sent, because
									// handler case 3 reads it when it builds the dialog.
									message = object.optString("msg");
									_Msg.what = 3;
									handler.sendMessage(_Msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								_Msg.what = 2;
								handler.sendMessage(_Msg);
							}
						} else {
							// A null body is reported like a parse failure.
							_Msg.what = 2;
							handler.sendMessage(_Msg);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String response, Throwable throwable) {
						// Any HTTP failure, whatever the status code, is reported as code 2.
						Log.i("TAG", "通知评价失败" + response);
						Message _Msg = handler.obtainMessage();
						_Msg.what = 2;
						handler.sendMessage(_Msg);
					}
				});
	}

	private String message;

	/**
	 * Bound to the looper of the thread that creates the activity, so the dialog, toast and finish
	 * calls below run on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 提交成功
				Dialog.dismiss();
				Toast.makeText(getApplicationContext(), "提交成功",
						Toast.LENGTH_LONG).show();
				// Records in shared preferences that a comment was submitted, then closes the
				// screen.
				SharedPreferencesUtils.setParam(CommentActivity.this,
						"comment", "true");
				finish();
				break;
			case 1: // 已在其他地方登录
				Dialog.dismiss();
				// Shows a dialog whose confirm button opens LoginActivity.
				new CustomDialog(CommentActivity.this).builder()
						.setTitle("很抱歉，登录失败").setMsg("已在其他地方登陆")
						.setPositiveButton("确   认", new View.OnClickListener() {
							public void onClick(View v) {
								Intent i = new Intent(CommentActivity.this,
										LoginActivity.class);
								startActivity(i);
							}
						}).show();
				break;
			case 2: // 网络或数据异常
				Dialog.dismiss();
				// 取消进度框并离开页面后才返回时，不再弹出对话框
				if (isFinishing()) {
					break;
				}
				new CustomDialog(CommentActivity.this).builder()
						.setTitle("很抱歉，操作失败").setMsg("网络异常，请重新提交")
						.setPositiveButton("确   认", new View.OnClickListener() {
							public void onClick(View v) {
							}
						}).show();
				break;
			case 3: // 服务器返回失败信息
				Dialog.dismiss();
				// 取消进度框并离开页面后才返回时，不再弹出对话框
				if (isFinishing()) {
					break;
				}
				new CustomDialog(CommentActivity.this).builder()
						.setTitle("很抱歉，操作失败").setMsg(message)
						.setPositiveButton("确   认", new View.OnClickListener() {
							public void onClick(View v) {
								// Confirming the server's message also shows a toast about emoji
								// and special characters.
								Toast.makeText(CommentActivity.this,
										"评价内容不能输入表情或其他特殊字符", Toast.LENGTH_SHORT)
										.show();
							}
						}).show();
				break;
			}
		}
	};

	/**
	 * Runs the checks in a fixed order and stops at the first one that fails: timeliness,
	 * accuracy, value, empty text, length, emoji. The failing check shows a toast and the method
	 * returns false. Example: timeliness 3, accuracy 0 gives the accuracy prompt and false, and
	 * value is never checked.
	 */
	public boolean check() {
		boolean result = false;
		// Trimmed, so text made only of spaces counts as empty, and edge whitespace doesn't count
		// toward the limit.
		String content = comment_content.getText().toString().trim();
		if (betimes == 0) {
			Toast.makeText(this, "请选择及时性评分等级", Toast.LENGTH_SHORT).show();
		} else if (accuracy == 0) {
			Toast.makeText(this, "请选择准确性评分等级", Toast.LENGTH_SHORT).show();
		} else if (worth == 0) {
			Toast.makeText(this, "请选择价值评分等级", Toast.LENGTH_SHORT).show();
		} else if (content.equals("")) {
			Toast.makeText(this, "请输入评价内容", Toast.LENGTH_SHORT).show();
		} else if (comment_content.getText().toString().trim().length() > 200) {
			Toast.makeText(this, "评价内容限制在200个字符以内",
					Toast.LENGTH_SHORT).show();
		} else if (EmojiFilter.containsEmoji(content)) {
			Toast.makeText(this, "评价内容不能输入表情或其他特殊字符",
					Toast.LENGTH_SHORT).show();
		}else{
			result = true;
		}
		return result;
	}
}
