// Test stand-in for the shop's HTTP server: users.php, address.php and message.php.
package com.drarevio.server;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** Accounts, profile, favourites, find-goods requests, opinions; addresses; messages. */
class UsersApi {

	/** How long a verification code stays good. */
	private static final long CODE_MILLIS = 10 * 60 * 1000;

	private final Shop shop;
	private final Random random = new Random();

	UsersApi(Shop shop) {
		this.shop = shop;
	}

	// ---- users.php ----

	Map<String, Object> users(Req r) {
		switch (r.act()) {
		case "login": return login(r);
		case "validCode": return validCode(r);
		case "register": return register(r);
		case "retrievePassword": return retrievePassword(r);
		case "updateInfo": return updateInfo(r);
		case "upload_img": return uploadImg(r);
		case "opinion": shop.record(r, "opinion", "content", "mobile"); return Req.ok();
		case "evaluation": shop.record(r, "evaluation", "userId", "type", "content"); return Req.ok();
		case "collect": return collect(r);
		case "collectList": return collectList(r);
		case "newFindGoods": return newFindGoods(r);
		case "findGoodsList": return findGoodsList(r);
		case "deleteFindGoods": return deleteFindGoods(r);
		default: return null;
		}
	}

	/** userInfo (LoginBody) and, when the user has one, the default address as addressInfo. */
	private Map<String, Object> login(Req r) {
		Shop.User u = shop.userByPhone(r.s("userName"));
		if (u == null) {
			return Req.status("402");
		}
		if (!u.password.equals(r.s("passWord"))) {
			return Req.status("401");
		}
		Map<String, Object> m = Req.ok();
		Map<String, Object> info = new LinkedHashMap<>();
		info.put("userId", u.userId);
		info.put("head", u.head);
		info.put("userName", u.phone);
		info.put("contact", u.contact);
		info.put("phone", u.mobile);
		info.put("tel", u.tel);
		info.put("company", u.company);
		info.put("address", u.address);
		info.put("industryType", u.industryType);
		info.put("goodsCount", String.valueOf(shop.cart(u.userId).size()));
		m.put("userInfo", info);
		Shop.Address a = shop.defaultAddress(u);
		if (a != null) {
			m.put("addressInfo", address(a));
		}
		return m;
	}

