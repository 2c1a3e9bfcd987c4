// Test stand-in for the shop's HTTP server: purchase.php (the cart), order.php, express.php and the payment page alipay_web.php.
package com.drarevio.server;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The cart per user, orders made from it, and their tracking. Order status: "1" unpaid, "2" deposit paid,
 * "3" paid (or cash on delivery), "5" shipped, "6" received. payType: "1" online, "2" deposit, "3" cash on
 * delivery. Only {@link #pay} (the test hook) pays.
 */
class OrdersApi {

	private final Shop shop;
	private int nextOrder = 1;

	OrdersApi(Shop shop) {
		this.shop = shop;
	}

	// ---- purchase.php ----

	Map<String, Object> purchase(Req r) {
		switch (r.act()) {
		case "list": return cartList(r);
		case "add": return cartChange(r, true);
		case "edit": return cartChange(r, false);
		case "del": return cartDelete(r);
		default: return null;
		}
	}

	/** The cart (Purchase). A known purchase code (scanned) first adds its goods to the cart. */
	private Map<String, Object> cartList(Req r) {
		if (!shop.users.containsKey(r.s("userId"))) {
			Map<String, Object> m = Req.status("402");
			m.put("goodsList", new ArrayList<>());
			return m;
		}
		Map<String, Integer> cart = shop.cart(r.s("userId"));
		List<Shop.Line> scanned = shop.seed.purchaseCodes.get(r.s("code"));
		if (scanned != null) {
			for (Shop.Line l : scanned) {
				cart.merge(l.brandId, l.num, Integer::sum);
			}
		}
		List<Object> list = new ArrayList<>();
		for (Map.Entry<String, Integer> e : cart.entrySet()) {
			Shop.Goods g = shop.goods.get(e.getKey());
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("brandId", g.id);
			item.put("num", String.valueOf(e.getValue()));
			item.put("marketPrice", g.marketPrice);
			item.put("brandPrice", Shop.fmt(Shop.unitPrice(g, e.getValue())));
			item.put("order", String.valueOf(g.order));
			item.put("brandTitle", g.title);
			item.put("stock", String.valueOf(g.stock));
			item.put("brandUrl", Shop.picture(r.base, g));
			list.add(item);
		}
		Map<String, Object> m = Req.ok();
		m.put("goodsList", list);
		return m;
	}

	/** goodsList [{brandId, num}]: add adds to the quantity in the cart, edit sets it (0 takes the goods out). */
	private Map<String, Object> cartChange(Req r, boolean add) {
		if (!shop.users.containsKey(r.s("userId"))) {
			return Req.status("402");
		}
		List<Map<String, String>> lines = json(r.s("goodsList"), new TypeToken<List<Map<String, String>>>() {});
		if (lines == null || lines.isEmpty()) {
			return Req.status("400");
		}
		for (Map<String, String> l : lines) {
			if (!shop.goods.containsKey(l.get("brandId")) || number(l.get("num")) < (add ? 1 : 0)) {
				return Req.status("400");
			}
		}
		Map<String, Integer> cart = shop.cart(r.s("userId"));
		for (Map<String, String> l : lines) {
			int num = number(l.get("num"));
			if (add) {
				cart.merge(l.get("brandId"), num, Integer::sum);
			} else if (num == 0) {
				cart.remove(l.get("brandId"));
			} else {
				cart.put(l.get("brandId"), num);
			}
		}
		return Req.ok();
	}

	/** A JSON parameter as the given type, or null when it is missing or not that JSON. */
	private static <T> T json(String text, TypeToken<T> type) {
		try {
			return new Gson().fromJson(text, type.getType());
		} catch (JsonParseException e) {
			return null;
		}
	}

	private static int number(String s) {
		try {
			return Integer.parseInt(s == null ? "" : s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** goodsList ["12","34"]: takes those goods out of the cart. */
	private Map<String, Object> cartDelete(Req r) {
		if (!shop.users.containsKey(r.s("userId"))) {
			return Req.status("402");
		}
		List<String> ids = json(r.s("goodsList"), new TypeToken<List<String>>() {});
		if (ids == null) {
			return Req.status("400");
		}
		for (String id : ids) {
			shop.cart(r.s("userId")).remove(id);
		}
		return Req.ok();
	}

	// ---- order.php ----

	Map<String, Object> order(Req r) {
		switch (r.act()) {
		case "save": return save(r);
		case "list": return list(r);
		case "detail": return detail(r);
		case "cancelOrder": return cancel(r);
		case "confirmGoods": return confirm(r);
		default: return null;
		}
	}

	/** An order from goodsDetail [{goodsId, goodsNumber}] to an address; its goods leave the cart. */
	private Map<String, Object> save(Req r) {
		Shop.User u = shop.users.get(r.s("userId"));
		if (u == null) {
			return Req.status("402");
		}
		Shop.Address address = null;
		for (Shop.Address a : u.addresses) {
			if (a.addressId.equals(r.s("addressId"))) {
				address = a;
			}
		}
		String payType = r.s("payStatus");
		List<Map<String, String>> detail = json(r.s("goodsDetail"), new TypeToken<List<Map<String, String>>>() {});
		if (address == null || detail == null || detail.isEmpty() || !payType.matches("[123]")) {
			return Req.status("400");
		}
		Shop.Order o = new Shop.Order();
		o.goods = new ArrayList<>();
		for (Map<String, String> d : detail) {
			Shop.Line l = new Shop.Line();
			l.brandId = d.get("goodsId");
			l.num = number(d.get("goodsNumber"));
			Shop.Goods g = shop.goods.get(l.brandId);
			if (g == null || l.num < 1 || l.num > g.stock) {
				return Req.status("400");
			}
			o.goods.add(l);
		}
		o.orderCode = new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", nextOrder++);
		o.userId = u.userId;
		o.payType = payType;
		o.orderStatus = payType.equals("3") ? "3" : "1";
		o.postscript = r.s("postscript");
		o.orderTime = Shop.now();
		shop.price(o, address);
		for (Shop.Line l : o.goods) {
			Shop.Goods g = shop.goods.get(l.brandId);
			g.stock -= l.num;
			g.sales += l.num;
			shop.cart(u.userId).remove(l.brandId);
		}
		shop.orders.put(o.orderCode, o);
		Map<String, Object> m = Req.ok();
		m.put("orderCode", o.orderCode);
		return m;
	}

	/** The orders of one tab: orderStatus "1" unpaid, "2" deposit paid, "3" paid and after. */
	private Map<String, Object> list(Req r) {
		String tab = r.s("orderStatus");
		List<Object> list = new ArrayList<>();
		for (Shop.Order o : shop.orders.values()) {
			boolean inTab = tab.equals("3") ? o.orderStatus.compareTo("3") >= 0 : o.orderStatus.equals(tab);
			if (!o.cancelled && o.userId.equals(r.s("userId")) && inTab) {
				Map<String, Object> item = new LinkedHashMap<>();
				item.put("order_id", o.orderCode);
				item.put("orderCode", o.orderCode);
				item.put("orderPrice", Shop.fmt(Shop.total(o)));
				item.put("orderTime", o.orderTime);
				item.put("orderStatus", o.orderStatus);
				item.put("payType", o.payType);
				item.put("payPrice", Shop.fmt(o.payPrice));
				item.put("depositPrice", Shop.fmt(o.depositPrice));
				item.put("brandDetail", lines(r, o));
				list.add(0, item);
			}
		}
		Map<String, Object> m = Req.status(list.isEmpty() ? "108" : "106");
		m.put("orderCount", String.valueOf(list.size()));
		m.put("orderDetail", list);
		return m;
	}

	/** OrderItemEntity: brandId, brandUrl, brandTitle, brandNum, brandPrice. */
	private List<Object> lines(Req r, Shop.Order o) {
		List<Object> list = new ArrayList<>();
		for (String[] l : o.lines) {
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("brandId", l[0]);
			item.put("brandUrl", Shop.picture(r.base, shop.goods.get(l[0])));
			item.put("brandTitle", l[1]);
			item.put("brandNum", l[3]);
			item.put("brandPrice", l[2]);
			list.add(item);
		}
		return list;
	}

	private Shop.Order find(Req r) {
		Shop.Order o = shop.orders.get(r.s("orderCode"));
		return o == null || o.cancelled ? null : o;
	}

	/** OrderDetailEntity. payMethod "1" online (both full and deposit), "2" cash on delivery. */
	private Map<String, Object> detail(Req r) {
		Shop.Order o = find(r);
		if (o == null) {
			return Req.status("108");
		}
		Map<String, Object> m = Req.ok();
		m.put("orderCode", o.orderCode);
		m.put("orderStatus", o.orderStatus);
		m.put("payType", o.payType);
		m.put("payMethod", o.payType.equals("3") ? "2" : "1");
		m.put("orderPrice", Shop.fmt(Shop.total(o)));
		m.put("depositPrice", Shop.fmt(o.depositPrice));
		m.put("payPrice", Shop.fmt(o.payPrice));
		m.put("endPrice", Shop.fmt(Shop.total(o).subtract(o.payPrice)));
		m.put("goodsPrice", Shop.fmt(o.goodsPrice));
		m.put("freight", Shop.fmt(o.freight));
		m.put("postscript", o.postscript);
		m.put("userName", o.address.contact);
		m.put("phone", o.address.phone);
		m.put("area", o.area);
		m.put("address", o.address.address);
		m.put("brandDetail", lines(r, o));
		return m;
	}

	/** Only an unpaid order can be cancelled; its goods go back to stock. */
	private Map<String, Object> cancel(Req r) {
		Shop.Order o = find(r);
		if (o == null) {
			return Req.status("108");
		}
		if (!o.orderStatus.equals("1")) {
			return Req.status("400");
		}
		o.cancelled = true;
		for (Shop.Line l : o.goods) {
			Shop.Goods g = shop.goods.get(l.brandId);
			g.stock += l.num;
			g.sales -= l.num;
		}
		return Req.ok();
	}

	/** Only a shipped order can be confirmed as received. */
	private Map<String, Object> confirm(Req r) {
		Shop.Order o = find(r);
		if (o == null) {
			return Req.status("108");
		}
		if (!o.orderStatus.equals("5")) {
			return Req.status("400");
		}
		o.orderStatus = "6";
		return Req.ok();
	}

	/** Records a payment: the full price for online orders; for deposit orders the deposit first, then the rest. */
	void pay(String orderCode) {
		Shop.Order o = shop.orders.get(orderCode);
		if (o == null || o.cancelled) {
			throw new IllegalArgumentException("no open order " + orderCode);
		}
		BigDecimal total = Shop.total(o);
		if (o.orderStatus.equals("1") && o.payType.equals("2")) {
			o.payPrice = o.depositPrice;
			o.orderStatus = "2";
		} else if (o.orderStatus.equals("1") || o.orderStatus.equals("2")) {
			o.payPrice = total;
			o.orderStatus = "3";
		} else {
			throw new IllegalStateException("order " + orderCode + " has nothing to pay");
		}
	}

	// ---- express.php ----

	/** express: an array with one record (expressName, orderSn, lastResult [{context, ftime}]); "108" before shipping. */
	Map<String, Object> express(Req r) {
		Shop.Order o = find(r);
		if (o == null || o.express == null) {
			return Req.status("108");
		}
		List<Object> one = new ArrayList<>();
		one.add(o.express);
		Map<String, Object> m = Req.ok();
		m.put("express", one);
		return m;
	}

	// ---- alipay_web.php: the billing stand-in page ----

	/** The payment page: shows the order named by orderCode and pays nothing. */
	String payPage(Req r) {
		Shop.Order o = shop.orders.get(r.s("orderCode"));
		StringBuilder html = new StringBuilder();
		if (o == null || o.cancelled) {
			html.append("<p>订单不存在</p>");
		} else {
			BigDecimal due = o.orderStatus.equals("1") && o.payType.equals("2") ? o.depositPrice
					: Shop.total(o).subtract(o.payPrice);
			html.append("<p>订单号：").append(o.orderCode).append("</p>");
			for (String[] l : o.lines) {
				html.append("<p>").append(l[1]).append(" ￥").append(l[2]).append(" × ").append(l[3]).append("</p>");
			}
			html.append("<p>运费：￥").append(Shop.fmt(o.freight)).append("</p>");
			html.append("<p>应付金额：￥").append(Shop.fmt(due)).append("</p>");
			html.append("<p>支付状态：").append(o.orderStatus.equals("1") ? "未支付" : "已支付 ￥" + Shop.fmt(o.payPrice)).append("</p>");
			html.append("<p>支付服务暂不可用，订单保持未支付。</p>");
		}
		html.append("<p><a href=\"javascript:window.Home.getOrder()\">查看订单</a> ")
				.append("<a href=\"javascript:window.Home.getIndex()\">返回首页</a></p>");
		return Req.page("订单支付", html.toString());
	}
}
