// Stands in for the backend's database: the data files (directory, device uploads, catalogue, news) plus accounts and sessions in memory.
package stubserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

final class Store {
	static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	static final String IMG = "http://www.health-service.example/ywy-app-manager/img/";
	static final String HEAD = "http://www.app-server.example/ywy-app-manager/upload/head/";
	static final Pattern WHEN = Pattern.compile("-(?:(\\d+)d)?(?:(\\d+)h)?(?:(\\d+)m)?(?:@(\\d\\d):(\\d\\d))?");

	static final class Person {
		int id;
		String card, name, gender, height, weight, step, phone, address;
		LocalDate birth;
	}

	static final class Device {
		int eid;
		String no, type;
		boolean service;
		Person owner;
		final Map<String, List<Rec>> recs = new HashMap<>();
		final List<String> sos = new ArrayList<>();
		final List<String[]> contacts = new ArrayList<>();
	}

	/** One upload: its time spec (relative to now) and fields; pushes and health checks carry an id. */
	static final class Rec {
		int id;
		String when;
		String[] f;
		Device dev;

		LocalDateTime at(LocalDateTime now) {
			return Store.at(when, now);
		}
	}

	static final class Slot {
		int interval, sw;
		String start, end;
		LocalDateTime on;
	}

	static final class Hist {
		int id, mid;
		String content;
		LocalDateTime t;
	}

	static final class Account {
		int id, logins, def, headVer;
		String phone, pwd;
		boolean remindDone, serviceOpen;
		byte[] head;
		LocalDateTime histGen;
		final Map<String, String> prof = new HashMap<>();
		final Map<Integer, String[]> care = new LinkedHashMap<>();
		final Set<Integer> read = new HashSet<>();
		final Map<Integer, String> rated = new HashMap<>();
		final Slot[] slots = new Slot[5];
		final List<Hist> hist = new ArrayList<>();
		final List<String> options = new ArrayList<>();
	}

	static final class Article {
		int id, choice, topical, ad, views, likes;
		String cat, when, pic, title, summary, content;
		final Set<Integer> likers = new HashSet<>();
	}

	final Path out;
	final Random rnd = new Random();
	final Map<Integer, Person> persons = new LinkedHashMap<>();
	final Map<String, Device> devices = new LinkedHashMap<>();
	final Map<String, Map<String, String>> dict = new LinkedHashMap<>();
	final Map<String, String[]> goods = new HashMap<>();
	final List<Rec> pushes = new ArrayList<>(), checks = new ArrayList<>();
	final Map<String, String> cats = new LinkedHashMap<>();
	final Map<String, byte[]> files = new HashMap<>();
	final Map<Integer, Article> arts = new LinkedHashMap<>();
	final Map<String, Account> accounts = new HashMap<>();
	final Map<Integer, Account> byId = new HashMap<>();
	final Map<String, Account> sessions = new HashMap<>();
	final Map<String, String> sessionAddr = new HashMap<>(), addrSession = new HashMap<>();
	final Map<String, String[]> codes = new HashMap<>();
	int seq = 1000, histSeq = 1;