	/** "Sends" a code: prints it (the SMS stand-in) and keeps it for register and retrievePassword. */
	private Map<String, Object> validCode(Req r) {
		String tel = r.s("tel");
		if (!tel.matches("1\\d{10}")) {
			return Req.status("10009");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		shop.codes.put(tel, new String[] {code, String.valueOf(System.currentTimeMillis())});
		System.out.println("[SMS stand-in] verification code " + code + " to " + tel);
		return Req.ok();
	}

	/** The status register and retrievePassword share for phone, password and code; null when all hold. */
	private String checkForm(Req r, boolean mustExist) {
		String tel = r.s("tel");
		if (!tel.matches("1\\d{10}")) {
			return "10009";
		}
		if (mustExist != (shop.userByPhone(tel) != null)) {
			return mustExist ? "402" : "10005";
		}
		String password = r.s("password");
		if (password.length() < 6 || password.length() > 16) {
			return "10008";
		}
		if (!password.equals(r.s("surePassword"))) {
			return "10007";
		}
		String[] sent = shop.codes.get(tel);
		if (sent == null || !sent[0].equals(r.s("authCode"))) {
			return "10004";
		}
		if (System.currentTimeMillis() - Long.parseLong(sent[1]) > CODE_MILLIS) {
			return "10003";
		}
		shop.codes.remove(tel);
		return null;
	}

	private Map<String, Object> register(Req r) {
		String error = checkForm(r, false);
		if (error != null) {
			return Req.status(error);
		}
		Shop.User u = new Shop.User();
		u.userId = shop.newId();
		u.phone = r.s("tel");
		u.mobile = u.phone;
		u.password = r.s("password");
		u.contact = "";
		u.tel = "";
		u.company = "";
		u.address = "";
		u.industryType = "9";
		shop.users.put(u.userId, u);
		return Req.ok();
	}

	private Map<String, Object> retrievePassword(Req r) {
		String error = checkForm(r, true);
		if (error != null) {
			return Req.status(error);
		}
		shop.userByPhone(r.s("tel")).password = r.s("password");
		return Req.ok();
	}

	/** One field group a call: industryType, linkman, phone, tel, or addressId (the company's district). */
	private Map<String, Object> updateInfo(Req r) {
		Shop.User u = shop.users.get(r.s("userId"));
		if (u == null) {
			return Req.status("402");
		}
		if (r.has("industryType")) {
			u.industryType = r.s("industryType");
		}
		if (r.has("linkman")) {
			u.contact = r.s("linkman");
		}
		if (r.has("phone")) {
			u.mobile = r.s("phone");
		}
		if (r.has("tel")) {
			u.tel = r.s("tel");
		}
		if (r.has("addressId")) {
			String id = Shop.shortId(r.s("addressId"));
			u.address = "";
			for (int n = 2; n <= id.length(); n += 2) {
				u.address += shop.regionName(id.substring(0, n));
			}
		}
		return Req.ok();
	}

	/** The head picture comes as Base64 (with line breaks) in userImg; head is the URL it is served at. */
	private Map<String, Object> uploadImg(Req r) {
		Shop.User u = shop.users.get(r.s("userId"));
		if (u == null) {
			return Req.status("402");
		}
		byte[] img;
		try {
			img = Base64.getMimeDecoder().decode(r.s("userImg"));
		} catch (IllegalArgumentException e) {
			return Req.status("400");
		}
		if (img.length == 0) {
			return Req.status("400");
		}
		String path = "/upload/head/" + u.userId + "_" + shop.newId() + ".jpg";
		shop.uploads.put(path, img);
		u.head = r.base + path;
		Map<String, Object> m = Req.ok();
		m.put("head", u.head);
		return m;
	}

	/** isCollect "1" adds the goods to the user's favourites, "0" takes it out. */
	private Map<String, Object> collect(Req r) {
		if (!shop.users.containsKey(r.s("userId"))) {
			return Req.status("402");
		}
		if (!shop.goods.containsKey(r.s("brandId"))) {
			return Req.status("108");
		}
		if ("1".equals(r.s("isCollect"))) {
			shop.favourites(r.s("userId")).add(r.s("brandId"));
		} else {
			shop.favourites(r.s("userId")).remove(r.s("brandId"));
		}
		return Req.ok();
	}

	/** Favourites, newest first; total is the number of pages. */
	private Map<String, Object> collectList(Req r) {
		List<String> ids = new ArrayList<>(shop.favourites(r.s("userId")));
		Collections.reverse(ids);
		int size = r.i("pageSize", 10);
		List<Object> list = new ArrayList<>();
		for (String id : Shop.page(ids, r.i("pageIndex", 1), size)) {
			list.add(Shop.brandItem(r.base, shop.goods.get(id)));
		}
		Map<String, Object> m = Req.ok();
		m.put("total", String.valueOf(Shop.pages(ids.size(), size)));
		m.put("brandList", list);
		return m;
	}

	/** A find-goods request; its id is sent back as brandId. The app asks for the quantity in boxes. */
	private Map<String, Object> newFindGoods(Req r) {
		Map<String, String> m = new LinkedHashMap<>();
		m.put("brandId", shop.newId());
		m.put("brandName", r.s("brandName"));
		m.put("count", r.s("count"));
		m.put("unit", "箱");
		m.put("requirement", r.s("requirement"));
		m.put("time", Shop.now());
		m.put("tel", r.s("tel"));
		m.put("userId", r.s("userId"));
		shop.findGoods.add(m);
		return Req.ok();
	}

	/** The user's find-goods requests, newest first; total is the number of pages. */
	private Map<String, Object> findGoodsList(Req r) {
		List<Map<String, String>> mine = new ArrayList<>();
		for (Map<String, String> f : shop.findGoods) {
			if (f.get("userId").equals(r.s("userId"))) {
				mine.add(0, f);
			}
		}
		int size = r.i("pageSize", 10);
		List<Object> list = new ArrayList<>();
		for (Map<String, String> f : Shop.page(mine, r.i("pageIndex", 1), size)) {
			Map<String, String> item = new LinkedHashMap<>();
			for (String k : new String[] {"brandId", "brandName", "count", "unit", "requirement", "time"}) {
				item.put(k, f.get(k));
			}
			list.add(item);
		}
		Map<String, Object> m = Req.ok();
		m.put("total", String.valueOf(Shop.pages(mine.size(), size)));
		m.put("findGoodsList", list);
		return m;
	}

	private Map<String, Object> deleteFindGoods(Req r) {
		for (Iterator<Map<String, String>> it = shop.findGoods.iterator(); it.hasNext();) {
			Map<String, String> f = it.next();
			if (f.get("brandId").equals(r.s("brandId")) && f.get("userId").equals(r.s("userId"))) {
				it.remove();
				return Req.ok();
			}
		}
		return Req.status("108");
	}

	// ---- address.php ----

	Map<String, Object> address(Req r) {
		switch (r.act()) {
		case "list": return addressList(r);
		case "add": return saveAddress(r, new Shop.Address(), shop.users.get(r.s("userId")));
		case "edit": {
			Shop.User owner = ownerOf(r.s("addressId"));
			return owner == null ? Req.status("108") : saveAddress(r, find(owner, r.s("addressId")), owner);
		}
		case "del": return deleteAddress(r);
		case "getId": return regionId(r);
		default: return null;
		}
	}

	/** An address as AdressListBody / LoginAdressEntity. */
	private Map<String, Object> address(Shop.Address a) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("addressId", a.addressId);
		m.put("contact", a.contact);
		m.put("phone", a.phone);
		m.put("tel", a.tel);
		m.put("province_id", a.province);
		m.put("city_id", a.city);
		m.put("district_id", a.district);
		m.put("province_name", shop.regionName(a.province));
		m.put("city_name", shop.regionName(a.city));
		m.put("district_name", shop.regionName(a.district));
		m.put("address", a.address);
		m.put("code", a.code);
		m.put("isDefault", a.isDefault);
		return m;
	}

