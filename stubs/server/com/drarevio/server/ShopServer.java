// Test stand-in for the shop's HTTP server: the server itself, its routes, files and pages, and the hooks tests use.
package com.drarevio.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Answers the shop's URLs by path and act, whatever host the app names (the app sends them here through the
 * system property shop.server). State lives in memory and starts from shop-data.json on every start.
 */
public class ShopServer {

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final Shop shop;
	private final UsersApi users;
	private final CatalogueApi catalogue;
	private final OrdersApi orders;
	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();

	private ShopServer(int port) throws IOException {
		shop = new Shop();
		users = new UsersApi(shop);
		catalogue = new CatalogueApi(shop);
		orders = new OrdersApi(shop);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
	}

	/** Starts the server on the loopback address; port 0 takes a free port. */
	public static ShopServer start(int port) throws IOException {
		return new ShopServer(port);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The last verification code validCode "sent" to this phone, or null. */
	public String lastCode(String phone) {
		synchronized (shop) {
			String[] c = shop.codes.get(phone);
			return c == null ? null : c[0];
		}
	}

	/** Records a payment for an order: the only way an order becomes paid (the payment page never pays). */
	public void markPaid(String orderCode) {
		synchronized (shop) {
			orders.pay(orderCode);
		}
	}

	/** Sets the version versionUpgrade.php announces and its status ("1" = forced). */
	public void setLatestVersion(String version, String status) {
		synchronized (shop) {
			shop.version = version;
			shop.versionStatus = status;
		}
	}

	/** What the shop recorded of one kind (an ad view is "pvCount"), oldest first. */
	public List<Map<String, String>> records(String kind) {
		synchronized (shop) {
			List<Map<String, String>> list = new ArrayList<>();
			for (Map<String, String> r : shop.records) {
				if (kind.equals(r.get("kind"))) {
					list.add(new LinkedHashMap<>(r));
				}
			}
			return list;
		}
	}

	/**
	 * Adds copies of a goods (ids goodsId01, goodsId02, ..., titles numbered) to its supplier and to each
	 * experience shop that sells it, so that its lists run to more than one page.
	 */
	public void addGoods(String goodsId, int copies) {
		synchronized (shop) {
			Shop.Goods g = shop.goods.get(goodsId);
			for (int i = 1; i <= copies; i++) {
				Shop.Goods c = GSON.fromJson(GSON.toJson(g), Shop.Goods.class);
				c.id = goodsId + String.format("%02d", i);
				c.title = g.title + " " + i;
				shop.goods.put(c.id, c);
				for (Shop.Agency a : shop.agencies.values()) {
					Shop.ShopGoods e = Shop.entry(a.goods, goodsId);
					if (e != null) {
						Shop.ShopGoods ce = GSON.fromJson(GSON.toJson(e), Shop.ShopGoods.class);
						ce.brandId = c.id;
						a.goods.add(ce);
					}
				}
			}
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		ShopServer server = start(port);
		System.out.println("Shop server stand-in listening on http://127.0.0.1:" + server.getPort()
				+ " (run the app with -Dshop.server=http://127.0.0.1:" + server.getPort() + ")");
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort());
			Req r = new Req(ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(), body, base);
			if (r.path.startsWith("/upload/")) {
				file(ex, r);
				return;
			}
			Object answer;
			synchronized (shop) {
				answer = route(r);
			}
			if (answer == null) {
				send(ex, 404, "text/plain; charset=utf-8", "no such page".getBytes(StandardCharsets.UTF_8));
			} else if (answer instanceof String) {
				send(ex, 200, "text/html; charset=utf-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** A JSON map, an HTML page (String), or null for an unknown path. An unknown act answers "410". */
	private Object route(Req r) {
		Map<String, Object> m;
		switch (r.path) {
		case "/api/mobile/users.php": m = users.users(r); break;
		case "/api/mobile/address.php": m = users.address(r); break;
		case "/api/mobile/message.php": m = users.message(r); break;
		case "/api/mobile/index.php": m = catalogue.index(r); break;
		case "/api/mobile/goods.php": m = catalogue.goods(r); break;
		case "/api/mobile/search.php": m = "search".equals(r.act()) ? catalogue.search(r) : null; break;
		case "/api/mobile/fixed_position.php": m = "agency_list".equals(r.act()) ? catalogue.agencyList(r) : null; break;
		case "/api/mobile/versionUpgrade.php": m = "getVersionUpgrade".equals(r.act()) ? catalogue.version(r) : null; break;
		case "/api/pad/product.php": m = "list".equals(r.act()) ? catalogue.products(r) : null; break;
		case "/api/mobile/purchase.php": m = orders.purchase(r); break;
		case "/api/mobile/order.php": m = orders.order(r); break;
		case "/api/mobile/express.php": m = "list".equals(r.act()) ? orders.express(r) : null; break;
		case "/api/mobile/alipay_web.php": return orders.payPage(r);
		default: return null;
		}
		return m != null ? m : Req.status("410");
	}

	/** Files under /upload/: uploaded head pictures, HTML pages, the update package, and a small PNG for any image. */
	private void file(HttpExchange ex, Req r) throws IOException {
		byte[] uploaded;
		synchronized (shop) {
			uploaded = shop.uploads.get(r.path);
		}
		String name = r.path.substring(r.path.lastIndexOf('/') + 1);
		if (uploaded != null) {
			send(ex, 200, "image/jpeg", uploaded);
		} else if (r.path.startsWith("/upload/head/")) {
			send(ex, 404, "text/plain; charset=utf-8", "no such picture".getBytes(StandardCharsets.UTF_8));
		} else if (name.endsWith(".html")) {
			send(ex, 200, "text/html; charset=utf-8", page(name).getBytes(StandardCharsets.UTF_8));
		} else if (name.endsWith(".apk")) {
			send(ex, 200, "application/vnd.android.package-archive",
					("shop app update package stand-in: " + name + "\n").getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, "image/png", png(r.path));
		}
	}

	private static String page(String name) {
		String title = name.equals("agreement.html") ? "服务协议" : name.replace(".html", "");
		String text = name.equals("agreement.html")
				? "<p>欢迎使用本平台。注册即表示您同意遵守平台的交易规则，如实填写企业与联系信息，并对账户下的采购行为负责。</p>"
						+ "<p>平台保护您的个人信息，仅在完成订单、配送与售后时使用。</p>"
				: "<p>" + title + "</p>";
		return Req.page(title, text);
	}

	/** A 16x16 PNG of one colour taken from the path, so different pictures differ. */
	private static byte[] png(String path) throws IOException {
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		int rgb = path.hashCode() & 0xffffff;
		for (int x = 0; x < 16; x++) {
			for (int y = 0; y < 16; y++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
