// Stands in for the backend's information (news) service: categories, lists, carousel, details, view counts and likes.
package stubserver;

import static stubserver.Server.Json.o;
import static stubserver.Server.route;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import stubserver.Server.Req;
import stubserver.Store.Account;
import stubserver.Store.Article;

final class NewsApi {
	static Store st;

	static void init() {
		st = Server.store;
		route(r -> {
			List<Object> list = new ArrayList<>();
			st.cats.forEach((v, n) -> list.add(o("value", v, "name", n)));
			return o("status", true, "data", list);
		}, "appEquipment/getConsultationType.htm");
		route(r -> {
			List<Article> all = sorted(null, !r.s("param").equals("1"));
			return items(r, all, all.size());
		}, "appEquipment/getAllInformation.htm");
		route(r -> {
			List<Object> list = new ArrayList<>();
			for (Article a : sorted(null, true)) {
				if (a.ad == 1) {
					list.add(o("id", a.id, "advertisingImg", a.pic, "topImg", a.pic, "topical", a.topical, "choice", a.choice, "likes", likes(a), "pageViews", a.views));
				}
			}
			return o("status", true, "data", list);
		}, "appEquipment/getAdBitmap.htm");
		route(r -> o("status", st.arts.containsKey(r.i("id"))), "appEquipment/getExistence.htm");
		route(r -> o("status", st.arts.remove(r.i("id")) != null), "appEquipment/deleteInformation.htm");
		route(r -> {
			if (!st.cats.containsKey(r.s("typeId"))) {
				return o("status", false, "data", List.of(), "msg", "资讯类别不存在");
			}
			List<Article> all = sorted(r.s("typeId"), true);
			all.sort(Comparator.comparingInt((Article a) -> -a.topical));
			return items(r, all, 7);
		}, "appEquipment/getTopFigure.htm");
		route(r -> {
			if (!r.s("id").isEmpty()) {
				Article a = st.arts.get(r.i("id"));
				Account u = user(r);
				return o("status", a != null, "data", a == null ? List.of() : List.of(o("id", a.id, "title", a.title, "createdDateTime", time(a),
						"content", a.content, "likeState", u != null && a.likers.contains(u.id) ? 1 : 0, "likes", likes(a), "pageViews", a.views)));
			}
			if (!st.cats.containsKey(r.s("advertType"))) {
				return o("status", false, "data", List.of(), "msg", "资讯类别不存在");
			}
			List<Article> all = sorted(r.s("advertType"), true);
			return items(r, all, all.size());
		}, "appEquipment/getInformationDetails.htm");
		route(r -> {
			Article a = st.arts.get(r.i("advertId"));
			if (a == null) {
				return o("msg", "资讯不存在", "data", o("likes", 0, "pageViews", 0));
			}
			a.views++;
			return o("msg", "浏览成功", "data", o("likes", likes(a), "pageViews", a.views));
		}, "appEquipment/updateBrowse.htm");
		route(r -> {
			Article a = st.arts.get(r.i("advertId"));
			Account u = user(r);
			if (a == null || u == null) {
				return o("msg", a == null ? "资讯不存在" : "请先登录", "data", o("likes", a == null ? 0 : likes(a), "likeState", 0));
			}
			boolean like = !a.likers.remove(u.id) && a.likers.add(u.id);
			return o("msg", like ? "点赞成功" : "取消点赞成功", "data", o("likes", likes(a), "likeState", like ? 1 : 0));
		}, "appEquipment/getLikePageViews.htm");
	}

	/** The reader: the appUserId sent, else the session's account. */
	static Account user(Req r) {
		Account u = st.byId.get(r.i("appUserId"));
		return u != null ? u : r.user();
	}

	static int likes(Article a) {
		return a.likes + a.likers.size();
	}

	static String time(Article a) {
		return Store.at(a.when, LocalDateTime.now()).format(Store.TS);
	}

	/** Articles of a category (or all): newest first, or most viewed first. */
	static List<Article> sorted(String cat, boolean newest) {
		LocalDateTime now = LocalDateTime.now();
		List<Article> l = new ArrayList<>();
		for (Article a : st.arts.values()) {
			if (cat == null || a.cat.equals(cat)) {
				l.add(a);
			}
		}
		l.sort(newest ? Comparator.comparing((Article a) -> Store.at(a.when, now)).reversed() : Comparator.comparingInt((Article a) -> -a.views));
		return l;
	}

	static Map<String, Object> items(Req r, List<Article> all, int max) {
		Account u = user(r);
		List<Object> list = new ArrayList<>();
		for (Article a : all.subList(0, Math.min(max, all.size()))) {
			list.add(o("id", a.id, "advertType", Integer.parseInt(a.cat), "title", a.title, "textValue", a.summary, "categoryIcon", a.pic,
					"topImg", a.pic, "advertisingImg", a.pic, "choice", a.choice, "topical", a.topical, "pageViews", a.views,
					"likes", likes(a), "likeState", u != null && a.likers.contains(u.id) ? 1 : 0, "createdDateTime", time(a)));
		}
		return o("status", true, "data", list);
	}
}