	/** "108" with an empty list when the user has no address (the app reads element 0 under "106"). */
	private Map<String, Object> addressList(Req r) {
		Shop.User u = shop.users.get(r.s("userId"));
		List<Object> list = new ArrayList<>();
		if (u != null) {
			for (Shop.Address a : u.addresses) {
				list.add(address(a));
			}
		}
		Map<String, Object> m = Req.status(list.isEmpty() ? "108" : "106");
		m.put("addressInfo", list);
		return m;
	}

	private Shop.User ownerOf(String addressId) {
		for (Shop.User u : shop.users.values()) {
			if (find(u, addressId) != null) {
				return u;
			}
		}
		return null;
	}

	private static Shop.Address find(Shop.User u, String addressId) {
		for (Shop.Address a : u.addresses) {
			if (a.addressId.equals(addressId)) {
				return a;
			}
		}
		return null;
	}

	/** add and edit: the user keeps exactly one default address. */
	private Map<String, Object> saveAddress(Req r, Shop.Address a, Shop.User u) {
		if (u == null) {
			return Req.status("402");
		}
		if (a.addressId == null) {
			a.addressId = shop.newId();
			u.addresses.add(a);
		}
		a.contact = r.s("contact");
		a.phone = r.s("phone");
		a.tel = r.s("tel");
		a.province = r.s("province");
		a.city = r.s("city");
		a.district = r.s("district");
		a.address = r.s("address");
		a.code = r.s("code");
		a.isDefault = "1".equals(r.s("isDefault")) ? "1" : "0";
		keepOneDefault(u, a);
		Map<String, Object> m = Req.ok();
		m.put("addressId", a.addressId);
		return m;
	}

	/** Makes the given address the only default when it is marked so, and makes sure some address is. */
	private static void keepOneDefault(Shop.User u, Shop.Address marked) {
		if (marked != null && "1".equals(marked.isDefault)) {
			for (Shop.Address a : u.addresses) {
				a.isDefault = a == marked ? "1" : "0";
			}
		}
		for (Shop.Address a : u.addresses) {
			if ("1".equals(a.isDefault)) {
				return;
			}
		}
		for (Shop.Address a : u.addresses) {
			if (a != marked || u.addresses.size() == 1) {
				a.isDefault = "1";
				return;
			}
		}
	}

	private Map<String, Object> deleteAddress(Req r) {
		Shop.User u = ownerOf(r.s("addressId"));
		if (u == null) {
			return Req.status("108");
		}
		u.addresses.remove(find(u, r.s("addressId")));
		keepOneDefault(u, null);
		return Req.ok();
	}

	/** The 6-digit region id of a region name ("广东" or "广东省"). */
	private Map<String, Object> regionId(Req r) {
		String name = r.s("regionName");
		for (Shop.Region g : shop.seed.regions) {
			if (!name.isEmpty() && (g.name.startsWith(name) || name.startsWith(g.name))) {
				Map<String, Object> m = Req.ok();
				m.put("regionId", (g.id + "0000").substring(0, 6));
				return m;
			}
		}
		return Req.status("108");
	}

	// ---- message.php: read and deleted state per device ----

	Map<String, Object> message(Req r) {
		String device = r.s("deviceCode");
		switch (r.act()) {
		case "list": {
			List<Shop.Message> all = shop.messages(device);
			List<Object> list = new ArrayList<>();
			for (Shop.Message msg : Shop.page(all, r.i("pageIndex", 1), r.i("pageSize", 10))) {
				shop.read(device).add(msg.newsId);
				list.add(msg);
			}
			Map<String, Object> m = Req.ok();
			m.put("total", String.valueOf(all.size()));
			m.put("newsDetail", list);
			return m;
		}
		case "delete": {
			for (Shop.Message msg : shop.messages(device)) {
				if (msg.newsId.equals(r.s("newsId"))) {
					shop.deletedMessages.computeIfAbsent(device, k -> new HashSet<>()).add(msg.newsId);
					return Req.ok();
				}
			}
			return Req.status("108");
		}
		default:
			return null;
		}
	}
}
