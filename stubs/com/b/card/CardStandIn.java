// Stand-in for the Wi-Fi SD card (a device): a small HTTP server on 127.0.0.1 that answers, in the
// card's direct mode, what com.b.xml.DeviceClient and com.b.wifi.HttpFetcher ask: its MAC, the
// folder and file lists of a folder of photos (type 0: photos, type 1: videos), the files
// themselves, its config, the admin password check, and the config changes the app sends (SSID,
// Wi-Fi password, channel, admin password), kept in memory while it runs.
// Start: java -cp target/classes com.b.card.CardStandIn <photo folder> <port>, then point the
// client at it with DeviceClient.deviceAddress (or -Dvelvofen.card.address) = "127.0.0.1:<port>".
package com.b.card;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class CardStandIn {
	/**
	 * Every instance answers with this one fixed MAC, whereas each real card reports its own.
	 */
	private static final String MAC = "02:00:00:00:00:01";
	private static final String[] VIDEO_EXTENSIONS = {"AVI", "MOV", "MP4", "MPG", "MTS", "ASF", "3GP"};

	private final Path root;
	private final HttpServer server;

	private String ssid = "WIFISD";
	private String password = "12345678";
	private String channel = "6";
	private String auth = "admin";

	public CardStandIn(File photoFolder, int port) throws IOException {
		root = photoFolder.toPath().toAbsolutePath().normalize();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		CardStandIn card = new CardStandIn(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("Wi-Fi SD card stand-in on 127.0.0.1:" + card.getPort() + " serving " + card.root);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
		if (path.equals("/client")) {
			String command = query.getOrDefault("command", "");
			if (command.equalsIgnoreCase("devicemac")) {
				sendXml(exchange, "<device><mac>" + MAC + "</mac></device>");
			} else if (command.equalsIgnoreCase("GetFolders")) {
				sendXml(exchange, folderList(type(query.get("FolderType"))));
			} else if (command.equalsIgnoreCase("Getallfiles")) {
				String ctime = query.get("ctime");
				sendXml(exchange, fileList(host, type(query.get("fileType")),
						ctime == null ? 0 : Long.parseLong(ctime), query.get("filename")));
			} else {
				send(exchange, 404, null, new byte[0]);
			}
		} else if (path.equals("/config")) {
			// A change comes with ssid, pass, channel and auth; reset=1 restarts the real card.
			if (query.containsKey("ssid")) {
				// reset is never read, so nothing restarts. New settings take effect at once and
				// last only while this process runs.
				ssid = query.get("ssid");
				password = query.getOrDefault("pass", password);
				channel = query.getOrDefault("channel", channel);
				auth = query.getOrDefault("auth", auth);
			}
			sendXml(exchange, "<device><ssid>" + escape(ssid) + "</ssid><password>" + escape(password)
					+ "</password><chanel>" + escape(channel) + "</chanel><auth>" + escape(auth)
					+ "</auth><mac>" + MAC + "</mac></device>");
		} else if (path.equals("/publicdir/sendurl")) {
			boolean ok = auth.equals(query.get("password"));
			sendXml(exchange, "<clientLogin>" + (ok ? 1 : 0) + "</clientLogin>");
		} else {
			Path file = root.resolve(path.substring(1)).normalize();
			if (!file.startsWith(root) || !Files.isRegularFile(file)) {
				send(exchange, 404, null, new byte[0]);
				return;
			}
			String type = URLConnection.guessContentTypeFromName(file.toString());
			send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
		}
	}

	private String folderList(int type) throws IOException {
		StringBuilder sb = new StringBuilder("<folders>");
		try (Stream<Path> dirs = Files.walk(root)) {
			for (Path dir : dirs.filter(Files::isDirectory).collect(Collectors.toList())) {
				int count = filesOf(dir, type, false).size();
				if (count > 0) {
					sb.append("<folder type=\"").append(type).append("\"><name>")
							.append(escape(dir.getFileName().toString())).append("</name><fileCount>")
							.append(count).append("</fileCount><path>/")
							.append(escape(relative(dir))).append("</path></folder>");
				}
			}
		}
		return sb.append("</folders>").toString();
	}

	/** Files newer than ctime, or as new and named after filename, oldest first. */
	private String fileList(String host, int type, long ctime, String filename) throws IOException {
		StringBuilder sb = new StringBuilder("<files>");
		List<Path> files = filesOf(root, type, true);
		files.sort((a, b) -> {
			int byTime = Long.compare(dosTime(a), dosTime(b));
			return byTime != 0 ? byTime : a.getFileName().compareTo(b.getFileName());
		});
		for (Path file : files) {
			long time = dosTime(file);
			String name = file.getFileName().toString();
			if (time < ctime || (time == ctime && (filename == null || name.compareTo(filename) <= 0))) {
				continue;
			}
			StringBuilder url = new StringBuilder(host);
			for (String part : relative(file).split("/")) {
				url.append('/').append(URLEncoder.encode(part, "UTF-8").replace("+", "%20"));
			}
			String href = escape(url.toString());
			sb.append("<file type=\"").append(type).append("\"><name>").append(escape(name))
					.append("</name><fileSize>").append(Files.size(file)).append("</fileSize><createTime>")
					.append(time).append("</createTime><thumbURL>").append(href)
					.append("</thumbURL><imgURL>").append(href).append("</imgURL></file>");
		}
		return sb.append("</files>").toString();
	}

	private List<Path> filesOf(Path dir, int type, boolean deep) throws IOException {
		try (Stream<Path> paths = deep ? Files.walk(dir) : Files.list(dir)) {
			return paths.filter(Files::isRegularFile).filter(p -> typeOf(p) == type)
					.collect(Collectors.toCollection(ArrayList::new));
		}
	}

	private static int typeOf(Path file) {
		String name = file.getFileName().toString().toUpperCase();
		for (String ext : VIDEO_EXTENSIONS) {
			if (name.endsWith("." + ext)) {
				return 1;
			}
		}
		return 0;
	}

	private static int type(String value) {
		return value == null ? 0 : Integer.parseInt(value);
	}

	/** The file's time as FAT stores it: the date in the high 16 bits, as DeviceClient.formatDosTime reads it. */
	private static long dosTime(Path file) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(file.toFile().lastModified());
		long date = ((c.get(Calendar.YEAR) - 1980) << 9) | ((c.get(Calendar.MONTH) + 1) << 5)
				| c.get(Calendar.DAY_OF_MONTH);
		long time = (c.get(Calendar.HOUR_OF_DAY) << 11) | (c.get(Calendar.MINUTE) << 5)
				| (c.get(Calendar.SECOND) / 2);
		return (date << 16) | time;
	}

	private String relative(Path path) {
		return root.relativize(path).toString().replace(File.separatorChar, '/');
	}

	private static Map<String, String> parseQuery(String rawQuery) throws IOException {
		Map<String, String> query = new HashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return query;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** XML goes out in GB2312 without a charset, as HttpFetcher decodes it in the card's direct mode. */
	private static void sendXml(HttpExchange exchange, String xml) throws IOException {
		send(exchange, 200, "text/xml", xml.getBytes("GB2312"));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		if (type != null) {
			exchange.getResponseHeaders().set("Content-Type", type);
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
