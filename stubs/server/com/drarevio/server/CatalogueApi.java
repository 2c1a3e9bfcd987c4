// Test stand-in for the shop's HTTP server: index.php, goods.php, search.php, fixed_position.php, versionUpgrade.php and pad/product.php.
package com.drarevio.server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Home page, suppliers, activities, specials, experience shops, goods, search and the version check. */
class CatalogueApi {

	private final Shop shop;

	CatalogueApi(Shop shop) {
		this.shop = shop;
	}

	// ---- index.php ----

	Map<String, Object> index(Req r) {
		switch (r.act()) {
		case "index": return home(r);
		case "newInSuppliers": return newInSuppliers(r);
		case "pvCount": return pvCount(r);
		case "brandHomePage": return brandHomePage(r);
		case "activity": return activity(r);
		case "beforeSeeGood": return beforeSeeGood(r);
		case "procurementIndex": return procurementIndex(r);
		case "procurementDetail": return procurementDetail(r);
		case "getAgencyInfo": return agencyInfo(r);
		case "expShopDetail": return expShopDetail(r);
		default: return null;
		}
	}

	/** Banners, today's pick, tomorrow's, the current activity, and whether this device has unread messages. */
	private Map<String, Object> home(Req r) {
		Shop.Home h = shop.seed.home;
		Map<String, Object> m = Req.ok();
		List<Object> ads = new ArrayList<>();
		for (Shop.Ad ad : h.ads) {
			Map<String, Object> a = new LinkedHashMap<>();
			a.put("adType", "pid".equals(ad.kind) ? "pid:" + ad.target
					: ("acId".equals(ad.kind) ? "acId:" : "") + r.base + "/" + ad.target);
			a.put("adId", ad.adId);
			a.put("adUrl", Shop.image(r.base, "ad", ad.adId));
			ads.add(a);
		}
		m.put("adDetail", ads);
		Shop.Activity ac = activity(h.acId);
		m.put("acId", ac == null ? "" : ac.id);
		m.put("acUrl", ac == null ? "" : Shop.image(r.base, "activity", ac.id));
		m.put("acTime", ac == null ? "" : ac.time);
		Shop.Goods sel = shop.goods.get(h.selectId);
		m.put("selectId", sel == null ? "" : sel.id);
		m.put("selectUrl", sel == null ? "" : Shop.picture(r.base, sel));
		m.put("selectTitle", sel == null ? "" : sel.title);
		m.put("selectPrice", sel == null ? "" : price(sel));
		m.put("selectTime", h.selectTime);
		Shop.Goods next = shop.goods.get(h.tomorrowId);
		m.put("tomorrowId", next == null ? "" : next.id);
		m.put("tomorrowTitle", next == null ? "" : next.title);
		m.put("tomorrowUrl", next == null ? "" : Shop.picture(r.base, next));
		String device = r.s("deviceCode");
		List<Shop.Message> messages = shop.messages(device);
		boolean unread = false;
		for (Shop.Message msg : messages) {
			unread |= !shop.read(device).contains(msg.newsId);
		}
		m.put("msgLastUpdate", messages.isEmpty() ? "" : messages.get(0).newsTime);
		m.put("msgIsUpdate", unread ? "1" : "0");
		return m;
	}

	/** The activity price when the goods is in an activity, else its price at the minimum order. */
	private String price(Shop.Goods g) {
		Shop.Activity a = shop.activityOf(g.id);
		return a != null ? Shop.entry(a.goods, g.id).acPrice : Shop.fmt(Shop.unitPrice(g, g.order));
	}

	private Shop.Activity activity(String id) {
		for (Shop.Activity a : shop.seed.activities) {
			if (a.id.equals(id)) {
				return a;
			}
		}
		return null;
	}

	private Shop.Special special(String id) {
		for (Shop.Special s : shop.seed.specials) {
			if (s.id.equals(id)) {
				return s;
			}
		}
		return null;
	}

	/** Suppliers (subjects); total is the number of pages. */
	private Map<String, Object> newInSuppliers(Req r) {
		List<Shop.Supplier> all = new ArrayList<>(shop.suppliers.values());
		int size = r.i("pageSize", 10);
		List<Object> list = new ArrayList<>();
		for (Shop.Supplier s : Shop.page(all, r.i("pageIndex", 1), size)) {
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("subjectid", s.id);
			item.put("subjectName", s.name);
			item.put("subjectUrl", Shop.image(r.base, "subject", s.id));
			list.add(item);
		}
		Map<String, Object> m = Req.ok();
		m.put("total", String.valueOf(Shop.pages(all.size(), size)));
		m.put("subjectDetail", list);
		return m;
	}

