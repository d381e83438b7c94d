/*
 * Robolectric tests drive the start, guide, login, registration and password-reset screens after
 * StubServer is brought up once for the class. They assert the next started activity, the stored
 * preferences, dialogs and toasts. Each test creates its accounts with fresh phone numbers through
 * TestSupport helpers, and the tests assert that StubServer.scheme reports https for the endpoints
 * they use.
 */
package com.example.yuewuyou;

import static com.example.yuewuyou.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.example.yuewuyou.util.SharedPreferencesUtils;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 3: start, log in, register, forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@BeforeClass
	public static void server() {
		StubServer.ensureUp();
	}

	@Test
	public void firstStartStoresDictionaryAndShowsPilotThenGuide() throws Exception {
		// A first start leads to PilotActivity and records isFirstIn as "false" in the Open
		// preferences.
		StartActivity a = start(true, "", "");
		Intent pilot = nextStarted(a);
		assertEquals(PilotActivity.class.getName(), className(pilot));
		assertEquals("false", ctx().getSharedPreferences("Open", 0).getString("isFirstIn", ""));
		// The relate dictionary arrives in the background, so the test waits for it before
		// parsing. Each entry's value is also stored as its own key mapping to its text, checked
		// here on the first entry.
		waitFor(() -> !SharedPreferencesUtils.getParam(ctx(), "relate", "").isEmpty());
		JSONObject first = new JSONObject(SharedPreferencesUtils.getParam(ctx(), "relate", "")).getJSONArray("list").getJSONObject(0);
		assertEquals(first.getString("text"), SharedPreferencesUtils.getParam(ctx(), first.getString("value"), ""));
		Activity p = launch(pilot);
		((android.support.v4.view.ViewPager) p.findViewById(R.id.pilot_vp)).setCurrentItem(2);
		// The main looper is idled so the move to page index 2 is processed before go_home is
		// clicked.
		shadowOf(Looper.getMainLooper()).idle();
		p.findViewById(R.id.go_home).performClick();
		assertEquals(GuideActivity.class.getName(), className(nextStarted(p)));
		assertTrue(p.isFinishing());
	}

	@Test
	public void laterStartsGoToGuideOrLogInAgain() {
		// With first start off and no stored credentials, the guide opens.
		assertEquals(GuideActivity.class.getName(), className(nextStarted(start(false, "", ""))));
		String phone = newAccount(PWD);
		// Stored valid credentials log in directly, open the main screen and leave a user id
		// stored.
		assertEquals(NewMainActivity.class.getName(), className(nextStarted(start(false, phone, PWD))));
		assertEquals("https", StubServer.scheme("www.app-host.example/app-manager/appUser/loginAppUser.htm"));
		assertFalse(SharedPreferencesUtils.getParam(ctx(), "id", "").isEmpty());
		// A wrong stored password shows the login-failure dialog and then falls back to the guide.
		StartActivity refused = start(false, phone, "wrong99");
		assertTrue(answerDialog().startsWith("很抱歉，登录失败|"));
		assertEquals(GuideActivity.class.getName(), className(nextStarted(refused)));
	}

	@Test
	public void guideLeadsToLoginAndRegister() {
		Activity g = Robolectric.setupActivity(GuideActivity.class);
		click(g, R.id.login);
		assertEquals(LoginActivity.class.getName(), className(nextStarted(g)));
		click(g, R.id.reg);
		assertEquals(RegActivity.class.getName(), className(nextStarted(g)));
		Activity l = Robolectric.setupActivity(LoginActivity.class);
		click(l, R.id.reg);
		assertEquals(RegActivity.class.getName(), className(nextStarted(l)));
		click(l, R.id.get_pass);
		assertEquals(ForgetPwdActivity.class.getName(), className(nextStarted(l)));
	}

	@Test
	public void loginWritesTheSessionAndOpensMain() {
		String phone = newAccount(PWD);
		Intent main = login(phone, PWD);
		assertEquals(NewMainActivity.class.getName(), className(main));
		// The main screen must be started with FLAG_ACTIVITY_CLEAR_TASK so the login screens are
		// not kept behind it.
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertEquals("true", ctx().getSharedPreferences("Open", 0).getString("isLogin", ""));
		assertEquals(PWD, ctx().getSharedPreferences("Open", 0).getString("password", ""));
		assertEquals(phone, SharedPreferencesUtils.getParam(ctx(), "account", ""));
		assertFalse(SharedPreferencesUtils.getParam(ctx(), "id", "").isEmpty());
	}

	@Test
	public void refusedLoginShowsServerMessage() {
		String phone = newAccount(PWD);
		Activity a = Robolectric.setupActivity(LoginActivity.class);
		type(a, R.id.phone, phone);
		type(a, R.id.password, "wrong99");
		click(a, R.id.login_btn);
		String shown = answerDialog();
		// The dialog must carry a server message after the prefix, not the prefix alone; the
		// failed login leaves isLogin unset, read back as the empty default.
		assertTrue(shown, shown.startsWith("很抱歉，登录失败|") && shown.length() > "很抱歉，登录失败|".length());
		assertFalse(a.isFinishing());
		assertEquals("", ctx().getSharedPreferences("Open", 0).getString("isLogin", ""));
	}

	@Test
	public void registerWithSmsCodeThenLogIn() {
		String phone = freshPhone();
		RegActivity a = Robolectric.setupActivity(RegActivity.class);
		type(a, R.id.phone, phone);
		click(a, R.id.code_btn);
		type(a, R.id.password, PWD);
		type(a, R.id.passwordtwo, PWD);
		// The code is requested with code_btn before this field is filled from StubServer.code for
		// the same phone.
		type(a, R.id.code, StubServer.code(phone));
		click(a, R.id.reg_btn);
		assertEquals(LoginActivity.class.getName(), className(nextStarted(a)));
		assertTrue(a.isFinishing());
		assertEquals("https", StubServer.scheme("www.app-server.example/ywy-app-manager/appUser/verifyRegister.htm"));
		assertEquals(NewMainActivity.class.getName(), className(login(phone, PWD)));
	}

	@Test
	public void registerRefusesUsedPhoneAndWrongCode() {
		String used = newAccount(PWD);
		RegActivity a = Robolectric.setupActivity(RegActivity.class);
		type(a, R.id.phone, used);
		click(a, R.id.code_btn);
		assertTrue(answerDialog().startsWith("很抱歉，操作失败|"));
		// After a refused code request, the button label is asserted unchanged from its initial
		// text.
		assertEquals("获取验证", ((TextView) a.findViewById(R.id.code_btn)).getText().toString());
		String phone = freshPhone();
		type(a, R.id.phone, phone);
		click(a, R.id.code_btn);
		type(a, R.id.password, PWD);
		type(a, R.id.passwordtwo, PWD);
		// Picks whichever of two six-digit codes differs from the real one, so the entry is always
		// wrong.
		type(a, R.id.code, StubServer.code(phone).equals("000000") ? "111111" : "000000");
		click(a, R.id.reg_btn);
		assertTrue(answerDialog().startsWith("很抱歉，注册失败|"));
		assertFalse(a.isFinishing());
	}

	@Test
	public void registerScreenChecksInput() {
		RegActivity a = Robolectric.setupActivity(RegActivity.class);
		// Each row holds phone, password, repeat, code and the expected toast. In each row only
		// one input is invalid: an empty phone, a 5-digit phone, a 3-character password, passwords
		// that differ, or an empty code.
		String[][] cases = { { "", PWD, PWD, "1", "请输入手机号码" }, { "12345", PWD, PWD, "1", "手机号码输入有误" },
				{ "13800000000", "123", "123", "1", "密码长度在6~18个长度范围" }, { "13800000000", PWD, "secret2", "1", "两次密码不一致" },
				{ "13800000000", PWD, PWD, "", "验证码不能为空" } };
		for (String[] c : cases) {
			type(a, R.id.phone, c[0]);
			type(a, R.id.password, c[1]);
			type(a, R.id.passwordtwo, c[2]);
			type(a, R.id.code, c[3]);
			click(a, R.id.reg_btn);
			assertEquals(c[4], toast());
		}
		// An empty phone is also checked on the code button alone, and the label must stay
		// unchanged.
		type(a, R.id.phone, "");
		click(a, R.id.code_btn);
		assertEquals("请输入手机号码", toast());
		assertEquals("获取验证", ((TextView) a.findViewById(R.id.code_btn)).getText().toString());
	}

	@Test
	public void forgottenPasswordSetsANewOne() {
		String phone = newAccount(PWD);
		ForgetPwdActivity a = Robolectric.setupActivity(ForgetPwdActivity.class);
		assertEquals("新密码", ((TextView) a.findViewById(R.id.pwd_name)).getText().toString());
		type(a, R.id.phone, phone);
		click(a, R.id.code_btn);
		type(a, R.id.password, "newpass2");
		type(a, R.id.passwordtwo, "newpass2");
		// The reset flow reads the code with a second argument of 2, unlike registration.
		type(a, R.id.code, StubServer.code(phone, 2));
		click(a, R.id.reg_btn);
		waitFor(a::isFinishing);
		assertNotNull(toast());
		assertEquals("https", StubServer.scheme("app.example/ywy-app-manager/appUser/changePwd.htm"));
		assertEquals(NewMainActivity.class.getName(), className(login(phone, "newpass2")));
		// After the reset, logging in with the old password must be refused.
		Activity old = Robolectric.setupActivity(LoginActivity.class);
		type(old, R.id.phone, phone);
		type(old, R.id.password, PWD);
		click(old, R.id.login_btn);
		assertTrue(answerDialog().startsWith("很抱歉，登录失败|"));
	}
}
