// Stands in for the backend's account service: dictionary, register/verify codes, login/logout, profile, service, feedback.
package stubserver;

import static stubserver.Server.Json.no;
import static stubserver.Server.Json.o;
import static stubserver.Server.Json.ok;
import static stubserver.Server.route;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import stubserver.Server.Req;
import stubserver.Store.Account;
import stubserver.Store.Person;

final class AccountApi {
	static final String MOBILE = "1[3-9]\\d{9}";

	static void init() {
		Store st = Server.store;
		route(r -> {
			List<Object> list = new ArrayList<>(), data = new ArrayList<>();
			for (Map.Entry<String, String> e : st.dict.getOrDefault(r.s("type"), Map.of()).entrySet()) {
				list.add(o("value", e.getKey(), "text", e.getValue()));
				data.add(o("id", Integer.parseInt(e.getKey()), "value", e.getKey(), "type", Integer.parseInt(r.s("type")), "text", e.getValue()));
			}
			return ok("查询成功", "list", list, "data", data);
		}, "dict/getDictByType.htm");
		route(r -> {
			String phone = r.s("account");
			if (!phone.matches(MOBILE)) {
				return no("手机号码格式不正确");
			}
			if (st.accounts.containsKey(phone)) {
				return no("该手机号已注册");
			}
			st.sendCode("reg", phone);
			return ok("验证码已发送，请注意查收");
		}, "appUser/registerAppUser.htm");
		route(r -> {
			String phone = r.s("account"), pwd = r.s("pwd");
			if (!phone.matches(MOBILE)) {
				return no("手机号码格式不正确");
			}
			if (st.accounts.containsKey(phone)) {
				return no("该手机号已注册");
			}
			if (pwd.length() < 6 || pwd.length() > 18) {
				return no("密码长度应为6-18位");
			}
			String bad = st.useCode("reg", phone, r.s("verifyCode"));
			if (bad != null) {
				return no(bad);
			}
			st.newAccount(phone, pwd).prof.put("clientId", r.s("clientId"));
			return ok("注册成功，请登录");
		}, "appUser/verifyRegister.htm");
		route(r -> {
			if (!st.accounts.containsKey(r.s("account"))) {
				return no("该手机号未注册");
			}
			st.sendCode("pwd", r.s("account"));
			return ok("验证码已发送，请注意查收");
		}, "appUser/getVerifyCode.htm");
		route(r -> {
			Account a = st.accounts.get(r.s("account"));
			String pwd = r.s("passWord");
			if (a == null) {
				return no("该手机号未注册");
			}
			if (pwd.length() < 6 || pwd.length() > 18) {
				return no("密码长度应为6-18位");
			}
			String old = r.s("pwd");
			String bad = r.s("verifyCode").isEmpty() && !old.isEmpty() ? (a.pwd.equals(old) ? null : "原密码错误")
					: st.useCode("pwd", a.phone, r.s("verifyCode"));
			if (bad != null) {
				return no(bad);
			}
			a.pwd = pwd;
			return ok("密码修改成功，请重新登录");
		}, "appUser/changePwd.htm");
		route(r -> {
			Account a = st.accounts.get(r.s("account"));
			if (a == null) {
				return no("该账号未注册");
			}
			if (!a.pwd.equals(r.s("pwd"))) {
				return no("账号或密码错误");
			}
			a.logins++;
			a.prof.put("clientId", r.s("clientId"));
			r.setCookie(st.login(a, r.addr));
			return ok("登录成功", "data", o("id", a.id, "account", a.phone, "cusId", a.def == 0 ? "" : String.valueOf(a.def),
					"remindState", a.logins >= 2 && !a.remindDone ? "1" : "0"));
		}, "appUser/loginAppUser.htm");
		route(r -> {
			String sid = st.sessionOf(r);
			if (sid == null) {
				return no("您尚未登录");
			}
			st.logout(sid);
			return ok("退出成功");
		}, "appUser/logOut.htm");
		route(r -> {
			Account a = r.user();
			return a == null ? no("请先登录") : ok("查询成功", "onlineUser", profile(st, a));
		}, "appUser/getPersonalInfo.htm");
		route(AccountApi::edit, "appUser/editAppUser.htm");
		route(r -> {
			Account a = r.user();
			if (a == null) {
				return no("请先登录");
			}
			a.remindDone = true;
			return ok("设置成功");
		}, "appUser/setRemindState.htm");
		route(r -> {
			Account a = r.user();
			if (a == null) {
				return no("请先登录");
			}
			Person p = st.person(a.def);
			return ok("查询成功", "isBind", p != null && !st.devicesOf(p).isEmpty() ? "1" : "0");
		}, "appUser/checkDefaultEquip.htm");
		route(r -> {
			Account a = r.user();
			if (a == null) {
				return no("请先登录");
			}
			return ok("", "msg", a.serviceOpen ? 1 : 0);
		}, "service/checkOpenService.htm");
		route(r -> {
			Account a = r.user();
			if (a == null) {
				return no("请先登录");
			}
			if (r.s("cusName").isEmpty()) {
				return no("请输入姓名");
			}
			if (!st.devices.containsKey(r.s("equipNo"))) {
				return no("设备号不存在");
			}
			String bad = check(r);
			if (bad != null) {
				return no(bad);
			}
			save(a, r, "cusName", "gender", "weight", "height", "step", "cardNumber", "equipNo");
			a.serviceOpen = true;
			return ok("服务开通成功");
		}, "service/openService.htm");
		route(r -> {
			Account a = st.accounts.containsKey(r.s("account")) ? st.accounts.get(r.s("account")) : r.user();
			String text = r.s("content");
			if (a == null) {
				return no("请先登录");
			}
			if (text.isEmpty()) {
				return no("反馈内容不能为空");
			}
			if (text.length() > 200) {
				return no("反馈内容不能超过200字");
			}
			a.options.add(r.s("contactWay") + " " + text);
			a.remindDone = true;
			return ok("感谢您的宝贵意见！");
		}, "option/insertOption.htm");
	}

