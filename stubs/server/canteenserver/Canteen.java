/*
 * The state of the canteen server stand-in (see CanteenServer): users, canteens (messes), meals
 * (repasts), dishes and their stock, carts, orders, transfers, notices, banners and account
 * history, seeded with plain sample data, plus one method per request Type. Replies are maps that
 * CanteenServer writes as JSON. Not thread-safe by itself: CanteenServer holds this object's lock
 * around handle().
 */
package canteenserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every Type except Login needs a Token that login() issued. The mutating operations run all their
 * checks before changing any state, so a Refusal thrown by a check leaves the data as it was.
 */
final class Canteen {
	static final String COMPANY_NAME = "示例科技有限公司";
	static final String PHONE = "010-88886666";
	/** "Date-parse form" of the contract, for order, cart, notice and feedback dates. */
	static final DateTimeFormatter SLASH = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
	/**
	 * Used for account-history times. DAY is used for calendar days in the consumption chart and
	 * in the descriptions of offered portions.
	 */
	static final DateTimeFormatter DASH = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	/**
	 * Matches at the start of the string after optional whitespace and accepts either separator.
	 * The month and day may have one or two digits, and whatever follows the day is ignored.
	 */
	private static final Pattern DATE = Pattern.compile("^\\s*(\\d{4})[-/](\\d{1,2})[-/](\\d{1,2})");

	/** A refusal: handle() turns it into {"ResultCode":code,"Reason":message}. */
	static final class Refusal extends RuntimeException {
		private static final long serialVersionUID = 1L;
		/**
		 * Becomes ResultCode. Refusals here use 500 for a plain refusal, 300 where cart rows,
		 * stock or balance no longer fit, and 201 when a change-cart row to remove is absent.
		 */
		final int code;

		Refusal(int code, String reason) {
			super(reason);
			this.code = code;
		}
	}

	record Mess(String id, String name) {}

	/**
	 * The meal's serving time. mealTime() and cartRow() join it to a date to build the DateTime
	 * strings.
	 */
	record Repast(String id, String name, LocalTime time) {}

	/** stock = portions per day (-1 = unlimited); normalPrice null when not discounted. */
	record Dish(String id, Mess mess, Repast repast, String name, BigDecimal price, BigDecimal normalPrice, int stock) {}

	/**
	 * amount is signed: positive for credits such as recharges and refunds, negative for charges.
	 */
	record Change(String type, BigDecimal amount, LocalDateTime time) {}

	record Advice(String id, String content, LocalDateTime time) {}

	/**
	 * Ids come from the shared addressSeq, so they are unique across all users, not only per user.
	 */
	record Address(String id, String text) {}

	record Notice(String id, String title, LocalDateTime time, String content) {}

	/** A banner: a web page when jumpUrl is set, else the dish. */
	record Ad(Mess mess, String title, String jumpUrl, Dish dish) {}

	/**
	 * pwd is the only credential that can change after seeding. balance starts at 0.00 and is
	 * changed only through book(), so it always equals the sum of the changes.
	 */
	static final class User {
		final String uid, name, dept;
		String pwd;
		BigDecimal balance = BigDecimal.ZERO.setScale(2);
		/**
		 * Kept oldest first; the replies reverse it.
		 */
		final List<Change> changes = new ArrayList<>();
		final List<Advice> advices = new ArrayList<>();
		final List<Address> addresses = new ArrayList<>();

		User(String uid, String pwd, String name, String dept) {
			this.uid = uid;
			this.pwd = pwd;
			this.name = name;
			this.dept = dept;
		}

		/** Adds amount (negative = charge) to the balance and records it in the history. */
		void book(String type, BigDecimal amount, LocalDateTime at) {
			balance = balance.add(amount);
			changes.add(new Change(type, amount, at));
		}
	}

	/**
	 * There is at most one row per (user, dish, date), because addCart() updates the row
	 * cartRowFor() finds instead of adding another.
	 */
	static final class CartRow {
		final String id;
		final User user;
		final Dish dish;
		final LocalDate date;
		int qty;

		CartRow(String id, User user, Dish dish, LocalDate date, int qty) {
			this.id = id;
			this.user = user;
			this.dish = dish;
			this.date = date;
			this.qty = qty;
		}
	}

	/** One dish of an order: portions bought, returned, on offer to others, taken by others. */
	static final class Line {
		/**
		 * Dish instances come only from the dishes map, so line() can compare them with ==.
		 */
		final Dish dish;
		final int qty;
		int returned, offered, taken;

		Line(Dish dish, int qty) {
			this.dish = dish;
			this.qty = qty;
		}

		/**
		 * Example: qty 3, returned 1, taken 1 gives held 1. Offered portions are still held until
		 * someone takes them.
		 */
		int held() {
			return qty - returned - taken;
		}

		/**
		 * Example: held 2 with 1 on offer gives 1 portion left for returning or offering.
		 */
		int available() {
			return held() - offered;
		}
	}

	/**
	 * settle() makes one order per canteen, meal and date within one payment. Paying twice for the
	 * same meal therefore makes two orders.
	 */
	static final class Order {
		final String id;
		final User user;
		final Mess mess;
		final Repast repast;
		final LocalDate date;
		final Address address; // null = self pick-up
		final List<Line> lines = new ArrayList<>();

		Order(String id, User user, Mess mess, Repast repast, LocalDate date, Address address) {
			this.id = id;
			this.user = user;
			this.mess = mess;
			this.repast = repast;
			this.date = date;
			this.address = address;
		}

		/**
		 * Returns the first match. A settle adds one line per cart row, and cart rows are unique
		 * per dish and date, so an order has one line per dish.
		 */
		Line line(Dish dish) {
			for (Line l : lines) {
				if (l.dish == dish) {
					return l;
				}
			}
			return null;
		}
	}

	/** One dish of a transfer record: portions in the record, taken so far, still on offer. */
	static final class TLine {
		/**
		 * An offer starts with left = qty and taken = 0. A "接餐" record starts with left 0 and
		 * taken set to qty.
		 */
		final Dish dish;
		final int qty;
		int taken, left;

		TLine(Dish dish, int qty, int left) {
			this.dish = dish;
			this.qty = qty;
			this.left = left;
		}
	}

	/** A "转餐" record (portions of an order offered to others) or a "接餐" record (portions taken). */
	static final class Transfer {
		final String id, type, remark;
		final User user;
		final Order order; // the order the portions come from (the offerer's, also for "接餐")
		final List<TLine> lines = new ArrayList<>();
		boolean settled, deleted;

		Transfer(String id, String type, User user, Order order, String remark) {
			this.id = id;
			this.type = type;
			this.user = user;
			this.order = order;
			this.remark = remark;
		}

		boolean isOffer() {
			return type.equals("转餐");
		}

		/**
		 * An int rather than a boolean because it goes into the reply as the number 1 or 0.
		 */
		int canDelete() {
			return isOffer() && !settled && !deleted ? 1 : 0;
		}

		TLine line(Dish dish) {
			for (TLine l : lines) {
				if (l.dish == dish) {
					return l;
				}
			}
			return null;
		}
	}