	private Map<String, Object> pvCount(Req r) {
		for (Shop.Ad ad : shop.seed.home.ads) {
			if (ad.adId.equals(r.s("adId"))) {
				shop.record(r, "pvCount", "adId");
				return Req.ok();
			}
		}
		return Req.status("108");
	}

	/** A supplier's goods; total is the number of pages. */
	private Map<String, Object> brandHomePage(Req r) {
		Shop.Supplier s = shop.suppliers.get(r.s("suppliersId"));
		if (s == null) {
			return Req.status("108");
		}
		List<Shop.Goods> all = new ArrayList<>();
		for (Shop.Goods g : shop.goods.values()) {
			if (g.supplierId.equals(s.id)) {
				all.add(g);
			}
		}
		int size = r.i("pageSize", 10);
		List<Object> list = new ArrayList<>();
		for (Shop.Goods g : Shop.page(all, r.i("pageIndex", 1), size)) {
			list.add(Shop.brandItem(r.base, g));
		}
		Map<String, Object> m = Req.ok();
		m.put("subejectUrl", Shop.image(r.base, "subject", s.id + "_cover"));
		m.put("total", String.valueOf(Shop.pages(all.size(), size)));
		m.put("subjectList", list);
		return m;
	}

	/** An activity's notice (ActyNotice): details and a page of its goods; pageTotal is a number. */
	private Map<String, Object> activity(Req r) {
		Shop.Activity a = activity(r.s("acId"));
		if (a == null) {
			return Req.status("108");
		}
		int size = r.i("pageSize", 20);
		List<Object> list = new ArrayList<>();
		for (Shop.ShopGoods e : Shop.page(a.goods, r.i("pageIndex", 1), size)) {
			Shop.Goods g = shop.goods.get(e.brandId);
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("brandId", g.id);
			item.put("brandTitle", g.title);
			item.put("brandUrl", Shop.picture(r.base, g));
			item.put("unit", g.unit);
			item.put("acPrice", e.acPrice);
			item.put("brandPrice", Shop.fmt(Shop.unitPrice(g, g.order)));
			item.put("bookings", String.valueOf(g.sales));
			list.add(item);
		}
		Map<String, Object> m = Req.ok();
		m.put("pageTotal", Shop.pages(a.goods.size(), size));
		m.put("sellerNum", a.sellerNum);
		m.put("acTime", a.time);
		m.put("acUrl", Shop.image(r.base, "activity", a.id));
		m.put("acDetail", detail(a.title, a.address, a.detail));
		m.put("acList", list);
		return m;
	}

	/** AcDetail: acTitle, address, detail. */
	private static Map<String, Object> detail(String title, String address, String detail) {
		Map<String, Object> d = new LinkedHashMap<>();
		d.put("acTitle", title);
		d.put("address", address);
		d.put("detail", detail);
		return d;
	}

	/** A sign-up to see an activity's goods before it opens. */
	private Map<String, Object> beforeSeeGood(Req r) {
		if (activity(r.s("activityId")) == null) {
			return Req.status("108");
		}
		shop.record(r, "beforeSeeGood", "activityId", "linkMan", "mobile", "companyName", "purchaseGoods");
		return Req.ok();
	}

	/** Purchase specials (ProcurementListEntity). */
	private Map<String, Object> procurementIndex(Req r) {
		int size = r.i("pageSize", 10);
		List<Object> list = new ArrayList<>();
		for (Shop.Special s : Shop.page(shop.seed.specials, r.i("pageIndex", 1), size)) {
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("specialId", s.id);
			item.put("specialName", s.name);
			item.put("specialUrl", Shop.image(r.base, "special", s.id));
			item.put("sellerNum", s.sellerNum);
			item.put("area", s.area);
			item.put("specialType", s.type);
			item.put("specialTime", s.time);
			list.add(item);
		}
		Map<String, Object> m = Req.ok();
		m.put("pageTotal", String.valueOf(Shop.pages(shop.seed.specials.size(), size)));
		m.put("specialDetail", list);
		return m;
	}

