/*
 * Serves HTTP on a port the system picks on 127.0.0.1. serve merges query and POST form fields,
 * then, holding the object's lock, picks a handler by path. Each handler reads or changes the
 * in-memory accounts, phone codes, questions, messages, shares, scans and bills and returns a
 * plain or JSON string, encoded in the charset that path chose; two paths send the apk bytes or a
 * stored PDF instead. An unmatched path gives 404 and a RuntimeException gives 500, and start must
 * run before port or stop. The seen counters let newfx report only records added since its last
 * call, and the constructor's guest account counts as already seen.
 */
package server;

// Stand-in for the app's web server: every path the app asks of its server, answered from the
// state kept here (accounts, phone codes, questions, reminders, messages, shares, scans). Plain JDK only.
// Answers the app reads through formatStr go out as GBK bytes with no charset; JSON read raw is pure ASCII
// (non-ASCII escaped); JSON read by loopj is UTF-8.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class StubServer {

	public static class Account {
		public String code, name, nick = "", pwd, phone = "", grade = "noselect", usertype = "stu";
		public String expiry = "";		// paid until yyyy-MM-dd, "" = never paid
		public int points = 0;			// freemoney
		public String yhstatus = "free";
		public String school = "", edusub = "all", edumr = "", teacher = "";
		public String time = "20:00", day1 = "1", day2 = "7";	// reminder time and days

		public boolean paid() {
			return !expiry.isEmpty() && !LocalDate.parse(expiry).isBefore(LocalDate.now());
		}

		public String sfoutpay() {
			return expiry.isEmpty() || paid() ? "payed" : "musttopay";
		}

		public String vip() {
			return expiry.isEmpty() ? "未开通" : expiry;
		}
	}

	public static class Question {
		public String usercode = "", subject = "", type = "", point = "", note = "", source = "", grade = "", photo = "", photo2 = "";
		public String date = LocalDate.now().toString();
		public boolean reviewed = false;
	}

	public static class Msg {
		public String usercode = "", wanname = "", text = "", to = "", date = LocalDate.now().toString();	// to: "" = to the service
		public boolean read = false;
	}

	public static class Share {
		public String usercode = "", type = "", result = "", date = LocalDate.now().toString();
	}

	public static class Scan {
		public String type = "", usercode = "", erweima = "", date = LocalDate.now().toString();	// type: teacher, sale, points, weblogin
	}

	public List<Account> accounts = new ArrayList<Account>();
	public Map<String, String> codes = new HashMap<String, String>();	// phone -> code sent
	public List<Question> questions = new ArrayList<Question>();
	public List<Msg> messages = new ArrayList<Msg>();
	public List<Share> shares = new ArrayList<Share>();
	public List<Scan> scans = new ArrayList<Scan>();
	public Map<String, String> bills = new HashMap<String, String>();	// WeChat pay bill no -> usercode
	public Set<String> webCodes = new HashSet<String>();	// scan_dl codes the web sign-in page shows, until signed in
	public int ver = 1;
	public String verTitle = "1.0";
	public String shareTitle = "芝麻错题本", shareIco = "share.png";
	public byte[] apk = "mybook.apk".getBytes(StandardCharsets.US_ASCII);
	public Map<String, byte[]> pdfs = new HashMap<String, byte[]>();	// question PDFs the browser page links, /pdf/<name>
	public int dailyFree = 3, scanPoints = 10, sharePoints = 5, payDays = 365;
	public int seenAccounts, seenQuestions, seenMessages;	// what newfx has reported

	private HttpServer http;
	private int nextCode = 100000;
	private Random rnd = new Random();

	public StubServer() {
		Account g = addAccount("游客", "youke123", "");
		g.grade = "七年级上";
		seenAccounts = accounts.size();
	}

	public void start() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		http.createContext("/", ex -> serve(ex));
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public synchronized Account addAccount(String name, String pwd, String phone) {
		Account a = new Account();
		a.code = "" + nextCode++;
		a.name = name;
		a.pwd = pwd;
		a.phone = phone == null ? "" : phone;
		accounts.add(a);
		return a;
	}

	// paid for days more, from its expiry if still paid, else from today
	public synchronized void markPaid(Account a, int days) {
		a.expiry = (a.paid() ? LocalDate.parse(a.expiry) : LocalDate.now()).plusDays(days).toString();
		a.yhstatus = "vip";
	}

	public synchronized Account byCode(String c) {
		for (Account a : accounts)
			if (a.code.equals(c))
				return a;
		return null;
	}

	public synchronized Account byName(String n) {
		for (Account a : accounts)
			if (a.name.equals(n))
				return a;
		return null;
	}

	// 10010 is what userreg sends for no phone
	public synchronized Account byPhone(String p) {
		for (Account a : accounts)
			if (!a.phone.isEmpty() && !a.phone.equals("10010") && a.phone.equals(p))
				return a;
		return null;
	}

	private void serve(HttpExchange ex) throws IOException {
		String cs = "GBK", type = "text/html", r;
		byte[] body = null;
		try {
			Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
			if (ex.getRequestMethod().equals("POST"))
				q.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1)));
			String p = ex.getRequestURI().getPath();
			synchronized (this) {
				switch (p) {
				case "/appweb/vergxinfo.php": cs = "US-ASCII"; r = json(true, "ver", "" + ver, "lastvertitle", verTitle); break;
				case "/appweb/tslogin.php": cs = "US-ASCII"; r = tslogin(q); break;
				case "/regcheckphone.php": case "/regcheckphone.asp": r = sendCode(q.get("regphone"), false); break;
				case "/appweb/repwd_smsyz.php": r = sendCode(q.get("regphone"), true); break;
				case "/appweb/app_reguser.php": r = reguser(q); break;
				case "/appweb/app_xggrade.php": r = xggrade(q); break;
				case "/appweb/resetpwd.php": r = resetpwd(q); break;
				case "/appweb/regaddphone.asp": r = addphone(q); break;
				case "/appweb/ts_edulogin.php": cs = "US-ASCII"; r = edulogin(q); break;
				case "/appweb/login_qt.php": r = qtlogin(q); break;
				case "/login_wx.asp": case "/login_wx.php": cs = "UTF-8"; type = "application/json; charset=UTF-8"; r = qtlogin(q); break;
				case "/appweb/cxgradectsl.php": r = gradectsl(q); break;
				case "/appweb/cxtodayctsl.php": r = todayctsl(q); break;
				case "/appweb/uploadctinfo.php": cs = "US-ASCII"; r = upload(q); break;
				case "/appweb/addtoteacher.php": cs = "US-ASCII"; r = scan("teacher", q); break;
				case "/salerscan.php": cs = "US-ASCII"; r = scan("sale", q); break;
				case "/scan_ewm.php": r = scan("points", q); break;
				case "/login_ewm.php": case "/login_ewm.asp": r = scan("weblogin", q); break;
				case "/appweb/appvip.asp": r = appvip(q); break;
				case "/appweb/appvipupdatetx.asp": r = updatetx(q); break;
				case "/appweb/app-uly.asp": cs = "US-ASCII"; r = uly(q); break;
				case "/appweb/getsharetitle.php": cs = "US-ASCII"; r = json(true, "sharetitle", shareTitle, "shareico", shareIco); break;
				case "/appweb/sharetofriend.php": case "/sharetofriend.php": cs = "US-ASCII"; r = share(q); break;
				case "/appweb/newfx.asp": r = newfx(); break;
				case "/pay/wxpayok.php": cs = "US-ASCII"; r = wxpayok(q); break;
				case "/soft/mybook.apk": r = ""; body = apk; type = "application/vnd.android.package-archive"; break;
				default: body = p.startsWith("/pdf/") ? pdfs.get(p.substring(5)) : null; r = body == null ? null : ""; type = "application/pdf";
				}
			}
			if (r == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			if (body == null)
				body = r.getBytes(cs);
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			OutputStream o = ex.getResponseBody();
			o.write(body);
			o.close();
		} catch (RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	private String tslogin(Map<String, String> q) {
		String c = q.get("tscode");
		Account a = byName(c);
		if (a == null)
			a = byPhone(c);
		if (a == null)
			a = byCode(c);
		if (a == null || !a.pwd.equals(q.get("tspwd")))
			return json(true, "logintype", "loginno");
		return json(true, "logintype", "loginok", "wanname", a.name, "username", a.nick, "grade", a.grade, "uservip", a.vip(),
				"usercode", a.code, "phone", a.phone, "sfoutpay", a.sfoutpay(), "poptag", "0", "freemoney", "" + a.points,
				"usertype", a.usertype, "isapy", a.paid() ? "1" : "0", "yhstatus", a.yhstatus);
	}

	// a 6-digit code for the phone: for a new number (registering) or a known one (resetting); "0" otherwise
	private String sendCode(String phone, boolean known) {
		if (phone == null || phone.isEmpty() || (byPhone(phone) != null) != known)
			return "0";
		String c = "" + (100000 + rnd.nextInt(900000));
		codes.put(phone, c);
		return c;
	}

	private String reguser(Map<String, String> q) {
		String n = q.getOrDefault("regwanname", ""), ph = q.getOrDefault("regphone", ""), pw = q.getOrDefault("regpwd", "");
		boolean nt = byName(n) != null, pt = byPhone(ph) != null;
		if (nt || pt)
			return json(false, "regsfok", nt && pt ? "6" : nt ? "1" : "5");
		if (n.isEmpty() || pw.isEmpty())
			return json(false, "regsfok", "0");
		codes.remove(ph);
		return json(false, "regsfok", "ok", "usercode", addAccount(n, pw, ph).code);
	}

	private String xggrade(Map<String, String> q) {
		Account a = byCode(q.get("usercode"));
		String g = q.getOrDefault("grade", "");
		if (a == null || g.isEmpty())
			return "no";
		a.grade = g;
		return "ok";
	}

	// by usercode, else by a phone a code was sent to
	private String resetpwd(Map<String, String> q) {
		Account a = byCode(q.get("usercode"));
		String ph = q.get("regphone"), pw = q.getOrDefault("newpwd", "");
		if (a == null && ph != null && codes.containsKey(ph))
			a = byPhone(ph);
		if (a == null || pw.isEmpty())
			return "no";
		a.pwd = pw;
		codes.remove(ph);
		return "ok";
	}

	private String addphone(Map<String, String> q) {
		Account a = byCode(q.get("usercode")), o = byPhone(q.get("regphone"));
		String ph = q.getOrDefault("regphone", "");
		if (a == null || ph.isEmpty() || (o != null && o != a))
			return "no";
		a.phone = ph;
		codes.remove(ph);
		return "ok";
	}

	private String edulogin(Map<String, String> q) {
		String c = q.get("tscode");
		for (Account a : accounts)
			if (!a.school.isEmpty() && a.school.equals(q.get("school")) && a.usertype.equals(q.get("dltype"))
					&& a.name.equals(c) && a.pwd.equals(q.get("tspwd")))
				return json(true, "logintype", "loginok", "uservip", a.vip(), "sfoutpay", a.sfoutpay(), "teachercode", a.code,
						"eduvip", a.paid() ? "1" : "0", "edumr", a.edumr, "edusub", a.edusub, "grade", a.grade);
		return json(true, "logintype", "loginno");
	}

	// QQ / WeChat / Xiaomi sign-in: the openid is the account's name; a new openid gets an account
	private String qtlogin(Map<String, String> q) {
		String id = q.getOrDefault("wxopenid", "");
		if (id.isEmpty())
			return "";
		Account a = byName(id);
		if (a == null) {
			a = addAccount(id, "" + (100000 + rnd.nextInt(900000)), "");
			a.nick = q.getOrDefault("wxnickname", "");
		}
		return json(false, "usercode", a.code, "userpwd", a.pwd, "ispayed", a.sfoutpay(), "freemoney", "" + a.points,
				"grade", a.grade, "payendrptdate", a.vip());
	}

	private String gradectsl(Map<String, String> q) {
		Account a = byCode(q.get("usercode"));
		String code = a == null ? "" : a.code, mail = "0";
		for (Msg m : messages)
			if (m.to.equals(code) && !m.read)
				mail = "1";
		if (a != null && (a.usertype.equals("tch") || a.usertype.equals("edu_tch"))) {
			Set<String> g = new HashSet<String>();
			int n = 0;
			for (Account s : accounts)
				if (s.teacher.equals(code)) {
					n++;
					g.add(s.grade);
				}
			return json(false, "cxtype", "tch", "weeksl", "0", "monthsl", "" + g.size(), "gradesl", "0", "wfxsl", "0", "wzlsl", "" + n, "newmail", mail);
		}
		LocalDate t = LocalDate.now(), mon = t.with(DayOfWeek.MONDAY);
		int m = t.getMonthValue(), y = t.getYear();
		LocalDate term = m >= 8 ? LocalDate.of(y, 8, 1) : m >= 2 ? LocalDate.of(y, 2, 1) : LocalDate.of(y - 1, 8, 1);
		int week = 0, month = 0, grade = 0, wfx = 0, wzl = 0;
		for (Question x : questions)
			if (x.usercode.equals(code)) {
				LocalDate d = LocalDate.parse(x.date);
				if (!d.isBefore(mon)) week++;
				if (!d.isBefore(t.withDayOfMonth(1))) month++;
				if (!d.isBefore(term)) grade++;
				if (!x.reviewed) wfx++;
				if (x.point.isEmpty()) wzl++;
			}
		return json(false, "cxtype", "stu", "weeksl", "" + week, "monthsl", "" + month, "gradesl", "" + grade,
				"wfxsl", "" + wfx, "wzlsl", "" + wzl, "newmail", mail);
	}

	static final String[] SUBJECTS = { "语文", "yuwen", "数学", "shuxue", "英语", "yingyu", "物理", "wuli", "化学", "huaxue",
			"生物", "shengwu", "历史", "lishi", "地理", "dili", "政治", "zhengzhi" };

	private int today(String code, String subject) {
		int n = 0;
		for (Question x : questions)
			if (x.usercode.equals(code) && x.date.equals(LocalDate.now().toString()) && (subject == null || subject.equals(x.subject)))
				n++;
		return n;
	}

	private String todayctsl(Map<String, String> q) {
		String c = q.getOrDefault("usercode", "");
		String[] kv = new String[SUBJECTS.length];
		for (int i = 0; i < SUBJECTS.length; i += 2) {
			kv[i] = SUBJECTS[i + 1];
			kv[i + 1] = "" + today(c, SUBJECTS[i]);
		}
		return json(false, kv);
	}

	// bz: subject~type~point~point2~point3~note~source~grade~
	private String upload(Map<String, String> q) {
		Account a = byCode(q.get("usercode"));
		if (a == null)
			return "scno";
		if (!a.paid() && today(a.code, null) >= dailyFree)
			return "scovercount";
		String[] f = (q.getOrDefault("bz", "") + "~~~~~~~~").split("~", -1);
		Question x = new Question();
		x.usercode = a.code;
		x.subject = f[0];
		x.type = f[1];
		x.point = f[2];
		x.note = f[5];
		x.source = f[6];
		x.grade = f[7].isEmpty() ? q.getOrDefault("grade", a.grade) : f[7];
		x.photo = q.getOrDefault("photo", "");
		x.photo2 = q.getOrDefault("photo2", "");
		questions.add(x);
		return "scok";
	}

	// QR codes the app scans: teacher<code>, myidmyid..., scan_jf..., scan_dl...
	private String scan(String type, Map<String, String> q) {
		Account a = byCode(q.get("usercode"));
		String e = q.getOrDefault("erweima", "");
		boolean ok = a != null;
		if (type.equals("teacher")) {
			Account t = e.startsWith("teacher") ? byCode(e.substring(7)) : null;
			ok = ok && t != null && (t.usertype.equals("tch") || t.usertype.equals("edu_tch"));
			if (ok)
				a.teacher = t.code;
		}
		if (type.equals("sale"))
			ok = ok && a.usertype.equals("saler") && e.startsWith("myidmyid");
		if (type.equals("weblogin"))
			ok = ok && webCodes.remove(e);
		if (type.equals("points")) {
			for (Scan s : scans)
				if (s.type.equals("points") && s.erweima.equals(e))
					ok = false;
			ok = ok && e.startsWith("scan_jf");
			if (ok)
				a.points += scanPoints;
		}
		if (ok) {
			Scan s = new Scan();
			s.type = type;
			s.usercode = a.code;
			s.erweima = e;
			scans.add(s);
		}
		switch (type) {
		case "teacher": return ok ? "addok" : "addno";
		case "sale": return ok ? "xsok" : "xsno";
		case "points": return (ok ? "getok" : "getno") + (a == null ? "" : "" + a.points);
		default: return ok ? "erweimadlok" : "erweimadlno";
		}
	}

	private String appvip(Map<String, String> q) {
		Account a = byCode(q.get("user"));
		return a == null ? "" : a.vip() + "," + a.grade + "," + a.time + "," + a.day1 + "," + a.day2 + "," + a.phone + ",";
	}

	private String updatetx(Map<String, String> q) {
		Account a = byCode(q.get("user"));
		String t = q.getOrDefault("newtime", ""), d1 = q.getOrDefault("newrq1", ""), d2 = q.getOrDefault("newrq2", "");
		if (a == null || t.isEmpty() || !d1.matches("\\d+") || !d2.matches("\\d+") || Integer.parseInt(d2) <= Integer.parseInt(d1))
			return "gxno";
		a.time = t;
		a.day1 = d1;
		a.day2 = d2;
		return "gxok";
	}

	private String uly(Map<String, String> q) {
		Account a = byCode(q.get("usercode"));
		String t = q.getOrDefault("uly", "");
		if (a == null || t.isEmpty())
			return "lyno";
		Msg m = new Msg();
		m.usercode = a.code;
		m.wanname = q.getOrDefault("wanname", a.name);
		m.text = t;
		messages.add(m);
		return "lyok";
	}

	// sharefree,freemoney, : 1 and the new points for the day's first good share
	private String share(Map<String, String> q) {
		Account a = byCode(q.get("usercode"));
		if (a == null)
			return "0,0,";
		String d = LocalDate.now().toString(), free = q.getOrDefault("shareresult", "").equals("shareok") ? "1" : "0";
		for (Share s : shares)
			if (s.usercode.equals(a.code) && s.result.equals("shareok") && s.date.equals(d))
				free = "0";
		Share s = new Share();
		s.usercode = a.code;
		s.type = q.getOrDefault("sharetype", "");
		s.result = q.getOrDefault("shareresult", "");
		shares.add(s);
		if (free.equals("1"))
			a.points += sharePoints;
		return free + "," + a.points + ",";
	}

	// records since the last ask, four fields each
	private String newfx() {
		StringBuilder b = new StringBuilder();
		for (; seenAccounts < accounts.size(); seenAccounts++) {
			Account a = accounts.get(seenAccounts);
			b.append("newuser," + a.code + "," + clean(a.nick.isEmpty() ? a.name : a.nick) + "," + clean(a.grade) + ",");
		}
		Map<String, Integer> n = new LinkedHashMap<String, Integer>();
		for (; seenQuestions < questions.size(); seenQuestions++)
			n.merge(questions.get(seenQuestions).usercode, 1, Integer::sum);
		for (Map.Entry<String, Integer> e : n.entrySet()) {
			Account a = byCode(e.getKey());
			b.append("newerror," + clean(a == null ? e.getKey() : a.name) + "," + e.getValue() + "," + (a == null ? "" : clean(a.grade)) + ",");
		}
		for (; seenMessages < messages.size(); seenMessages++) {
			Msg m = messages.get(seenMessages);
			b.append("newly," + clean(m.wanname) + "," + clean(m.text) + "," + m.date + ",");
		}
		return b.toString();
	}

	private String wxpayok(Map<String, String> q) {
		Account a = byCode(bills.remove(q.getOrDefault("wxpayno", "")));
		if (a == null)
			return "OK!";
		markPaid(a, payDays);
		return a.expiry;
	}

	private static String clean(String s) {
		return s == null ? "" : s.replace(",", "，");
	}

	static String json(boolean ascii, String... kv) {
		StringBuilder b = new StringBuilder("{");
		for (int i = 0; i + 1 < kv.length; i += 2) {
			b.append(i > 0 ? ",\"" : "\"").append(kv[i]).append("\":\"");
			for (char c : (kv[i + 1] == null ? "" : kv[i + 1]).toCharArray()) {
				if (c == '"' || c == '\\')
					b.append('\\').append(c);
				else if (c < 32 || (ascii && c > 126))
					b.append(String.format("\\u%04x", (int) c));
				else
					b.append(c);
			}
			b.append('"');
		}
		return b.append('}').toString();
	}

	// query or form text: %XX bytes (and any raw bytes) read as UTF-8, + is a space
	static Map<String, String> parse(String s) {
		Map<String, String> m = new HashMap<String, String>();
		if (s != null)
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					m.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
			}
		return m;
	}

	static String decode(String s) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
				b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else
				b.write(c == '+' ? ' ' : c);
		}
		return new String(b.toByteArray(), StandardCharsets.UTF_8);
	}
}
