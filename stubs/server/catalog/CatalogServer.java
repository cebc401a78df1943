package catalog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Replacement for the book catalog server, which can't be had here. It serves, on port 54345,
 * the books of a data folder:
 * GET /book/deviceid/bookid/code answers books/bookid.json with "err":0 when code is the upper-case
 * MD5 of deviceid + bookid + today's yyyy-MM-dd + the secret (-Dcatalog.secret, by default the
 * app's string), and {"err":1} for a wrong code or {"err":2} for an unknown book;
 * any other GET /path answers the file at that path under the folder (covers, chapter audio).
 * Run: java stubs/server/catalog/CatalogServer.java DATA_FOLDER
 */
public class CatalogServer {
	public static final int PORT = 54345;

	public static void main(String[] args) throws IOException {
		start(new File(args[0]));
		System.out.println("catalog server on port " + PORT + ", data " + args[0]);
	}

	public static HttpServer start(File dataDir) throws IOException {
		final File root = dataDir.getCanonicalFile();
		final String secret = System.getProperty("catalog.secret", "API_SECRET_PLACEHOLDER");
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		server.createContext("/", exchange -> {
			try {
				String path = exchange.getRequestURI().getPath();
				String[] parts = path.split("/");
				if (parts.length == 5 && parts[1].equals("book")) {
					answerBook(exchange, root, secret, parts[2], parts[3], parts[4]);
				} else {
					File file = new File(root, path).getCanonicalFile();
					if (!file.getPath().startsWith(root.getPath() + File.separator) || !file.isFile()) {
						send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
					} else {
						send(exchange, 200, Files.readAllBytes(file.toPath()));
					}
				}
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	private static void answerBook(HttpExchange exchange, File root, String secret,
			String deviceid, String bookid, String code) throws IOException {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		File record = new File(new File(root, "books"), bookid + ".json");
		String reply;
		if (!md5(deviceid + bookid + today + secret).toUpperCase().equals(code)) {
			reply = "{\"err\":1}";
		} else if (!bookid.matches("\\d+") || !record.isFile()) {
			reply = "{\"err\":2}";
		} else {
			String json = new String(Files.readAllBytes(record.toPath()), StandardCharsets.UTF_8).trim();
			reply = "{\"err\":0," + json.substring(1);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		send(exchange, 200, reply.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