	/** One special: its shop, a page of its goods, and its details as an AcDetail object. */
	private Map<String, Object> procurementDetail(Req r) {
		Shop.Special s = special(r.s("acId"));
		if (s == null) {
			return Req.status("108");
		}
		Shop.Agency a = shop.agencies.get(s.agencyId);
		int size = r.i("pageSize", 10);
		List<Object> list = new ArrayList<>();
		for (Shop.ShopGoods e : Shop.page(s.goods, r.i("pageIndex", 1), size)) {
			Map<String, Object> item = shopGoodsItem(r.base, shop.goods.get(e.brandId));
			item.put("acPrice", e.acPrice);
			list.add(item);
		}
		Map<String, Object> m = Req.ok();
		m.put("pageTotal", String.valueOf(Shop.pages(s.goods.size(), size)));
		m.put("shopUrl", Shop.image(r.base, "agency", a.id));
		m.put("sellerNum", s.sellerNum);
		m.put("baseAddress", s.address);
		m.put("baseTitle", s.title);
		m.put("baseName", a.name);
		m.put("specialList", list);
		m.put("specialDetail", detail(s.title, s.address, s.detail));
		return m;
	}

	/** A goods row of a special or an experience shop, without its acPrice or discount. */
	private static Map<String, Object> shopGoodsItem(String base, Shop.Goods g) {
		Map<String, Object> item = new LinkedHashMap<>();
		item.put("brandTitle", g.title);
		item.put("brandPrice", Shop.fmt(Shop.unitPrice(g, g.order)));
		item.put("brandId", g.id);
		item.put("order", String.valueOf(g.order));
		item.put("unit", g.unit);
		item.put("brandUrl", Shop.picture(base, g));
		return item;
	}

	/** An experience shop's details (addDetail). */
	private Map<String, Object> agencyDetail(Shop.Agency a) {
		Map<String, Object> d = new LinkedHashMap<>();
		d.put("baseId", a.id);
		d.put("baseName", a.name);
		d.put("area", a.area);
		d.put("address", a.area + a.address);
		d.put("name", a.contact);
		d.put("phone", a.phone);
		d.put("tel", a.tel);
		d.put("industryType", shop.industryNames(a.industryCodes));
		return d;
	}

	private Map<String, Object> agencyInfo(Req r) {
		Shop.Agency a = shop.agencies.get(r.s("agencyId"));
		if (a == null) {
			return Req.status("108");
		}
		Map<String, Object> m = Req.ok();
		m.put("addDetail", agencyDetail(a));
		return m;
	}

	/** An experience shop with a page of its goods (page size 0 = all). */
	private Map<String, Object> expShopDetail(Req r) {
		Shop.Agency a = shop.agencies.get(r.s("agencyId"));
		if (a == null) {
			return Req.status("108");
		}
		int size = r.i("pageSize", 10);
		List<Object> list = new ArrayList<>();
		for (Shop.ShopGoods e : Shop.page(a.goods, r.i("pageIndex", 1), size)) {
			Map<String, Object> item = shopGoodsItem(r.base, shop.goods.get(e.brandId));
			item.put("discount", e.discount);
			list.add(item);
		}
		Map<String, Object> m = Req.ok();
		m.put("pageTotal", String.valueOf(Shop.pages(a.goods.size(), size)));
		m.put("addDetail", agencyDetail(a));
		m.put("shopUrl", Shop.image(r.base, "agency", a.id));
		m.put("sellerNum", a.sellerNum);
		m.put("area", a.area);
		m.put("industryType", shop.industryNames(a.industryCodes));
		m.put("brandList", list);
		return m;
	}

	// ---- goods.php ----

	Map<String, Object> goods(Req r) {
		switch (r.act()) {
		case "info": return info(r);
		case "get_freight": return freight(r);
		default: return null;
		}
	}