	/**
	 * Reserves nothing. The transfer line's left only drops in applyChange(), so other users can
	 * hold rows for the same portions.
	 */
	static final class ChangeCartRow {
		final String id;
		final User user;
		final Transfer transfer;
		final Dish dish;
		int qty;

		ChangeCartRow(String id, User user, Transfer transfer, Dish dish, int qty) {
			this.id = id;
			this.user = user;
			this.transfer = transfer;
			this.dish = dish;
			this.qty = qty;
		}
	}

	/**
	 * URL prefix for the about page, banner pages, dish pages and images.
	 */
	private final String base;
	private final Map<String, User> users = new LinkedHashMap<>();
	/**
	 * Entries are only ever added, so each login adds a token and earlier tokens from the same
	 * user stay valid.
	 */
	private final Map<String, User> tokens = new HashMap<>();
	private final Map<String, Mess> messes = new LinkedHashMap<>();
	private final Map<String, Repast> repasts = new LinkedHashMap<>();
	private final Map<String, Dish> dishes = new LinkedHashMap<>();
	/** Portions sold per "dishId|yyyy-MM-dd". */
	private final Map<String, Integer> sold = new HashMap<>();
	/**
	 * One list shared by all users. userRows() filters it per user.
	 */
	private final List<CartRow> cart = new ArrayList<>();
	private final List<ChangeCartRow> changeCart = new ArrayList<>();
	private final List<Order> orders = new ArrayList<>();
	private final List<Transfer> transfers = new ArrayList<>();
	private final List<Notice> notices = new ArrayList<>(); // newest first
	private final List<Ad> ads = new ArrayList<>();
	/**
	 * Counters are pre-incremented, so the first order id is "10001" and the first transfer id is
	 * "20001". Offers and "接餐" records share transferSeq.
	 */
	private int cartSeq = 0, changeCartSeq = 0, orderSeq = 10000, transferSeq = 20000, adviceSeq = 0, addressSeq = 0;

	Canteen(String base) {
		this.base = base;
		seed();
	}

	// ---------------------------------------------------------------- seed data

	private void seed() {
		for (Mess m : List.of(new Mess("m1", "第一食堂"), new Mess("m2", "第二食堂"))) {
			messes.put(m.id(), m);
		}
		// The ids r1 to r4 are what the Repast parameters and the dish ids refer to.
		repasts.put("r1", new Repast("r1", "早餐", LocalTime.of(7, 30)));
		repasts.put("r2", new Repast("r2", "午餐", LocalTime.of(11, 30)));
		repasts.put("r3", new Repast("r3", "晚餐", LocalTime.of(17, 30)));
		repasts.put("r4", new Repast("r4", "夜宵", LocalTime.of(21, 0)));
		// mess repast name price normalPrice(- = none) stock(-1 = unlimited)
		String[] menu = {
				"m1 r1 豆浆 2.00 - -1", "m1 r1 油条 1.50 - -1", "m1 r1 小笼包 6.00 8.00 20", "m1 r1 茶叶蛋 1.00 - -1",
				"m1 r2 宫保鸡丁 15.00 - -1", "m1 r2 红烧排骨 22.00 26.00 3", "m1 r2 鱼香肉丝 14.00 - -1",
				"m1 r2 麻婆豆腐 9.00 - -1", "m1 r2 西红柿炒鸡蛋 10.00 12.00 -1", "m1 r2 清炒时蔬 6.00 - -1",
				"m1 r2 回锅肉 16.00 - 10", "m1 r2 糖醋里脊 18.00 - -1", "m1 r2 土豆炖牛肉 20.00 - 8",
				"m1 r2 米饭 1.00 - -1", "m1 r2 酸辣汤 5.00 - -1", "m1 r2 猪肉水饺 12.00 - -1",
				"m1 r3 牛肉面 14.00 - -1", "m1 r3 干炒河粉 12.00 13.00 -1", "m1 r3 蛋炒饭 10.00 - -1",
				"m1 r3 鲜肉馄饨 9.00 - -1", "m1 r3 拍黄瓜 5.00 - 20",
				"m1 r4 烤串 8.00 - -1", "m1 r4 炒面 10.00 - -1", "m1 r4 皮蛋瘦肉粥 3.00 - -1",
				"m2 r1 肉包子 2.00 - -1", "m2 r1 小米粥 2.00 - -1", "m2 r1 煎饼果子 6.00 - 15",
				"m2 r2 黄焖鸡米饭 18.00 20.00 -1", "m2 r2 酸菜鱼 25.00 - 5", "m2 r2 卤肉盖饭 13.00 - -1",
				"m2 r2 鸡丝凉面 9.00 - -1", "m2 r2 紫菜蛋汤 4.00 - -1",
				"m2 r3 麻辣香锅 22.00 - -1", "m2 r3 炸酱面 12.00 - -1", "m2 r3 扬州炒饭 11.00 - -1", "m2 r3 番茄蛋汤 4.00 - -1",
				"m2 r4 关东煮 8.00 - -1", "m2 r4 炒年糕 9.00 - -1",
		};
		// Numbers dishes from 1 within each mess+repast pair ("m1r2"), in menu order.
		Map<String, Integer> counts = new HashMap<>();
		for (String line : menu) {
			String[] f = line.split(" ");
			Mess mess = messes.get(f[0]);
			Repast repast = repasts.get(f[1]);
			// merge returns the updated count, which becomes the dish's running number.
			int n = counts.merge(f[0] + f[1], 1, Integer::sum);
			// The id tells where a dish is served: mess digit, repast digit, number (1203 = m1 r2 #3).
			String id = f[0].substring(1) + f[1].substring(1) + String.format("%02d", n);
			// A "-" in the fifth field means no normal price, and the last field is the daily
			// stock.
			dishes.put(id, new Dish(id, mess, repast, f[2], new BigDecimal(f[3]),
					f[4].equals("-") ? null : new BigDecimal(f[4]), Integer.parseInt(f[5])));
		}

		// All seeded times are relative to the day the server starts, so the sample history always
		// ends shortly before today.
		LocalDate today = LocalDate.now();
		User u1 = addUser(CanteenServer.USER1, CanteenServer.PWD1, "张三", "研发部");
		u1.book("充值", money("300.00"), today.minusDays(30).atTime(9, 0));
		// The loop runs d = 29, 27, …, 1, which is 15 lunch charges of 8 + d%7 + 0.50 each (d = 29
		// gives 9.50). The 100.00 recharge on d = 15 is booked before that day's charge.
		for (int d = 29; d >= 1; d -= 2) {
			if (d == 15) {
				u1.book("充值", money("100.00"), today.minusDays(d).atTime(9, 0));
			}
			u1.book("消费", BigDecimal.valueOf(8 + d % 7).add(money("0.50")).negate(), today.minusDays(d).atTime(12, 10));
		}
		addAdvice(u1, "希望午餐多一些清淡的菜品。", today.minusDays(6).atTime(13, 20));
		addAdvice(u1, "第一食堂的排骨很好吃，能否多备一些？", today.minusDays(2).atTime(12, 45));
		addAddress(u1, "A座3层 研发部");
		addAddress(u1, "A座5层 大会议室");
		addAddress(u1, "B座1层 前台");

		User u2 = addUser(CanteenServer.USER2, CanteenServer.PWD2, "李四", "行政部");
		u2.book("充值", money("50.00"), today.minusDays(10).atTime(9, 0));
		u2.book("消费", money("-12.00"), today.minusDays(8).atTime(12, 5));
		u2.book("消费", money("-13.50"), today.minusDays(5).atTime(12, 5));
		addAdvice(u2, "夜宵能否提供热汤？", today.minusDays(3).atTime(21, 30));
		addAddress(u2, "B座2层 行政部");
		addAddress(u2, "C座1层 大厅");

		String[][] themes = {
				{"菜单更新", "本周菜单已更新，新增多款时令菜品，欢迎品尝。"},
				{"订餐提醒", "请于每日10:00前完成当日午餐预订，逾期将无法订餐。"},
				{"优惠活动", "部分菜品限时优惠，数量有限，先订先得。"},
				{"卫生检查", "食堂将于本周进行卫生检查，届时部分窗口暂停供应。"}};
		// i = 0 gives notice 12 dated today and i = 11 gives notice 1 dated 22 days back. Ids fall
		// as the dates get older, and the themes repeat every four notices.
		for (int i = 0; i < 12; i++) {
			int no = 12 - i;
			String title = themes[i % 4][0] + "（第" + no + "期）";
			notices.add(new Notice(String.valueOf(no), title, today.minusDays(2L * i).atTime(9, 0),
					"各位同事：" + themes[i % 4][1] + "（第" + no + "期）"));
		}

		// Each mess gets a web-page banner followed by a banner for its first lunch dish in menu
		// order (1201 for m1, 2201 for m2). The get() relies on every mess having a lunch dish.
		for (Mess m : messes.values()) {
			ads.add(new Ad(m, m.name() + "新品推荐", base + "/ad/" + m.id() + ".html", null));
			Dish lunch = dishes.values().stream().filter(d -> d.mess() == m && d.repast().id().equals("r2")).findFirst().get();
			ads.add(new Ad(m, "今日推荐：" + lunch.name(), null, lunch));
		}
	}

