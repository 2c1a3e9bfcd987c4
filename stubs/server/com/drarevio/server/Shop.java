// Test stand-in for the shop's HTTP server: the catalogue seeded from shop-data.json and the state kept in memory.
package com.drarevio.server;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** The shop's data: the catalogue read from the seed file and everything the requests change. */
class Shop {

	static final String DATA = "com/drarevio/server/shop-data.json";

	// ---- the seed file's shape (field name = JSON key) ----

	static class Tier {
		int number;
		String price;
	}

	static class Goods {
		String id, title, unit, marketPrice, detail, industryCode, supplierId;
		int stock, sales, order, pictures, depositPercentage;
		double freightFactor;
		List<Tier> tiers;
	}

	static class Supplier {
		String id, name, address, regionId, tel, industryCode;
		double lng, lat;
		List<String> marks;
	}

	static class ShopGoods {
		String brandId, discount, acPrice;
	}

	static class Agency {
		String id, name, industryCodes, area, address, contact, phone, tel, sellerNum;
		double lng, lat;
		List<ShopGoods> goods;
	}

	static class Activity {
		String id, title, address, detail, time, sellerNum;
		List<ShopGoods> goods;
	}

	static class Special {
		String id, name, agencyId, area, type, time, title, address, detail, sellerNum;
		List<ShopGoods> goods;
	}

	static class Ad {
		String adId, kind, target;
	}

	static class Home {
		List<Ad> ads;
		String acId, selectId, selectTime, tomorrowId;
	}

	static class Region {
		String id, name;
	}

	static class Step {
		String context, ftime;
	}

	static class Express {
		String expressName, orderSn;
		List<Step> lastResult;
	}

	static class Address {
		String addressId, contact, phone, tel, province, city, district, address, code, isDefault;
	}

	static class User {
		String userId, phone, mobile, password, contact, tel, company, address, industryType, head = "";
		List<Address> addresses = new ArrayList<>();
	}

	static class Line {
		String brandId;
		int num;
	}

	static class Order {
		String orderCode, userId, payType, orderStatus, postscript = "", orderTime;
		List<Line> goods;
		Address address;
		Express express;
		// computed when the order is made
		BigDecimal goodsPrice, freight, depositPrice, payPrice = BigDecimal.ZERO;
		String area;
		List<String[]> lines; // brandId, title, unit price, number
		boolean cancelled;
	}

	static class Message {
		String newsId, newsTitle, newsContent, newsTime;
	}

	static class Seed {
		Map<String, String> industries;
		List<Region> regions;
		Map<String, String> freight;
		String freightDefault;
		Map<String, String> version;
		List<Supplier> suppliers;
		List<Goods> goods;
		List<Agency> agencies;
		List<Activity> activities;
		List<Special> specials;
		Home home;
		Map<String, List<Line>> purchaseCodes;
		List<User> users;
		List<Order> orders;
		List<Message> messages;
	}

	// ---- state ----

	final Seed seed;
	final Map<String, Goods> goods = new LinkedHashMap<>();
	final Map<String, Supplier> suppliers = new LinkedHashMap<>();
	final Map<String, Agency> agencies = new LinkedHashMap<>();
	final Map<String, String> regionNames = new HashMap<>();
	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, LinkedHashMap<String, Integer>> carts = new HashMap<>();
	final Map<String, LinkedHashSet<String>> favourites = new HashMap<>();
	final Map<String, Order> orders = new LinkedHashMap<>();
	final List<Map<String, String>> findGoods = new ArrayList<>();
	final List<Map<String, String>> records = new ArrayList<>(); // opinions, evaluations, sign-ups, ad views
	final Map<String, Set<String>> readMessages = new HashMap<>();
	final Map<String, Set<String>> deletedMessages = new HashMap<>();
	final Map<String, String[]> codes = new HashMap<>(); // phone -> {code, time sent}
	final Map<String, byte[]> uploads = new HashMap<>(); // path -> bytes (head pictures)
	String version, versionStatus;
	private int nextId = 100;