	/** A goods' page (CommodityDetails) plus suppliersRegionId. */
	private Map<String, Object> info(Req r) {
		Shop.Goods g = shop.goods.get(r.s("goodsId"));
		if (g == null) {
			return Req.status("108");
		}
		Shop.Supplier s = shop.suppliers.get(g.supplierId);
		Shop.Agency a = shop.agencyOf(g.id);
		Shop.Activity ac = shop.activityOf(g.id);
		String userId = r.s("userId");
		Map<String, Object> m = Req.ok();
		List<Object> pictures = new ArrayList<>();
		for (int i = 1; i <= g.pictures; i++) {
			Map<String, Object> p = new LinkedHashMap<>();
			p.put("url", Shop.image(r.base, "goods", g.id + "_" + i));
			pictures.add(p);
		}
		m.put("urlArray", pictures);
		m.put("activityId", ac == null ? "" : ac.id);
		m.put("activityPrice", ac == null ? "" : Shop.entry(ac.goods, g.id).acPrice);
		m.put("minPrice", Shop.fmt(Shop.lowestPrice(g)));
		m.put("brandTitle", g.title);
		m.put("brandPrice", Shop.fmt(Shop.unitPrice(g, g.order)));
		m.put("wholesalePrice", Shop.fmt(Shop.unitPrice(g, g.order)));
		m.put("marketPrice", g.marketPrice);
		m.put("order", String.valueOf(g.order));
		m.put("stock", String.valueOf(g.stock));
		m.put("unit", g.unit);
		m.put("companyName", s.name);
		m.put("companyAddress", s.address);
		m.put("companyTel", s.tel);
		m.put("companyMark", s.marks);
		m.put("suppliersAddress", s.address);
		m.put("suppliersRegionId", s.regionId);
		m.put("IndustryType", shop.industryNames(g.industryCode));
		m.put("agency_id", a == null ? "" : a.id);
		m.put("baseName", a == null ? "" : a.name);
		m.put("sellerNum", a == null ? "" : a.sellerNum);
		m.put("phone", a == null ? "" : a.phone);
		m.put("agencyAddress", a == null ? "" : a.area + a.address);
		m.put("depositPercentage", String.valueOf(g.depositPercentage));
		m.put("goodsDetail", g.detail);
		List<String> detailImages = new ArrayList<>();
		for (int i = 1; i <= 2; i++) {
			detailImages.add(Shop.image(r.base, "goods", g.id + "_d" + i));
		}
		m.put("goodsDetailImages", detailImages);
		m.put("isCollect", shop.favourites(userId).contains(g.id) ? "1" : "0");
		List<Object> tiers = new ArrayList<>();
		for (Shop.Tier t : g.tiers) {
			Map<String, Object> p = new LinkedHashMap<>();
			p.put("price", Shop.fmt(Shop.money(t.price)));
			p.put("number", String.valueOf(t.number));
			tiers.add(p);
		}
		m.put("priceSection", tiers);
		Integer inCart = shop.cart(userId).get(g.id);
		m.put("goodsCount", inCart == null ? "" : String.valueOf(inCart));
		return m;
	}

	/**
	 * Freight of goods to a region, with the goods total and deposit. goodsId is "[12]" or ["12","34"]; the
	 * quantities are the user's cart quantities, or the minimum order for goods not in the cart.
	 */
	private Map<String, Object> freight(Req r) {
		List<Shop.Goods> list = new ArrayList<>();
		for (String id : r.s("goodsId").replaceAll("[\\[\\]\"\\s]", "").split(",")) {
			if (shop.goods.containsKey(id)) {
				list.add(shop.goods.get(id));
			}
		}
		if (list.isEmpty()) {
			return Req.status("108");
		}
		Map<String, Integer> cart = shop.cart(r.s("userId"));
		BigDecimal total = BigDecimal.ZERO, deposit = BigDecimal.ZERO;
		for (Shop.Goods g : list) {
			int num = cart.getOrDefault(g.id, g.order);
			total = total.add(Shop.unitPrice(g, num).multiply(BigDecimal.valueOf(num)));
			deposit = deposit.add(Shop.deposit(g, num));
		}
		Map<String, Object> m = Req.ok();
		m.put("freight", Shop.fmt(shop.freight(list, r.s("regionId"))));
		m.put("totalPrice", new BigDecimal(Shop.fmt(total)));
		m.put("depositPrice", new BigDecimal(Shop.fmt(deposit)));
		return m;
	}

	// ---- search.php ----

