// Stands in for the backend's care service: cared-for persons per account, warnings (pushes), medicine reminders and their history.
package stubserver;

import static stubserver.Server.Json.fail;
import static stubserver.Server.Json.no;
import static stubserver.Server.Json.o;
import static stubserver.Server.Json.ok;
import static stubserver.Server.Json.yes;
import static stubserver.Server.route;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import stubserver.Server.Req;
import stubserver.Store.Account;
import stubserver.Store.Device;
import stubserver.Store.Hist;
import stubserver.Store.Person;
import stubserver.Store.Rec;
import stubserver.Store.Slot;

final class CareApi {
	static Store st;

	static void init() {
		st = Server.store;
		route(r -> {
			Account a = r.user();
			if (a == null) {
				return no("请先登录", "careList", List.of());
			}
			List<Object> list = new ArrayList<>();
			for (Map.Entry<Integer, String[]> e : a.care.entrySet()) {
				Person p = st.person(e.getKey());
				Map<String, Object> m = info(p);
				m.putAll(o("defaultStatus", a.def == p.id ? "1" : "0", "relate", e.getValue()[0],
						"relationshipStr", st.dict.get("3").getOrDefault(e.getValue()[0], ""), "remark", e.getValue()[1]));
				list.add(m);
			}
			return ok("查询成功", "careList", list);
		}, "service/getCareCustomer.htm");
		route(r -> {
			Account a = r.user();
			Object bad = mine(a, r.i("cusId"));
			if (bad != null) {
				return bad;
			}
			a.def = r.i("cusId");
			return ok("修改成功");
		}, "appUser/setDefaultCareCus.htm");
		route(r -> {
			Account a = r.user();
			Object bad = mine(a, r.i("cusId"));
			if (bad != null) {
				return bad;
			}
			a.care.remove(r.i("cusId"));
			if (a.def == r.i("cusId")) {
				a.def = a.care.isEmpty() ? 0 : a.care.keySet().iterator().next();
			}
			return ok("解除绑定成功");
		}, "service/deleteCareCustomer.htm");
		route(r -> {
			String key = r.s("cardNo");
			if (key.isEmpty()) {
				return no("请输入身份证号或手机号");
			}
			for (Person p : st.persons.values()) {
				if (p.card.equalsIgnoreCase(key) || p.phone.equals(key)) {
					return ok("查询成功", "customerInfo", info(p));
				}
			}
			return no("未找到该被监护人信息");
		}, "service/searchCareCustomerInfo.htm");
		route(r -> {
			Account a = r.user();
			Person p = st.person(r.i("cusId"));
			if (a == null) {
				return no("请先登录");
			}
			return p == null ? no("被监护人不存在") : add(a, p, r.s("relate"), "");
		}, "service/addCareCustomer.htm");
		route(r -> {
			Account a = r.user();
			Device d = st.devices.get(r.s("equipNo"));
			if (a == null) {
				return no("请先登录");
			}
			if (d == null) {
				return no("设备号不存在");
			}
			return d.owner == null ? no("该设备尚未绑定被监护人") : add(a, d.owner, r.s("relate"), r.s("remark"));
		}, "service/addCareEquipment.htm");
		route(r -> {
			Account a = r.user();
			Object bad = mine(a, r.i("cusId"));
			if (bad != null) {
				return bad;
			}
			Person p = st.person(r.i("cusId"));
			Map<String, Object> m = info(p);
			m.put("relationshipStr", st.dict.get("3").getOrDefault(a.care.get(p.id)[0], ""));
			return ok("查询成功", "data", m);
		}, "service/getCareCustomerInfo.htm");
		route(r -> {
			Account a = r.user();
			if (a == null) {
				return no("请先登录");
			}
			for (int id : a.care.keySet()) {
				if (st.mainNo(st.person(id)).equals(r.s("equipNo")) || st.devicesOf(st.person(id)).contains(st.devices.get(r.s("equipNo")))) {
					a.def = id;
					return ok("切换成功");
				}
			}
			return no("该设备不属于您的被监护人");
		}, "appUser/switchingEquipment.htm");
		route(r -> {
			Person p = st.person(r.i("cusId"));
			if (p == null) {
				return no(r.s("cusId").isEmpty() ? "请先添加被监护人" : "被监护人不存在");
			}
			List<Object> list = new ArrayList<>();
			for (Device d : st.devicesOf(p)) {
				String[] g = st.goods.get(d.type);
				list.add(o("id", d.eid, "equipNo", d.no, "equipType", d.type, "cusId", p.id, "cusName", p.name, "companyAddress", g[4], "fullCompanyAddress", g[5]));
			}
			return ok("查询成功", "data", list);
		}, "equipment/customerEquipments.htm");
		pushes();
		reminders();
	}

