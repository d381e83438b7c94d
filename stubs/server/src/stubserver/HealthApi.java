// Stands in for the backend's health-data service: readings the devices uploaded, selected by period and paged, and health-check reports.
package stubserver;

import static stubserver.Server.Json.fail;
import static stubserver.Server.Json.no;
import static stubserver.Server.Json.o;
import static stubserver.Server.Json.ok;
import static stubserver.Server.Json.yes;
import static stubserver.Server.route;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import stubserver.Server.Req;
import stubserver.Store.Device;
import stubserver.Store.Person;
import stubserver.Store.Rec;

final class HealthApi {
	static Store st;

	/** A query by equipNo and queryType: the matching uploads of a kind, newest first, or a refusal. */
	static final class Q {
		LocalDateTime now = LocalDateTime.now();
		List<Rec> all;
		String error;

		Q(Req r, String kind) {
			List<Device> ds = st.sources(r.s("equipNo"));
			LocalDateTime from = Store.from(r.s("queryType"), now);
			error = r.s("equipNo").isEmpty() ? "未绑定设备" : ds == null ? "设备不存在" : from == null ? "查询类型错误" : null;
			all = error == null ? Store.recs(ds, kind, from, now) : List.of();
		}

		String t(Rec x) {
			return x.at(now).format(Store.TS);
		}

		/** Today: one row per upload; longer periods: one row per day (that day's uploads together). */
		List<List<Rec>> rows(Req r) {
			Map<Object, List<Rec>> m = new LinkedHashMap<>();
			for (Rec x : all) {
				m.computeIfAbsent(r.s("queryType").equals("1") ? x : x.at(now).toLocalDate(), k -> new ArrayList<>()).add(x);
			}
			return Store.page(new ArrayList<>(m.values()), r.i("currentPage"));
		}

		String day(Req r, List<Rec> g) {
			return r.s("queryType").equals("1") ? t(g.get(0)) : g.get(0).at(now).toLocalDate().toString();
		}
	}

	static double num(Rec x, int i) {
		return Double.parseDouble(x.f[i]);
	}

	static double avg(List<Rec> l, int i) {
		return Math.round(l.stream().mapToDouble(x -> num(x, i)).average().orElse(0) * 10) / 10.0;
	}

	static String sum(List<Rec> l, int i) {
		return String.valueOf(Math.round(l.stream().mapToDouble(x -> num(x, i)).sum()));
	}

