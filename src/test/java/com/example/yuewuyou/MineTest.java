/*
 * Robolectric tests of the main screen's tabs and exit dialog, the feedback prompt, the Mine tab
 * and the screens it opens: personal info, opening the service, the QR code, password change,
 * feedback and log-out. Each test creates a fresh account through TestSupport and sets server
 * state with direct posts, before or while screens run. It then checks views, toasts, dialogs,
 * preferences and the server's own replies. Helpers draw PNG files with ImageIO for album and
 * camera input, click action-sheet entries by their text, and wait for the loading dialog to
 * close.
 */
package com.example.yuewuyou;

import static com.example.yuewuyou.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.yuewuyou.util.SharedPreferencesUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Issue 4: the main screen and the "Mine" tab. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
	/**
	 * A card number used as valid input throughout; the personal-info test also checks it never
	 * appears in the log.
	 */
	static final String ID_CARD = "11010519491231002X";

	static void waitLoaded() {
		// Needs a dialog to have been shown already; with none, getLatestDialog returns null and
		// the poll throws.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Clicks the ActionSheetDialog item with this text. */
	static void sheet(String item) {
		// Every child is cast to TextView. Each entry whose text matches is clicked, and with no
		// match nothing happens.
		ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
		for (int i = 0; i < items.getChildCount(); i++) {
			if (((TextView) items.getChildAt(i)).getText().toString().equals(item)) {
				items.getChildAt(i).performClick();
			}
		}
	}

	static File image(String name, BitMatrix m, int w, int h) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Without a matrix it draws a gradient whose red channel rises with x over a fixed
				// green and blue, e.g. x = 150 of 300 gives red 127. With a matrix, set modules
				// are black and the rest white, so the matrix must be at least w by h.
				img.setRGB(x, y, m == null ? (x * 255 / w) << 16 | 0x3366 : m.get(x, y) ? 0 : 0xffffff);
			}
		}
		// Written to the app's cache directory, so file URIs handed to the app point at files it
		// can read.
		File f = new File(ctx().getCacheDir(), name);
		ImageIO.write(img, "png", f);
		return f;
	}

	/** Logs in from outside the app and tells whether the reply turns the feedback prompt off. */
	static boolean promptOff(String phone) {
		// Only the exact text "remindState":"0" counts, so any other formatting of the reply reads
		// as false. Each call is also a real login.
		return post("http://www.app-host.example/app-manager/appUser/loginAppUser.htm",
				"account=" + phone + "&pwd=" + PWD + "&clientId=&phoneType=0").contains("\"remindState\":\"0\"");
	}

	static void name(String phone, String name) {
		post("http://www.app-server.example/ywy-app-manager/appUser/editAppUser.htm", "account=" + phone + "&cusName=" + enc(name));
	}

	@Test
	public void tabsSwitchAndBackAsksBeforeLeaving() {
		NewMainActivity m = loggedIn(newAccount(PWD));
		int[] tabs = { R.id.equip_layout, R.id.report_layout, R.id.mine_layout, R.id.home_layout };
		int[] texts = { R.id.equip_text, R.id.report_text, R.id.mine_text, R.id.home_text };
		for (int i = 0; i < tabs.length; i++) {
			click(m, tabs[i]);
			shadowOf(Looper.getMainLooper()).idle();
			// Each tab's label must take the selected colour; the Mine title shows only for index
			// 2, the Mine tab.
			assertEquals(ctx().getResources().getColor(R.color.main_bottom_select), ((TextView) m.findViewById(texts[i])).getCurrentTextColor());
			assertEquals(i == 2, m.findViewById(R.id.mine_title).isShown());
		}
		// The back key goes straight through onKeyDown; cancel must keep the screen, and exit must
		// finish it.
		m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog back = ShadowDialog.getLatestDialog();
		back.findViewById(R.id.tv_cancel).performClick();
		assertFalse(back.isShowing() || m.isFinishing());
		m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_exit).performClick();
		assertTrue(m.isFinishing());
	}

	@Test
	public void feedbackPromptSubmitOrRefuseEndsIt() {
		// Runs the whole flow once per answer, each time with a fresh account.
		for (int answer : new int[] { R.id.opinion_suggest, R.id.opinion_refuse }) {
			String phone = newAccount(PWD);
			promptOff(phone);
			NewMainActivity m = loggedIn(phone);
			// The app stored remindState "1" on login, so the prompt is due.
			assertEquals("1", SharedPreferencesUtils.getParam(ctx(), "remindState", ""));
			// The prompt opens on window focus.
			m.onWindowFocusChanged(true);
			PopupWindow p = popup();
			assertTrue(p.isShowing());
			((TextView) p.getContentView().findViewById(R.id.opinion_content)).setText("很好用");
			p.getContentView().findViewById(answer).performClick();
			assertFalse(p.isShowing());
			// Polls the server until its login reply turns the prompt off.
			waitFor(() -> promptOff(phone));
		}
	}

	@Test
	public void mineTabShowsProfileAndEachRowOpensItsScreen() {
		String phone = newAccount(PWD);
		NewMainActivity m = loggedIn(phone);
		name(phone, "王小明");
		click(m, R.id.mine_layout);
		waitFor(() -> text(m, R.id.user_name).equals("王小明"));
		assertEquals(phone, text(m, R.id.user_id));
		// Each row lists a Mine entry and the screen it opens, then optional pairs of a button on
		// that screen and the screen that button opens.
		Object[][] rows = { { R.id.system_remind_layout, SystemMessageActivity.class }, { R.id.is_person, PersonalActivity.class },
				{ R.id.is_opinion, OpinionActivity.class }, { R.id.is_about, AboutActivity.class }, { R.id.is_guardian, GuardianActivity.class },
				{ R.id.is_alter, AlterActivity.class }, { R.id.is_sos, SosSetActivity.class, R.id.sos_set_watch, SOSActivity.class, R.id.sos_set_crutch,
						CrutchSOSActivity.class }, { R.id.is_watch, CommonSetActivity.class, R.id.common_set_watch, WatchActivity.class,
								R.id.common_set_medicine, MedicineRemindActivity.class } };
		for (Object[] row : rows) {
			click(m, (Integer) row[0]);
			Intent next = nextStarted(m);
			assertEquals(((Class<?>) row[1]).getName(), className(next));
			// Only rows with pairs launch their screen; for two-entry rows menu stays null and the
			// inner loop does not run.
			Activity menu = row.length > 2 ? launch(next) : null;
			for (int i = 2; i < row.length; i += 2) {
				click(menu, (Integer) row[i]);
				assertEquals(((Class<?>) row[i + 1]).getName(), className(nextStarted(menu)));
			}
		}
		assertEquals("版本号：V1.0", text(launch(new Intent(ctx(), AboutActivity.class)), R.id.about_version_code));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void personalInfoEditsPickersPictureAndSaves() throws Exception {
		String phone = newAccount(PWD);
		Intent main = nextStarted(start(false, phone, PWD));
		// Waits for the relate preference before the main screen is launched.
		waitFor(() -> !SharedPreferencesUtils.getParam(ctx(), "relate", "").isEmpty());
		NewMainActivity m = launch(main);
		PersonalActivity a = Robolectric.setupActivity(PersonalActivity.class);
		waitLoaded();
		assertEquals(phone, text(a, R.id.per_phone));
		click(a, R.id.editor);
		type(a, R.id.per_name, "李四");
		type(a, R.id.per_cardNumber, "110105194912310021");
		click(a, R.id.per_sexs);
		View sex = popup().getContentView();
		View roller = sex.findViewById(R.id.roller_sex);
		long t = SystemClock.uptimeMillis();
		// One roller row in pixels; moving up by this much selects the next entry.
		float step = 40 * ctx().getResources().getDisplayMetrics().density;
		roller.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
		roller.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 10, 200 - step, 0));
		sex.findViewById(R.id.sex_dialog_album).performClick();
		assertEquals("女", text(a, R.id.per_sexs));
		click(a, R.id.per_relations);
		popup().getContentView().findViewById(R.id.sex_dialog_album).performClick();
		assertEquals("子女", text(a, R.id.per_relations));
		click(a, R.id.editor);
		// Card numbers ending in 0021 fail the local check, so saving stops with a toast.
		assertEquals("身份证号码输入有误", toast());
		type(a, R.id.per_cardNumber, ID_CARD);
		click(a, R.id.per_photo);
		sheet("手机相册");
		Intent pick = nextStarted(a);
		// Returns a 300×200 album image, which leads the screen to start its crop activity.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image("album.png", null, 300, 200))));
		Intent cropIntent = nextStarted(a);
		CropImageActivity crop = launch(cropIntent);
		click(crop, R.id.gl_modify_avatar_save);
		Intent cropped = shadowOf(crop).getResultIntent();
		// The saved crop is 200 px wide, the height of the source.
		assertEquals(200, android.graphics.BitmapFactory.decodeFile(cropped.getStringExtra("path")).getWidth());
		shadowOf(a).receiveResult(cropIntent, Activity.RESULT_OK, cropped);
		click(a, R.id.editor);
		assertTrue(answerDialog().startsWith("个人信息|"));
		assertEquals("https", StubServer.scheme("www.app-server.example/ywy-app-manager/appUser/editAppUser.htm"));
		waitLoaded();
		// The card number must not appear in any log line.
		assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(ID_CARD)));
		assertEquals("李四", text(a, R.id.per_name));
		assertEquals("女", text(a, R.id.per_sexs));
		assertEquals("true", SharedPreferencesUtils.getParam(ctx(), "install", ""));
		click(m, R.id.mine_layout);
		ImageView pic = (ImageView) m.findViewById(R.id.user_pic);
		Object before = pic.getDrawable();
		// Polls for a new drawable instance, so the Mine tab shows the changed picture.
		waitFor(() -> pic.getDrawable() != before);
	}

	@Test
	public void personalChecksRefuseBadInput() {
		String phone = newAccount(PWD);
		loggedIn(phone);
		PersonalActivity a = Robolectric.setupActivity(PersonalActivity.class);
		waitLoaded();
		click(a, R.id.editor);
		// Columns: sex, phone, card number, name, address, expected toast. Each row breaks one
		// rule and keeps the others valid, and every field is retyped each time, so no case leaks
		// into the next.
		String[][] cases = { { "", phone, ID_CARD, "李四", "北京", "性别不能为空" }, { "男", "12345", ID_CARD, "李四", "北京", "手机号码输入有误" },
				{ "男", phone, "110105194912310021", "李四", "北京", "身份证号码输入有误" }, { "男", phone, ID_CARD, "李", "北京", "用户名长度限制在2~20个字符以内" },
				{ "男", phone, ID_CARD, "李四1", "北京", "用户名不能输入表情或其他特殊字符" }, { "男", phone, ID_CARD, "李四", "北京\uD83D\uDE00", "联系地址不能输入表情或其他特殊字符" } };
		for (String[] c : cases) {
			type(a, R.id.per_sexs, c[0]);
			type(a, R.id.per_phone, c[1]);
			type(a, R.id.per_cardNumber, c[2]);
			type(a, R.id.per_name, c[3]);
			type(a, R.id.per_site, c[4]);
			click(a, R.id.editor);
			assertEquals(c[5], toast());
		}
		type(a, R.id.per_site, "北京");
		type(a, R.id.per_phone, "");
		// An empty phone and a short card number get past the local checks, and the server's
		// refusal comes back as a dialog.
		type(a, R.id.per_cardNumber, "1101051949");
		click(a, R.id.editor);
		assertEquals("很抱歉，操作失败|身份证号码格式不正确", answerDialog());
	}

	@Test
	public void decimalFieldsTakeDigitsBeforeTheDotAndOneDecimal() {
		String phone = newAccount(PWD);
		loggedIn(phone);
		// The server now holds weight 65.25 and height 70.5.
		post("http://www.app-server.example/ywy-app-manager/appUser/editAppUser.htm", "account=" + phone + "&cusName=" + enc("李四") + "&weight=65.25&height=70.5");
		Activity p = Robolectric.setupActivity(PersonalActivity.class);
		waitLoaded();
		click(p, R.id.editor);
		UpdateServiceActivity u = Robolectric.setupActivity(UpdateServiceActivity.class);
		waitLoaded();
		for (Activity a : new Activity[] { p, u }) {
			EditText weight = (EditText) a.findViewById(a == p ? R.id.per_weight : R.id.people_weight);
			EditText height = (EditText) a.findViewById(a == p ? R.id.per_height : R.id.people_height);
			// Appending a third decimal to the weight is refused, while a leading digit on the
			// height goes in, making 170.5.
			weight.getText().append("5");
			height.getText().insert(0, "1");
			assertEquals("65.25|170.5", weight.getText() + "|" + height.getText());
		}
	}

	@Test
	public void myCodeShowsQrOfDeviceAndName() {
		String phone = newAccount(PWD);
		loggedIn(phone);
		name(phone, "赵六");
		Activity a = Robolectric.buildActivity(MyCodeActivity.class, new Intent().putExtra("code", "YWY0001")).setup().get();
		// The QR image is there right after setup, while the name loads asynchronously.
		assertNotNull(((ImageView) a.findViewById(R.id.my_code)).getDrawable());
		waitFor(() -> text(a, R.id.my_name).equals("赵六"));
		assertEquals("https", StubServer.scheme("www.app-server.example/ywy-app-manager/appUser/getPersonalInfo.htm"));
	}

	@Test
	public void profilePhotoLoadsOffTheUiThread() throws Exception {
		List<Thread> loads = Collections.synchronizedList(new ArrayList<>());
		// ImageLoader keeps its first configuration, so it is destroyed before being given the
		// recording downloader.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(ctx()).imageDownloader(new BaseImageDownloader(ctx()) {
			@Override
			public InputStream getStream(String uri, Object extra) throws IOException {
				// Records the thread of every image download.
				loads.add(Thread.currentThread());
				return super.getStream(uri, extra);
			}
		}).build());
		String phone = newAccount(PWD);
		loggedIn(phone);
		// The picture is sent as a Base64 PNG in headUrl.
		String head = Base64.getEncoder().encodeToString(Files.readAllBytes(image("head.png", null, 60, 60).toPath()));
		post("http://www.app-server.example/ywy-app-manager/appUser/editAppUser.htm", "account=" + phone + "&cusName=" + enc("李四") + "&headUrl=" + enc(head));
		for (Class<? extends Activity> screen : List.of(MyCodeActivity.class, PersonalActivity.class, UpdateServiceActivity.class)) {
			// Both caches and the record are cleared, so each screen downloads again and only its
			// own fetches count.
			ImageLoader.getInstance().clearDiskCache();
			ImageLoader.getInstance().clearMemoryCache();
			loads.clear();
			Robolectric.setupActivity(screen);
			waitFor(() -> !loads.isEmpty());
			// The failure message names the screen that downloaded on the test thread.
			assertFalse(screen.getSimpleName(), loads.contains(Thread.currentThread()));
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void mineRowOpensServiceWithScannedDevice() throws Exception {
		String phone = newAccount(PWD);
		ActivityController<NewMainActivity> c = Robolectric.buildActivity(NewMainActivity.class, login(phone, PWD)).setup();
		post("http://www.app-server.example/ywy-app-manager/appUser/editAppUser.htm", "account=" + phone + "&cusName=" + enc("周六") + "&gender=1");
		NewMainActivity m = c.get();
		click(m, R.id.mine_layout);
		click(m, R.id.installActivity);
		Intent open = nextStarted(m);
		assertTrue(open.getBooleanExtra("fromInfo", false));
		// The main screen is paused while the service screen runs, so resuming it later refreshes
		// the name.
		c.pause();
		UpdateServiceActivity a = launch(open);
		waitLoaded();
		assertEquals("完善个人资料", text(a, R.id.updateService_name));
		assertEquals("女", text(a, R.id.people_sex));
		String device = "860000000000201";
		// A 240×240 QR code of the device number is saved, and its path is put in
		// stub.camera.frame before the scan screen opens.
		System.setProperty("stub.camera.frame", image("frame.png", new QRCodeWriter().encode(device, BarcodeFormat.QR_CODE, 240, 240), 240, 240).getPath());
		click(a, R.id.equipment_scan);
		Intent scanIntent = nextStarted(a);
		ScanActivity scan = launch(scanIntent);
		waitFor(scan::isFinishing);
		// The scan screen finishes with result code 1, not RESULT_OK, and that code is passed back
		// unchanged.
		assertEquals(1, shadowOf(scan).getResultCode());
		shadowOf(a).receiveResult(scanIntent, 1, shadowOf(scan).getResultIntent());
		assertEquals(device, text(a, R.id.equipment_num));
		type(a, R.id.service_name, "");
		click(a, R.id.service_btn);
		assertEquals("姓名不能为空", toast());
		type(a, R.id.service_name, "周七");
		type(a, R.id.people_id, ID_CARD);
		// A lone dot is refused with a toast, and no loading dialog stays open.
		type(a, R.id.people_weight, ".");
		click(a, R.id.service_btn);
		assertEquals("体重、身高、步幅输入有误", toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		type(a, R.id.people_weight, "60");
		click(a, R.id.service_btn);
		waitFor(a::isFinishing);
		assertEquals("https", StubServer.scheme("www.app-host.example/app-manager/service/openService.htm"));
		String profile = post("http://www.app-server.example/ywy-app-manager/appUser/getPersonalInfo.htm", "account=" + phone);
		// The server's profile must hold the scanned device and still have gender 1.
		assertTrue(profile.contains(device) && profile.contains("\"gender\":\"1\""));
		c.resume();
		waitFor(() -> text(m, R.id.user_name).equals("周七"));
		// After opening the service, install is "false", and the same row now opens WatchActivity.
		assertEquals("false", SharedPreferencesUtils.getParam(ctx(), "install", ""));
		click(m, R.id.installActivity);
		assertEquals(WatchActivity.class.getName(), className(nextStarted(m)));
	}

	@Test
	public void alterChangesThePassword() {
		String phone = newAccount(PWD);
		loggedIn(phone);
		AlterActivity a = Robolectric.setupActivity(AlterActivity.class);
		// Columns: old password, new password, repeat, expected message. A server refusal appears
		// as a dialog title; the others appear as toasts.
		String[][] cases = { { "", "newpass2", "newpass2", "请输入原密码" }, { PWD, "123", "123", "密码长度在6~18个长度范围" },
				{ PWD, "newpass2", "newpass3", "两次密码不一致" }, { "wrong99", "newpass2", "newpass2", "很抱歉，修改失败" } };
		for (String[] k : cases) {
			type(a, R.id.alter_pass, k[0]);
			type(a, R.id.alter_password, k[1]);
			type(a, R.id.alter_word, k[2]);
			click(a, R.id.affirm);
			assertEquals(k[3], k[3].startsWith("很抱歉") ? answerDialog().split("\\|")[0] : toast());
		}
		// The new and repeat fields still hold newpass2 from the last case, so only the old
		// password is corrected.
		type(a, R.id.alter_pass, PWD);
		click(a, R.id.affirm);
		waitFor(a::isFinishing);
		// The new password is saved in the "Open" preferences and works for a fresh login.
		assertEquals("newpass2", ctx().getSharedPreferences("Open", 0).getString("password", ""));
		assertEquals(NewMainActivity.class.getName(), className(login(phone, "newpass2")));
	}

	@Test
	public void opinionChecksThenSends() {
		loggedIn(newAccount(PWD));
		OpinionActivity a = Robolectric.setupActivity(OpinionActivity.class);
		// A blank entry, 201 characters (one over the limit) and an emoji must each be refused
		// before sending.
		String[][] cases = { { " ", "请输入意见反馈内容再提交" }, { new String(new char[201]).replace('\0', '好'), "意见反馈内容内容限制在200个字符以内" },
				{ "很好\uD83D\uDE00", "意见反馈内容不能输入表情或其他特殊字符" } };
		for (String[] c : cases) {
			type(a, R.id.opinion, c[0]);
			click(a, R.id.opn_affirm);
			assertEquals(c[1], toast());
		}
		type(a, R.id.opinion, "希望增加血氧数据");
		click(a, R.id.opn_affirm);
		waitFor(a::isFinishing);
		assertEquals("感谢您的宝贵意见！", toast());
	}

	@Test
	public void logOutReturnsToGuideAndNextStartStaysOut() {
		NewMainActivity m = loggedIn(newAccount(PWD));
		click(m, R.id.mine_layout);
		click(m, R.id.out);
		sheet("退出登录");
		assertEquals(GuideActivity.class.getName(), className(nextStarted(m)));
		assertTrue(m.isFinishing());
		// Log-out removes isLogin from the "Open" preferences.
		assertNull(ctx().getSharedPreferences("Open", 0).getString("isLogin", null));
		ctx().getSharedPreferences("Open", 0).edit().putString("isFirstIn", "false").commit();
		StartActivity s = Robolectric.setupActivity(StartActivity.class);
		// With isFirstIn set to false and the login flag gone, the start screen, idled for a
		// second, still sends the user to GuideActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(GuideActivity.class.getName(), className(nextStarted(s)));
	}
}