	static Map<String, Object> info(Person p) {
		return o("id", p.id, "cusName", p.name, "gender", p.gender, "genderStr", p.gender.equals("0") ? "男" : "女", "age", Store.age(p),
				"birthday", p.birth.toString(), "height", p.height, "weight", p.weight, "step", p.step, "cardNumber", p.card,
				"mobilephone", p.phone, "address", p.address, "equipNo", st.mainNo(p));
	}

	/** null if the person is one of the account's cared-for persons, else the refusal. */
	static Object mine(Account a, int id) {
		if (a == null) {
			return no("请先登录");
		}
		return a.care.containsKey(id) ? null : no("该被监护人不在您的监护列表中");
	}

	static Object add(Account a, Person p, String relate, String remark) {
		if (!st.dict.get("3").containsKey(relate)) {
			return no("请选择关系");
		}
		if (a.care.containsKey(p.id)) {
			return no("您已添加过该被监护人");
		}
		a.care.put(p.id, new String[] {relate, remark});
		if (a.def == 0) {
			a.def = p.id;
		}
		st.note(a, "您已成功添加被监护人" + p.name + "。");
		return ok("添加成功");
	}

	static void pushes() {
		route(r -> list(r, true), "appPush/getUnReadPushList.htm");
		route(r -> list(r, false), "appPush/selectAll.htm");
		route(r -> {
			Account a = r.user();
			Object bad = mine(a, r.i("cusId"));
			if (bad != null) {
				return bad;
			}
			List<Object> list = new ArrayList<>();
			for (Rec x : warnings(a)) {
				if (x.dev.owner.id == r.i("cusId")) {
					list.add(row(a, x));
				}
			}
			return ok("查询成功", "data", list);
		}, "appPush/getCarePushList.htm");
		route(r -> {
			Account a = r.user();
			Rec x = visible(a, r.i("appPushId"));
			if (x == null) {
				return no(a == null ? "请先登录" : "该预警不存在");
			}
			a.read.add(x.id);
			return ok("已读");
		}, "appPush/readAppPush.htm");
		route(r -> {
			Account a = r.user();
			Rec x = visible(a, r.i("id"));
			if (x == null) {
				return no(a == null ? "请先登录" : "该预警不存在");
			}
			Map<String, Object> m = row(a, x);
			m.put("comment", a.rated.getOrDefault(x.id, ""));
			return ok("查询成功", "data", m);
		}, "appPush/selectDetails.htm");
		route(r -> {
			Account a = r.user();
			Rec x = visible(a, r.i("pushId"));
			if (x == null) {
				return no(a == null ? "请先登录" : "该预警不存在");
			}
			for (String k : new String[] {"timelyScore", "accuracyScore", "valueScore"}) {
				if (r.i(k) < 1 || r.i(k) > 5) {
					return no("请为每一项打分（1-5星）");
				}
			}
			if (!r.s("helpful").matches("[01]")) {
				return no("请选择是否有帮助");
			}
			if (r.s("comment").isEmpty() || r.s("comment").length() > 200) {
				return no("评价内容应为1-200字");
			}
			if (a.rated.containsKey(x.id)) {
				return no("您已评价过该条预警");
			}
			a.rated.put(x.id, r.s("helpful") + " " + r.s("timelyScore") + " " + r.s("accuracyScore") + " " + r.s("valueScore") + " " + r.s("comment"));
			return ok("评价成功");
		}, "appPush/insertPush.htm");
	}

	/** Warnings uploaded by the devices of the account's cared-for persons, newest first. */
	static List<Rec> warnings(Account a) {
		List<Device> ds = new ArrayList<>();
		for (int id : a.care.keySet()) {
			ds.addAll(st.devicesOf(st.person(id)));
		}
		return Store.recs(ds, "warn", null, LocalDateTime.now());
	}

	static Rec visible(Account a, int id) {
		if (a != null) {
			for (Rec x : warnings(a)) {
				if (x.id == id) {
					return x;
				}
			}
		}
		return null;
	}

	static Map<String, Object> row(Account a, Rec x) {
		String[] tc = x.f[1].split("\\|", 2);
		return o("id", x.id, "createdDateTime", x.at(LocalDateTime.now()).format(Store.TS), "cusId", String.valueOf(x.dev.owner.id),
				"cusName", x.dev.owner.name, "title", tc[0], "content", tc.length > 1 ? tc[1] : "", "pushType", x.f[0],
				"readStatus", a.read.contains(x.id) ? "1" : "0", "equipNo", x.dev.no);
	}