	/** Filters by keyword and industry, sorts by sales (1), price up (2), price down (3) or distance (4). */
	Map<String, Object> search(Req r) {
		String key = r.s("keyWord").toLowerCase();
		String industry = r.s("industryCode");
		double[] from = r.position();
		List<Shop.Goods> found = new ArrayList<>();
		for (Shop.Goods g : shop.goods.values()) {
			Shop.Supplier s = shop.suppliers.get(g.supplierId);
			String text = (g.title + " " + s.name + " " + shop.industryNames(g.industryCode)).toLowerCase();
			if (text.contains(key) && (industry.isEmpty() || industry.equals("0") || industry.equals(g.industryCode))) {
				found.add(g);
			}
		}
		switch (r.s("searchType")) {
		case "1": found.sort(Comparator.comparingInt((Shop.Goods g) -> g.sales).reversed()); break;
		case "2": found.sort(Comparator.comparing((Shop.Goods g) -> Shop.unitPrice(g, g.order))); break;
		case "3": found.sort(Comparator.comparing((Shop.Goods g) -> Shop.unitPrice(g, g.order)).reversed()); break;
		case "4":
			if (from != null) {
				found.sort(Comparator.comparingDouble((Shop.Goods g) -> Double.parseDouble(distance(g, from))));
			}
			break;
		default: break;
		}
		int size = r.i("pageSize", 10);
		List<Object> list = new ArrayList<>();
		List<Shop.Goods> order = new ArrayList<>(shop.goods.values());
		for (Shop.Goods g : Shop.page(found, r.i("pageIndex", 1), size)) {
			Shop.Supplier s = shop.suppliers.get(g.supplierId);
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("goods_id", g.id);
			item.put("sort_order", String.valueOf(order.indexOf(g) + 1));
			item.put("brandId", g.id);
			item.put("brandTitle", g.title);
			item.put("imageUrl", Shop.picture(r.base, g));
			item.put("lng", String.valueOf(s.lng));
			item.put("lat", String.valueOf(s.lat));
			item.put("brandPrice", Shop.fmt(Shop.unitPrice(g, g.order)));
			item.put("order", String.valueOf(g.order));
			item.put("brandAdd", s.address);
			item.put("distance", distance(g, from));
			item.put("unit", g.unit);
			list.add(item);
		}
		Map<String, Object> m = Req.status(found.isEmpty() ? "108" : "106");
		m.put("pageTotal", String.valueOf(Shop.pages(found.size(), size)));
		m.put("brandList", list);
		return m;
	}

	private String distance(Shop.Goods g, double[] from) {
		Shop.Supplier s = shop.suppliers.get(g.supplierId);
		return Shop.distance(from, s.lng, s.lat);
	}

	// ---- fixed_position.php ----

	/** Experience shops, nearest first when the caller gives a position. The status goes under both names the app reads. */
	Map<String, Object> agencyList(Req r) {
		double[] from = r.position();
		List<Shop.Agency> all = new ArrayList<>(shop.agencies.values());
		if (from != null) {
			all.sort(Comparator.comparingDouble((Shop.Agency a) -> Double.parseDouble(Shop.distance(from, a.lng, a.lat))));
		}
		int size = r.i("pageSize", 10);
		List<Object> list = new ArrayList<>();
		for (Shop.Agency a : Shop.page(all, r.i("pageIndex", 1), size)) {
			Shop.Special s = shop.specialOf(a.id);
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("baseId", a.id);
			item.put("baseName", a.name);
			item.put("industryType", shop.industryNames(a.industryCodes));
			item.put("isActity", s == null ? 0 : 1);
			item.put("distance", Shop.distance(from, a.lng, a.lat));
			item.put("acName", s == null ? "" : s.name);
			item.put("lng", String.valueOf(a.lng));
			item.put("lat", String.valueOf(a.lat));
			list.add(item);
		}
		Map<String, Object> m = Req.ok();
		m.put("pageTotal", String.valueOf(Shop.pages(all.size(), size)));
		m.put("baseDetail", list);
		return m;
	}

	// ---- versionUpgrade.php ----

	Map<String, Object> version(Req r) {
		Map<String, Object> m = Req.ok();
		m.put("version", shop.version);
		m.put("versionStatus", shop.versionStatus);
		m.put("downloadUrl", r.base + "/upload/app/shop-" + shop.version + ".apk");
		m.put("systemType", r.s("systemType"));
		return m;
	}

	// ---- pad/product.php ----

	/** An experience shop's goods for the home grid: start is the page number, count the page size. */
	Map<String, Object> products(Req r) {
		Shop.Agency a = shop.agencies.get(r.s("agencyId"));
		List<Object> list = new ArrayList<>();
		if (a != null) {
			for (Shop.ShopGoods e : Shop.page(a.goods, r.i("start", 1), r.i("count", 10))) {
				Shop.Goods g = shop.goods.get(e.brandId);
				Map<String, Object> item = new LinkedHashMap<>();
				item.put("productId", g.id);
				item.put("title", g.title);
				item.put("marketPrice", g.marketPrice);
				item.put("picUrl", Shop.picture(r.base, g));
				list.add(item);
			}
		}
		Map<String, Object> m = Req.status(list.isEmpty() ? "108" : "106");
		m.put("productData", list);
		return m;
	}
}