	Shop() throws IOException {
		seed = new Gson().fromJson(readSeed(), Seed.class);
		for (Goods g : seed.goods) {
			goods.put(g.id, g);
		}
		for (Supplier s : seed.suppliers) {
			suppliers.put(s.id, s);
		}
		for (Agency a : seed.agencies) {
			agencies.put(a.id, a);
		}
		for (Region r : seed.regions) {
			regionNames.put(r.id, r.name);
		}
		for (User u : seed.users) {
			users.put(u.userId, u);
			for (Address a : u.addresses) {
				a.addressId = newId();
			}
		}
		for (Order o : seed.orders) {
			price(o, users.get(o.userId).addresses.get(0));
			o.payPrice = o.orderStatus.equals("1") ? BigDecimal.ZERO : o.orderStatus.equals("2") ? o.depositPrice : total(o);
			orders.put(o.orderCode, o);
		}
		version = seed.version.get("version");
		versionStatus = seed.version.get("versionStatus");
	}

	/** The seed from the class path, or from the source tree when the class path lacks it. */
	private static String readSeed() throws IOException {
		InputStream in = Shop.class.getClassLoader().getResourceAsStream(DATA);
		if (in == null) {
			Path file = Paths.get("stubs/server", DATA);
			return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
		}
		try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			StringBuilder sb = new StringBuilder();
			char[] buf = new char[4096];
			for (int n; (n = r.read(buf)) > 0;) {
				sb.append(buf, 0, n);
			}
			return sb.toString();
		}
	}

	/** Keeps what a request sent (opinions, evaluations, sign-ups, ad views) under its kind, with the time. */
	void record(Req r, String kind, String... keys) {
		Map<String, String> m = new LinkedHashMap<>();
		m.put("kind", kind);
		for (String k : keys) {
			m.put(k, r.s(k));
		}
		m.put("time", now());
		records.add(m);
	}

	String newId() {
		return String.valueOf(++nextId);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	// ---- money ----

	static BigDecimal money(String s) {
		return new BigDecimal(s).setScale(2, RoundingMode.HALF_UP);
	}

	static String fmt(BigDecimal d) {
		return d.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** The tier price for a quantity: the last tier the quantity reaches, else the first. */
	static BigDecimal unitPrice(Goods g, int num) {
		String price = g.tiers.get(0).price;
		for (Tier t : g.tiers) {
			if (num >= t.number) {
				price = t.price;
			}
		}
		return money(price);
	}

	static BigDecimal lowestPrice(Goods g) {
		return money(g.tiers.get(g.tiers.size() - 1).price);
	}

	static BigDecimal deposit(Goods g, int num) {
		return unitPrice(g, num).multiply(BigDecimal.valueOf(num))
				.multiply(BigDecimal.valueOf(g.depositPercentage)).divide(BigDecimal.valueOf(100));
	}

	/** Freight of a set of goods to a region: the province's rate times each goods' factor. */
	BigDecimal freight(List<Goods> list, String regionId) {
		String province = provinceOf(regionId);
		String rate = province == null ? null : seed.freight.get(province);
		BigDecimal r = money(rate == null ? seed.freightDefault : rate);
		BigDecimal sum = BigDecimal.ZERO;
		for (Goods g : list) {
			sum = sum.add(r.multiply(BigDecimal.valueOf(g.freightFactor)));
		}
		return sum.setScale(2, RoundingMode.HALF_UP);
	}

	/** Fixes an order's prices, address and lines from its goods and address. */
	void price(Order o, Address a) {
		o.address = a;
		o.area = regionName(a.province) + regionName(a.city) + regionName(a.district);
		o.lines = new ArrayList<>();
		o.goodsPrice = BigDecimal.ZERO;
		o.depositPrice = BigDecimal.ZERO;
		List<Goods> list = new ArrayList<>();
		for (Line l : o.goods) {
			Goods g = goods.get(l.brandId);
			list.add(g);
			BigDecimal unit = unitPrice(g, l.num);
			o.lines.add(new String[] {g.id, g.title, fmt(unit), String.valueOf(l.num)});
			o.goodsPrice = o.goodsPrice.add(unit.multiply(BigDecimal.valueOf(l.num)));
			o.depositPrice = o.depositPrice.add(deposit(g, l.num));
		}
		o.freight = freight(list, a.province);
	}

	static BigDecimal total(Order o) {
		return o.goodsPrice.add(o.freight);
	}

	// ---- regions: ids "44", "4403", "440305" or 6-digit region codes "440000", "440300" ----

	static String shortId(String id) {
		if (id == null || !id.matches("\\d{6}")) {
			return id;
		}
		if (id.endsWith("0000")) {
			return id.substring(0, 2);
		}
		return id.endsWith("00") ? id.substring(0, 4) : id;
	}

	static String provinceOf(String regionId) {
		String id = shortId(regionId);
		return id == null || id.length() < 2 ? null : id.substring(0, 2);
	}

	String regionName(String regionId) {
		String name = regionNames.get(shortId(regionId));
		return name == null ? "" : name;
	}

	// ---- people ----

	User userByPhone(String phone) {
		for (User u : users.values()) {
			if (u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	Address defaultAddress(User u) {
		for (Address a : u.addresses) {
			if ("1".equals(a.isDefault)) {
				return a;
			}
		}
		return null;
	}

	LinkedHashMap<String, Integer> cart(String userId) {
		return carts.computeIfAbsent(userId, k -> new LinkedHashMap<>());
	}

	LinkedHashSet<String> favourites(String userId) {
		return favourites.computeIfAbsent(userId, k -> new LinkedHashSet<>());
	}

	/** Messages this device has not deleted, newest first. */
	List<Message> messages(String device) {
		Set<String> deleted = deletedMessages.getOrDefault(device, Collections.emptySet());
		List<Message> list = new ArrayList<>();
		for (Message m : seed.messages) {
			if (!deleted.contains(m.newsId)) {
				list.add(m);
			}
		}
		Collections.reverse(list);
		return list;
	}

	Set<String> read(String device) {
		return readMessages.computeIfAbsent(device, k -> new HashSet<>());
	}

	// ---- catalogue ----

	Activity activityOf(String goodsId) {
		for (Activity a : seed.activities) {
			for (ShopGoods s : a.goods) {
				if (s.brandId.equals(goodsId)) {
					return a;
				}
			}
		}
		return null;
	}

	static ShopGoods entry(List<ShopGoods> list, String goodsId) {
		for (ShopGoods s : list) {
			if (s.brandId.equals(goodsId)) {
				return s;
			}
		}
		return null;
	}

	/** The agency (experience shop) that shows a goods, or null. */
	Agency agencyOf(String goodsId) {
		for (Agency a : agencies.values()) {
			if (entry(a.goods, goodsId) != null) {
				return a;
			}
		}
		return null;
	}

	/** The open special an agency holds, or null. */
	Special specialOf(String agencyId) {
		for (Special s : seed.specials) {
			if (s.agencyId.equals(agencyId) && "1".equals(s.type)) {
				return s;
			}
		}
		return null;
	}

	String industryNames(String codes) {
		StringBuilder sb = new StringBuilder();
		for (String c : codes.split(",")) {
			String name = seed.industries.get(c.trim());
			if (name != null) {
				sb.append(sb.length() == 0 ? "" : "、").append(name);
			}
		}
		return sb.toString();
	}

	static String image(String base, String kind, String name) {
		return base + "/upload/" + kind + "/" + name + ".png";
	}

	static String picture(String base, Goods g) {
		return image(base, "goods", g.id + "_1");
	}

	/** A goods as BrandListItem: brandId, brandTitle, wholesalePrice, marketPrice, order, unit, brandUrl. */
	static Map<String, Object> brandItem(String base, Goods g) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("brandId", g.id);
		m.put("brandTitle", g.title);
		m.put("wholesalePrice", fmt(unitPrice(g, g.order)));
		m.put("marketPrice", g.marketPrice);
		m.put("order", String.valueOf(g.order));
		m.put("unit", g.unit);
		m.put("brandUrl", picture(base, g));
		return m;
	}

	// ---- paging: pageIndex from 1 (0 and below read as 1); a size of 0 or less means all ----

	static <T> List<T> page(List<T> all, int index, int size) {
		if (size <= 0) {
			return all;
		}
		int from = (Math.max(index, 1) - 1) * size;
		return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
	}

	static int pages(int count, int size) {
		if (size <= 0) {
			return count > 0 ? 1 : 0;
		}
		return (count + size - 1) / size;
	}

	/** Distance in km between two points, two decimals, or "" when the caller gave no position. */
	static String distance(double[] from, double toLng, double toLat) {
		if (from == null) {
			return "";
		}
		double lng = from[0], lat = from[1];
		double p1 = Math.toRadians(lat), p2 = Math.toRadians(toLat);
		double dp = p2 - p1, dl = Math.toRadians(toLng - lng);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return String.format(Locale.ROOT, "%.2f", 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h)));
	}
}