	Store(Path data, Path out) throws IOException {
		this.out = out;
		for (String l : lines(data.resolve("catalog.txt"))) {
			String[] x = l.split(" ", 4);
			if (x[0].equals("dict")) {
				dict.computeIfAbsent(x[1], k -> new LinkedHashMap<>()).put(x[2], x[3]);
			} else if (x[0].equals("goods")) {
				String[] g = l.substring(6).split("\\|");
				goods.put(g[0], g);
			}
		}
		Device d = null;
		for (String l : lines(data.resolve("readings.txt"))) {
			String[] x = l.split("\\s+", 2);
			if (x[0].equals("=")) {
				String[] y = x[1].split("\\s+");
				d = new Device();
				d.eid = devices.size() + 1;
				d.no = y[0];
				d.type = y[1];
				d.service = y[2].equals("1");
				devices.put(d.no, d);
			} else if (x[0].equals("sos")) {
				d.sos.addAll(List.of(x[1].split("\\s+")));
			} else {
				for (String e : x[1].split(";")) {
					String[] f = e.trim().split("\\s+", x[0].equals("warn") ? 3 : 0);
					if (x[0].equals("contact")) {
						d.contacts.add(f);
						continue;
					}
					Rec r = new Rec();
					r.when = f[0];
					r.f = java.util.Arrays.copyOfRange(f, 1, f.length);
					r.dev = d;
					d.recs.computeIfAbsent(x[0], k -> new ArrayList<>()).add(r);
					if (x[0].equals("warn")) {
						r.id = pushes.size() + 1;
						pushes.add(r);
					} else if (x[0].equals("check")) {
						r.id = checks.size() + 1;
						checks.add(r);
					}
				}
			}
		}
		for (String l : lines(data.resolve("persons.txt"))) {
			String[] x = l.split("\\|", -1);
			Person p = new Person();
			p.id = 101 + persons.size();
			p.card = x[0];
			p.name = x[1];
			p.gender = x[2];
			p.height = x[3];
			p.weight = x[4];
			p.step = x[5];
			p.phone = x[6];
			p.address = x[7];
			p.birth = LocalDate.parse(x[0].substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
			for (String no : x[8].trim().split("\\s+")) {
				if (!no.isEmpty()) {
					devices.get(no).owner = p;
				}
			}
			persons.put(p.id, p);
		}
		for (String l : lines(data.resolve("news.txt"))) {
			String[] x = l.split(" ", 3);
			if (x[0].equals("cat")) {
				cats.put(x[1], x[2]);
			} else if (x[0].equals("pic")) {
				files.put("img/" + x[1] + ".png", png(Integer.parseInt(x[2], 16)));
			} else if (x[0].equals("art")) {
				String[] f = l.substring(4).split("\\|", 12);
				Article a = new Article();
				a.id = Integer.parseInt(f[0]);
				a.cat = f[1];
				a.when = f[2];
				a.choice = Integer.parseInt(f[3]);
				a.topical = Integer.parseInt(f[4]);
				a.ad = Integer.parseInt(f[5]);
				a.views = Integer.parseInt(f[6]);
				a.likes = Integer.parseInt(f[7]);
				a.pic = IMG + f[8] + ".png";
				a.title = f[9];
				a.summary = f[10];
				a.content = f[11];
				arts.put(a.id, a);
			}
		}
		Server.log(persons.size() + " persons, " + devices.size() + " devices, " + pushes.size() + " warnings, "
				+ checks.size() + " reports, " + arts.size() + " articles");
	}

	static List<String> lines(Path p) throws IOException {
		List<String> r = new ArrayList<>();
		for (String l : Files.readAllLines(p, UTF_8)) {
			if (!l.isBlank() && !l.startsWith("#")) {
				r.add(l.trim());
			}
		}
		return r;
	}

	static byte[] png(int rgb) throws IOException {
		BufferedImage im = new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = im.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, 160, 100);
		g.setColor(new Color(rgb).brighter());
		g.fillRect(0, 70, 160, 30);
		g.dispose();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(im, "png", b);
		return b.toByteArray();
	}

