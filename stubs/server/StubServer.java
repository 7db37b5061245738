/*
 * Stand-in for the app's server: both API hosts (login, home page, case info, case upload, push
 * binding, password change) and the phone-area web service, served on one port of 127.0.0.1.
 * Officers and phone prefixes come from officers.csv and phone_areas.csv in the data folder;
 * everything the app sends is kept in memory and every answer is computed from that.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer implements HttpHandler {

	private static final String JSON = "application/json; charset=utf-8";
	// Case fields the app reads back as text: name it reads = name it sends.
	private static final String[] TEXT_FIELDS = { "seriId=id", "seriId_validity=id_validity",
			"salary_day", "mobile1", "mobile2", "purpose_str", "apply_name", "address", "source_str" };
	private static final String[] INT_FIELDS = { "repayment", "notify_family", "product_type",
			"purpose", "limitNum=limit", "agreeLimit", "gender", "marital_status", "child_status",
			"interview_location", "source" };
	private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
	private static final Pattern PIC = Pattern.compile("/pic/([^/]+)/(\\d{1,2})\\.jpg");

	private final HttpServer http;
	// employee number -> officer (num, password, uid, name, region, and what the app sent for it)
	private final Map<String, Map<String, String>> officers = new LinkedHashMap<>();
	// 7-digit mobile prefix -> area
	private final Map<String, String> areas = new HashMap<>();
	// token -> user id
	private final Map<String, String> tokens = new HashMap<>();
	// case id -> fields as sent, plus case_id, uid, case_status, created, auditInfo
	private final Map<String, Map<String, String>> cases = new LinkedHashMap<>();
	// case id -> slot -> JPEG bytes
	private final Map<String, TreeMap<Integer, byte[]>> photos = new HashMap<>();
	private int nextCaseId = 1001;

	private StubServer(int port, File dataDir) throws IOException {
		for (String[] c : readCsv(new File(dataDir, "officers.csv"))) {
			Map<String, String> o = new HashMap<>();
			o.put("num", c[0]);
			o.put("password", c[1]);
			o.put("uid", c[2]);
			o.put("name", c[3]);
			o.put("region", c[4]);
			officers.put(c[0], o);
		}
		for (String[] c : readCsv(new File(dataDir, "phone_areas.csv"))) {
			areas.put(c[0], c[1]);
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/", this);
		http.start();
	}

	/** Starts the server; port 0 takes any free port. */
	public static StubServer start(int port, File dataDir) throws IOException {
		return new StubServer(port, dataDir);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090,
				new File(args.length > 1 ? args[1] : "stubs/server"));
		System.out.println(server.getUrl());
	}

	// ---- what the server was sent, for tests ----

	/** The officer's cases, oldest first: the fields as sent plus case_id, uid, case_status, created. */
	public synchronized List<Map<String, String>> cases(String uid) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> c : cases.values()) {
			if (c.get("uid").equals(uid)) {
				list.add(new HashMap<>(c));
			}
		}
		return list;
	}

	/** The push channel id last sent for the officer, or null. */
	public synchronized String channelOf(String uid) {
		Map<String, String> o = byUid(uid);
		return o == null ? null : o.get("channelId");
	}

	/** The photo stored for a case's slot (1 to 6), or null. */
	public synchronized byte[] photo(String caseId, int slot) {
		TreeMap<Integer, byte[]> slots = photos.get(caseId);
		return slots == null ? null : slots.get(slot);
	}

	/** The officer's current password, or null for an unknown employee number. */
	public synchronized String passwordOf(String employeeNum) {
		Map<String, String> o = officers.get(employeeNum);
		return o == null ? null : o.get("password");
	}

	/** Records the reviewers' verdict on a case: case_status 1 not passed, 2 approved, 3 expired. */
	public synchronized void review(String caseId, int status, String auditInfo) {
		cases.get(caseId).put("case_status", String.valueOf(status));
		cases.get(caseId).put("auditInfo", auditInfo);
	}

	// ---- requests ----

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> f = new HashMap<>();
		Map<String, byte[]> files = new HashMap<>();
		parseForm(ex.getRequestURI().getRawQuery(), f);
		byte[] body = ex.getRequestBody().readAllBytes();
		// The plain submit says multipart/form-data without a boundary but sends form fields, so
		// the body itself tells which it is.
		if (body.length > 1 && body[0] == '-' && body[1] == '-') {
			parseMultipart(body, f, files);
		} else {
			parseForm(new String(body, ISO_8859_1), f);
		}
		synchronized (this) {
			Matcher pic = PIC.matcher(path);
			if (pic.matches()) {
				byte[] img = photo(pic.group(1), Integer.parseInt(pic.group(2)));
				send(ex, img == null ? 404 : 200, "image/jpeg", img == null ? new byte[0] : img);
				return;
			}
			if (path.equals("/WebServices/MobileCodeWS.asmx/getMobileCodeInfo")) {
				send(ex, 200, "text/xml; charset=utf-8", phoneArea(f).getBytes(UTF_8));
				return;
			}
			Map<String, Object> r;
			try {
				switch (path) {
				case "/p2pManager/login.action":
					r = login(f);
					break;
				case "/p2pManager/firstPageInfo.action":
					r = firstPage(f);
					break;
				case "/p2pManager/getInfoByCaseId.action":
					r = caseInfo(f);
					break;
				case "/p2pManager/FileImageUploadServlet":
				case "/p2pManager/submitInfo.action":
					r = submit(f, files);
					break;
				case "/p2pManager/updateChannelIdByUserId.action":
					r = bind(f);
					break;
				case "/p2pManager/updatePassword.action":
					r = updatePassword(f);
					break;
				default:
					send(ex, 404, "text/plain; charset=utf-8", "Not Found".getBytes(UTF_8));
					return;
				}
			} catch (RuntimeException e) {
				r = reply(-1, "msg", String.valueOf(e));
			}
			send(ex, 200, JSON, json(r).getBytes(UTF_8));
		}
	}

	private Map<String, Object> login(Map<String, String> f) {
		Map<String, String> o = officers.get(decrypt(f.get("cusNum")));
		if (o == null) {
			return reply(-2, "msg", "账号不存在");
		}
		if (!o.get("password").equals(decrypt(f.get("password")))) {
			return reply(-3, "msg", "密码错误");
		}
		for (String k : new String[] { "lat", "lon", "location_name", "baiduUserId", "channelId" }) {
			if (f.get(k) != null && !f.get(k).isEmpty()) {
				o.put(k, f.get(k));
			}
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, o.get("uid"));
		return reply(200, "data", map("user_id", o.get("uid"), "tokenStr", token,
				"user_name", o.get("name"), "location_name", o.get("region")));
	}

	private Map<String, Object> firstPage(Map<String, String> f) {
		Map<String, String> me = session(f);
		if (me == null) {
			return reply(-1, "msg", "登录已失效");
		}
		String uid = me.get("uid");
		String region = me.get("region");
		LocalDate today = LocalDate.now();
		Map<String, Integer> count = new HashMap<>();
		int todayCount = 0, lastCount = 0, regionCount = 0, success = 0;
		List<Map<String, String>> mine = new ArrayList<>();
		for (Map<String, String> c : cases.values()) {
			count.merge(c.get("uid"), 1, Integer::sum);
			if (region.equals(byUid(c.get("uid")).get("region"))) {
				regionCount++;
				LocalDate day = Instant.ofEpochMilli(Long.parseLong(c.get("created")))
						.atZone(ZoneId.systemDefault()).toLocalDate();
				todayCount += day.equals(today) ? 1 : 0;
				lastCount += day.equals(today.minusDays(1)) ? 1 : 0;
			}
			if (c.get("uid").equals(uid)) {
				mine.add(0, c);
				success += "2".equals(c.get("case_status")) ? 1 : 0;
			}
		}
		int myCount = count.getOrDefault(uid, 0);
		Object[] china = standing(null, count, myCount);
		Object[] local = standing(region, count, myCount);

		int page = f.containsKey("page_num") ? Integer.parseInt(f.get("page_num")) : 1;
		int size = f.containsKey("page_size") ? Integer.parseInt(f.get("page_size")) : 10;
		List<Object> list = new ArrayList<>();
		for (int i = Math.max(0, (page - 1) * size); i < Math.min(mine.size(), page * size); i++) {
			Map<String, String> c = mine.get(i);
			list.add(map("case_id", c.get("case_id"),
					"case_status", Integer.parseInt(c.get("case_status")),
					"createdDate", map("time", Long.parseLong(c.get("created"))),
					"start_time", c.getOrDefault("start_time", ""),
					"end_time", c.getOrDefault("end_time", ""),
					"auditInfo", c.get("auditInfo")));
		}
		return reply(200, "data", map("china_Champion", china[0], "location_Champion", local[0],
				"today_Location_Case_Count", todayCount, "last_Location_Case_Count", lastCount,
				"location_Count", regionCount, "user_name", me.get("name"),
				"china_rank_count", china[1], "location_rank_cunt", local[1],
				"success_num", success, "user_case_list", list));
	}

	/**
	 * The name of the officer with most cases (in the region, or nationwide when region is null;
	 * "" while nobody has one) and the rank of an officer with the given number of cases.
	 */
	private Object[] standing(String region, Map<String, Integer> count, int mine) {
		String champion = "";
		int best = 0, rank = 1;
		for (Map<String, String> o : officers.values()) {
			if (region != null && !region.equals(o.get("region"))) {
				continue;
			}
			int n = count.getOrDefault(o.get("uid"), 0);
			if (n > best) {
				best = n;
				champion = o.get("name");
			}
			rank += n > mine ? 1 : 0;
		}
		return new Object[] { champion, rank };
	}

	private Map<String, Object> caseInfo(Map<String, String> f) {
		Map<String, String> me = session(f);
		if (me == null) {
			return reply(-1, "msg", "登录已失效");
		}
		String id = f.get("case_id");
		Map<String, String> c = cases.get(id);
		if (c == null || !c.get("uid").equals(me.get("uid"))) {
			return reply(-4, "msg", "单据不存在");
		}
		Map<String, Object> d = map("case_id", id);
		for (String field : TEXT_FIELDS) {
			String[] n = (field + "=" + field).split("=");
			d.put(n[0], c.getOrDefault(n[1], ""));
		}
		for (String field : INT_FIELDS) {
			String[] n = (field + "=" + field).split("=");
			if (c.get(n[1]) != null && c.get(n[1]).matches("-?\\d+")) {
				d.put(n[0], Integer.parseInt(c.get(n[1])));
			}
		}
		for (String t : new String[] { "birthday", "start_time", "end_time", "time1", "time2",
				"time3", "time4", "time5", "time6" }) {
			String v = c.get(t);
			if (v != null || !t.startsWith("time")) {
				d.put(t, map("time", v != null && v.matches("-?\\d+") ? (Object) Long.parseLong(v)
						: v == null ? "" : v));
			}
		}
		List<Object> pics = new ArrayList<>();
		TreeMap<Integer, byte[]> slots = photos.getOrDefault(id, new TreeMap<>());
		for (int slot = 1; !slots.isEmpty() && slot <= slots.lastKey(); slot++) {
			pics.add(slots.containsKey(slot) ? map("pic_url", getUrl() + "pic/" + id + "/" + slot + ".jpg") : null);
		}
		d.put("casePicList", pics);
		d.put("case_status", Integer.parseInt(c.get("case_status")));
		return reply(200, "data", d);
	}

	private Map<String, Object> submit(Map<String, String> f, Map<String, byte[]> files) {
		Map<String, String> me = session(f);
		if (me == null) {
			return reply(-1, "msg", "登录已失效");
		}
		String id = f.get("case_id");
		Map<String, String> c;
		if (id == null || id.isEmpty()) {
			id = String.valueOf(nextCaseId++);
			c = new HashMap<>();
			c.put("created", String.valueOf(System.currentTimeMillis()));
			cases.put(id, c);
		} else {
			c = cases.get(id);
			if (c == null || !c.get("uid").equals(me.get("uid"))) {
				return reply(-4, "msg", "单据不存在");
			}
			c.keySet().retainAll(Set.of("created"));
		}
		c.putAll(f);
		c.remove("token");
		c.put("case_id", id);
		c.put("case_status", "0");
		c.put("auditInfo", "");
		// picName: "1%23a.jpg;2%23b.jpg;..." names the file part of each photo slot
		TreeMap<Integer, byte[]> slots = photos.computeIfAbsent(id, k -> new TreeMap<>());
		for (String entry : f.getOrDefault("picName", "").split(";")) {
			String[] p = entry.split("%23", 2);
			if (p.length == 2 && files.containsKey(p[1])) {
				slots.put(Integer.parseInt(p[0].trim()), files.get(p[1]));
			}
		}
		return reply(200, "data", id);
	}

	private Map<String, Object> bind(Map<String, String> f) {
		Map<String, String> o = byUid(f.get("user_id"));
		if (o == null) {
			return reply(-2, "msg", "用户不存在");
		}
		o.put("channelId", f.get("channel_id"));
		o.put("baiduUserId", f.get("baidu_user_id"));
		return reply(200);
	}

	private Map<String, Object> updatePassword(Map<String, String> f) {
		Map<String, String> me = session(f);
		if (me == null) {
			return reply(-1, "msg", "登录已失效");
		}
		Map<String, String> o = officers.get(decrypt(f.get("cusNum")));
		if (o != me) {
			return reply(-2, "msg", "账号不存在");
		}
		if (!o.get("password").equals(decrypt(f.get("oldPassword")))) {
			return reply(-3, "msg", "原密码错误");
		}
		o.put("password", decrypt(f.get("newPassword")));
		return reply(200);
	}

	private String phoneArea(Map<String, String> f) {
		String mobile = f.getOrDefault("mobileCode", "").trim();
		String area = mobile.length() >= 7 ? areas.get(mobile.substring(0, 7)) : null;
		String text = area == null ? "没有此号码记录" : mobile + "：" + area;
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n"
				+ "<string xmlns=\"http://WebXml.com.cn/\">" + text + "</string>";
	}

	// ---- helpers ----

	/** The officer whose token and uid were sent, or null. */
	private Map<String, String> session(Map<String, String> f) {
		String uid = f.get("uid");
		return uid != null && uid.equals(tokens.get(f.get("token"))) ? byUid(uid) : null;
	}

	private Map<String, String> byUid(String uid) {
		for (Map<String, String> o : officers.values()) {
			if (o.get("uid").equals(uid)) {
				return o;
			}
		}
		return null;
	}

	/** Reverses the app's Utility.simpleEncrypt: Base64, then each byte XOR 0x5A. */
	private static String decrypt(String text) {
		if (text == null) {
			return null;
		}
		try {
			byte[] b = Base64.getDecoder().decode(text);
			for (int i = 0; i < b.length; i++) {
				b[i] ^= 0x5A;
			}
			return new String(b, UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static List<String[]> readCsv(File file) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(file.toPath(), UTF_8)) {
			if (!line.isBlank() && !line.startsWith("#")) {
				String[] c = line.split(",");
				for (int i = 0; i < c.length; i++) {
					c[i] = c[i].trim();
				}
				rows.add(c);
			}
		}
		return rows;
	}

	private static void parseForm(String text, Map<String, String> f) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			String[] kv = pair.split("=", 2);
			f.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
		}
	}

	/** Splits a multipart body (boundary taken from its first line) into fields and files. */
	private static void parseMultipart(byte[] body, Map<String, String> f, Map<String, byte[]> files) {
		String s = new String(body, ISO_8859_1);
		String boundary = s.substring(0, s.indexOf("\r\n"));
		for (String part : s.split(Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String headers = part.substring(0, head);
			String content = part.substring(head + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
			Matcher m = NAME.matcher(headers);
			if (!m.find()) {
				continue;
			}
			String name = new String(m.group(1).getBytes(ISO_8859_1), UTF_8);
			if (headers.contains("filename=")) {
				files.put(name, content.getBytes(ISO_8859_1));
			} else {
				f.put(name, new String(content.getBytes(ISO_8859_1), UTF_8));
			}
		}
	}

	private static Map<String, Object> reply(int code, Object... kv) {
		Map<String, Object> r = map("code", code);
		r.putAll(map(kv));
		return r;
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static String json(Object v) {
		if (v == null || v instanceof Number) {
			return String.valueOf(v);
		}
		StringBuilder b = new StringBuilder();
		if (v instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				b.append(b.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
			}
			return b.length() == 0 ? "{}" : b.append('}').toString();
		}
		if (v instanceof List) {
			for (Object o : (List<?>) v) {
				b.append(b.length() == 0 ? "[" : ",").append(json(o));
			}
			return b.length() == 0 ? "[]" : b.append(']').toString();
		}
		b.append('"');
		for (char ch : v.toString().toCharArray()) {
			if (ch == '"' || ch == '\\') {
				b.append('\\').append(ch);
			} else if (ch < 0x20) {
				b.append(String.format("\\u%04x", (int) ch));
			} else {
				b.append(ch);
			}
		}
		return b.append('"').toString();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}
}
