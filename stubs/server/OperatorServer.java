/*
 * Stand-in for the operator's web services, which can't be had here: phone registration with an
 * SMS code, account validation, the provisioning profile and the SMS web service, on localhost.
 * Run it from the project folder: java stubs/server/OperatorServer.java [port] [profile.json]
 * Numbers and codes live in memory; each SMS is printed instead of sent.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OperatorServer {
	private final Map<String, String> codes = new ConcurrentHashMap<>();
	private final SecureRandom random = new SecureRandom();
	private final Path profile;

	OperatorServer(Path profile) {
		this.profile = profile;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		Path profile = Path.of(args.length > 1 ? args[1] : "stubs/server/profile.json");
		OperatorServer operator = new OperatorServer(profile);
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/register_phone", exchange -> operator.answer(exchange, operator::registerPhone));
		server.createContext("/validate_account", exchange -> operator.answer(exchange, operator::validateAccount));
		server.createContext("/profile", exchange -> operator.answer(exchange, operator::profile));
		server.createContext("/sms", exchange -> operator.answer(exchange, operator::sms));
		server.start();
		System.out.println("Operator services on http://localhost:" + port + "/");
	}

	interface Service {
		Answer handle(Map<String, String> params) throws IOException;
	}

	record Answer(int status, String body) {
	}

	private void answer(HttpExchange exchange, Service service) throws IOException {
		Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
		params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		Answer answer = service.handle(params);
		byte[] body = answer.body().getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(answer.status(), body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> params = new HashMap<>();
		if (form != null && !form.isEmpty()) {
			for (String pair : form.split("&")) {
				String[] kv = pair.split("=", 2);
				params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return params;
	}

	/** usr: the number without "+". A new number gets a code by SMS (201); a known one 200. */
	Answer registerPhone(Map<String, String> params) {
		String number = params.get("usr");
		if (number == null || number.isEmpty()) {
			return new Answer(400, "Missing usr");
		}
		if (codes.containsKey(number)) {
			return new Answer(200, "Number already registered");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(number, code);
		System.out.println("SMS to +" + number + ": your activation code is " + code);
		return new Answer(201, "Number registered, code sent by SMS");
	}

	/** username and password: a registered number and its code. */
	Answer validateAccount(Map<String, String> params) {
		String code = codes.get(params.getOrDefault("username", ""));
		if (code != null && code.equals(params.get("password"))) {
			return new Answer(200, "Account validated");
		}
		return new Answer(403, "Wrong number or code");
	}

	/** client and os name the app; username is there once the app has an account. */
	Answer profile(Map<String, String> params) throws IOException {
		if (!params.containsKey("client") || !params.containsKey("os")) {
			return new Answer(400, "Missing client or os");
		}
		System.out.println("Profile for " + params.get("client") + "/" + params.get("os")
				+ (params.containsKey("username") ? ", user " + params.get("username") : ""));
		return new Answer(200, Files.readString(profile));
	}

	/** usr: a registered number; msgk: the message to send. */
	Answer sms(Map<String, String> params) {
		String number = params.getOrDefault("usr", "");
		if (!codes.containsKey(number) || !"firstreg".equals(params.get("msgk"))) {
			return new Answer(400, "Unknown number or message");
		}
		System.out.println("SMS to +" + number + ": welcome, your phone is now registered");
		return new Answer(200, "Message sent");
	}
}
