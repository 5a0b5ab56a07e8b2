// Stand-in for the school's server: its data and methods, in memory, seeded from /school-seed.txt
// (stubs/data/school-seed.txt). SchoolServer carries the HTTP side. Every method returns the reply's
// XML: <root><code>1</code><row>..</row>..</root>, or <code>0</code> with a <msg> on refusal.
package schoolserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

class SchoolData {
	static final String PICTURE_BASE = "http://203.0.113.10/xmSchool/";
	/** Every field LoginActivity.saveUser copies, in reply order. */
	static final String[] LOGIN_FIELDS = { "id", "type", "name", "xb", "sfzh", "sjhm", "email", "dh", "dz",
			"facepath", "s_xjh", "s_no", "s_bjmc", "s_bjid", "s_csrq", "s_gj", "s_zxzt", "s_qrcode", "s_card",
			"p_sid", "p_relation", "t_type", "lrsj", "parent_sjhm", "parent_name", "parent_relation",
			"parent_facepath", "student_no", "student_name", "student_facepath", "teacher_bjid", "teacher_bjmc",
			"teacher_subject", "teacher_subject_id", "teacher_type" };

	private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
	private final Map<String, String> classes = new LinkedHashMap<>();
	private final Map<String, String> subjects = new LinkedHashMap<>();
	private final List<Map<String, String>> teach = new ArrayList<>(); // teacher, bjid, subject, type
	private final List<Map<String, String>> family = new ArrayList<>(); // parent, student, relation
	private final List<Map<String, String>> notices = new ArrayList<>();
	private final List<String> banners = new ArrayList<>();
	private final Map<String, Map<String, String>> albums = new LinkedHashMap<>();
	private final Map<String, List<Map<String, String>>> entries = new HashMap<>(); // album id -> newest first
	private final List<Map<String, String>> questionnaires = new ArrayList<>();
	private final List<Map<String, String>> questions = new ArrayList<>();
	private final List<Map<String, String>> answers = new ArrayList<>(); // id, yhid, answer
	private final List<Map<String, String>> notalking = new ArrayList<>(); // group_id, yhzh, time
	private final Map<String, byte[]> pictures = new HashMap<>();
	private int nextUser = 1, nextEntry = 1001, nextFile = 1;

	SchoolData() throws IOException {
		load();
	}

	synchronized byte[] picture(String path) {
		return pictures.get(path);
	}

	// ---------------------------------------------------------------- seed