	static Map<String, Object> profile(Store st, Account a) {
		Map<String, String> f = a.prof;
		Person p = st.person(a.def);
		String equipNo = f.getOrDefault("equipNo", "").isEmpty() && p != null ? st.mainNo(p) : f.getOrDefault("equipNo", "");
		return o("id", a.id, "account", a.phone, "cusName", f.getOrDefault("cusName", ""), "gender", f.getOrDefault("gender", ""),
				"step", f.getOrDefault("step", ""), "weight", f.getOrDefault("weight", ""), "height", f.getOrDefault("height", ""),
				"address", f.getOrDefault("address", ""), "cardNumber", f.getOrDefault("cardNumber", ""),
				"birthday", f.getOrDefault("birthday", ""), "mobilephone", f.getOrDefault("mobilephone", ""), "equipNo", equipNo,
				"headUrl", a.head == null ? "" : Store.HEAD + a.id + "_" + a.headVer + ".jpg");
	}

	static Object edit(Req r) {
		Account a = r.user();
		if (a == null) {
			return no("请先登录");
		}
		if (!r.s("id").isEmpty() && r.i("id") != a.id) {
			return no("用户信息不匹配");
		}
		if (r.s("cusName").isEmpty()) {
			return no("请输入姓名");
		}
		String bad = check(r);
		if (bad != null) {
			return no(bad);
		}
		if (!r.s("mobilephone").isEmpty() && !r.s("mobilephone").matches(MOBILE)) {
			return no("手机号码格式不正确");
		}
		if (!r.s("headUrl").isEmpty()) {
			try {
				a.head = Base64.getMimeDecoder().decode(r.s("headUrl"));
				a.headVer++;
			} catch (IllegalArgumentException e) {
				return no("头像图片格式不正确");
			}
		}
		save(a, r, "cusName", "cardNumber", "step", "weight", "height", "birthday", "gender", "address", "mobilephone", "telephone", "remark");
		return ok("个人信息修改成功");
	}

	/** Card number and body figures, when given, must be well-formed. */
	static String check(Req r) {
		String card = r.s("cardNumber");
		if (!card.isEmpty() && !card.matches("\\d{17}[\\dXx]")) {
			return "身份证号码格式不正确";
		}
		for (String k : new String[] {"step", "weight", "height"}) {
			if (!r.s(k).isEmpty() && !r.s(k).matches("\\d{1,3}(\\.\\d+)?")) {
				return "身高、体重、步幅须为数字";
			}
		}
		return null;
	}

	static void save(Account a, Req r, String... keys) {
		for (String k : keys) {
			if (r.p.containsKey(k)) {
				a.prof.put(k, r.s(k));
			}
		}
	}
}