	static void init() {
		st = Server.store;
		route(r -> {
			Q q = new Q(r, "hr");
			if (q.error != null) {
				return no(q.error);
			}
			List<Object> list = new ArrayList<>();
			for (List<Rec> g : q.rows(r)) {
				list.add(o("updateTime", q.day(r, g), "heartrateAvg", String.valueOf(Math.round(avg(g, 0))), "heartrateMax", g.stream().mapToInt(x -> (int) num(x, 0)).max().getAsInt() + "",
						"heartrateMin", g.stream().mapToInt(x -> (int) num(x, 0)).min().getAsInt() + "", "value", String.valueOf(Math.round(avg(g, 0)))));
			}
			return ok("查询成功", "heartrateAvg", q.all.isEmpty() ? "" : String.valueOf(avg(q.all, 0)), "heartrateList", list);
		}, "heartRate/getHeartRate.htm");
		route(r -> {
			Q q = new Q(r, "sleep");
			if (q.error != null) {
				return no(q.error);
			}
			List<Object> list = new ArrayList<>();
			for (Rec x : Store.page(q.all, r.i("currentPage"))) {
				list.add(o("uploadTime", q.t(x), "sleepStartTime", x.f[0], "sleepEndTime", x.f[1], "sleepData", x.f[2]));
			}
			Object today = null;
			for (Rec x : Store.recs(st.sources(r.s("equipNo")), "sleep", Store.from("1", q.now), q.now)) {
				today = today != null ? today : o("sleepStartTime", x.f[0], "sleepEndTime", x.f[1], "sleepData", x.f[2], "uploadTime", q.t(x));
			}
			return ok("查询成功", "sleepDate", list, "currentDaySleep", today);
		}, "sleep/getSleepData.htm");
		route(r -> {
			Q q = new Q(r, "sport");
			if (q.error != null) {
				return no(q.error);
			}
			List<Object> list = new ArrayList<>();
			for (List<Rec> g : q.rows(r)) {
				list.add(o("updateTime", q.day(r, g), "sportTotalsteps", sum(g, 0), "sportTotaldis", sum(g, 1), "sportCalorie", sum(g, 2)));
			}
			return ok("查询成功", "sportTotalsteps", sum(q.all, 0), "sportTotaldis", sum(q.all, 1), "sportCalorie", sum(q.all, 2), "pageList", list);
		}, "sport/getSportData.htm");
		route(r -> {
			Q q = new Q(r, "loc");
			if (q.error != null) {
				return no(q.error);
			}
			List<Object> list = new ArrayList<>();
			for (Rec x : Store.page(q.all, r.i("currentPage"))) {
				list.add(o("updateTime", q.t(x), "latitude", x.f[0], "longitude", x.f[1], "address", x.f[2]));
			}
			return ok("查询成功", "pageList", list);
		}, "location/getLocation.htm");
		route(r -> {
			Q q = new Q(r, "sugar");
			if (q.error != null) {
				return fail(q.error);
			}
			List<Object> list = new ArrayList<>();
			for (Rec x : Store.page(q.all, r.i("currentPage"))) {
				list.add(o("data", x.f[0], "uploadTime", q.t(x)));
			}
			return yes(list, "sugarAvg", avg(q.all, 0));
		}, "appEquipment/getBloodSugar.htm");
		route(r -> {
			Q q = new Q(r, "bp");
			if (q.error != null) {
				return fail(q.error);
			}
			List<Object> list = new ArrayList<>();
			for (Rec x : Store.page(q.all, r.i("currentPage"))) {
				list.add(o("systolic", x.f[0], "diastolic", x.f[1], "uploadTime", q.t(x)));
			}
			return yes(list, "systolicAvg", avg(q.all, 0), "diastolicAvg", avg(q.all, 1));
		}, "appEquipment/getBloodPressure.htm");
		route(r -> {
			Person p = st.person(r.i("customerId"));
			LocalDateTime now = LocalDateTime.now(), from = Store.from(r.s("queryType").isEmpty() ? "1" : r.s("queryType"), now);
			if (p == null || st.deviceOf(p, "3") == null) {
				return fail(p == null ? "被监护人不存在" : p.name + "尚未绑定天福拐杖");
			}
			if (from == null) {
				return fail("查询类型错误");
			}
			List<Object> list = new ArrayList<>();
			for (Rec x : Store.page(Store.recs(st.devicesOf(p), "track", from, now), r.i("page"))) {
				list.add(o("convertLatitude", x.f[0], "convertLongitude", x.f[1], "address", x.f[2], "uploadTime", x.at(now).format(Store.TS)));
			}
			return yes(list);
		}, "appEquipment/getTfLocation.htm");
		reports();
	}

	static void reports() {
		route(r -> {
			Person p = null;
			for (Person x : st.persons.values()) {
				if (!r.s("cardNo").isEmpty() ? x.card.equalsIgnoreCase(r.s("cardNo")) : x.phone.equals(r.s("phone"))) {
					p = x;
				}
			}
			if (p == null) {
				return no("未找到该被监护人的体检记录");
			}
			LocalDateTime now = LocalDateTime.now();
			List<Object> list = new ArrayList<>();
			for (Rec x : Store.recs(st.devicesOf(p), "check", null, now)) {
				if (r.s("detectionTime").isEmpty() || x.at(now).toLocalDate().toString().equals(r.s("detectionTime"))) {
					list.add(o("id", x.id, "detectionType", Integer.parseInt(x.f[0]), "detectionTypeStr", x.f[0].equals("1") ? "体质四项" : "尿检",
							"detectionTime", x.at(now).format(Store.TS)));
				}
			}
			return ok("查询成功", "data", Store.page(list, r.i("currentPage")));
		}, "detection/getXkDetections.htm");
		route(r -> {
			int id = r.i("id");
			Rec x = id >= 1 && id <= st.checks.size() ? st.checks.get(id - 1) : null;
			if (x == null) {
				return no("报告不存在");
			}
			if (!x.f[0].equals(r.s("detectionType"))) {
				return no("检测类型不符");
			}
			Map<String, Object> m = o("id", x.id, "detectionType", Integer.parseInt(x.f[0]), "detectionTime", x.at(LocalDateTime.now()).format(Store.TS));
			for (int i = 1; i < x.f.length; i++) {
				String[] kv = x.f[i].split("=", 2);
				m.put(kv[0], kv[1]);
			}
			Person p = x.dev.owner;
			if (p != null && x.f[0].equals("1")) {
				double h = Double.parseDouble(p.height) / 100;
				m.putAll(o("age", Store.age(p), "height", p.height, "weight", p.weight, "bmi", String.format("%.1f", Double.parseDouble(p.weight) / h / h)));
			}
			return ok("查询成功", "data", m);
		}, "detection/getXkDetectionDetail.htm");
	}
}
