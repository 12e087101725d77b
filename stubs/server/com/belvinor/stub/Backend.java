package com.belvinor.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the restaurant backend that the app calls at ALCSettings.getApiURL() (the real server can't be had).
 * An HttpServer on 127.0.0.1 (a free port) that serves the restaurants in stubs/data: each endpoint does its work per
 * request (look-ups by rid, credential checks, paging, searches, storing what is posted); what is posted is kept in
 * memory for the life of the server.
 */
public class Backend {

	/** One endpoint: answers the body of a reply (JSON, XML or HTML), or throws Reply for another status. */
	public interface Endpoint {
		String handle(Request request) throws Exception;
	}

	public static class Request {
		public final String method;
		public final String path;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		/** The request body as sent (form fields are also in params). */
		public String body;

		Request(String method, String path) {
			this.method = method;
			this.path = path;
		}

		/** A query or form parameter, or null. */
		public String param(String name) {
			return params.get(name);
		}
	}

	/** Thrown by an endpoint to answer with another HTTP status. */
	public static class Reply extends RuntimeException {
		final int status;

		public Reply(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	public static final ObjectMapper JSON = new ObjectMapper();
	/** An endpoint's answer that starts with this is an image made per request: the base64 PNG that follows is sent as bytes. */
	public static final String PNG = "data:image/png;base64,";
	private static final File DATA = new File(System.getProperty("belvinor.stub.data", "stubs/data"));

	private final HttpServer server;
	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	private final Map<String, JsonNode> data = new HashMap<String, JsonNode>();
	private final Map<String, Integer> counts = new HashMap<String, Integer>();
	private final AtomicInteger open = new AtomicInteger();

	public Backend() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::serve);
		// Each area of the app registers its endpoints here.
		LoginApi.register(this);
		PlacesApi.register(this);
		MenuApi.register(this);
		PayApi.register(this);
		RssApi.register(this);
		InfoApi.register(this);
		ThemeApi.register(this);
		EventsApi.register(this);
		ContentApi.register(this);
		OrderApi.register(this);
		server.start();
	}

	/** The base URL that ALCSettings.getApiURL() returns; it ends with "/". */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	/** Serves path (without the leading "/", e.g. "v2/get_rid.php"). */
	public void on(String path, Endpoint endpoint) {
		endpoints.put("/" + path, endpoint);
	}

	/** True while no request is being answered. */
	public boolean idle() {
		return open.get() == 0;
	}

	/** How many requests path (e.g. "v2/get_rid.php") has had. */
	public synchronized int requests(String path) {
		Integer count = counts.get("/" + path);
		return count == null ? 0 : count;
	}

	/** The data file stubs/data/NAME.json, read once; changes made to it stay for the life of this server. */
	public synchronized JsonNode data(String name) {
		JsonNode node = data.get(name);
		if (node == null) {
			try {
				node = JSON.readTree(new File(DATA, name + ".json"));
			} catch (IOException e) {
				throw new IllegalStateException("stubs/data/" + name + ".json", e);
			}
			data.put(name, node);
		}
		return node;
	}

	/** The restaurant with this rid in stubs/data/restaurants.json, or a 404 reply. */
	public ObjectNode restaurant(String rid) {
		JsonNode restaurant = rid == null ? null : data("restaurants").get(rid);
		if (restaurant == null) {
			throw new Reply(404, "unknown restaurant");
		}
		return (ObjectNode) restaurant;
	}

	private void serve(HttpExchange exchange) throws IOException {
		open.incrementAndGet();
		try {
			answer(exchange);
		} finally {
			open.decrementAndGet();
		}
	}

	private void answer(HttpExchange exchange) throws IOException {
		File image = new File(DATA, exchange.getRequestURI().getPath());
		if (exchange.getRequestURI().getPath().startsWith("/images/") && image.isFile()) {
			// The placeholder art in stubs/data/images is served as it is.
			byte[] png = Files.readAllBytes(image.toPath());
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			exchange.sendResponseHeaders(200, png.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(png);
			}
			return;
		}
		Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath().replaceAll("/+", "/"));
		parse(exchange.getRequestURI().getRawQuery(), request.params);
		request.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		if (!request.body.startsWith("<")) {
			parse(request.body, request.params);
		}
		int status = 200;
		String body;
		Endpoint endpoint = endpoints.get(request.path);
		try {
			if (endpoint == null) {
				throw new Reply(404, "no such endpoint");
			}
			synchronized (this) {
				counts.merge(request.path, 1, Integer::sum);
				body = endpoint.handle(request);
			}
		} catch (Reply reply) {
			status = reply.status;
			body = reply.getMessage();
		} catch (Exception e) {
			status = 500;
			body = String.valueOf(e);
		}
		boolean png = body.startsWith(PNG);
		byte[] bytes = png ? Base64.getDecoder().decode(body.substring(PNG.length())) : body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", png ? "image/png" : body.startsWith("<") ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static void parse(String query, Map<String, String> into) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}
}
