/*
 * Stand-in for the app's work API server and its SMS gateway: a small HTTPS server on the JDK's
 * com.sun.net.httpserver holding its data in memory, seeded from seed.json (times in the seed are
 * seconds relative to the server's start). A "sent" SMS code is printed and kept for smsCode().
 * Its port is a CONNECT proxy (the JVM's https.proxyHost/https.proxyPort) that tunnels to it; its
 * key for the API's host is made by the JDK's keytool once a JVM, and tls() trusts it as a client.
 */
package workserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class WorkServer {

	static class Row {
		int id;
	}

	static class Company extends Row {
		String name, domain;
	}

	static class User extends Row {
		int company;
		String username, realname, password, mobile, email = "", job = "", avatar = "";
	}

	static class Project extends Row {
		int company;
		String name;
	}

	static class Item extends Row {
		int uid, toid, type, status;
		long created, start, end;
		String content;
		List<Integer> copyfor = new ArrayList<>();
	}

	static class Task extends Item {
		int level, bosshead, project;
		String title;
		List<Integer> members = new ArrayList<>();
	}

	static class Record extends Item {
		String plan;
	}

	static class Examine extends Item {
		String leave_start, leave_end, total;
		List<String> attach = new ArrayList<>();
	}

	static class Comment extends Item {
		int targettype, targetid;
	}

	static class Feedback extends Item {
		String device;
	}

	static class Data {
		List<Company> companies = new ArrayList<>();
		List<User> users = new ArrayList<>();
		List<Project> projects = new ArrayList<>();
		List<Task> tasks = new ArrayList<>();
		List<Record> records = new ArrayList<>();
		List<Examine> examines = new ArrayList<>();
		List<Comment> comments = new ArrayList<>();
		List<Feedback> feedbacks = new ArrayList<>();
	}

	static class Refusal extends RuntimeException {
		Refusal(String msg) {
			super(msg);
		}
	}

	interface Route {
		Map<String, Object> handle(P p);
	}

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final Pattern DETAIL = Pattern.compile("(/(?:task|record|examine)/)(\\d+)");
	static final int DAY = 86400;
	static final String HOST = "api.workapp.example";
	private static SSLContext tls;

	private final HttpsServer http;
	private final ServerSocket tunnel;
	private final Map<String, Route> routes = new HashMap<>();
	private final Map<String, String> codes = new ConcurrentHashMap<>();
	private final Random random = new Random();
	private final Data db;

	public WorkServer(int port) {
		db = loadSeed();
		try {
			http = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			http.setHttpsConfigurator(new HttpsConfigurator(tls()));
			tunnel = new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		http.createContext("/", this::serve);
		route("GET /sms/send", this::smsSend);
		route("GET /sms/check", this::smsCheck);
		route("POST /register", this::register);
		route("GET /company/byphone", this::companiesByPhone);
		route("POST /resetpwdbyuserid", this::resetPassword);
		route("POST /login", this::login);
		route("POST /feedback", this::feedback);
		route("GET /user/colleague", this::colleagues);
		route("GET /project", this::projects);
		route("GET /project/create", this::createProject);
		route("POST /comment", this::postComment);
		route("GET /comment", this::comments);
		route("POST /task/create", this::createTask);
		route("GET /work/timeline", this::timeline);
		route("GET /task/{id}", this::taskDetail);
		route("POST /task/status", this::taskStatus);
		route("GET /task", this::taskSummary);
		route("GET /task/unreceivedlist", p -> taskList(p, t -> t.bosshead == me(p).id && t.status == 0, this::remindItem));
		route("GET /task/receivedlist", p -> taskList(p, t -> t.bosshead == me(p).id && t.status >= 1, this::remindItem));
		route("GET /task/sentlist", p -> taskList(p, t -> t.uid == me(p).id, this::sentItem));
		route("POST /record/create", this::createRecord);
		route("GET /work/record", this::myRecords);
		route("GET /record", this::recordsToMe);
		route("GET /record/{id}", this::recordDetail);
		route("POST /examine/create", this::createExamine);
		route("GET /work/examine", this::myExamines);
		route("GET /examine", this::examinesToMe);
		route("GET /examine/{id}", this::examineDetail);
		route("POST /examine/status", this::examineStatus);
	}

	public void start() {
		http.start();
		daemon(() -> {
			while (!tunnel.isClosed()) {
				try {
					Socket client = tunnel.accept();
					daemon(() -> relay(client));
				} catch (IOException e) {
					return;
				}
			}
		});
	}

	public int getPort() {
		return tunnel.getLocalPort();
	}

	public void stop() {
		http.stop(0);
		try {
			tunnel.close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The TLS context of the API's host: its key, made once a JVM, and trust in it as a client. */
	public static synchronized SSLContext tls() {
		if (tls == null) {
			try {
				Path store = Files.createTempDirectory("workserver").resolve("api.p12");
				String pass = UUID.randomUUID().toString();
				Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
						"-genkeypair", "-keyalg", "EC", "-alias", "api", "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST,
						"-validity", "2", "-keystore", store.toString(), "-storepass", pass).inheritIO().start();
				if (keytool.waitFor() != 0) {
					throw new IOException("keytool failed");
				}
				KeyStore keys = KeyStore.getInstance(store.toFile(), pass.toCharArray());
				Files.delete(store);
				Files.delete(store.getParent());
				KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				km.init(keys, pass.toCharArray());
				TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tm.init(keys);
				tls = SSLContext.getInstance("TLS");
				tls.init(km.getKeyManagers(), tm.getTrustManagers(), null);
			} catch (IOException | InterruptedException | GeneralSecurityException e) {
				throw new IllegalStateException(e);
			}
		}
		return tls;
	}

	/** Answers a client's CONNECT as a proxy does, then carries its TLS bytes to the HTTPS server and back. */
	private void relay(Socket client) {
		try (client; Socket api = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort())) {
			InputStream in = client.getInputStream();
			for (int blank = 0, c; blank < 4 && (c = in.read()) >= 0;) {
				blank = c == '\r' || c == '\n' ? blank + 1 : 0;
			}
			client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			daemon(() -> {
				try (client) {
					api.getInputStream().transferTo(client.getOutputStream());
				} catch (IOException e) {
					// the tunnel is closed
				}
			});
			in.transferTo(api.getOutputStream());
		} catch (IOException e) {
			// the tunnel is closed
		}
	}

	private static void daemon(Runnable job) {
		Thread thread = new Thread(job, "WorkServer");
		thread.setDaemon(true);
		thread.start();
	}

	public String smsCode(String mobile) {
		return codes.get(mobile);
	}

	public static void main(String[] args) {
		WorkServer server = new WorkServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		server.start();
		System.out.println("WorkServer: HTTPS for " + HOST + " through the proxy 127.0.0.1:" + server.getPort());
	}

	private void route(String key, Route route) {
		routes.put(key, route);
	}

	private static Data loadSeed() {
		String json;
		try (InputStream in = WorkServer.class.getResourceAsStream("/seed.json")) {
			json = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8)
					: Files.readString(Path.of("stubs/server/seed.json"));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		Data data = GSON.fromJson(json, Data.class);
		long now = now();
		List<Item> items = new ArrayList<>(data.tasks);
		items.addAll(data.records);
		items.addAll(data.examines);
		items.addAll(data.comments);
		for (Item item : items) {
			item.created += now;
			item.start += now;
			item.end += now;
		}
		return data;
	}

	private void serve(HttpExchange ex) throws IOException {
		int code = 200;
		Map<String, Object> reply = new LinkedHashMap<>();
		try {
			Map<String, String> params = new HashMap<>();
			parseForm(ex.getRequestURI().getRawQuery(), params);
			if ("POST".equals(ex.getRequestMethod())) {
				parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
			}
			String path = ex.getRequestURI().getPath();
			Matcher detail = DETAIL.matcher(path);
			if (detail.matches()) {
				params.put("id", detail.group(2));
				path = detail.group(1) + "{id}";
			}
			Route route = routes.get(ex.getRequestMethod() + " " + path);
			if (route == null) {
				code = 404;
				throw new Refusal("接口不存在");
			}
			Map<String, Object> data = route.handle(new P(params));
			reply.put("status", 1);
			reply.put("msg", "成功");
			reply.put("data", data);
		} catch (Refusal e) {
			reply.put("status", 0);
			reply.put("msg", e.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			code = 500;
			reply.put("status", 0);
			reply.put("msg", "服务器错误");
		}
		byte[] body = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private static void parseForm(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	static final class P {
		final Map<String, String> m;

		P(Map<String, String> m) {
			this.m = m;
		}

		String opt(String key) {
			String v = m.get(key);
			return v == null || v.trim().isEmpty() ? null : v.trim();
		}

		String s(String key, String why) {
			String v = opt(key);
			if (v == null) {
				throw new Refusal(why);
			}
			return v;
		}

		long l(String key, String why) {
			try {
				return Long.parseLong(s(key, why));
			} catch (NumberFormatException e) {
				throw new Refusal(why);
			}
		}

		int i(String key, String why) {
			return (int) l(key, why);
		}

		int i(String key, int otherwise) {
			return opt(key) == null ? otherwise : i(key, "参数" + key + "有误");
		}
	}


	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static String time(long sec) {
		return format(sec, "yyyy-MM-dd HH:mm");
	}

	static String period(long sec) {
		return format(sec, "yyyy.MM.dd");
	}

	static String format(long sec, String pattern) {
		return DateTimeFormatter.ofPattern(pattern).withZone(ZoneId.systemDefault()).format(Instant.ofEpochSecond(sec));
	}

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int k = 0; k < kv.length; k += 2) {
			map.put((String) kv[k], kv[k + 1]);
		}
		return map;
	}

	static <T extends Row> T find(List<T> rows, int id) {
		return rows.stream().filter(r -> r.id == id).findFirst().orElse(null);
	}

	static <T extends Row> T add(List<T> rows, T row) {
		row.id = rows.stream().mapToInt(r -> r.id).max().orElse(0) + 1;
		rows.add(row);
		return row;
	}

	static <T extends Row> List<Object> page(P p, List<T> rows, Predicate<T> keep, Function<T, Object> item) {
		int page = Math.max(0, p.i("page", 0)), size = Math.max(1, p.i("size", 10));
		return rows.stream().filter(keep).sorted(Comparator.comparingInt((T r) -> r.id).reversed())
				.skip((long) page * size).limit(size).map(item).collect(Collectors.toList());
	}

	private User user(int id) {
		return find(db.users, id);
	}

	private User me(P p) {
		User me = user(p.i("uid", "请先登录"));
		if (me == null) {
			throw new Refusal("用户不存在");
		}
		return me;
	}

	private User colleague(User me, int id, String why) {
		User u = user(id);
		if (u == null || u.company != me.company) {
			throw new Refusal(why);
		}
		return u;
	}

	private List<Integer> colleagues(User me, String ids, String why) {
		List<Integer> list = new ArrayList<>();
		if (ids != null) {
			for (String id : ids.split(",")) {
				try {
					list.add(colleague(me, Integer.parseInt(id.trim()), why).id);
				} catch (NumberFormatException e) {
					throw new Refusal(why);
				}
			}
		}
		return list;
	}

	private String names(List<Integer> ids) {
		return ids.stream().map(id -> user(id).realname).collect(Collectors.joining(","));
	}

	private int typeOf(P p, String why) {
		int type = p.i("type", why);
		if (type < 1 || type > 3) {
			throw new Refusal(why);
		}
		return type;
	}

	private <T extends Item> T visible(User me, List<T> rows, P p, String why) {
		T item = find(rows, p.i("id", why));
		if (item == null || user(item.uid).company != me.company) {
			throw new Refusal(why);
		}
		return item;
	}

	private Map<String, Object> sender(Item item) {
		User u = user(item.uid);
		return m("id", u.id, "name", u.realname, "avatar", u.avatar);
	}

	private List<Object> commentsOf(int type, int id) {
		return db.comments.stream().filter(c -> c.targettype == type && c.targetid == id)
				.sorted(Comparator.comparingInt(c -> c.id)).map(c -> {
					User u = user(c.uid);
					return (Object) m("id", c.id, "from_name", u.realname, "from_avatar", u.avatar,
							"content", c.content, "created", time(c.created));
				}).collect(Collectors.toList());
	}


	private Map<String, Object> smsSend(P p) {
		String mobile = p.s("mobile", "请输入手机号");
		if (!mobile.matches("1\\d{10}")) {
			throw new Refusal("手机号格式错误");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(mobile, code);
		System.out.println("[SMS] to " + mobile + ": code " + code);
		return m();
	}

	private Map<String, Object> smsCheck(P p) {
		String code = p.s("code", "请输入验证码");
		return m("checked", code.equals(codes.get(p.s("mobile", "请输入手机号"))) ? 1 : 0);
	}

	private Map<String, Object> register(P p) {
		String domain = p.s("domain", "请输入企业账号");
		Company company = new Company();
		company.name = p.s("comname", "请输入企业名称");
		company.domain = domain;
		User u = new User();
		u.mobile = p.s("mobile", "请输入手机号");
		u.username = p.s("name", "请输入个人账号");
		u.realname = p.s("realname", "请输入真实姓名");
		u.password = p.s("password", "请输入登录密码");
		u.email = p.m.getOrDefault("email", "").trim();
		if (db.companies.stream().anyMatch(c -> c.domain.equalsIgnoreCase(domain))) {
			throw new Refusal("企业账号已被注册");
		}
		u.company = add(db.companies, company).id;
		return m("uid", add(db.users, u).id);
	}

	private Map<String, Object> companiesByPhone(P p) {
		String phone = p.s("phone", "请输入手机号");
		List<Object> list = db.users.stream().filter(u -> phone.equals(u.mobile)).map(u -> {
			Company c = find(db.companies, u.company);
			return (Object) m("uid", u.id, "company_name", c.name, "company_domain", c.domain, "username", u.username);
		}).collect(Collectors.toList());
		if (list.isEmpty()) {
			throw new Refusal("该手机号没有注册的账号");
		}
		return m("company", list);
	}

	private Map<String, Object> resetPassword(P p) {
		User u = user(p.i("userid", "用户不存在"));
		if (u == null) {
			throw new Refusal("用户不存在");
		}
		if (!p.s("code", "验证码错误").equals(codes.get(u.mobile))) {
			throw new Refusal("验证码错误");
		}
		u.password = p.s("password", "请输入新密码");
		return m();
	}

	private Map<String, Object> login(P p) {
		String domain = p.s("domain", "请输入企业账号");
		String name = p.s("name", "请输入个人账号");
		String password = p.s("password", "请输入密码");
		Company c = db.companies.stream().filter(x -> x.domain.equalsIgnoreCase(domain)).findFirst().orElse(null);
		User u = c == null ? null : db.users.stream().filter(x -> x.company == c.id && x.username.equals(name)
				&& x.password.equals(password)).findFirst().orElse(null);
		if (u == null) {
			throw new Refusal("企业账号、个人账号或密码错误");
		}
		return m("uid", u.id);
	}

	private Map<String, Object> feedback(P p) {
		Feedback f = new Feedback();
		f.uid = me(p).id;
		f.content = p.s("content", "请输入反馈内容");
		f.device = p.opt("device");
		f.created = now();
		return m("feedback_id", add(db.feedbacks, f).id);
	}


	private Map<String, Object> colleagues(P p) {
		User me = me(p);
		return m("users", db.users.stream().filter(u -> u.company == me.company)
				.map(u -> m("id", u.id, "username", u.realname)).collect(Collectors.toList()));
	}

	private Map<String, Object> projects(P p) {
		User me = me(p);
		return m("project", db.projects.stream().filter(x -> x.company == me.company)
				.map(x -> m("id", x.id, "name", x.name)).collect(Collectors.toList()));
	}

	private Map<String, Object> createProject(P p) {
		User me = me(p);
		String name = p.s("project_name", "请输入新项目的名称");
		if (db.projects.stream().anyMatch(x -> x.company == me.company && x.name.equals(name))) {
			throw new Refusal("项目已存在");
		}
		Project project = new Project();
		project.company = me.company;
		project.name = name;
		return m("project_id", add(db.projects, project).id);
	}

	private Item target(User me, P p) {
		int type = p.i("targettype", "评论对象有误");
		List<? extends Item> rows = type == 1 ? db.tasks : type == 2 ? db.records : type == 3 ? db.examines : null;
		if (rows == null) {
			throw new Refusal("评论对象有误");
		}
		Item item = find(rows, p.i("targetid", "评论对象不存在"));
		if (item == null || user(item.uid).company != me.company) {
			throw new Refusal("评论对象不存在");
		}
		return item;
	}

	private Map<String, Object> postComment(P p) {
		User me = me(p);
		Item target = target(me, p);
		Comment c = new Comment();
		c.uid = me.id;
		c.toid = p.opt("toid") == null ? target.uid : colleague(me, p.i("toid", "评论对象不存在"), "评论对象不存在").id;
		c.targettype = p.i("targettype", "");
		c.targetid = target.id;
		c.content = p.s("content", "请输入评论内容");
		c.created = now();
		return m("comment_id", add(db.comments, c).id);
	}

	private Map<String, Object> comments(P p) {
		return m("comment", commentsOf(p.i("targettype", ""), target(me(p), p).id));
	}


	private Map<String, Object> createTask(P p) {
		User me = me(p);
		Task t = new Task();
		t.uid = me.id;
		t.title = p.s("title", "请输入任务名称");
		t.content = p.s("content", "请输入任务内容详情");
		t.level = p.i("level", 1);
		if (t.level < 1 || t.level > 4) {
			throw new Refusal("重要程度有误");
		}
		t.start = p.l("start", "请设置开始日期");
		t.end = p.l("end", "请设置截止日期");
		if (t.end < t.start) {
			throw new Refusal("截止日期不能早于开始日期");
		}
		t.bosshead = colleague(me, p.i("bosshead", "请设置任务负责人"), "负责人不存在").id;
		t.project = p.i("project_id", 0);
		Project project = find(db.projects, t.project);
		if (t.project != 0 && (project == null || project.company != me.company)) {
			throw new Refusal("项目不存在");
		}
		t.members = colleagues(me, p.opt("members"), "任务成员不存在");
		t.created = now();
		return m("task_id", add(db.tasks, t).id);
	}

	private Map<String, Object> timeline(P p) {
		int uid = me(p).id, status = p.i("status", 0);
		long start = p.l("start", "请选择月份"), end = p.l("end", "请选择月份");
		return m("task", page(p, db.tasks, t -> (t.uid == uid || t.bosshead == uid || t.members.contains(uid))
				&& t.start <= end && t.end >= start && (status == 0 || (status == 2) == (t.status == 2)),
				t -> m("id", t.id, "title", t.title, "content", t.content)));
	}

	private Map<String, Object> taskDetail(P p) {
		User me = me(p);
		Task t = visible(me, db.tasks, p, "任务不存在");
		if (t.bosshead == me.id && t.status == 0) {
			t.status = 1;
		}
		Project project = find(db.projects, t.project);
		return m("task", m("id", t.id, "uid", t.uid, "title", t.title, "created", time(t.created), "level", t.level,
				"content", t.content, "status", t.status, "bosshead", t.bosshead, "bosshead_name", user(t.bosshead).realname,
				"end", t.end, "end_time", time(t.end), "projectid", t.project,
				"project_name", project == null ? "" : project.name, "members", names(t.members)),
				"comment", commentsOf(1, t.id));
	}

	private Map<String, Object> taskStatus(P p) {
		User me = me(p);
		Task t = visible(me, db.tasks, p, "任务不存在");
		if (t.bosshead != me.id) {
			throw new Refusal("只有负责人可以修改任务状态");
		}
		if (p.i("status", "任务状态有误") != 2) {
			throw new Refusal("任务状态有误");
		}
		if (t.status != 1) {
			throw new Refusal(t.status == 0 ? "任务尚未接收" : "任务已经完成");
		}
		t.status = 2;
		return m();
	}

	private Map<String, Object> taskSummary(P p) {
		int uid = me(p).id;
		Predicate<Task> unreceived = t -> t.bosshead == uid && t.status == 0;
		return m("task", page(p, db.tasks, unreceived, this::remindItem),
				"total", db.tasks.stream().filter(unreceived).count(),
				"received_total", db.tasks.stream().filter(t -> t.bosshead == uid && t.status >= 1).count(),
				"send_total", db.tasks.stream().filter(t -> t.uid == uid).count());
	}

	private Map<String, Object> taskList(P p, Predicate<Task> keep, Function<Task, Object> item) {
		me(p);
		return m("task", page(p, db.tasks, keep, item));
	}

	private Map<String, Object> taskItem(Task t, User who) {
		return m("id", t.id, "title", t.title, "content", t.content, "level", t.level, "status", t.status,
				"created", time(t.created), "end", time(t.end), "days", (t.end - t.start) / DAY,
				"avatar", who.avatar, "name", who.realname, "job", who.job);
	}

	private Object remindItem(Task t) {
		Map<String, Object> item = taskItem(t, user(t.uid));
		item.remove("status");
		return item;
	}

	private Object sentItem(Task t) {
		Map<String, Object> item = taskItem(t, user(t.bosshead));
		item.remove("level");
		return item;
	}


	private Map<String, Object> createRecord(P p) {
		User me = me(p);
		Record r = new Record();
		r.uid = me.id;
		r.type = typeOf(p, "日志类型有误");
		r.content = p.s("content", "请输入工作总结");
		r.plan = p.s("plan", "请输入工作计划");
		r.toid = colleague(me, p.i("toid", "请设置审批人"), "审批人不存在").id;
		r.start = p.l("start", "请设置日志时间");
		r.end = p.l("end", "请设置日志时间");
		if (r.end < r.start) {
			throw new Refusal("结束日期不能早于开始日期");
		}
		r.copyfor = colleagues(me, p.opt("copyfor"), "抄送人不存在");
		r.created = now();
		return m("record_id", add(db.records, r).id);
	}

	private Map<String, Object> myRecords(P p) {
		int uid = me(p).id, type = typeOf(p, "日志类型有误");
		return m("record", page(p, db.records, r -> r.uid == uid && r.type == type,
				r -> m("id", r.id, "type", r.type, "start", period(r.start), "end", period(r.end), "content", r.content)));
	}

	private Map<String, Object> recordsToMe(P p) {
		int uid = me(p).id, type = p.opt("type") == null ? 0 : typeOf(p, "日志类型有误");
		return m("record", page(p, db.records, r -> (r.toid == uid || r.copyfor.contains(uid)) && (type == 0 || r.type == type),
				r -> {
					User from = user(r.uid);
					return m("id", r.id, "type", r.type, "from_avatar", from.avatar, "from_name", from.realname,
							"created", time(r.created), "start", period(r.start), "end", period(r.end), "content", r.content);
				}));
	}

	private Map<String, Object> recordDetail(P p) {
		Record r = visible(me(p), db.records, p, "日志不存在");
		return m("record", m("id", r.id, "type", r.type, "created", time(r.created), "start", period(r.start),
				"end", period(r.end), "content", r.content, "plan", r.plan, "to_name", user(r.toid).realname,
				"copyfor", names(r.copyfor)), "sender", sender(r), "comment", commentsOf(2, r.id));
	}


	private static String leaveTime(String value) {
		return value.matches("\\d+") ? time(Long.parseLong(value)) : value;
	}

	private Map<String, Object> createExamine(P p) {
		User me = me(p);
		Examine e = new Examine();
		e.uid = me.id;
		e.type = typeOf(p, "审批类型有误");
		e.content = p.s("content", "请输入审批内容");
		e.toid = colleague(me, p.i("toid", "请设置审批人"), "审批人不存在").id;
		if (e.type == 2) {
			String start = p.s("leave_start", "请设置请假开始时间"), end = p.s("leave_end", "请设置请假结束时间");
			if (start.matches("\\d+") && end.matches("\\d+") && Long.parseLong(end) < Long.parseLong(start)) {
				throw new Refusal("结束时间不能早于开始时间");
			}
			e.leave_start = leaveTime(start);
			e.leave_end = leaveTime(end);
		}
		if (e.type == 3) {
			e.total = p.s("total", "请输入报销金额");
			try {
				if (Double.parseDouble(e.total) <= 0) {
					throw new NumberFormatException();
				}
			} catch (NumberFormatException x) {
				throw new Refusal("报销金额有误");
			}
		}
		e.copyfor = colleagues(me, p.opt("copyfor"), "抄送人不存在");
		e.created = now();
		return m("examine_id", add(db.examines, e).id);
	}

	private Predicate<Examine> statusFilter(P p) {
		String status = p.s("status", "审批状态有误");
		if (!status.equals("pending") && !status.equals("done")) {
			throw new Refusal("审批状态有误");
		}
		return e -> (e.status == 0) == status.equals("pending");
	}

	private Map<String, Object> myExamines(P p) {
		int uid = me(p).id;
		return m("examine", page(p, db.examines, statusFilter(p).and(e -> e.uid == uid),
				e -> m("id", e.id, "type", e.type, "status", e.status, "content", e.content)));
	}

	private Map<String, Object> examinesToMe(P p) {
		int uid = me(p).id;
		return m("examine", page(p, db.examines, statusFilter(p).and(e -> e.toid == uid || e.copyfor.contains(uid)), e -> {
			User from = user(e.uid);
			return m("id", e.id, "type", e.type, "status", e.status, "toid", e.toid, "from_avatar", from.avatar,
					"from_name", from.realname, "from_job", from.job, "created", time(e.created), "content", e.content);
		}));
	}

	private Map<String, Object> examineDetail(P p) {
		Examine e = visible(me(p), db.examines, p, "审批不存在");
		return m("examine", m("id", e.id, "type", e.type, "status", e.status, "toid", e.toid, "created", time(e.created),
				"leave_start", e.leave_start, "leave_end", e.leave_end, "total", e.total, "content", e.content,
				"to_name", user(e.toid).realname, "copyfor", names(e.copyfor)), "sender", sender(e),
				"comment", commentsOf(3, e.id),
				"attach", e.attach.stream().map(url -> m("url", url)).collect(Collectors.toList()));
	}

	private Map<String, Object> examineStatus(P p) {
		User me = me(p);
		Examine e = visible(me, db.examines, p, "审批不存在");
		int status = p.i("status", "审批状态有误");
		if (status != 1 && status != 2) {
			throw new Refusal("审批状态有误");
		}
		if (e.toid != me.id) {
			throw new Refusal("只有审批人可以审批");
		}
		if (e.status != 0) {
			throw new Refusal("该审批已处理");
		}
		e.status = status;
		return m();
	}
}
