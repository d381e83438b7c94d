// Stands in for the backend's device service: devices per person, binding, goods, watch and crutch SOS numbers, crutch contacts.
package stubserver;

import static stubserver.Server.Json.fail;
import static stubserver.Server.Json.no;
import static stubserver.Server.Json.o;
import static stubserver.Server.Json.ok;
import static stubserver.Server.Json.yes;
import static stubserver.Server.route;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import stubserver.Server.Req;
import stubserver.Store.Account;
import stubserver.Store.Device;
import stubserver.Store.Person;

final class DeviceApi {
	static final String NUMBER = "[0-9-]{3,20}";
	static Store st;

	static void init() {
		st = Server.store;
		for (Device d : st.devices.values()) {
			while (d.type.equals("3") && d.sos.size() < 2) {
				d.sos.add("");
			}
		}
		route(r -> {
			Person p = st.person(r.i("cid"));
			if (p == null) {
				return fail("被监护人不存在");
			}
			List<Object> list = new ArrayList<>();
			for (Device d : st.devicesOf(p)) {
				list.add(o("cid", p.id, "cusName", p.name, "eid", d.eid, "equipNo", d.no, "name", st.typeName(d.type), "equipType", d.type));
			}
			// a person with no device: no data array
			return yes(list.isEmpty() ? null : list);
		}, "appEquipment/getAllCustomerEquipment.htm");
		route(DeviceApi::bind, "appEquipment/addEquipment.htm");
		route(r -> {
			Device d = st.devices.get(r.s("equipNo"));
			if (d == null) {
				return fail("设备号不存在");
			}
			if (!r.s("type").isEmpty() && !r.s("type").equals(d.type)) {
				return fail("设备类型不符，该设备是" + st.typeName(d.type));
			}
			return yes(d.service ? 1 : 0);
		}, "appEquipment/getEquipmentService.htm");
		route(r -> {
			String[] g = st.goods.get(r.s("equipType"));
			return g == null ? fail("设备类型不存在") : yes(o("equipType", g[0], "equipName", g[1], "suitableCrowd", g[2], "characteristic", g[3]));
		}, "appEquipment/getGoods.htm");
		watchSos();
		crutchSos();
		contacts();
	}

	static Object bind(Req r) {
		Account a = st.byId.containsKey(r.i("userId")) ? st.byId.get(r.i("userId")) : r.user();
		Device d = st.devices.get(r.s("equipNo"));
		if (a == null) {
			return no("请先登录");
		}
		if (r.s("equipNo").isEmpty()) {
			return no("请输入设备编号");
		}
		if (d == null) {
			return no("设备号不存在");
		}
		if (!r.s("equipType").isEmpty() && !r.s("equipType").equals(d.type)) {
			return no("设备类型不符，该设备是" + st.typeName(d.type));
		}
		if (d.owner != null) {
			return no("该设备已被绑定");
		}
		Person p = null;
		for (int id : a.care.keySet()) {
			Person q = st.person(id);
			if (r.s("name").isEmpty() ? id == a.def : q.name.equals(r.s("name"))) {
				p = q;
			}
		}
		if (p == null) {
			return no(a.care.isEmpty() ? "请先添加被监护人" : "未找到被监护人" + r.s("name"));
		}
		d.owner = p;
		st.note(a, "已为" + p.name + "绑定" + st.typeName(d.type) + "（" + d.no + "）。");
		return ok("设备添加成功");
	}

	/** The default cared-for person's device of a type, or the refusal text. */
	static Object device(Account a, String type) {
		if (a == null) {
			return "请先登录";
		}
		Person p = st.person(a.def);
		if (p == null) {
			return "请先添加被监护人";
		}
		Device d = st.deviceOf(p, type);
		return d != null ? d : p.name + "尚未绑定" + st.typeName(type);
	}

	static void watchSos() {
		route(r -> {
			Object d = device(r.user(), "1");
			return d instanceof Device ? ok("查询成功", "sosLis", ((Device) d).sos) : no((String) d);
		}, "sos/selectSos.htm");
		route(r -> {
			Object d = device(r.user(), "1");
			String n = r.s("sosNumber");
			if (!(d instanceof Device)) {
				return no((String) d);
			}
			List<String> sos = ((Device) d).sos;
			if (!n.matches(NUMBER)) {
				return no("号码格式不正确");
			}
			if (sos.contains(n)) {
				return no("该号码已存在");
			}
			if (sos.size() >= 3) {
				return no("最多只能设置3个SOS号码");
			}
			sos.add(n);
			return ok("添加成功");
		}, "sos/insertServiceSos.htm");
		route(r -> {
			Object d = device(r.user(), "1");
			if (!(d instanceof Device)) {
				return no((String) d);
			}
			List<String> list = new ArrayList<>();
			for (String n : r.s("sosNumber").split(",")) {
				if (!n.trim().isEmpty()) {
					list.add(n.trim());
				}
			}
			for (String n : list) {
				if (!n.matches(NUMBER)) {
					return no("号码格式不正确：" + n);
				}
			}
			if (new LinkedHashSet<>(list).size() < list.size()) {
				return no("SOS号码不能重复");
			}
			if (list.size() > 3) {
				return no("最多只能设置3个SOS号码");
			}
			((Device) d).sos.clear();
			((Device) d).sos.addAll(list);
			return ok("修改成功");
		}, "sos/updateSos.htm");
	}

