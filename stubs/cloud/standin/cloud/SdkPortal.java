package standin.cloud;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the streaming SDK's cloud portal: the registration (/1/android_login), the session
 * actions (/0/app/start, start_ephemeral, attach, detach, close) and the stat posts (/0/stat,
 * /0/report_stat). Sessions live in memory; every start or attach answers with this machine's
 * stand-in agent and streamer; a start or close on a device of the stand-in API adds or ends its
 * running task there. Checksums are checked as the SDK makes them (md5 of the body, plus
 * "ANDROID_LOGIN_KEY" for the login).
 */
public class SdkPortal {
	public final Agent agent;
	public final Streamer streamer;
	/** Registration answers: 0 registers; -5 (forbidden) or 1005 (device limit) refuse. */
	public volatile int loginRtn = 0;
	public final Map<String, JSONObject> sessions = new ConcurrentHashMap<>();
	public final List<String> stats = Collections.synchronizedList(new ArrayList<String>());
	private final AtomicInteger ids = new AtomicInteger();
	private final StandInCloud cloud;

	private SdkPortal(StandInCloud cloud) throws IOException {
		this.cloud = cloud;
		this.agent = Agent.start();
		this.streamer = Streamer.start();
	}

	private static final Map<StandInCloud, SdkPortal> installed = new ConcurrentHashMap<>();

	/** The portal installed on cloud. */
	public static SdkPortal of(StandInCloud cloud) {
		return installed.get(cloud);
	}

	public static SdkPortal install(StandInCloud cloud) throws IOException {
		SdkPortal portal = new SdkPortal(cloud);
		installed.put(cloud, portal);
		cloud.http.createContext("/1/android_login", portal::login);
		for (String action : new String[]{"start", "start_ephemeral", "attach", "detach", "close"}) {
			cloud.http.createContext("/0/app/" + action, exchange -> portal.action(action, exchange));
		}
		cloud.http.createContext("/0/stat", portal::stat);
		cloud.http.createContext("/0/report_stat", portal::stat);
		return portal;
	}

	public void stop() {
		installed.remove(cloud);
		agent.stop();
		streamer.stop();
	}

	private void login(HttpExchange exchange) throws IOException {
		byte[] body = read(exchange);
		JSONObject reply = new JSONObject();
		try {
			if (!md5(body, "ANDROID_LOGIN_KEY").equals(query(exchange, "check_sum"))) {
				reply.put("rtn", -4).put("msg", "bad check_sum").put("err_msg", "bad check_sum");
			} else if (loginRtn != 0) {
				String msg = loginRtn == -5 ? "forbidden" : loginRtn == 1005 ? "device limit" : "refused";
				reply.put("rtn", loginRtn).put("msg", msg).put("err_msg", msg);
			} else {
				JSONObject device = new JSONObject(new String(body, StandardCharsets.ISO_8859_1)).optJSONObject("device_info");
				String imei = device == null ? "" : device.optString("imei");
				JSONObject entry = new JSONObject()
						.put("addr", "127.0.0.1:" + streamer.port())
						.put("url_prefix", cloud.address())
						.put("section", "standin")
						.put("speed_test", "127.0.0.1:" + streamer.port())
						.put("prop_resolution", "720x1280");
				reply.put("rtn", 0).put("msg", "ok").put("client_id", "client-" + ids.incrementAndGet())
						.put("device_id", "device-" + Math.abs(imei.hashCode())).put("media_available", true)
						.put("entries", new JSONArray().put(entry));
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
		send(exchange, reply);
	}

	private void action(String action, HttpExchange exchange) throws IOException {
		byte[] body = read(exchange);
		JSONObject reply = new JSONObject();
		try {
			JSONObject request = new JSONObject(new String(body, StandardCharsets.ISO_8859_1));
			if (!md5(body, "").equals(query(exchange, "checksum"))) {
				reply.put("rtn", -4);
			} else if (action.startsWith("start")) {
				if (request.optString("client_id").isEmpty() || request.optString("target").isEmpty()) {
					reply.put("rtn", -4);
				} else {
					// A start on one of the API's devices is one of its running tasks (same session id).
					String virtualId = request.optString("client_id");
					String id = cloud.api.device(virtualId) != null
							? cloud.api.addTask(virtualId, request.optString("target"), "standin")
							: "session-" + ids.incrementAndGet();
					sessions.put(id, request.put("action", action));
					addresses(reply.put("rtn", 0).put("session_id", id).put("session_status", 0));
				}
			} else {
				JSONObject session = sessions.get(request.optString("session_id"));
				if (session == null || !session.optString("client_id").equals(request.optString("client_id"))) {
					reply.put("rtn", 1002);
				} else if (action.equals("attach")) {
					session.remove("max_ttl");
					addresses(reply.put("rtn", 0));
				} else if (action.equals("detach")) {
					session.put("max_ttl", request.optLong("max_ttl"));
					reply.put("rtn", 0);
				} else {
					sessions.remove(request.optString("session_id"));
					if (cloud.api.device(session.optString("client_id")) != null) {
						cloud.api.removeTask(session.optString("client_id"), request.optString("session_id"));
					}
					reply.put("rtn", 0);
				}
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
		send(exchange, reply);
	}

	private void addresses(JSONObject reply) throws Exception {
		reply.put("streamer_addr", new JSONArray().put("127.0.0.1:" + streamer.port()))
				.put("agent_addr", new JSONArray().put("127.0.0.1:" + agent.port()));
	}

	private void stat(HttpExchange exchange) throws IOException {
		byte[] body = read(exchange);
		String query = exchange.getRequestURI().getRawQuery();
		stats.add(body.length > 0 ? new String(body, StandardCharsets.UTF_8) : query);
		send(exchange, new JSONObject());
	}

	private static String query(HttpExchange exchange, String name) {
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String part : query.split("&")) {
				if (part.startsWith(name + "=")) {
					return part.substring(name.length() + 1);
				}
			}
		}
		return "";
	}

	private static String md5(byte[] body, String key) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		digest.update(body);
		digest.update(key.getBytes(StandardCharsets.ISO_8859_1));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest.digest()) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	private static byte[] read(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			bytes.write(buf, 0, n);
		}
		return bytes.toByteArray();
	}

	private static void send(HttpExchange exchange, JSONObject reply) throws IOException {
		byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}
}