	private User addUser(String uid, String pwd, String name, String dept) {
		User u = new User(uid, pwd, name, dept);
		users.put(uid, u);
		return u;
	}

	private void addAdvice(User u, String content, LocalDateTime at) {
		u.advices.add(new Advice(String.valueOf(++adviceSeq), content, at));
	}

	private void addAddress(User u, String text) {
		u.addresses.add(new Address(String.valueOf(++addressSeq), text));
	}

	// ---------------------------------------------------------------- dispatch

	Map<String, Object> handle(Map<String, String> p) {
		// A missing Type becomes "" and reaches the default branch as unsupported.
		String type = p.getOrDefault("Type", "");
		try {
			if (type.equals("Login")) {
				return login(p);
			}
			// A missing Token looks up "", which is never a key, so the request gets 404.
			User u = tokens.get(p.getOrDefault("Token", ""));
			if (u == null) {
				return fail(404, "登录已失效，请重新登录");
			}
			return switch (type) {
				case "queryAccount" -> account(u);
				case "ChangePassword" -> changePassword(u, p);
				case "ConsumptionHistogram" -> consumption(u, p);
				// Newest first. Positive amounts get a "+" and negative ones keep their own minus,
				// so 300.00 shows as "+300.00" and a charge of 9.5 as "-9.50".
				case "AccountChanges" -> paged(reversed(u.changes), p, (c, row) -> m("Row", row, "Type", c.type(),
						"Time", DASH.format(c.time()), "amount", (c.amount().signum() > 0 ? "+" : "") + money(c.amount())));
				case "queryAdvice" -> paged(reversed(u.advices), p, (a, row) -> m("RowNum", row, "Id", a.id(),
						"CONTENT", a.content(), "ADVICETIME", SLASH.format(a.time())));
				case "sendAdvice" -> sendAdvice(u, p);
				case "GetAddressList" -> paged(u.addresses, p, (a, row) -> m("Row", row, "AddressId", a.id(), "address", a.text()));
				// Not paged: it always returns every mess in seed order.
				case "GetMessList" -> list(new ArrayList<>(messes.values()), 0, messes.size(),
						(ms, row) -> m("Mess", ms.id(), "MessName", ms.name()));
				case "GetBanderList" -> banners(p);
				// Page is the first row (1-based) here, not a page number: rows Page..Page+Rows-1.
				case "queryNotice" -> list(notices, Math.max(intParam(p, "Page", 1), 1) - 1, rows(p), this::noticeRow);
				case "queryNoticeInfo" -> noticeInfo(p);
				case "queryMenuList" -> menuList(u, p);
				case "queryMenuDetail" -> menuDetail(p);
				case "AddShoppingCart" -> addCart(u, p);
				case "queryShoppingCart" -> paged(userRows(cart, u), p, this::cartRow);
				case "ShoppingCartVaild" -> cartValid(u, p);
				case "ShoppingSettleCartVaild" -> settleValid(u, p);
				case "OrderSettle" -> settle(u, p);
				// Orders are appended when paid, so reversing puts the newest first.
				case "queryOrderList" -> paged(reversed(userOrders(u)), p, this::orderRow);
				case "queryOrderDetail" -> orderDetail(u, p);
				case "queryValidMenu" -> validMenu(u, p);
				case "IsCanChange" -> canAct(u, p, "转餐");
				case "IsCanWithdraw" -> canAct(u, p, "退餐");
				case "Change" -> offer(u, p);
				case "Withdraw" -> withdraw(u, p);
				case "queryApplyChangeMenu" -> offeredMenu(u, p);
				case "AddChangeShoppingCart" -> addChangeCart(u, p);
				case "queryChangeShoppingCart" -> paged(userRows(changeCart, u), p, this::changeCartRow);
				// Runs the same checks applyChange() runs first, but changes nothing.
				case "ChangeShoppingCartVaild" -> {
					changeCheck(u, p.get("ShoppingCart"));
					yield done("可以领取");
				}
				case "ApplyChange" -> applyChange(u, p);
				case "queryChangeList" -> paged(reversed(userTransfers(u)), p, this::transferRow);
				case "queryChangeDetail" -> transferDetail(u, p);
				case "cancelApplyChange" -> cancelOffer(u, p);
				default -> fail(500, "不支持的请求类型：" + type);
			};
		} catch (Refusal r) {
			return fail(r.code, r.getMessage());
		}
	}

	// ---------------------------------------------------------------- account