	static void crutchSos() {
		route(r -> {
			Object d = device(r.user(), "3");
			if (!(d instanceof Device)) {
				return fail((String) d);
			}
			Device c = (Device) d;
			// a crutch with no SOS number has no SOS record: no data object
			return yes(String.join("", c.sos).isEmpty() ? null : o("id", c.eid, "equipNo", c.no, "sosOne", c.sos.get(0), "sosTwo", c.sos.get(1)));
		}, "appEquipment/getTfSosByEquipId.htm");
		route(r -> {
			Object d = device(r.user(), "3");
			String n = r.s("sosOne");
			if (!(d instanceof Device)) {
				return fail((String) d);
			}
			List<String> sos = ((Device) d).sos;
			if (!n.matches(NUMBER)) {
				return fail("号码格式不正确");
			}
			if (sos.contains(n)) {
				return fail("该号码已存在");
			}
			if (!sos.contains("")) {
				return fail("最多只能设置两个SOS号码");
			}
			sos.set(sos.indexOf(""), n);
			return yes("添加成功");
		}, "appEquipment/insertTfSos.htm");
		route(r -> {
			Account a = r.user();
			Device c = crutch(a, r.i("id"));
			int pos = r.i("sosPosition");
			if (c == null) {
				return fail(a == null ? "请先登录" : "设备不存在");
			}
			if (pos < 1 || pos > 2 || c.sos.get(pos - 1).isEmpty()) {
				return fail("该位置没有SOS号码");
			}
			c.sos.set(pos - 1, "");
			return yes("删除成功");
		}, "appEquipment/deteleSos.htm");
	}

	static Device crutch(Account a, int eid) {
		if (a != null) {
			for (int id : a.care.keySet()) {
				for (Device d : st.devicesOf(st.person(id))) {
					if (d.eid == eid && d.type.equals("3")) {
						return d;
					}
				}
			}
		}
		return null;
	}

	static void contacts() {
		route(r -> {
			Person p = st.person(r.i("cid"));
			if (p == null) {
				return fail("被监护人不存在");
			}
			if (st.deviceOf(p, "3") == null) {
				return fail(p.name + "尚未绑定天福拐杖");
			}
			List<Object> list = new ArrayList<>();
			for (Device d : st.devicesOf(p)) {
				for (String[] c : d.type.equals("3") ? d.contacts : List.<String[]>of()) {
					list.add(o("name", c[0], "phone", c[1], "cid", String.valueOf(p.id), "cusName", p.name, "eid", String.valueOf(d.eid), "equipNo", d.no));
				}
			}
			return yes(list);
		}, "appEquipment/getAppEquipmentAddress.htm");
		route(r -> {
			for (Device d : st.devices.values()) {
				if (d.eid == r.i("equipId") && d.contacts.removeIf(c -> c[1].equals(r.s("phone")))) {
					return ok("删除成功");
				}
			}
			return no("联系人不存在");
		}, "appEquipment/deleteEquipmentAddress.htm");
		route(r -> {
			Person p = st.person(r.i("cid"));
			Device d = p == null ? null : st.deviceOf(p, "3");
			String name = r.s("name"), phone = r.s("phone");
			if (d == null) {
				return fail(p == null ? "被监护人不存在" : p.name + "尚未绑定天福拐杖");
			}
			if (name.isEmpty()) {
				return fail("请输入联系人姓名");
			}
			if (!phone.matches(NUMBER)) {
				return fail("号码格式不正确");
			}
			for (String[] c : d.contacts) {
				if (c[1].equals(phone)) {
					return fail("该号码已在通讯录中");
				}
			}
			if (d.contacts.size() >= 10) {
				return fail("通讯录最多保存10个联系人");
			}
			d.contacts.add(new String[] {name, phone});
			return yes("添加成功");
		}, "appEquipment/insertEquipmentAddress.htm");
	}
}