	/** "-2h", "-3d", "-1d6h", "-40m" before now, "-1d@07:30" (that day at that clock time), or "y990" (990/1000 of the way from 1 January to now). */
	static LocalDateTime at(String when, LocalDateTime now) {
		if (when.startsWith("y")) {
			LocalDateTime y = from("4", now);
			return y.plusSeconds(Duration.between(y, now).getSeconds() * Integer.parseInt(when.substring(1)) / 1000);
		}
		Matcher m = WHEN.matcher(when);
		if (!m.matches()) {
			throw new IllegalArgumentException("bad time " + when);
		}
		long d = m.group(1) == null ? 0 : Long.parseLong(m.group(1));
		if (m.group(4) != null) {
			return now.toLocalDate().minusDays(d).atTime(Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)));
		}
		return now.minusDays(d).minusHours(m.group(2) == null ? 0 : Long.parseLong(m.group(2)))
				.minusMinutes(m.group(3) == null ? 0 : Long.parseLong(m.group(3))).withNano(0);
	}

	/** Start of the period a queryType names: 1 today, 2 this week, 3 this month, 4 this year; null if unknown. */
	static LocalDateTime from(String queryType, LocalDateTime now) {
		LocalDate t = now.toLocalDate();
		switch (queryType) {
		case "1": return t.atStartOfDay();
		case "2": return t.with(DayOfWeek.MONDAY).atStartOfDay();
		case "3": return t.withDayOfMonth(1).atStartOfDay();
		case "4": return t.withDayOfYear(1).atStartOfDay();
		default: return null;
		}
	}

	/** The uploads of a kind from these devices between from and now, newest first. */
	static List<Rec> recs(List<Device> ds, String kind, LocalDateTime from, LocalDateTime now) {
		List<Rec> r = new ArrayList<>();
		for (Device d : ds) {
			for (Rec x : d.recs.getOrDefault(kind, List.of())) {
				LocalDateTime t = x.at(now);
				if (!t.isAfter(now) && (from == null || !t.isBefore(from))) {
					r.add(x);
				}
			}
		}
		r.sort(Comparator.comparing((Rec x) -> x.at(now)).reversed());
		return r;
	}

	static <T> List<T> page(List<T> all, int page) {
		int p = Math.max(page, 1), a = Math.min((p - 1) * 10, all.size());
		return all.subList(a, Math.min(a + 10, all.size()));
	}

	List<Device> devicesOf(Person p) {
		List<Device> r = new ArrayList<>();
		for (Device d : devices.values()) {
			if (d.owner == p) {
				r.add(d);
			}
		}
		return r;
	}

	Device deviceOf(Person p, String type) {
		for (Device d : devicesOf(p)) {
			if (d.type.equals(type)) {
				return d;
			}
		}
		return null;
	}

	/** The number the app uses for a person's readings: the watch, else the first device. */
	String mainNo(Person p) {
		Device w = deviceOf(p, "1");
		List<Device> all = devicesOf(p);
		return w != null ? w.no : all.isEmpty() ? "" : all.get(0).no;
	}

	/** Devices whose uploads a query by this number reads: all of the owner's, or the lone device. */
	List<Device> sources(String no) {
		Device d = devices.get(no);
		return d == null ? null : d.owner == null ? List.of(d) : devicesOf(d.owner);
	}

	String typeName(String type) {
		return dict.get("2").getOrDefault(type, "");
	}

	static String age(Person p) {
		return String.valueOf(Period.between(p.birth, LocalDate.now()).getYears());
	}

	Person person(int id) {
		return persons.get(id);
	}

	// accounts, sessions and codes

	Account newAccount(String phone, String pwd) {
		Account a = new Account();
		a.id = ++seq;
		a.phone = phone;
		a.pwd = pwd;
		a.prof.put("mobilephone", phone);
		a.histGen = LocalDateTime.now();
		String[][] defs = {{"30", "07:00", "08:00"}, {"30", "11:30", "12:30"}, {"30", "17:30", "18:30"}, {"60", "20:00", "21:00"}, {"60", "09:00", "10:00"}};
		for (int i = 0; i < 5; i++) {
			Slot s = new Slot();
			s.interval = Integer.parseInt(defs[i][0]);
			s.start = defs[i][1];
			s.end = defs[i][2];
			a.slots[i] = s;
		}
		accounts.put(phone, a);
		byId.put(a.id, a);
		note(a, "欢迎使用！添加被监护人并绑定设备后，即可查看健康数据。");
		return a;
	}

	void note(Account a, String text) {
		Hist h = new Hist();
		h.id = histSeq++;
		h.content = text;
		h.t = LocalDateTime.now().withNano(0);
		a.hist.add(h);
	}

	String login(Account a, String addr) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, a);
		sessionAddr.put(sid, addr);
		addrSession.put(addr, sid);
		return sid;
	}

	/** The cookie's session if valid; else, when an account is named, its session from this address; else this address's session. */
	String sessionOf(Server.Req r) {
		if (r.sid != null && sessions.containsKey(r.sid)) {
			return r.sid;
		}
		String acc = r.s("account");
		for (Map.Entry<String, Account> e : sessions.entrySet()) {
			if (e.getValue().phone.equals(acc) && r.addr.equals(sessionAddr.get(e.getKey()))) {
				return e.getKey();
			}
		}
		return acc.isEmpty() ? addrSession.get(r.addr) : null;
	}

	Account user(Server.Req r) {
		String sid = sessionOf(r);
		return sid == null ? null : sessions.get(sid);
	}

	void logout(String sid) {
		sessions.remove(sid);
		addrSession.remove(sessionAddr.remove(sid));
	}

	void sendCode(String purpose, String phone) throws IOException {
		int len = 4 + rnd.nextInt(3);
		String code = String.valueOf((int) Math.pow(10, len - 1) + rnd.nextInt(9 * (int) Math.pow(10, len - 1)));
		codes.put(purpose + phone, new String[] {code, LocalDateTime.now().plusMinutes(10).toString()});
		Files.writeString(out.resolve("sms-outbox.txt"), phone + " " + code + "\n", UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		Server.log("SMS to " + phone + ": 您的验证码是" + code + "，10分钟内有效。");
	}

	/** null if the code is right (and uses it up), else the reason. */
	String useCode(String purpose, String phone, String code) {
		String[] c = codes.get(purpose + phone);
		if (c == null || code.isEmpty()) {
			return "请先获取验证码";
		}
		if (LocalDateTime.now().isAfter(LocalDateTime.parse(c[1]))) {
			return "验证码已过期，请重新获取";
		}
		if (!c[0].equals(code)) {
			return "验证码错误";
		}
		codes.remove(purpose + phone);
		return null;
	}

	byte[] file(String path) {
		Matcher m = Pattern.compile("upload/head/(\\d+)_(\\d+)\\.jpg").matcher(path);
		if (m.matches()) {
			Account a = byId.get(Integer.parseInt(m.group(1)));
			return a != null && a.head != null && a.headVer == Integer.parseInt(m.group(2)) ? a.head : null;
		}
		return files.get(path);
	}

	/** Medicine reminders the watch has been sent since the last look, for every switched-on slot. */
	void catchUp(Account a, LocalDateTime now) {
		for (int i = 0; i < 5; i++) {
			Slot s = a.slots[i];
			if (s.sw != 1) {
				continue;
			}
			LocalDateTime from = s.on.isAfter(a.histGen) ? s.on : a.histGen;
			int st = min(s.start), en = min(s.end);
			for (LocalDate d = from.toLocalDate(); !d.isAfter(now.toLocalDate()); d = d.plusDays(1)) {
				for (int m = st; m <= en; m += s.interval) {
					LocalDateTime t = d.atStartOfDay().plusMinutes(m);
					if (t.isAfter(from) && !t.isAfter(now)) {
						Hist h = new Hist();
						h.id = histSeq++;
						h.mid = i + 1;
						h.content = "第" + (i + 1) + "组吃药提醒：现在是" + t.toLocalTime() + "，请按时服药。";
						h.t = t;
						a.hist.add(h);
					}
				}
			}
		}
		a.histGen = now;
		a.hist.sort(Comparator.comparing((Hist h) -> h.t).thenComparingInt(h -> h.id).reversed());
	}

	static int min(String hhmm) {
		return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3, 5));
	}
}
