/*
 * MyLoveServer: the replacement of the app's own backend (its *.ashx services), which can't be had.
 * An in-memory HTTP server on 127.0.0.1 for the tests and the start example. The app reaches it as
 * an HTTP proxy, so a request is routed by the *.ashx file name of its path, whatever the host; any
 * other GET is answered with the stored upload of that file name. Every answer is computed from the
 * requests seen and the seed data (membership levels, recharge packages, earning plans, a few users).
 * Recharge payments are not rebuilt: only a test's credit(...) adds coins.
 */
package com.melderio.mylove.server;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class MyLoveServer {
	/** id, name, price in coins, free views of a QQ or phone a day */
	private static final String[][] LEVELS = { { "1", "白银会员", "100", "3" }, { "2", "黄金会员", "300", "10" },
			{ "3", "钻石会员", "800", "30" } };
	/** yuan, coins */
	private static final String[][] PACKAGES = { { "10", "100" }, { "50", "520" }, { "100", "1100" } };
	/** earning plans by type: 0 women, 1 men */
	private static final String[] PLANS = {
			"女士网赚计划：\n1. 完善资料并上传三张以上照片，每天登录可领取密约币；\n2. 邀请好友注册，好友每次充值您可获得10%的密约币返利；\n3. 申请成为推广代理，推广收入随时可提现（10密约币=1元）。",
			"男士网赚计划：\n1. 每邀请一位好友注册并开通会员，奖励50密约币；\n2. 把推广二维码分享到朋友圈，好友充值您可获得10%返利；\n3. 成为推广代理后，下级会员的消费持续分成，收入随时可提现（10密约币=1元）。" };
	/** mail, name, sex, age, city, county, figure, signature; all in 江苏省, password 123456 */
	private static final String[][] SEED = { { "lixue@mylove.example", "李雪", "0", "24", "无锡市", "崇安区", "苗条", "喜欢旅行和摄影" },
			{ "wangfang@mylove.example", "王芳", "0", "28", "无锡市", "南长区", "丰满", "安静的午后，一杯咖啡" },
			{ "zhangwei@mylove.example", "张伟", "1", "30", "无锡市", "崇安区", "强壮", "周末一起去爬山吧" },
			{ "liuyang@mylove.example", "刘洋", "1", "26", "无锡市", "滨湖区", "高大", "爱运动，爱生活" },
			{ "chenjing@mylove.example", "陈静", "0", "22", "南京市", "玄武区", "娇小", "等一个懂我的人" } };
	/**
	 * Profile keys that me() returns and newUser() fills. The keys "pwd", "third" and "logintime"
	 * are kept on the user map but are not listed here, so me() never sends them back.
	 */
	private static final String[] FIELDS = { "userid", "username", "sex", "age", "mark", "mail", "tel", "qq",
			"usernumber", "avatar", "truename", "pro", "city", "county", "figure", "professional", "hobby",
			"memberlevelprovide", "integral" };
	/**
	 * PAGE is the number of rows per user-list answer, SEE_COINS is the price of one paid contact
	 * reveal, and COINS_PER_YUAN turns a withdrawal amount into coins.
	 */
	private static final int PAGE = 10, SEE_COINS = 20, COINS_PER_YUAN = 10;
	/**
	 * Finds the field name in a multipart part's Content-Disposition header, whether the part is a
	 * file or a text field.
	 */
	private static final Pattern NAME = Pattern.compile("; name=\"([^\"]*)\"");
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final HttpServer http;
	/**
	 * Each user, friend request, photo and coin record is a mutable string map. The position of an
	 * entry in its list matters: an ask's id is its index plus one, and a user's id is also its
	 * index plus one.
	 */
	private final List<Map<String, String>> users = new ArrayList<>(), asks = new ArrayList<>(),
			photos = new ArrayList<>(), records = new ArrayList<>();
	/**
	 * Keys of the form "viewerId>otherId". friends holds both directions once a request is
	 * accepted. revealed holds only the direction that was paid for. agents holds bare user ids.
	 */
	private final Set<String> friends = new HashSet<>(), revealed = new HashSet<>(), agents = new HashSet<>();
	/**
	 * Free contact views used, keyed "userid/yyyy-MM-dd", so each day starts from zero without any
	 * reset step.
	 */
	private final Map<String, Integer> viewsUsed = new HashMap<>();
	private final Map<String, String> mails = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	/**
	 * Counters for upload file names and photo ids. Both only grow, so names and ids are never
	 * reused after a delete.
	 */
	private int uploads, photoIds;

	/** a refusal: answered with res 0 and this message */
	private static class Refused extends RuntimeException {
		Refused(String msg) {
			super(msg);
		}
	}

	private MyLoveServer(int port) throws IOException {
		// Seeds users 1 to 5 in order. Because users.size() already counts the new entry here, the
		// phone numbers run from 13800000001 upward. The login times go back 13, 26 and so on
		// minutes, so the seed users come out in a fixed order in getuserlist.
		for (String[] s : SEED) {
			Map<String, String> u = newUser(Map.of("mail", s[0], "pwd", "123456", "username", s[1], "sex", s[2], "age",
					s[3], "pro", "江苏省", "city", s[4], "county", s[5], "figure", s[6], "mark", s[7]));
			// The QQ value is derived from the user number, for example "5100001" for the first
			// seed user.
			u.put("qq", "5" + u.get("usernumber"));
			u.put("tel", String.format("138%08d", users.size()));
			u.put("logintime", LocalDateTime.now().minusMinutes(13 * users.size()).format(TIME));
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** starts on the port (0: a free one) */
	public static MyLoveServer start(int port) throws IOException {
		return new MyLoveServer(port);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		// The port argument is optional. Without it, port 0 asks the system for a free one, and
		// the line below prints the port actually bound.
		MyLoveServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("MyLoveServer listening on 127.0.0.1:" + server.port());
	}

	/** test hook: credits coins to an account, as a recharge would */
	public synchronized void credit(String userid, int coins) {
		pay(user(userid), coins, "充值");
	}

	/** test hook: the last code mailed to that address, or null */
	public synchronized String lastMail(String email) {
		return mails.get(email);
	}

	/**
	 * The method is synchronized, so all state is changed by one request at a time, in the same
	 * monitor as credit and lastMail.
	 */
	private synchronized void handle(HttpExchange ex) throws IOException {
		// Only the last path segment counts. "/x/upload/3.jpg" looks up "3.jpg", and
		// "/any/login.ashx" routes to login whatever the host or folder.
		String name = ex.getRequestURI().getPath().replaceAll(".*/", "");
		if (!name.toLowerCase().endsWith(".ashx")) {
			byte[] file = files.get(name);
			// Any name not ending in .png is typed image/jpeg, even for the 404 text body.
			send(ex, file == null ? 404 : 200, name.endsWith(".png") ? "image/png" : "image/jpeg",
					file == null ? "not found".getBytes(UTF_8) : file);
			return;
		}
		Map<String, String> p = new HashMap<>();
		Map<String, byte[]> up = new HashMap<>();
		form(ex.getRequestURI().getRawQuery(), p);
		// A missing header becomes the string "null", which makes the body be parsed as
		// URL-encoded form data.
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		byte[] body = ex.getRequestBody().readAllBytes();
		if (type.startsWith("multipart/form-data")) {
			// The body is decoded as ISO-8859-1 so that each byte maps to one char and file bytes
			// survive the split and substring. Each piece between "--boundary" markers is one
			// part.
			for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + type.replaceAll(".*boundary=", "")))) {
				int head = part.indexOf("\r\n\r\n");
				Matcher m = NAME.matcher(part);
				// Pieces with no header/body gap, or whose name= appears only in the body, are
				// skipped. This covers the preamble and the closing "--" piece.
				if (head < 0 || !m.find() || m.start() > head) {
					continue;
				}
				// The body starts after the blank line and drops the CRLF that comes before the
				// next boundary.
				byte[] data = part.substring(head + 4, part.length() - 2).getBytes(ISO_8859_1);
				if (part.substring(0, head).contains("filename=")) {
					up.put(m.group(1), data);
				} else {
					// Text fields are decoded again from the raw bytes as UTF-8, so Chinese values
					// are read correctly.
					p.put(m.group(1), new String(data, UTF_8));
				}
			}
		} else {
			form(new String(body, UTF_8), p);
		}
		Map<String, Object> r;
		try {
			r = answer(name.toLowerCase(), p, up);
		} catch (Exception e) {
			r = reply("0", e instanceof Refused ? e.getMessage() : "请求参数有误！");
		}
		send(ex, 200, "application/json; charset=utf-8", GSON.toJson(r).getBytes(UTF_8));
	}

	private Map<String, Object> answer(String name, Map<String, String> p, Map<String, byte[]> up) throws Exception {
		// An unknown userid is refused here, before any case runs. Requests without a userid leave
		// u null.
		Map<String, String> u = p.containsKey("userid") ? user(p.get("userid")) : null;
		Map<String, Object> r = reply("1", "操作成功");
		List<Map<String, Object>> list = new ArrayList<>();
		switch (name) {
		case "login.ashx":
			u = find("mail", p.get("username"));
			need(u != null && u.get("pwd").equals(p.get("pwd")), "邮箱或密码错误！");
			u.put("logintime", now());
			return me(u, "登录成功");
		case "regist.ashx":
			need(!blank(p.get("mail")) && !blank(p.get("pwd")), "邮箱和密码不能为空！");
			need(find("mail", p.get("mail")) == null, "该邮箱已被注册！");
			need(find("username", p.get("username")) == null, "该昵称已被使用！");
			return me(newUser(p), "注册成功");
		case "logindisanfang.ashx":
			// A blank id is never looked up, because users created without a third-party id store
			// "" under "third".
			u = blank(p.get("id")) ? null : find("third", p.get("id"));
			if (u == null) {
				return reply("2", "该账号还未注册，请先注册！");
			}
			u.put("logintime", now());
			// The stored password is sent back as the msg of a successful third-party login.
			return me(u, u.get("pwd"));
		case "wxaccesstoken.ashx":
		case "wxuserinfo.ashx":
			throw new Refused("微信授权失败，请稍后重试！");
		case "pdusername.ashx":
			return find("username", p.get("username")) == null ? reply("1", "用户名可以使用") : reply("0", "用户名已经存在");
		case "getmydata.ashx":
			return me(u, "");
		case "updatedata.ashx":
			Map<String, String> other = find("username", p.get("username"));
			// Compares by identity, so a user may resend their own current name.
			need(other == null || other == u, "该昵称已被使用！");
			for (String k : "username truename age sex figure hobby professional mark pro city county".split(" ")) {
				// Missing parameters keep the old value. A parameter sent empty overwrites the old
				// value with "".
				u.put(k, p.getOrDefault(k, u.get(k)));
			}
			return reply("1", "修改成功");
		case "updatemyavatar.ashx":
			u.put("avatar", store(up.get("img"), ".jpg"));
			return reply("1", u.get("avatar"));
		case "addphoto.ashx":
			Map<String, String> photo = Map.of("imgid", "" + ++photoIds, "userid", u.get("userid"), "img",
					store(up.get("img"), ".jpg"));
			photos.add(photo);
			r = reply("1", photo.get("img"));
			r.put("ID", photo.get("imgid"));
			return r;
		case "getmyphoto.ashx":
			for (Map<String, String> ph : photos) {
				if (ph.get("userid").equals(u.get("userid"))) {
					list.add(pick(ph, "img", "imgid"));
				}
			}
			r.put("photolist", list);
			return r;
		case "delphoto.ashx":
			need(photos.removeIf(ph -> ph.get("imgid").equals(p.get("imgid"))), "照片不存在！");
			return reply("1", "删除成功");
		case "getuserlist.ashx":
			List<Map<String, String>> found = new ArrayList<>();
			for (Map<String, String> x : users) {
				// "1" as county and "2" as sex mean any county and any sex, and an empty figure
				// means any figure. Age bounds are inclusive, and a non-numeric age counts as 0.
				if (x != u && x.get("pro").equals(p.get("pro")) && x.get("city").equals(p.get("city"))
						&& ("1".equals(p.get("county")) || x.get("county").equals(p.get("county")))
						&& ("2".equals(p.get("sex")) || x.get("sex").equals(p.get("sex")))
						&& (blank(p.get("figure")) || x.get("figure").equals(p.get("figure")))
						&& age(x) >= Integer.parseInt(p.get("agemin")) && age(x) <= Integer.parseInt(p.get("agemax"))) {
					found.add(x);
				}
			}
			found.sort((a, b) -> b.get("logintime").compareTo(a.get("logintime")));
			// pageIndex is used as a row offset, not as a page number. With 25 matches, pageIndex
			// 10 returns rows 10 to 19, and any offset past the end gives an empty list.
			int from = Math.min(found.size(), Integer.parseInt(p.get("pageIndex")));
			for (Map<String, String> x : found.subList(from, Math.min(found.size(), from + PAGE))) {
				list.add(pick(x, "userid", "username", "usernumber", "usersex=sex", "userage=age",
						"userlogintime=logintime", "usermarkl=mark", "useravatar=avatar", "userwork=professional"));
			}
			r.put("userlist", list);
			return r;
		case "getuserdata.ashx":
			Map<String, String> be = user(p.get("beid"));
			r = pick(be, "userid", "username", "sex", "age", "mark", "usernumber", "avatar", "truename", "pro", "city",
					"county", "figure", "professional", "hobby");
			// The viewer's remaining free views for today go out as msg. The res and msg keys are
			// added after the profile fields.
			r.putAll(reply("1", "" + viewsLeft(u)));
			// A contact is shown only to the user themself or after a reveal by this viewer.
			// Otherwise both fields read "0".
			boolean shown = u == be || revealed.contains(pair(u, be));
			r.put("qq", shown ? be.get("qq") : "0");
			r.put("tel", shown ? be.get("tel") : "0");
			List<String> imgs = new ArrayList<>();
			for (Map<String, String> ph : photos) {
				if (ph.get("userid").equals(be.get("userid"))) {
					imgs.add(ph.get("img"));
				}
			}
			r.put("photos", String.join(",", imgs));
			r.put("memberlevel", levelName(be));
			r.put("isfriend", friends.contains(pair(u, be)) ? "1" : "0");
			return r;
		case "addfriendask.ashx":
			Map<String, String> f = user(p.get("friendid"));
			need(f != u, "不能添加自己为好友！");
			need(!friends.contains(pair(u, f)), "你们已经是好友了！");
			for (Map<String, String> a : asks) {
				need(!(a.get("userid").equals(u.get("userid")) && a.get("friendid").equals(f.get("userid"))
						&& "0".equals(a.get("statue"))), "您已发送过好友请求，请等待对方回复！");
			}
			// The ask id is the list size plus one. Asks are never removed, so addfriend can find
			// an ask again at index askid minus 1.
			asks.add(new HashMap<>(Map.of("askid", "" + (asks.size() + 1), "userid", u.get("userid"), "friendid",
					f.get("userid"), "statue", "0")));
			return reply("1", "添加好友请求已经发出！");
		case "getfriendask.ashx":
			// Walks backwards so the newest requests come first. Answered asks are included along
			// with their statue.
			for (int i = asks.size() - 1; i >= 0; i--) {
				Map<String, String> a = asks.get(i);
				if (a.get("friendid").equals(u.get("userid"))) {
					Map<String, Object> m = pick(user(a.get("userid")), "friendid=userid", "friendname=username",
							"friendmark=mark", "friendavatarL=avatar");
					m.putAll(pick(a, "askid", "statue"));
					list.add(m);
				}
			}
			r.put("friendlist", list);
			return r;
		case "addfriend.ashx":
		case "refusedfriend.ashx":
			Map<String, String> ask = asks.get(Integer.parseInt(p.get("askid")) - 1);
			// The caller's userid must be the original sender and friendid the receiver, and the
			// ask must still be pending. This stops a second answer to the same ask.
			need(ask.get("userid").equals(p.get("userid")) && ask.get("friendid").equals(p.get("friendid"))
					&& "0".equals(ask.get("statue")), "该请求已处理！");
			boolean agree = name.equals("addfriend.ashx");
			ask.put("statue", agree ? "1" : "2");
			if (agree) {
				// Both directions are stored, so pair(u, be) matches from either side.
				friends.add(ask.get("userid") + ">" + ask.get("friendid"));
				friends.add(ask.get("friendid") + ">" + ask.get("userid"));
			}
			return r;
		case "getmemberlevel.ashx":
			for (String[] lv : LEVELS) {
				list.add(Map.of("memberlevelID", lv[0], "memberlevelname", lv[1], "memberlevelprice", lv[2],
						"memberlevelpermissions", "每天可免费查看" + lv[3] + "次QQ或手机号，可与女士聊天、加好友"));
			}
			r.put("memberlist", list);
			return r;
		case "buymember.ashx":
			String[] lv = level(p.get("memberlevelid"));
			need(lv != null, "该会员等级不存在！");
			// The price is in coins. For example, level 2 costs 300 and needs an integral of at
			// least 300. A new purchase replaces the current level.
			need(coins(u) >= Integer.parseInt(lv[2]), "密约币不足，请先充值！");
			pay(u, -Integer.parseInt(lv[2]), "购买" + lv[1]);
			u.put("memberlevelprovide", lv[0]);
			r = reply("1", "购买成功");
			r.put("integral", u.get("integral"));
			return r;
		case "updateqq.ashx":
		case "updatetel.ashx":
			String key = name.equals("updateqq.ashx") ? "qq" : "tel";
			u.put(key, p.get(key));
			return reply("1", "修改成功");
		case "uploadpwd.ashx":
			need(u.get("pwd").equals(p.get("oldpwd")), "原密码错误！");
			u.put("pwd", p.get("newpwd"));
			return reply("1", "密码修改成功");
		case "changepwd.ashx":
			u.put("pwd", p.get("newpwd"));
			return reply("1", "密码修改成功");
		case "sendmail.ashx":
			need(!blank(p.get("mail")), "邮箱不能为空！");
			mails.put(p.get("mail"), p.get("code"));
			return reply("1", "验证码已发送");
		case "findpwdsendcode.ashx":
			need(find("mail", p.get("mail")) != null, "该邮箱尚未注册！");
			// A six-digit code from 100000 to 999999. It is stored for lastMail and also returned
			// to the caller as msg.
			mails.put(p.get("mail"), "" + (100000 + random.nextInt(900000)));
			return reply("1", mails.get(p.get("mail")));
		case "findpwdchange.ashx":
			u = find("mail", p.get("mail"));
			need(u != null, "该邮箱尚未注册！");
			u.put("pwd", p.get("pwd"));
			return reply("1", "密码修改成功");
		case "seehuiyuanreduce.ashx":
			be = user(p.get("beid"));
			// A contact already revealed to this viewer is shown again at no cost.
			if (!revealed.contains(pair(u, be))) {
				need(level(u.get("memberlevelprovide")) != null, "您还不是会员，请充值后再查看!");
				// flag "1" pays SEE_COINS. Any other flag uses one of the level's free daily
				// views. For example, level 1 has 3 free views, so the fourth view of the day is
				// refused.
				if ("1".equals(p.get("flag"))) {
					need(coins(u) >= SEE_COINS, "会员积分不足");
					pay(u, -SEE_COINS, "查看" + be.get("username") + "的联系方式");
				} else {
					need(viewsLeft(u) > 0, "今日免费次数已经用尽");
					viewsUsed.merge(u.get("userid") + "/" + LocalDate.now(), 1, Integer::sum);
				}
				revealed.add(pair(u, be));
			}
			r.put("qq", be.get("qq"));
			r.put("tel", be.get("tel"));
			return r;
		case "chongzhilist.ashx":
			for (String[] pk : PACKAGES) {
				list.add(Map.of("money", pk[0], "coin", pk[1]));
			}
			r.put("list", list);
			return r;
		case "shouzhi.ashx":
			for (int i = records.size() - 1; i >= 0; i--) {
				if (records.get(i).get("userid").equals(u.get("userid"))) {
					list.add(pick(records.get(i), "time", "type", "money"));
				}
			}
			r.put("list", list);
			return r;
		case "tixian.ashx":
			// The amount in yuan is scaled to coins and rounded. For example, 2.5 becomes 25
			// coins, and 0.04 rounds to 0 and is refused.
			long cost = Math.round(Double.parseDouble(p.get("jine")) * COINS_PER_YUAN);
			need(cost > 0, "请输入正确的金额！");
			need(coins(u) >= cost, "余额不足，无法提现！");
			pay(u, (int) -cost, "提现" + p.get("jine") + "元");
			return reply("1", "提现申请处理成功");
		case "daili.ashx":
			need(!agents.contains(u.get("userid")), "您已经申请过推广代理，请勿重复申请！");
			// Without a phone the reply is still a success, but nothing is recorded, so a later
			// request is not blocked.
			if (!blank(p.get("phone"))) {
				agents.add(u.get("userid"));
			}
			return r;
		case "getqrcode.ashx":
			u = find("usernumber", p.get("usernumber"));
			need(u != null, "用户不存在！");
			String link = "http://www.dating-service.example/register.aspx?invite=" + u.get("usernumber");
			// Encodes the invite link as a 300x300 module matrix and paints it black on white, one
			// pixel per module.
			BitMatrix qr = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 300, 300);
			BufferedImage img = new BufferedImage(qr.getWidth(), qr.getHeight(), BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < qr.getWidth(); x++) {
				for (int y = 0; y < qr.getHeight(); y++) {
					img.setRGB(x, y, qr.get(x, y) ? 0 : 0xFFFFFF);
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(img, "png", png);
			// Unlike other replies, res carries the invite link and msg carries the stored PNG's
			// path.
			return reply(link, store(png.toByteArray(), ".png"));
		case "wangzhuanjihua.ashx":
			// type 0 picks the women's plan and 1 the men's. Any other value fails the array index
			// and gets the generic refusal.
			return reply("1", PLANS[Integer.parseInt(p.get("type"))]);
		default:
			throw new Refused("未知的请求：" + name);
		}
	}

	private Map<String, String> newUser(Map<String, String> p) {
		Map<String, String> u = new HashMap<>();
		for (String k : FIELDS) {
			u.put(k, p.getOrDefault(k, ""));
		}
		// Ids come from the list size, so the nth user gets userid n and user number 100000+n.
		u.put("userid", "" + (users.size() + 1));
		u.put("usernumber", "" + (100001 + users.size()));
		u.put("integral", "0");
		u.put("memberlevelprovide", "0");
		u.put("pwd", p.get("pwd"));
		u.put("third", p.getOrDefault("id", ""));
		u.put("logintime", now());
		users.add(u);
		return u;
	}

	/** the user's own data, as NativeUser reads it */
	private Map<String, Object> me(Map<String, String> u, String msg) {
		// Starts from the FIELDS keys so that res and msg come last in the JSON.
		Map<String, Object> r = pick(u, FIELDS);
		r.put("memberlevel", levelName(u));
		r.putAll(reply("1", msg));
		return r;
	}

	private Map<String, String> find(String key, String value) {
		for (Map<String, String> u : users) {
			// Each user map holds every lookup key, so the first match wins. A null value never
			// matches.
			if (u.get(key).equals(value)) {
				return u;
			}
		}
		return null;
	}

	private Map<String, String> user(String userid) {
		Map<String, String> u = find("userid", userid);
		need(u != null, "用户不存在！");
		return u;
	}

	private static String[] level(String id) {
		for (String[] lv : LEVELS) {
			if (lv[0].equals(id)) {
				return lv;
			}
		}
		return null;
	}

	private static String levelName(Map<String, String> u) {
		String[] lv = level(u.get("memberlevelprovide"));
		return lv == null ? "普通用户" : lv[1];
	}

	private int viewsLeft(Map<String, String> u) {
		String[] lv = level(u.get("memberlevelprovide"));
		// The key is the user and today's date, so views counted on earlier days do not reduce
		// this day's allowance.
		return lv == null ? 0 : Integer.parseInt(lv[3]) - viewsUsed.getOrDefault(u.get("userid") + "/" + LocalDate.now(), 0);
	}

	private static int coins(Map<String, String> u) {
		return Integer.parseInt(u.get("integral"));
	}

	/** changes the balance and records it in the income and expense history */
	private void pay(Map<String, String> u, int coins, String type) {
		u.put("integral", "" + (coins(u) + coins));
		// Each balance change adds one history row. Gains are signed "+", for example "+100", and
		// losses carry their own "-".
		records.add(Map.of("userid", u.get("userid"), "time", now(), "type", type, "money", (coins > 0 ? "+" : "") + coins));
	}

	private static int age(Map<String, String> u) {
		return u.get("age").matches("\\d+") ? Integer.parseInt(u.get("age")) : 0;
	}

	private static String pair(Map<String, String> a, Map<String, String> b) {
		return a.get("userid") + ">" + b.get("userid");
	}

	/** keeps an upload and answers the path it is served under */
	private String store(byte[] data, String ext) {
		need(data != null, "请选择图片！");
		// jpg and png uploads share one counter. The returned "upload/N.ext" path is served by
		// handle through its last segment.
		String file = ++uploads + ext;
		files.put(file, data);
		return "upload/" + file;
	}

	private static String now() {
		return LocalDateTime.now().format(TIME);
	}

	private static boolean blank(String s) {
		return s == null || s.isEmpty();
	}

	private static void need(boolean ok, String msg) {
		if (!ok) {
			throw new Refused(msg);
		}
	}

	private static Map<String, Object> reply(String res, String msg) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("res", res);
		r.put("msg", msg);
		return r;
	}

	/** copies the keys ("name" or "name=source key") */
	private static Map<String, Object> pick(Map<String, String> src, String... keys) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (String k : keys) {
			// "usersex=sex" puts the value of source key "sex" under "usersex". A plain "img"
			// copies under the same name. A missing source key gives null.
			r.put(k.replaceAll("=.*", ""), src.get(k.replaceAll(".*=", "")));
		}
		return r;
	}

	private static void form(String s, Map<String, String> p) {
		// A null or empty string adds nothing. Each pair is split at its first '=', so later '='
		// signs stay in the value.
		for (String kv : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
			int i = kv.indexOf('=');
			p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// The body length is declared up front, so the response is sent with a fixed length.
		// Closing the exchange finishes it.
		ex.sendResponseHeaders(code, data.length);
		ex.getResponseBody().write(data);
		ex.close();
	}
}
