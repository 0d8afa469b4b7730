/*
 * Stand-in for the resource server, which can't be had here: a small HTTP server on loopback over
 * catalog.txt beside this file. A request without a command gets the root: the index (Sub, Grade
 * and Pub) and the top folders. The command "S"+keywords gets the files whose names hold every
 * keyword and that match the Sub, Grade and Pub ids given (0 or none means any), or an empty body
 * when none does.
 */
package resourceserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourceServer implements HttpHandler {
	public static final String CATALOG = "stubs/resourceserver/catalog.txt";

	private final List<String[]> rows = new ArrayList<String[]>();
	private final HttpServer server;
	/** The queries of the requests, as they arrived. */
	public final List<String> queries = Collections.synchronizedList(new ArrayList<String>());

	// Serves the catalog on a free loopback port.
	public ResourceServer(String catalog) throws IOException {
		for (String line : Files.readAllLines(Paths.get(catalog), StandardCharsets.UTF_8)) {
			if (!line.isEmpty() && !line.startsWith("#"))
				rows.add(line.split("\t"));
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String rawQuery = exchange.getRequestURI().getRawQuery();
		queries.add(rawQuery);
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String cmd = query.containsKey("cmd") ? query.get("cmd") : "";
		byte[] body;
		try {
			body = (cmd.startsWith("S") ? search(cmd.substring(1), query) : root()).getBytes(StandardCharsets.UTF_8);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private JSONObject listing(JSONArray list) throws JSONException {
		return new JSONObject().put("id", 0).put("name", "").put("path", "/").put("list", list);
	}

	private JSONObject entry(String[] row, int isdir) throws JSONException {
		return new JSONObject().put("id", Integer.parseInt(row[1])).put("name", row[2]).put("path", row[3])
				.put("isdir", isdir);
	}

	private String root() throws JSONException {
		JSONObject root = listing(new JSONArray());
		for (String kind : new String[] { "Sub", "Grade", "Pub" })
			root.put(kind, new JSONArray());
		for (String[] row : rows) {
			if (row[0].equals("dir"))
				root.getJSONArray("list").put(entry(row, 1));
			else if (root.has(row[0]))
				root.getJSONArray(row[0]).put(new JSONObject().put("id", Integer.parseInt(row[1])).put("name", row[2]));
		}
		return root.toString();
	}

	private String search(String keywords, Map<String, String> query) throws JSONException {
		JSONArray files = new JSONArray();
		for (String[] row : rows) {
			if (row[0].equals("file") && holdsAll(row[2], keywords) && matches(query.get("Sub"), row[4])
					&& matches(query.get("Grade"), row[5]) && matches(query.get("Pub"), row[6]))
				files.put(entry(row, 0));
		}
		return files.length() == 0 ? "" : listing(files).toString();
	}

	private static boolean holdsAll(String name, String keywords) {
		for (String word : keywords.trim().split("\\s+")) {
			if (!name.contains(word))
				return false;
		}
		return true;
	}

	private static boolean matches(String wanted, String id) {
		return wanted == null || wanted.equals("0") || wanted.equals(id);
	}
}