	private void load() throws IOException {
		InputStream in = SchoolData.class.getResourceAsStream("/school-seed.txt");
		if (in == null) {
			throw new IOException("/school-seed.txt is not on the class path");
		}
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			for (String line; (line = r.readLine()) != null;) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				int sp = line.indexOf(' ');
				Map<String, String> f = new LinkedHashMap<>();
				for (String part : line.substring(sp + 1).split("\\|")) {
					int eq = part.indexOf('=');
					f.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
				}
				seed(line.substring(0, sp), f);
			}
		}
		for (Map<String, String> u : users.values()) {
			nextUser = Math.max(nextUser, Integer.parseInt(u.get("id")) + 1);
			makePicture(u.get("facepath"));
		}
		for (Map<String, String> n : notices) {
			makePicture(n.get("thumbnail"));
		}
		for (String b : banners) {
			makePicture(b);
		}
		for (Map<String, String> a : albums.values()) {
			makePicture(a.get("facepath"));
		}
		for (List<Map<String, String>> list : entries.values()) {
			for (Map<String, String> e : list) {
				for (int k = 1; k <= 6; k++) {
					makePicture(e.get("picture" + k));
				}
			}
		}
	}

	private void seed(String kind, Map<String, String> f) {
		switch (kind) {
		case "class":
			classes.put(f.get("id"), f.get("bjmc"));
			break;
		case "subject":
			subjects.put(f.get("id"), f.get("subject"));
			break;
		case "user":
			users.put(f.get("id"), f);
			break;
		case "teach":
			teach.add(f);
			break;
		case "family":
			family.add(f);
			break;
		case "banner":
			banners.add(f.get("path"));
			break;
		case "album":
			albums.put(f.get("id"), f);
			entries.put(f.get("id"), new ArrayList<>());
			break;
		case "questionnaire":
			questionnaires.add(f);
			break;
		case "question":
			questions.add(f);
			break;
		case "notices":
			for (int n = 1; n <= Integer.parseInt(f.get("count")); n++) {
				String s = String.valueOf(n);
				notices.add(row("id", s, "title", f.get("title").replace("{n}", s),
						"fbsj", plusDays(f.get("start"), n - 1), "lls", String.valueOf(n * 17 % 46 * 10 + 3),
						"thumbnail", f.get("thumbnail").replace("{n}", s), "content", f.get("content").replace("{n}", s)));
			}
			break;
		case "entries":
			for (int n = 1; n <= Integer.parseInt(f.get("count")); n++) {
				String s = String.valueOf(n);
				Map<String, String> e = row("id", String.valueOf(nextEntry++), "describe",
						f.get("describe").replace("{n}", s), "scr", f.get("scr"), "scsj", plusDays(f.get("start"), n - 1));
				for (int k = 1; k <= 6; k++) {
					e.put("picture" + k, k <= Integer.parseInt(f.get("per"))
							? f.get("pictures").replace("{n}", s).replace("{k}", String.valueOf(k)) : "");
				}
				entries.get(f.get("album")).add(0, e);
			}
			break;
		default:
			throw new IllegalArgumentException("unknown seed line kind: " + kind);
		}
	}

	private static String plusDays(String start, int days) {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(fmt.parse(start));
			c.add(Calendar.DAY_OF_MONTH, days);
			return fmt.format(c.getTime());
		} catch (ParseException e) {
			throw new IllegalArgumentException(start, e);
		}
	}

	/** A small solid-colour PNG, its colour taken from the path. */
	private void makePicture(String path) {
		if (path == null || path.isEmpty() || pictures.containsKey(path)) {
			return;
		}
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.5f, 0.9f);
		for (int x = 0; x < 48; x++) {
			for (int y = 0; y < 48; y++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		pictures.put(path, out.toByteArray());
	}

	private String store(byte[] bytes, String prefix) {
		boolean png = bytes.length > 3 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
		String path = "upload/" + prefix + (nextFile++) + (png ? ".png" : ".jpg");
		pictures.put(path, bytes);
		return path;
	}

	// ---------------------------------------------------------------- replies

	private static Map<String, String> row(String... kv) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		}
		return m;
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	private static String head(String code) {
		return "<?xml version=\"1.0\" encoding=\"GBK\"?><root><code>" + code + "</code>";
	}

	private static String ok(List<Map<String, String>> rows) {
		StringBuilder sb = new StringBuilder(head("1"));
		for (Map<String, String> r : rows) {
			sb.append("<row>");
			for (Map.Entry<String, String> e : r.entrySet()) {
				sb.append('<').append(e.getKey()).append('>').append(esc(e.getValue())).append("</")
						.append(e.getKey()).append('>');
			}
			sb.append("</row>");
		}
		return sb.append("</root>").toString();
	}

	private static String ok(Map<String, String> r) {
		List<Map<String, String>> rows = new ArrayList<>();
		rows.add(r);
		return ok(rows);
	}

	private static String ok() {
		return ok(new ArrayList<>());
	}

	private static String fail(String msg) {
		return head("0") + "<msg>" + esc(msg) + "</msg></root>";
	}

	private static String p(Map<String, String> params, String key) {
		String v = params.get(key);
		return v == null ? "" : v.trim();
	}

	private static int num(Map<String, String> params, String key, int def) {
		try {
			return Integer.parseInt(p(params, key));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static <T> List<T> page(List<T> list, int from, int count) {
		from = Math.max(0, from);
		return new ArrayList<>(list.subList(Math.min(from, list.size()), Math.min(list.size(), from + Math.max(0, count))));
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	// ---------------------------------------------------------------- lookups

	static String account(Map<String, String> u) {
		return "1".equals(u.get("type")) ? u.get("s_no") : u.get("sjhm");
	}

	/** The user whose account is acc (s_no of a student, sjhm otherwise); type, when given, must match. */
	private Map<String, String> byAccount(String acc, String type) {
		for (Map<String, String> u : users.values()) {
			if (!acc.isEmpty() && acc.equals(account(u)) && (type.isEmpty() || type.equals(u.get("type")))) {
				return u;
			}
		}
		return null;
	}

	private boolean accountUsed(String acc) {
		for (Map<String, String> u : users.values()) {
			if (acc.equals(u.get("sjhm")) || acc.equals(u.get("s_no"))) {
				return true;
			}
		}
		return false;
	}

	private Map<String, String> student(String sNo, String name, String sfzh) {
		Map<String, String> s = byAccount(sNo, "1");
		return s != null && s.get("name").equals(name) && s.get("sfzh").equalsIgnoreCase(sfzh) ? s : null;
	}

	private List<Map<String, String>> links(String role, String id) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> f : family) {
			if (f.get(role).equals(id)) {
				list.add(f);
			}
		}
		return list;
	}

	private List<Map<String, String>> teachOf(String teacherId) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> t : teach) {
			if (t.get("teacher").equals(teacherId)) {
				list.add(t);
			}
		}
		return list;
	}

	private Map<String, String> album(String type, String key, String value) {
		for (Map<String, String> a : albums.values()) {
			if (a.get("type").equals(type) && value.equals(a.get(key))) {
				return a;
			}
		}
		return null;
	}

	private String personalAlbumId(String studentId) {
		Map<String, String> a = album("1", "student", studentId);
		return a == null ? "" : a.get("id");
	}

	private String join(List<Map<String, String>> rows, String key, Map<String, String> names) {
		List<String> values = new ArrayList<>();
		for (Map<String, String> r : rows) {
			String v = names == null ? r.get(key) : names.get(r.get(key));
			values.add(v == null ? "" : v);
		}
		return String.join(",", values);
	}

	/** The isLogin row: every LOGIN_FIELDS entry, empty when not known. */
	private Map<String, String> loginRow(Map<String, String> u) {
		Map<String, String> r = new LinkedHashMap<>();
		for (String f : LOGIN_FIELDS) {
			r.put(f, u.containsKey(f) ? u.get(f) : "");
		}
		String type = u.get("type");
		if ("1".equals(type)) {
			List<Map<String, String>> ps = links("student", u.get("id"));
			if (!ps.isEmpty()) {
				Map<String, String> parent = users.get(ps.get(0).get("parent"));
				r.put("parent_sjhm", parent.get("sjhm"));
				r.put("parent_name", parent.get("name"));
				r.put("parent_relation", ps.get(0).get("relation"));
				r.put("parent_facepath", parent.get("facepath"));
			}
		} else if ("3".equals(type)) {
			List<Map<String, String>> cs = links("parent", u.get("id"));
			if (!cs.isEmpty()) {
				Map<String, String> child = users.get(cs.get(0).get("student"));
				r.put("p_sid", child.get("id"));
				r.put("p_relation", cs.get(0).get("relation"));
				r.put("student_no", child.get("s_no"));
				r.put("student_name", child.get("name"));
				r.put("student_facepath", child.get("facepath"));
				r.put("s_bjid", child.get("s_bjid"));
			}
		} else {
			List<Map<String, String>> ts = teachOf(u.get("id"));
			r.put("teacher_bjid", join(ts, "bjid", null));
			r.put("teacher_bjmc", join(ts, "bjid", classes));
			r.put("teacher_subject", join(ts, "subject", subjects));
			r.put("teacher_subject_id", join(ts, "subject", null));
			r.put("teacher_type", join(ts, "type", null));
		}
		String bjmc = classes.get(r.get("s_bjid"));
		r.put("s_bjmc", bjmc == null ? "" : bjmc);
		return r;
	}

	/** A row of getClassMembers / getMemberTranslate. */
	private Map<String, String> memberRow(Map<String, String> u) {
		String parentName = "";
		List<Map<String, String>> ps = links("student", u.get("id"));
		if (!ps.isEmpty()) {
			parentName = users.get(ps.get(0).get("parent")).get("name");
		}
		return row("id", u.get("id"), "type", u.get("type"), "yhzh", account(u), "sjhm", u.get("sjhm"),
				"name", u.get("name"), "facepath", u.get("facepath"), "xb", u.get("xb"), "parent_name", parentName);
	}

	private List<Map<String, String>> classMembers(String bjid) {
		List<Map<String, String>> rows = new ArrayList<>();
		Set<String> seen = new HashSet<>();
		for (Map<String, String> t : teach) {
			if (t.get("bjid").equals(bjid) && seen.add(t.get("teacher"))) {
				rows.add(memberRow(users.get(t.get("teacher"))));
			}
		}
		for (Map<String, String> u : users.values()) {
			if ("1".equals(u.get("type")) && bjid.equals(u.get("s_bjid"))) {
				rows.add(memberRow(u));
			}
		}
		return rows;
	}

	private Map<String, String> albumRow(Map<String, String> a) {
		String bjid = a.get("type").equals("2") ? a.get("bjid") : users.get(a.get("student")).get("s_bjid");
		return row("id", a.get("id"), "name", a.get("name"), "facepath", a.get("facepath"), "type", a.get("type"),
				"bjid", bjid, "bjmc", classes.get(bjid));
	}

	/** Parses parallel comma lists of classes, subjects and roles into teach rows; null when not valid. */
	private List<Map<String, String>> teachRows(String teacherId, Map<String, String> params) {
		String[] b = p(params, "t_bjid").split(","), s = p(params, "t_subject").split(","),
				t = p(params, "t_type").split(",");
		List<Map<String, String>> rows = new ArrayList<>();
		if (b.length == 1 && b[0].isEmpty()) {
			return rows;
		}
		if (b.length != s.length || b.length != t.length) {
			return null;
		}
		for (int i = 0; i < b.length; i++) {
			if (!classes.containsKey(b[i].trim()) || !subjects.containsKey(s[i].trim())
					|| !(t[i].trim().equals("1") || t[i].trim().equals("2"))) {
				return null;
			}
			rows.add(row("teacher", teacherId, "bjid", b[i].trim(), "subject", s[i].trim(), "type", t[i].trim()));
		}
		return rows;
	}

	private Map<String, String> newUser(String type, Map<String, String> params) {
		Map<String, String> u = row("id", String.valueOf(nextUser++), "type", type, "name", p(params, "xm"),
				"xb", p(params, "xb"), "sfzh", p(params, "sfzh"), "sjhm", p(params, "sjhm"), "mm", p(params, "mm"),
				"email", p(params, "email"), "dh", p(params, "dh"), "dz", p(params, "dz"), "facepath", "",
				"lrsj", now().substring(0, 10));
		return u;
	}

	private String checkNewAccount(Map<String, String> params) {
		if (p(params, "sjhm").isEmpty() || p(params, "xm").isEmpty() || p(params, "mm").isEmpty()) {
			return "请填写手机号码、姓名和密码";
		}
		return accountUsed(p(params, "sjhm")) ? "该手机号码已注册" : null;
	}

	private Map<String, String> entry(String id) {
		for (List<Map<String, String>> list : entries.values()) {
			for (Map<String, String> e : list) {
				if (e.get("id").equals(id)) {
					return e;
				}
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- methods

	String call(String method, Map<String, String> params, Map<String, byte[]> files) {
		Map<String, String> u;
		switch (method) {
		case "isLogin": {
			u = byAccount(p(params, "yhzh"), "");
			if (u == null || !u.get("mm").equalsIgnoreCase(p(params, "mm"))) {
				return fail("用户名或密码错误");
			}
			return ok(loginRow(u));
		}
		case "getMemberTranslate": {
			List<Map<String, String>> rows = new ArrayList<>();
			for (String acc : p(params, "yhzhArray").split(",")) {
				u = byAccount(acc.trim(), "");
				if (u != null) {
					rows.add(memberRow(u));
				}
			}
			return ok(rows);
		}
		case "goRegisterParent": {
			String refusal = checkNewAccount(params);
			if (refusal != null) {
				return fail(refusal);
			}
			Map<String, String> s = student(p(params, "s_no"), p(params, "s_name"), p(params, "s_sfzh"));
			if (s == null) {
				return fail("学生信息不匹配");
			}
			u = newUser("3", params);
			users.put(u.get("id"), u);
			String relation = p(params, "relation");
			family.add(row("parent", u.get("id"), "student", s.get("id"), "relation", relation.isEmpty() ? "1" : relation));
			return ok(row("id", u.get("id")));
		}
		case "goRegisterTeacher": {
			String refusal = checkNewAccount(params);
			if (refusal != null) {
				return fail(refusal);
			}
			String id = String.valueOf(nextUser);
			List<Map<String, String>> rows = teachRows(id, params);
			if (rows == null || rows.isEmpty()) {
				return fail(rows == null ? "班级信息不正确" : "请添加班级信息");
			}
			u = newUser("2", params);
			users.put(u.get("id"), u);
			teach.addAll(rows);
			return ok(row("id", u.get("id")));
		}
		case "getAllClassList": {
			List<Map<String, String>> rows = new ArrayList<>();
			for (Map.Entry<String, String> c : classes.entrySet()) {
				rows.add(row("id", c.getKey(), "bjmc", c.getValue()));
			}
			return ok(rows);
		}
		case "getSubjectList": {
			List<Map<String, String>> rows = new ArrayList<>();
			for (Map.Entry<String, String> s : subjects.entrySet()) {
				rows.add(row("id", s.getKey(), "subject", s.getValue()));
			}
			return ok(rows);
		}
		case "getClassMembers": {
			String bjid = p(params, "bjid"), id = p(params, "id");
			if (classes.containsKey(bjid)) {
				return ok(classMembers(bjid));
			}
			if (classes.containsKey(id)) {
				return ok(classMembers(id));
			}
			u = users.get(id);
			if (u != null && "3".equals(u.get("type"))) {
				List<Map<String, String>> rows = new ArrayList<>();
				for (Map<String, String> f : links("parent", id)) {
					rows.add(memberRow(users.get(f.get("student"))));
				}
				return ok(rows);
			}
			return fail("班级不存在");
		}
		case "getMemberDetail":
			return memberDetail(p(params, "yhzh"), p(params, "type"));
		case "addCorrelation": {
			u = users.get(p(params, "id"));
			if (u == null || !"3".equals(u.get("type"))) {
				return fail("家长不存在");
			}
			Map<String, String> s = student(p(params, "s_no"), p(params, "s_name"), p(params, "s_sfzh"));
			if (s == null) {
				return fail("学生信息不匹配");
			}
			for (Map<String, String> f : links("parent", u.get("id"))) {
				if (f.get("student").equals(s.get("id"))) {
					return fail("已经关联了该学生");
				}
			}
			family.add(row("parent", u.get("id"), "student", s.get("id"), "relation", "1"));
			return ok(row("id", s.get("id")));
		}
		case "getLostPassword": {
			u = byAccount(p(params, "yhzh"), p(params, "type"));
			if (u == null || p(params, "type").isEmpty() || !u.get("name").equals(p(params, "xm"))
					|| !u.get("sfzh").equalsIgnoreCase(p(params, "sfzh"))
					|| ("1".equals(u.get("type")) && !u.get("s_csrq").equals(p(params, "s_csrq")))) {
				return fail("验证信息不正确");
			}
			return ok(row("id", u.get("id")));
		}
		case "setNewPassword":
		case "updatePassword": {
			u = byAccount(p(params, "yhzh"), "");
			if (u == null) {
				return fail("用户不存在");
			}
			if (method.equals("updatePassword") && !u.get("mm").equalsIgnoreCase(p(params, "ymm"))) {
				return fail("原密码错误");
			}
			if (p(params, "xmm").isEmpty()) {
				return fail("请输入新密码");
			}
			u.put("mm", p(params, "xmm").toLowerCase());
			return ok();
		}
		case "addNotalking": {
			if (p(params, "group_id").isEmpty() || p(params, "yhzh").isEmpty()) {
				return fail("参数不完整");
			}
			notalking.add(row("group_id", p(params, "group_id"), "yhzh", p(params, "yhzh"), "time", p(params, "time"),
					"start", now()));
			return ok();
		}
		case "getNoticeList": {
			List<Map<String, String>> sorted = new ArrayList<>(notices);
			Comparator<Map<String, String>> newest = Comparator.comparing(n -> n.get("fbsj"));
			if ("2".equals(p(params, "type"))) {
				sorted.sort(Comparator.<Map<String, String>>comparingInt(n -> Integer.parseInt(n.get("lls")))
						.thenComparing(newest).reversed());
			} else {
				sorted.sort(newest.reversed());
			}
			return ok(page(sorted, num(params, "kss", 0), num(params, "jss", 20)));
		}
		case "getNoticeDetail":
			for (Map<String, String> n : notices) {
				if (n.get("id").equals(p(params, "id"))) {
					n.put("lls", String.valueOf(Integer.parseInt(n.get("lls")) + 1)); // one more read
					Map<String, String> r = new LinkedHashMap<>(n);
					r.put("thumbnail", PICTURE_BASE + n.get("thumbnail"));
					return ok(r);
				}
			}
			return fail("公告不存在");
		case "getPictureList": {
			List<Map<String, String>> rows = new ArrayList<>();
			for (int i = 0; i < banners.size(); i++) {
				rows.add(row("id", String.valueOf(i + 1), "path", banners.get(i)));
			}
			return ok(rows);
		}
		case "getGrowupList":
			return growupList(users.get(p(params, "id")));
		case "getGrowupDetail": {
			List<Map<String, String>> list = entries.get(p(params, "g_id"));
			if (list == null) {
				return fail("相册不存在");
			}
			int count = num(params, "count", 20);
			return ok(page(list, num(params, "kss", 0) * count, count));
		}
		case "addGrowup": {
			List<Map<String, String>> list = entries.get(p(params, "g_id"));
			if (list == null) {
				return fail("相册不存在");
			}
			Map<String, String> e = row("id", String.valueOf(nextEntry++), "describe", p(params, "describe"),
					"scr", p(params, "scr"), "scsj", now());
			int k = 1;
			for (int i = 1; i <= 6; i++) {
				byte[] bytes = files.get("picture" + i);
				if (bytes != null && bytes.length > 0) {
					e.put("picture" + (k++), store(bytes, "g" + p(params, "g_id") + "_"));
				}
			}
			for (; k <= 6; k++) {
				e.put("picture" + k, "");
			}
			list.add(0, e);
			return ok(row("id", e.get("id")));
		}
		case "deleteAlbum":
			for (List<Map<String, String>> list : entries.values()) {
				for (Map<String, String> e : list) {
					if (e.get("id").equals(p(params, "id"))) {
						list.remove(e);
						return ok(row("id", e.get("id")));
					}
				}
			}
			return fail("记录不存在");
		case "share": {
			Map<String, String> from = entry(p(params, "from_id"));
			Map<String, String> target = "2".equals(p(params, "type")) ? album("2", "bjid", p(params, "s_id"))
					: album("1", "student", p(params, "s_id"));
			if (from == null || target == null) {
				return fail(from == null ? "记录不存在" : "分享对象不存在");
			}
			Map<String, String> e = new LinkedHashMap<>(from);
			e.put("id", String.valueOf(nextEntry++));
			e.put("scr", p(params, "name").isEmpty() ? from.get("scr") : p(params, "name"));
			e.put("scsj", now());
			entries.get(target.get("id")).add(0, e);
			return ok(row("id", e.get("id"), "g_id", target.get("id")));
		}
		case "updateMember": {
			u = users.get(p(params, "id"));
			if (u == null) {
				return fail("用户不存在");
			}
			for (String key : new String[] { "email", "dh", "dz" }) {
				if (params.containsKey(key)) {
					u.put(key, p(params, key));
				}
			}
			byte[] face = files.get("face");
			if (face != null && face.length > 0) {
				u.put("facepath", store(face, "face" + u.get("id") + "_"));
			}
			return ok(row("id", u.get("id"), "facepath", u.get("facepath")));
		}
		case "updateClass": {
			u = users.get(p(params, "id"));
			if (u == null || !"2".equals(u.get("type"))) {
				return fail("教师不存在");
			}
			List<Map<String, String>> rows = teachRows(u.get("id"), params);
			if (rows == null) {
				return fail("班级信息不正确");
			}
			teach.removeAll(teachOf(u.get("id")));
			teach.addAll(rows);
			return ok();
		}
		case "getQuestionnaireList": {
			List<Map<String, String>> rows = new ArrayList<>();
			for (Map<String, String> q : questionnaires) {
				if (!answered(q.get("id"), p(params, "yhid"))) {
					rows.add(row("id", q.get("id"), "title", q.get("title"), "fbsj", q.get("fbsj")));
				}
			}
			rows.sort(Comparator.<Map<String, String>, String>comparing(r -> r.get("fbsj")).reversed());
			return ok(page(rows, num(params, "kss", 0), num(params, "count", 20)));
		}
		case "getQuestionnaireDetail":
			return questionnaireDetail(p(params, "id"));
		case "questionnaireCommit":
			return questionnaireCommit(p(params, "id"), p(params, "yhid"), p(params, "answer"));
		default:
			return fail("未知的方法：" + method);
		}
	}

	private String memberDetail(String yhzh, String type) {
		Map<String, String> u = byAccount(yhzh, type);
		if (u == null) {
			return fail("用户不存在");
		}
		List<Map<String, String>> rows = new ArrayList<>();
		if ("1".equals(u.get("type"))) {
			List<Map<String, String>> ps = links("student", u.get("id"));
			for (int i = 0; i < Math.max(1, ps.size()); i++) {
				Map<String, String> parent = i < ps.size() ? users.get(ps.get(i).get("parent")) : new HashMap<>();
				rows.add(row("id", u.get("id"), "type", "1", "name", u.get("name"), "xb", u.get("xb"),
						"s_no", u.get("s_no"), "sfzh", u.get("sfzh"), "sjhm", u.get("sjhm"), "dz", u.get("dz"),
						"facepath", u.get("facepath"), "s_bjid", u.get("s_bjid"), "s_bjmc", classes.get(u.get("s_bjid")),
						"g_id", personalAlbumId(u.get("id")), "parent_name", parent.get("name"),
						"parent_sjhm", parent.get("sjhm"), "parent_facepath", parent.get("facepath"),
						"parent_relation", i < ps.size() ? ps.get(i).get("relation") : ""));
			}
		} else if ("3".equals(u.get("type"))) {
			List<Map<String, String>> cs = links("parent", u.get("id"));
			for (int i = 0; i < Math.max(1, cs.size()); i++) {
				Map<String, String> child = i < cs.size() ? users.get(cs.get(i).get("student")) : new HashMap<>();
				rows.add(row("id", u.get("id"), "type", "3", "name", u.get("name"), "sjhm", u.get("sjhm"),
						"student_id", child.get("id"), "student_no", child.get("s_no"), "student_name", child.get("name"),
						"student_facepath", child.get("facepath"), "s_bjid", child.get("s_bjid"),
						"s_bjmc", classes.get(child.get("s_bjid")), "g_id", child.isEmpty() ? "" : personalAlbumId(child.get("id")),
						"relation", i < cs.size() ? cs.get(i).get("relation") : ""));
			}
		} else {
			rows.add(loginRow(u));
		}
		return ok(rows);
	}

	/** The albums a user sees: a teacher the classes taught and their students' own albums (the
	 *  app lets only a teacher share to a picked student, from a class album), a student the
	 *  class and own album, a parent each child's own and class album. */
	private String growupList(Map<String, String> u) {
		if (u == null) {
			return fail("用户不存在");
		}
		List<Map<String, String>> seen = new ArrayList<>();
		List<String> students = new ArrayList<>();
		if ("2".equals(u.get("type"))) {
			for (Map<String, String> t : teachOf(u.get("id"))) {
				Map<String, String> a = album("2", "bjid", t.get("bjid"));
				if (a != null && !seen.contains(a)) {
					seen.add(a);
				}
				for (Map<String, String> s : users.values()) {
					if ("1".equals(s.get("type")) && t.get("bjid").equals(s.get("s_bjid"))) {
						students.add(s.get("id"));
					}
				}
			}
		} else if ("1".equals(u.get("type"))) {
			students.add(u.get("id"));
		} else {
			for (Map<String, String> f : links("parent", u.get("id"))) {
				students.add(f.get("student"));
			}
		}
		for (String sid : students) {
			Map<String, String> s = users.get(sid);
			Map<String, String> own = album("1", "student", sid), cls = album("2", "bjid", s.get("s_bjid"));
			for (Map<String, String> a : "1".equals(u.get("type")) ? Arrays.asList(cls, own) : Arrays.asList(own, cls)) {
				if (a != null && !seen.contains(a)) {
					seen.add(a);
				}
			}
		}
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> a : seen) {
			rows.add(albumRow(a));
		}
		return ok(rows);
	}

	private List<Map<String, String>> questionsOf(String questionnaireId) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> q : questions) {
			if (q.get("questionnaire").equals(questionnaireId)) {
				list.add(q);
			}
		}
		return list;
	}

	private static Map<String, String> items(Map<String, String> question) {
		Map<String, String> items = new LinkedHashMap<>();
		for (String item : question.get("items").split(";")) {
			int c = item.indexOf(':');
			items.put(item.substring(0, c), item.substring(c + 1));
		}
		return items;
	}

	private boolean answered(String id, String yhid) {
		for (Map<String, String> a : answers) {
			if (a.get("id").equals(id) && a.get("yhid").equals(yhid)) {
				return true;
			}
		}
		return false;
	}

	/** One row a question: id first, then type, question and its questionItems (XmlAnalysis.parserXml_Inquiry). */
	private String questionnaireDetail(String id) {
		List<Map<String, String>> qs = questionsOf(id);
		if (qs.isEmpty()) {
			return fail("问卷不存在");
		}
		StringBuilder sb = new StringBuilder(head("1"));
		for (Map<String, String> q : qs) {
			sb.append("<row><id>").append(esc(q.get("id"))).append("</id><type>").append(esc(q.get("type")))
					.append("</type><question>").append(esc(q.get("question"))).append("</question>");
			for (Map.Entry<String, String> item : items(q).entrySet()) {
				sb.append("<questionItem><item_value>").append(esc(item.getKey())).append("</item_value><item_content>")
						.append(esc(item.getValue())).append("</item_content></questionItem>");
			}
			sb.append("</row>");
		}
		return sb.append("</root>").toString();
	}

	/** answer = "questionId:v1,v2" joined by ";"; every question answered, single choice with one value. */
	private String questionnaireCommit(String id, String yhid, String answer) {
		List<Map<String, String>> qs = questionsOf(id);
		if (qs.isEmpty()) {
			return fail("问卷不存在");
		}
		if (yhid.isEmpty() || !users.containsKey(yhid)) {
			return fail("用户不存在");
		}
		if (answered(id, yhid)) {
			return fail("您已经提交过该问卷");
		}
		Map<String, String> given = new HashMap<>();
		for (String part : answer.split(";")) {
			int c = part.indexOf(':');
			if (c > 0) {
				given.put(part.substring(0, c).trim(), part.substring(c + 1).trim());
			}
		}
		for (Map<String, String> q : qs) {
			String values = given.remove(q.get("id"));
			if (values == null || values.isEmpty()) {
				return fail("请回答所有问题");
			}
			String[] vs = values.split(",");
			if (q.get("type").equals("1") && vs.length != 1) {
				return fail("单选题只能选一项");
			}
			for (String v : vs) {
				if (!items(q).containsKey(v.trim())) {
					return fail("答案不正确");
				}
			}
		}
		if (!given.isEmpty()) {
			return fail("答案不正确");
		}
		answers.add(row("id", id, "yhid", yhid, "answer", answer, "time", now()));
		return ok();
	}
}