	private Map<String, Object> login(Map<String, String> p) {
		// The company code must match before the user is looked up.
		if (!CanteenServer.COMPANY.equals(p.get("CompanyId"))) {
			return fail(500, "单位代码不正确");
		}
		User u = users.get(p.getOrDefault("Uid", ""));
		if (u == null || !u.pwd.equals(p.get("Pwd"))) {
			return fail(500, "用户名或密码错误");
		}
		// A random UUID without its dashes: 32 hex characters.
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, u);
		// The meal list is returned in seed order, r1 to r4.
		List<Object> list = new ArrayList<>();
		for (Repast r : repasts.values()) {
			list.add(m("ID", r.id(), "Name", r.name()));
		}
		Map<String, Object> reply = done("登录成功");
		reply.put("Token", token);
		reply.put("CompanyUrl", base + "/about.html");
		reply.put("PhoneNum", PHONE);
		reply.put("Result", m("List", list));
		return reply;
	}

	private Map<String, Object> account(User u) {
		// A one-row list so that the reply has the same shape as the other lists.
		return list(List.of(u), 0, 1, (x, row) -> m("Account", money(x.balance), "PesonName", x.name,
				"CompanyName", COMPANY_NAME, "DpName", x.dept));
	}

	private Map<String, Object> changePassword(User u, Map<String, String> p) {
		// A missing OldPwd never equals the stored password, so it is refused.
		if (!u.pwd.equals(p.get("OldPwd"))) {
			throw new Refusal(500, "原密码不正确");
		}
		String pwd = p.getOrDefault("NewPwd", "");
		if (pwd.isEmpty()) {
			throw new Refusal(500, "新密码不能为空");
		}
		u.pwd = pwd;
		return done("密码修改成功");
	}

	/** What the user spent per day (charges less refunds), newest day first in paging, each page oldest first. */
	private Map<String, Object> consumption(User u, Map<String, String> p) {
		Map<LocalDate, BigDecimal> perDay = new HashMap<>();
		LocalDate today = LocalDate.now(), first = today;
		for (Change c : u.changes) {
			LocalDate day = c.time().toLocalDate();
			// The earliest change of any type sets how many days the chart spans. With no changes,
			// first stays today and the chart has one day.
			first = day.isBefore(first) ? day : first;
			// Recharges are skipped. Charges are negative, so negating makes them positive spend,
			// while refunds are positive and reduce that day's spend.
			if (!c.type().equals("充值")) {
				perDay.merge(day, c.amount().negate(), BigDecimal::add);
			}
		}
		// Example: first change 30 days ago gives total 31. Page 1 with Rows 10 covers today back
		// to 9 days ago.
		int total = (int) ChronoUnit.DAYS.between(first, today) + 1, rows = rows(p);
		int from = (Math.max(intParam(p, "Page", 1), 1) - 1) * rows;
		List<LocalDate> days = new ArrayList<>();
		for (int i = from; i < Math.min(total, from + rows); i++) {
			days.add(today.minusDays(i));
		}
		// Paging ran newest first. Reversing makes each page read oldest to newest.
		Collections.reverse(days);
		List<Object> list = new ArrayList<>();
		for (LocalDate day : days) {
			// A day where refunds exceed charges shows 0 rather than a negative amount.
			BigDecimal spent = perDay.getOrDefault(day, BigDecimal.ZERO).max(BigDecimal.ZERO);
			list.add(m("Row", list.size() + 1, "Amount", spent.setScale(2, RoundingMode.HALF_UP).doubleValue(), "Time", DAY.format(day)));
		}
		return ok("total", total, "List", list);
	}

	private Map<String, Object> sendAdvice(User u, Map<String, String> p) {
		// Trimmed, so a message of only spaces is refused.
		String text = p.getOrDefault("Message", "").trim();
		if (text.isEmpty()) {
			throw new Refusal(500, "请输入留言建议");
		}
		addAdvice(u, text, LocalDateTime.now());
		return done("提交成功");
	}

	// ---------------------------------------------------------------- banners and notices

	private Map<String, Object> banners(Map<String, String> p) {
		// An unknown or missing PlaceId gives null. No ad or dish has a null mess, so both lists
		// come back empty.
		Mess mess = messes.get(p.getOrDefault("PlaceId", ""));
		List<Object> adList = new ArrayList<>(), menuList = new ArrayList<>();
		for (Ad ad : ads) {
			if (ad.mess() == mess) {
				// Web-page banners use a per-mess image. Dish banners use the dish's own image and
				// MenuId.
				adList.add(ad.dish() == null
						? m("MenuId", "", "JumpUrl", ad.jumpUrl(), "MenuName", "", "Title", ad.title(), "linkUrl", base + "/img/ad-" + mess.id() + ".png")
						: m("MenuId", ad.dish().id(), "JumpUrl", "", "MenuName", ad.dish().name(), "Title", ad.title(), "linkUrl", image(ad.dish())));
			}
		}
		for (Dish d : dishes.values()) {
			// The special-offer list is every dish of the mess that has a normal price.
			if (d.mess() == mess && d.normalPrice() != null) {
				menuList.add(m("MenuId", d.id(), "JumpUrl", "", "MenuName", d.name(), "Title", "特价：" + d.name(), "linkUrl", image(d)));
			}
		}
		return ok("AdList", adList, "MenuList", menuList);
	}

	private Map<String, Object> noticeRow(Notice n, int row) {
		return m("RowNum", row, "Id", n.id(), "Name", "食堂管理处", "Title", n.title(), "Time", SLASH.format(n.time()), "Content", n.content());
	}

	private Map<String, Object> noticeInfo(Map<String, String> p) {
		for (Notice n : notices) {
			// A missing Id is null and matches no notice, so the request is refused.
			if (n.id().equals(p.get("Id"))) {
				return list(List.of(n), 0, 1, this::noticeRow);
			}
		}
		throw new Refusal(500, "公告不存在");
	}

	// ---------------------------------------------------------------- menus and the cart

	private Map<String, Object> menuList(User u, Map<String, String> p) {
		// A missing or unreadable DateTime is refused before anything else is looked up.
		LocalDate date = dateParam(p.get("DateTime"));
		Mess mess = messes.get(p.getOrDefault("Mess", ""));
		Repast repast = repasts.get(p.getOrDefault("Repast", ""));
		List<Dish> offered = new ArrayList<>();
		// A date outside the booking window, or an unknown mess or meal, gives an empty list with
		// total 0.
		if (bookable(date)) {
			for (Dish d : dishes.values()) {
				if (d.mess() == mess && d.repast() == repast) {
					offered.add(d);
				}
			}
		}
		return paged(offered, p, (d, row) -> {
			Map<String, Object> r = menuRow(d, date);
			r.put("Row", String.valueOf(row));
			// orderQty shows what this user already has in the cart for this dish on this date, or
			// 0 if nothing.
			r.put("orderQty", cartRowFor(u, d, date) == null ? 0 : cartRowFor(u, d, date).qty);
			return r;
		});
	}

	private Map<String, Object> menuDetail(Map<String, String> p) {
		Dish d = dish(p.get("MenuID"));
		// Stock is computed for today, whatever day the client is browsing.
		Map<String, Object> r = menuRow(d, LocalDate.now());
		// Odd numeric ids link to a page and even ids carry inline HTML: 1203 gives Url, 1204
		// gives XML.
		if (Integer.parseInt(d.id()) % 2 == 1) {
			r.put("Url", base + "/dish/" + d.id() + ".html");
		} else {
			r.put("XML", "<h3>" + d.name() + "</h3><p>" + description(d) + "</p>");
		}
		r.put("Remark", "");
		return list(List.of(r), 0, 1, (x, row) -> x);
	}

	/** A dish as a menu row: ID and DateTime empty (only cart rows fill them). */
	private Map<String, Object> menuRow(Dish d, LocalDate date) {
		// Price stays a BigDecimal, while NormalPrice is a formatted string or "".
		return m("ID", "", "MenuID", d.id(), "Name", d.name(), "Price", d.price(),
				"NormalPrice", d.normalPrice() == null ? "" : money(d.normalPrice()), "LinkUrl", image(d),
				"Stock", d.stock() < 0 ? "-1" : String.valueOf(remaining(d, date)), "Qty", 0, "orderQty", 0,
				"DateTime", "", "Mess", d.mess().name(), "Repast", d.repast().name(), "ChangeID", "", "Des", description(d));
	}

	private Map<String, Object> addCart(User u, Map<String, String> p) {
		Dish d = dish(p.get("MenuId"));
		LocalDate date = dateParam(p.get("DateTime"));
		if (!bookable(date)) {
			throw new Refusal(500, "该日期不能订餐");
		}
		// Qty is the new absolute count, not an increment. A missing or non-numeric value parses
		// to -1 and is refused.
		int qty = intParam(p, "Qty", -1);
		if (qty < 0) {
			throw new Refusal(500, "数量不正确");
		}
		CartRow row = cartRowFor(u, d, date);
		// With no matching row, remove(null) changes nothing, but the reply is still the removal
		// message.
		if (qty == 0) {
			cart.remove(row);
			return done("已移出购物车");
		}
		// remaining() counts only paid portions, so other users' carts do not lower it. The whole
		// new qty is compared because it replaces the old one.
		if (d.stock() >= 0 && qty > remaining(d, date)) {
			throw new Refusal(500, "库存不足，" + d.name() + "仅剩" + remaining(d, date) + "份");
		}
		if (row == null) {
			cart.add(new CartRow(String.valueOf(++cartSeq), u, d, date, qty));
		} else {
			row.qty = qty;
		}
		return done("已加入购物车");
	}

	private Map<String, Object> cartRow(CartRow c, int row) {
		Map<String, Object> r = menuRow(c.dish, c.date);
		r.put("ID", c.id);
		r.put("Qty", c.qty);
		// The meal's serving time on the booked date.
		r.put("DateTime", SLASH.format(c.date.atTime(c.dish.repast().time())));
		r.put("Row", String.valueOf(row));
		return r;
	}

	private CartRow cartRowFor(User u, Dish d, LocalDate date) {
		for (CartRow c : cart) {
			if (c.user == u && c.dish == d && c.date.equals(date)) {
				return c;
			}
		}
		return null;
	}

	/** The user's cart rows named in "id,id"; a missing one answers 300 so that the app reloads the cart. */
	private List<CartRow> cartRows(User u, String ids) {
		List<CartRow> rows = new ArrayList<>();
		for (String id : splitIds(ids)) {
			// Only the caller's rows are searched, so another user's row id counts as missing.
			CartRow row = userRows(cart, u).stream().filter(c -> c.id.equals(id)).findFirst()
					.orElseThrow(() -> new Refusal(300, "购物车已变化，请刷新后重试"));
			rows.add(row);
		}
		// A missing or all-blank ShoppingCart gives no rows.
		if (rows.isEmpty()) {
			throw new Refusal(300, "请选择要结算的商品");
		}
		return rows;
	}

	private void checkStock(CartRow c) {
		// A row's date is fixed when it is added, while today moves on, so a row may leave the
		// booking window before it is paid for.
		if (!bookable(c.date)) {
			throw new Refusal(300, c.dish.name() + "已过订餐时间");
		}
		if (c.dish.stock() >= 0 && c.qty > remaining(c.dish, c.date)) {
			throw new Refusal(300, "库存不足：" + c.dish.name() + "仅剩" + remaining(c.dish, c.date) + "份");
		}
	}

	private Map<String, Object> cartValid(User u, Map<String, String> p) {
		cartRows(u, p.get("ShoppingCart")).forEach(this::checkStock);
		return done("可以结算");
	}

	/** Settle checks: rows, stock, address, balance. Returns the delivery address (null = self pick-up). */
	private Address settleCheck(User u, Map<String, String> p, List<CartRow> rows) {
		rows.forEach(this::checkStock);
		Address address = null;
		// Delivery only when IsNeedSend is exactly "1", and AddressId must be one of the caller's
		// addresses.
		if ("1".equals(p.get("IsNeedSend"))) {
			address = u.addresses.stream().filter(a -> a.id().equals(p.get("AddressId"))).findFirst()
					.orElseThrow(() -> new Refusal(500, "请选择送餐地址"));
		}
		BigDecimal total = cartTotal(rows);
		// A balance equal to the total is enough.
		if (u.balance.compareTo(total) < 0) {
			throw new Refusal(300, "余额不足：需支付￥" + money(total) + "，账户余额￥" + money(u.balance));
		}
		return address;
	}

	private Map<String, Object> settleValid(User u, Map<String, String> p) {
		List<CartRow> rows = cartRows(u, p.get("ShoppingCart"));
		Address address = settleCheck(u, p, rows);
		int portions = rows.stream().mapToInt(c -> c.qty).sum();
		return done("共" + portions + "份菜品，合计￥" + money(cartTotal(rows)) + "，"
				+ (address == null ? "自取" : "配送至：" + address.text()));
	}

	/** One order per (canteen, meal, date) among the settled rows. */
	private Map<String, Object> settle(User u, Map<String, String> p) {
		List<CartRow> rows = cartRows(u, p.get("ShoppingCart"));
		Address address = settleCheck(u, p, rows);
		// The key is mess id + repast id + the date's ISO text, such as "m1r2" followed by the
		// date. LinkedHashMap keeps first-seen order, so order ids follow cart-row order.
		Map<String, Order> groups = new LinkedHashMap<>();
		for (CartRow c : rows) {
			Order o = groups.computeIfAbsent(c.dish.mess().id() + c.dish.repast().id() + c.date,
					k -> new Order(String.valueOf(++orderSeq), u, c.dish.mess(), c.dish.repast(), c.date, address));
			o.lines.add(new Line(c.dish, c.qty));
			// Stock is used up at payment. Adding to the cart never touches sold.
			sold.merge(soldKey(c.dish, c.date), c.qty, Integer::sum);
		}
		LocalDateTime now = LocalDateTime.now();
		for (Order o : groups.values()) {
			orders.add(o);
			// One charge per order. Nothing is returned or taken yet, so amount(o) covers every
			// portion bought.
			u.book("消费", amount(o).negate(), now);
		}
		// CartRow does not override equals, so exactly these row objects are removed.
		cart.removeAll(rows);
		return done("支付成功");
	}

	// ---------------------------------------------------------------- orders, return and transfer

	private Map<String, Object> orderRow(Order o, int row) {
		// The returning flag and the transfer flag are always the same value.
		boolean can = canAct(o);
		// An order with nothing held left is "已退餐", even if others took the portions. Otherwise a
		// past meal date means done, and any other order is still open.
		String status = o.lines.stream().allMatch(l -> l.held() == 0) ? "已退餐"
				: o.date.isBefore(LocalDate.now()) ? "已完成" : "已下单";
		return m("OrderID", o.id, "Mess", o.mess.name(), "Repast", o.repast.name(), "Date", mealTime(o.date, o.repast),
				"Amount", money(amount(o)), "Status", status, "CanReturn", can ? "1" : "0", "CanChange", can ? "1" : "0",
				"IsNeedSend", o.address == null ? "自取" : "配送", "Address", o.address == null ? "" : o.address.text(), "Row", row);
	}

	private Map<String, Object> orderDetail(User u, Map<String, String> p) {
		Order o = order(u, p.get("OrderID"));
		List<Object> sub = new ArrayList<>();
		for (Line l : o.lines) {
			// Only dishes still held are listed, each with its held count.
			if (l.held() > 0) {
				sub.add(lineRow(l.dish, l.held()));
			}
		}
		return ok("OrderList", List.of(orderRow(o, 1)), "SubOrderList", sub);
	}

	private Map<String, Object> validMenu(User u, Map<String, String> p) {
		Order o = order(u, p.get("OrderId"));
		// Only lines with portions not yet returned, offered or taken, each with its available
		// count.
		List<Line> lines = o.lines.stream().filter(l -> l.available() > 0).toList();
		return paged(lines, p, (l, row) -> lineRow(l.dish, l.available()));
	}

	private Map<String, Object> canAct(User u, Map<String, String> p, String what) {
		if (!canAct(order(u, p.get("OrderId")))) {
			throw new Refusal(500, "该订单没有可" + what + "的菜品");
		}
		return done("");
	}

	/** Whether the order still has portions that may be transferred or returned. */
	private boolean canAct(Order o) {
		// Orders for today still qualify. Past ones never do, whatever they hold.
		return !o.date.isBefore(LocalDate.now()) && o.lines.stream().anyMatch(l -> l.available() > 0);
	}

	/** Parses "menuId-count,menuId-count" against the order's portions still available. */
	private Map<Line, Integer> portions(Order o, String list, String what) {
		// Checked first, so a past order is refused even with a malformed list.
		if (o.date.isBefore(LocalDate.now())) {
			throw new Refusal(500, "已过用餐日期，不能" + what);
		}
		Map<Line, Integer> counts = new LinkedHashMap<>();
		for (String item : splitIds(list)) {
			// Splits at the last dash. An item with no dash, a dish not in this order, or a count
			// that is not a positive number is refused.
			int dash = item.lastIndexOf('-');
			Line l = dash < 0 ? null : o.line(dishes.get(item.substring(0, dash)));
			int n = dash < 0 ? 0 : parseInt(item.substring(dash + 1), 0);
			if (l == null || n <= 0) {
				throw new Refusal(500, "菜品数据不正确：" + item);
			}
			// Repeated dishes add up: "1203-1,1203-2" asks for 3 portions of 1203.
			counts.merge(l, n, Integer::sum);
		}
		if (counts.isEmpty()) {
			throw new Refusal(500, "请选择要" + what + "的菜品");
		}
		// Checked after merging, so split entries cannot together exceed what is available.
		counts.forEach((l, n) -> {
			if (n > l.available()) {
				throw new Refusal(500, l.dish.name() + "最多可" + what + l.available() + "份");
			}
		});
		return counts;
	}

	private Map<String, Object> withdraw(User u, Map<String, String> p) {
		Order o = order(u, p.get("OrderId"));
		BigDecimal refund = BigDecimal.ZERO;
		for (Map.Entry<Line, Integer> e : portions(o, p.get("OrderList"), "退餐").entrySet()) {
			Line l = e.getKey();
			l.returned += e.getValue();
			// Lowering sold gives the portions back to that date's stock.
			sold.merge(soldKey(l.dish, o.date), -e.getValue(), Integer::sum);
			// Refunded at the dish's price, booked as one history entry for the whole return.
			refund = refund.add(l.dish.price().multiply(BigDecimal.valueOf(e.getValue())));
		}
		u.book("退餐退款", refund, LocalDateTime.now());
		return done("退餐成功");
	}

	private Map<String, Object> offer(User u, Map<String, String> p) {
		Order o = order(u, p.get("OrderId"));
		Map<Line, Integer> counts = portions(o, p.get("OrderList"), "转餐");
		Transfer t = new Transfer(String.valueOf(++transferSeq), "转餐", u, o, p.getOrDefault("Remark", ""));
		counts.forEach((l, n) -> {
			// Offering lowers available but not held, so the portions still count in amount(o)
			// until someone takes them.
			l.offered += n;
			t.lines.add(new TLine(l.dish, n, n));
		});
		transfers.add(t);
		return done("转餐申请已提交");
	}

	// ---------------------------------------------------------------- taking transferred portions

	/** Portions others offer for this canteen and meal (today or later), one row per offered dish. */
	private Map<String, Object> offeredMenu(User u, Map<String, String> p) {
		List<Object[]> offers = new ArrayList<>();
		for (Transfer t : transfers) {
			// Only live offers from other users for today or later, matching PlaceId and RepastId.
			if (t.isOffer() && !t.deleted && t.user != u && !t.order.date.isBefore(LocalDate.now())
					&& t.order.mess.id().equals(p.get("PlaceId")) && t.order.repast.id().equals(p.get("RepastId"))) {
				for (TLine l : t.lines) {
					if (l.left > 0) {
						// One row per transfer line with portions left, so a dish offered in two
						// transfers appears twice.
						offers.add(new Object[] {t, l});
					}
				}
			}
		}
		return paged(offers, p, (o, row) -> {
			Transfer t = (Transfer) o[0];
			TLine l = (TLine) o[1];
			ChangeCartRow c = changeRowFor(u, t, l.dish);
			Map<String, Object> r = menuRow(l.dish, t.order.date);
			// putAll keeps menuRow's key positions for keys it replaces and appends Remark. Qty
			// and Stock show the portions still on offer.
			r.putAll(m("ChangeID", t.id, "Qty", l.left, "Stock", String.valueOf(l.left), "orderQty", c == null ? 0 : c.qty,
					"Row", String.valueOf(row), "Remark", t.remark, "Des", "用餐日期：" + DAY.format(t.order.date)));
			return r;
		});
	}

	private Map<String, Object> addChangeCart(User u, Map<String, String> p) {
		// Only offers can be taken; "接餐" record ids are not found.
		Transfer t = transfers.stream().filter(x -> x.isOffer() && x.id.equals(p.get("ChangeID"))).findFirst().orElse(null);
		Dish d = dishes.get(p.getOrDefault("MenuId", ""));
		TLine l = t == null ? null : t.line(d);
		int qty = intParam(p, "Qty", -1);
		// An unknown MenuId gives a null dish, which no transfer line holds, so this refusal
		// covers it too.
		if (l == null || qty < 0) {
			throw new Refusal(500, "转餐菜品不存在");
		}
		ChangeCartRow row = changeRowFor(u, t, d);
		// Removal comes before the owner and stock checks, so a row can always be taken out.
		if (qty == 0) {
			if (row == null) {
				throw new Refusal(201, "购物车中没有该菜品");
			}
			changeCart.remove(row);
			return done("已移出购物车");
		}
		if (t.user == u) {
			throw new Refusal(500, "不能领取自己转让的菜品");
		}
		// left counts only portions already taken, not what other users hold in their change
		// carts.
		if (t.deleted || qty > l.left) {
			throw new Refusal(500, d.name() + "剩余" + (t.deleted ? 0 : l.left) + "份，数量不足");
		}
		if (row == null) {
			changeCart.add(new ChangeCartRow(String.valueOf(++changeCartSeq), u, t, d, qty));
		} else {
			row.qty = qty;
		}
		return done("已加入购物车");
	}

	private Map<String, Object> changeCartRow(ChangeCartRow c, int row) {
		// Never null here: a row is only created for a line of its transfer.
		TLine l = c.transfer.line(c.dish);
		Map<String, Object> r = menuRow(c.dish, c.transfer.order.date);
		r.putAll(m("ID", c.id, "ChangeID", c.transfer.id, "Qty", c.qty, "Stock", String.valueOf(l.left),
				"DateTime", mealTime(c.transfer.order.date, c.dish.repast()), "Row", String.valueOf(row)));
		return r;
	}

	private ChangeCartRow changeRowFor(User u, Transfer t, Dish d) {
		for (ChangeCartRow c : changeCart) {
			if (c.user == u && c.transfer == t && c.dish == d) {
				return c;
			}
		}
		return null;
	}

	/** Checks change-cart rows "id,id": present, still on offer, and the balance covers them. */
	private List<ChangeCartRow> changeCheck(User u, String ids) {
		List<ChangeCartRow> rows = new ArrayList<>();
		for (String id : splitIds(ids)) {
			ChangeCartRow c = userRows(changeCart, u).stream().filter(x -> x.id.equals(id)).findFirst()
					.orElseThrow(() -> new Refusal(300, "购物车已变化，请刷新后重试"));
			TLine l = c.transfer.line(c.dish);
			// Checked per row. Two rows can't point at the same transfer line for one user,
			// because addChangeCart() updates an existing row.
			if (c.transfer.deleted || c.transfer.order.date.isBefore(LocalDate.now()) || c.qty > l.left) {
				throw new Refusal(300, c.dish.name() + "剩余" + (c.transfer.deleted ? 0 : l.left) + "份，数量不足");
			}
			rows.add(c);
		}
		if (rows.isEmpty()) {
			throw new Refusal(300, "请选择要结算的商品");
		}
		BigDecimal total = BigDecimal.ZERO;
		for (ChangeCartRow c : rows) {
			total = total.add(c.dish.price().multiply(BigDecimal.valueOf(c.qty)));
		}
		if (u.balance.compareTo(total) < 0) {
			throw new Refusal(300, "余额不足：需支付￥" + money(total) + "，账户余额￥" + money(u.balance));
		}
		return rows;
	}

	/** The taker pays, the offerer gets the money back; one "接餐" record per transfer taken from. */
	private Map<String, Object> applyChange(User u, Map<String, String> p) {
		// Here OrderList holds change-cart row ids, not dish counts.
		List<ChangeCartRow> rows = changeCheck(u, p.get("OrderList"));
		Map<Transfer, Transfer> taken = new LinkedHashMap<>();
		LocalDateTime now = LocalDateTime.now();
		for (ChangeCartRow c : rows) {
			Transfer t = c.transfer;
			BigDecimal amount = c.dish.price().multiply(BigDecimal.valueOf(c.qty));
			TLine l = t.line(c.dish);
			// Portions move on both sides: off the offer's left and, on the offerer's order, from
			// offered to taken. The order's held and amount() drop.
			l.left -= c.qty;
			l.taken += c.qty;
			Line ol = t.order.line(c.dish);
			ol.offered -= c.qty;
			ol.taken += c.qty;
			// Any take marks the offer settled, so canDelete() becomes 0 and it can't be
			// cancelled, even with portions left.
			t.settled = true;
			// The taker pays and the offerer gets back the same amount at the dish's price.
			u.book("接餐消费", amount.negate(), now);
			t.user.book("转餐退款", amount, now);
			// One "接餐" record per offer taken from. It belongs to the taker and points at the
			// offerer's order.
			Transfer mine = taken.computeIfAbsent(t, k -> new Transfer(String.valueOf(++transferSeq), "接餐", u, t.order, t.remark));
			mine.settled = true;
			// Made with left 0 and taken set to the count, so transferRow() reports its portions
			// as taken.
			TLine ml = new TLine(c.dish, c.qty, 0);
			ml.taken = c.qty;
			mine.lines.add(ml);
		}
		// Added after the loop, so the offer scan above never sees them.
		transfers.addAll(taken.values());
		changeCart.removeAll(rows);
		return done("领取成功");
	}

	// ---------------------------------------------------------------- transfer records

	private Map<String, Object> transferRow(Transfer t, int row) {
		// total prices every portion in the record; returned prices those taken so far.
		BigDecimal total = BigDecimal.ZERO, returned = BigDecimal.ZERO;
		for (TLine l : t.lines) {
			total = total.add(l.dish.price().multiply(BigDecimal.valueOf(l.qty)));
			returned = returned.add(l.dish.price().multiply(BigDecimal.valueOf(l.taken)));
		}
		boolean offer = t.isOffer();
		return m("ID", t.id, "Mess", t.order.mess.name(), "Repast", t.order.repast.name(),
				"Date", mealTime(t.order.date, t.order.repast), "Type", t.type, "IsDeleted", t.deleted ? "已撤销" : "",
				"IsSettle", t.settled ? "已结算" : "未结算", "Reason", t.remark,
				"IsRefund", !offer ? "" : returned.signum() > 0 ? "已退款" : "未退款",
				"OrderAmount", money(total), "ReturnAmount", money(offer ? returned : BigDecimal.ZERO),
				"canDelete", t.canDelete(), "Row", row);
	}

	private Transfer transfer(User u, String id) {
		// Only the caller's own records are found.
		return userTransfers(u).stream().filter(t -> t.id.equals(id)).findFirst()
				.orElseThrow(() -> new Refusal(500, "转餐记录不存在"));
	}

	private Map<String, Object> transferDetail(User u, Map<String, String> p) {
		Transfer t = transfer(u, p.get("ChangeID"));
		List<Object> sub = new ArrayList<>();
		for (TLine l : t.lines) {
			// Lists the portions in the record, not those still left.
			sub.add(lineRow(l.dish, l.qty));
		}
		return ok("OrderList", List.of(transferRow(t, 1)), "SubOrderList", sub);
	}

	/** Withdraws what is still on offer: the portions go back to the order. */
	private Map<String, Object> cancelOffer(User u, Map<String, String> p) {
		Transfer t = transfer(u, p.get("ChangeId"));
		// Only an offer that is not deleted and that nobody has taken from yet can be cancelled.
		if (t.canDelete() != 1) {
			throw new Refusal(500, "该转餐申请不能取消");
		}
		for (TLine l : t.lines) {
			// Only portions still on offer go back to the order's available count.
			t.order.line(l.dish).offered -= l.left;
			l.left = 0;
		}
		t.deleted = true;
		// Removes every user's change-cart rows that point at this offer.
		changeCart.removeIf(c -> c.transfer == t);
		return done("已取消转餐申请");
	}

	// ---------------------------------------------------------------- lookups and helpers

	private Dish dish(String id) {
		// A null id becomes "", which is no dish id.
		Dish d = dishes.get(id == null ? "" : id);
		if (d == null) {
			throw new Refusal(500, "菜品不存在");
		}
		return d;
	}

	private Order order(User u, String id) {
		// Only the caller's orders are found, so another user's order id is "not found".
		return userOrders(u).stream().filter(o -> o.id.equals(id)).findFirst()
				.orElseThrow(() -> new Refusal(500, "订单不存在"));
	}

	private List<Order> userOrders(User u) {
		// toList() returns an unmodifiable list. reversed() copies before reversing it.
		return orders.stream().filter(o -> o.user == u).toList();
	}

	private List<Transfer> userTransfers(User u) {
		return transfers.stream().filter(t -> t.user == u).toList();
	}

	private static <T> List<T> userRows(List<T> rows, User u) {
		// Works only on lists of CartRow or ChangeCartRow.
		return rows.stream().filter(r -> (r instanceof CartRow c ? c.user : ((ChangeCartRow) r).user) == u).toList();
	}

	private Map<String, Object> lineRow(Dish d, int qty) {
		return m("Name", d.name(), "Price", d.price(), "Qty", qty, "MenuID", d.id(),
				"NormalPrice", d.normalPrice() == null ? "" : money(d.normalPrice()));
	}

	private int remaining(Dish d, LocalDate date) {
		// Example: stock 3 with 2 sold gives 1. The max keeps the result from going below 0.
		return d.stock() < 0 ? Integer.MAX_VALUE : Math.max(0, d.stock() - sold.getOrDefault(soldKey(d, date), 0));
	}

	private static String soldKey(Dish d, LocalDate date) {
		// The dish id, a bar, then the date's ISO text.
		return d.id() + "|" + date;
	}

	/** Menus are offered for today and the 6 days after. */
	private static boolean bookable(LocalDate date) {
		LocalDate today = LocalDate.now();
		// Today through today + 6, seven days in all.
		return !date.isBefore(today) && date.isBefore(today.plusDays(7));
	}

	private static BigDecimal cartTotal(List<CartRow> rows) {
		BigDecimal total = BigDecimal.ZERO;
		for (CartRow c : rows) {
			total = total.add(c.dish.price().multiply(BigDecimal.valueOf(c.qty)));
		}
		return total;
	}

	/** What the user still holds of the order (bought less returned and taken by others). */
	private static BigDecimal amount(Order o) {
		BigDecimal total = BigDecimal.ZERO;
		for (Line l : o.lines) {
			total = total.add(l.dish.price().multiply(BigDecimal.valueOf(l.held())));
		}
		return total;
	}

	private String image(Dish d) {
		return base + "/img/" + d.id() + ".png";
	}

	private static String description(Dish d) {
		return d.mess().name() + d.repast().name() + "供应，" + d.name() + "，当日现做。";
	}

	private static String mealTime(LocalDate date, Repast r) {
		return SLASH.format(date.atTime(r.time()));
	}

	/** The date part of "yyyy-MM-dd HH:mm", "yyyy-MM-dd" or "yyyy/MM/dd HH:mm:ss". */
	private static LocalDate dateParam(String s) {
		// Regex groups hold at most four and two digits, so parsing can't overflow. An impossible
		// date such as month 13 makes LocalDate.of throw.
		Matcher mt = DATE.matcher(s == null ? "" : s);
		try {
			if (mt.find()) {
				return LocalDate.of(Integer.parseInt(mt.group(1)), Integer.parseInt(mt.group(2)), Integer.parseInt(mt.group(3)));
			}
		} catch (DateTimeException e) {
			// falls through to the refusal
		}
		throw new Refusal(500, "日期格式不正确");
	}

	private static List<String> splitIds(String ids) {
		List<String> out = new ArrayList<>();
		// Blank entries are dropped and the rest trimmed, so " 3, ,5" gives "3" and "5". A null or
		// empty string gives an empty list.
		for (String s : (ids == null ? "" : ids).split(",")) {
			if (!s.trim().isEmpty()) {
				out.add(s.trim());
			}
		}
		return out;
	}

	private static int intParam(Map<String, String> p, String key, int dflt) {
		return parseInt(p.get(key), dflt);
	}

	private static int parseInt(String s, int dflt) {
		try {
			return s == null ? dflt : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	private static int rows(Map<String, String> p) {
		// Missing, unreadable or below 1 gives 10.
		int rows = intParam(p, "Rows", 10);
		return rows < 1 ? 10 : rows;
	}

	private static <T> List<T> reversed(List<T> list) {
		// Copies first, so the list passed in is never reordered.
		List<T> copy = new ArrayList<>(list);
		Collections.reverse(copy);
		return copy;
	}

	private static BigDecimal money(String s) {
		return new BigDecimal(s);
	}

	static String money(BigDecimal b) {
		// Example: 9.5 gives "9.50", and toPlainString never uses exponent notation.
		return b.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** A page of rows by Page (1-based page number) and Rows. */
	private static <T> Map<String, Object> paged(List<T> all, Map<String, String> p, BiFunction<T, Integer, Map<String, Object>> row) {
		int rows = rows(p);
		// Example: Page 2 with Rows 10 starts at index 10. A Page below 1 counts as 1.
		return list(all, (Math.max(intParam(p, "Page", 1), 1) - 1) * rows, rows, row);
	}

	/** Rows from..from+count-1 of all (row numbers 1-based), with "total" = all rows. */
	private static <T> Map<String, Object> list(List<T> all, int from, int count, BiFunction<T, Integer, Map<String, Object>> row) {
		List<Object> out = new ArrayList<>();
		// A start past the end gives an empty List, while total still counts every row. Row
		// numbers run on across pages, so page 2 starts at 11.
		for (int i = from; i < Math.min(all.size(), from + count); i++) {
			out.add(row.apply(all.get(i), i + 1));
		}
		return ok("total", all.size(), "List", out);
	}

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<>();
		// Takes key-value pairs; keys must be Strings. A repeated key replaces the value but keeps
		// its first position.
		for (int i = 0; i < kv.length; i += 2) {
			map.put((String) kv[i], kv[i + 1]);
		}
		return map;
	}

	static Map<String, Object> ok(Object... kv) {
		// Any field passed in comes after ResultCode 200 and an empty Reason.
		Map<String, Object> map = done("");
		map.putAll(m(kv));
		return map;
	}

	static Map<String, Object> done(String reason) {
		// The same shape as fail(), with ResultCode 200.
		return m("ResultCode", 200, "Reason", reason);
	}

	static Map<String, Object> fail(int code, String reason) {
		return m("ResultCode", code, "Reason", reason);
	}
}