	static Object list(Req r, boolean unread) {
		Account a = r.user();
		if (a == null) {
			return no("请先登录", "data", List.of());
		}
		List<Object> all = new ArrayList<>();
		for (Rec x : warnings(a)) {
			if (!unread || !a.read.contains(x.id)) {
				all.add(row(a, x));
			}
		}
		return ok("查询成功", "data", Store.page(all, r.i("currentPage")), "total", all.size());
	}

	static void reminders() {
		route(r -> {
			Account a = st.byId.get(r.i("appUserId"));
			if (a == null) {
				return fail("用户不存在");
			}
			List<Object> list = new ArrayList<>();
			for (int i = 0; i < 5; i++) {
				Slot s = a.slots[i];
				list.add(o("serialNumber", i + 1, "warningSwitch", s.sw, "spacingInterval", s.interval, "startTime", s.start, "endTime", s.end));
			}
			return yes(list);
		}, "appEquipment/getReminderRange.htm");
		route(r -> {
			Account a = st.byId.get(r.i("appUserId"));
			int n = r.i("serialNumber"), iv = r.i("spacingInterval");
			String s = r.s("startTime"), e = r.s("endTime");
			if (a == null) {
				return fail("用户不存在");
			}
			if (n < 1 || n > 5) {
				return fail("提醒序号应为1-5");
			}
			if (iv < 1 || iv > 1440) {
				return fail("提醒间隔不正确");
			}
			if (!s.matches("([01]\\d|2[0-3]):[0-5]\\d") || !e.matches("([01]\\d|2[0-3]):[0-5]\\d") || Store.min(s) > Store.min(e)) {
				return fail("开始时间应早于结束时间");
			}
			a.slots[n - 1].interval = iv;
			a.slots[n - 1].start = s;
			a.slots[n - 1].end = e;
			return yes("提醒时间已保存");
		}, "appEquipment/updateReminderRange.htm");
		route(r -> {
			Account a = st.byId.get(r.i("appUserId"));
			int n = r.i("serialNumber"), sw = r.i("warningSwitch");
			if (a == null) {
				return fail("用户不存在");
			}
			if (n < 1 || n > 5 || sw < 0 || sw > 1) {
				return fail("参数不正确");
			}
			st.catchUp(a, LocalDateTime.now());
			a.slots[n - 1].sw = sw;
			a.slots[n - 1].on = LocalDateTime.now();
			return yes(sw == 1 ? "吃药提醒已开启" : "吃药提醒已关闭");
		}, "appEquipment/updateeWarningSwitch.htm");
		route(r -> {
			Account a = st.byId.get(r.i("appUserId"));
			if (a == null) {
				return fail("用户不存在");
			}
			LocalDateTime now = LocalDateTime.now();
			st.catchUp(a, now);
			List<Object> list = new ArrayList<>();
			for (Hist h : a.hist) {
				LocalDate d = h.t.toLocalDate();
				String ytd = d.equals(now.toLocalDate()) ? "今天" : d.equals(now.toLocalDate().minusDays(1)) ? "昨天" : d.toString();
				list.add(o("id", h.id, "appUserId", a.id, "reminderContent", h.content, "pushTime", h.t.format(Store.TS), "mid", h.mid,
						"ytd", ytd, "td", h.t.getHour() < 12 ? "上午" : "下午", "time", h.t.toLocalTime().toString().substring(0, 5)));
			}
			return yes(list);
		}, "appEquipment/getRemindHistory.htm");
		route(r -> {
			Account a = st.byId.get(r.i("appUserId"));
			if (a == null) {
				return fail("用户不存在");
			}
			if (a.hist.isEmpty()) {
				return fail("没有可删除的消息");
			}
			a.hist.clear();
			return yes("删除成功");
		}, "appEquipment/deleteRemindHistory.htm");
		route(r -> {
			Account a = st.sessions.containsKey(r.s("loginKey")) ? st.sessions.get(r.s("loginKey")) : r.user();
			if (a == null) {
				return o("status", "1", "msg", "请先登录");
			}
			st.catchUp(a, LocalDateTime.now());
			boolean gone = a.hist.removeIf(h -> String.valueOf(h.id).equals(r.s("eventId")));
			return gone ? o("status", "0", "msg", "删除成功") : o("status", "1", "msg", "该日程不存在");
		}, "appDeleteCalendar.action");
	}
}
