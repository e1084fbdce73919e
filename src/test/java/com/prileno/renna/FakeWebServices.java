package com.prileno.renna;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The operator's web services as a test wants them to answer, on the port of the app's URL
 * strings: each path answers a status and a body (404 until told otherwise), and every request is
 * recorded as "path?query body".
 */
public class FakeWebServices {
	private final HttpServer server;
	private final Map<String, String[]> answers = new ConcurrentHashMap<String, String[]>();
	public final List<String> requests = new CopyOnWriteArrayList<String>();

	public FakeWebServices() throws IOException {
		server = HttpServer.create(new InetSocketAddress(18080), 0);
		server.createContext("/", exchange -> {
			URI uri = exchange.getRequestURI();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			requests.add(uri.getPath() + "?" + uri.getRawQuery() + " " + body);
			String[] answer = answers.getOrDefault(uri.getPath(), new String[] { "404", "Not found" });
			byte[] out = answer[1].getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(Integer.parseInt(answer[0]), out.length == 0 ? -1 : out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
	}

	public void answer(String path, int status, String body) {
		answers.put(path, new String[] { Integer.toString(status), body });
	}

	public long count(String path) {
		return requests.stream().filter(request -> request.startsWith(path + "?")).count();
	}

	public void stop() {
		server.stop(0);
	}
}
