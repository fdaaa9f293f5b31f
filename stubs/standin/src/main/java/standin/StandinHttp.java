package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valdanix.dto.Result;
import com.valdanix.ncs.dto.SupAddress;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.util.StreamUtils;

/**
 * Stand-in for the maker's device registry (GET /device/list), vehicle-history service
 * (GET /vehicle/history) and bb809-sub-tx service (POST /device/bb809/sub/tx/connect). The device
 * list and the history come from JSON files: a devices file (array of {carCode, deviceCode, ...})
 * and a history file (array of records, each with its deviceCode, gpsTime in epoch ms and the other
 * 0x1202 fields).
 */
public class StandinHttp {
	private final JSONArray devices;
	private final List<JSONObject> history;
	private HttpServer server;

	public StandinHttp(String devicesFile, String historyFile) throws IOException {
		devices = read(devicesFile, "sample-devices.json");
		history = read(historyFile, "sample-history.json").toJavaList(JSONObject.class);
		history.sort(Comparator.comparingLong(record -> record.getLongValue("gpsTime")));
	}

	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
		int status = 200;
		Object answer;
		try {
			if (route.equals("GET /device/list")) {
				answer = Collections.singletonMap("data", devices);
			} else if (route.equals("GET /vehicle/history")) {
				answer = history(query(exchange.getRequestURI().getRawQuery()));
			} else if (route.equals("POST /device/bb809/sub/tx/connect")) {
				answer = connect(exchange.getRequestBody());
			} else {
				status = 404;
				answer = Result.newFaild("no route " + route);
			}
		} catch (Exception e) {
			status = 400;
			answer = Result.newFaild(e.toString());
		}
		byte[] body = JSON.toJSONBytes(answer);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * The records of deviceCode with gpsTime in [startTime, endTime], in time order; start is the
	 * page index and limit the page size, rowCount counts all matching records.
	 */
	private Result<JSONObject> history(Map<String, String> query) {
		String deviceCode = query.get("deviceCode");
		long startTime = Long.parseLong(query.get("startTime"));
		long endTime = Long.parseLong(query.get("endTime"));
		int start = Integer.parseInt(query.get("start"));
		int limit = Integer.parseInt(query.get("limit"));
		List<JSONObject> rows = history.stream()
				.filter(record -> Objects.equals(deviceCode, record.getString("deviceCode")))
				.filter(record -> record.getLongValue("gpsTime") >= startTime
						&& record.getLongValue("gpsTime") <= endTime)
				.collect(Collectors.toList());
		JSONObject ret = new JSONObject();
		ret.put("rowCount", rows.size());
		ret.put("items", rows.stream().skip((long) start * limit).limit(limit).collect(Collectors.toList()));
		Result<JSONObject> result = Result.newSuccess();
		result.setRet(ret);
		return result;
	}

	private Result<String> connect(InputStream body) throws IOException {
		List<SupAddress> addresses = JSON.parseArray(StreamUtils.copyToString(body, StandardCharsets.UTF_8),
				SupAddress.class);
		Result<String> result = Result.newSuccess();
		result.setRet("took " + addresses.size() + " addresses");
		return result;
	}

	private static Map<String, String> query(String rawQuery) throws UnsupportedEncodingException {
		Map<String, String> query = new HashMap<>();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return query;
	}

	private static JSONArray read(String file, String sample) throws IOException {
		try (InputStream in = file != null ? new FileInputStream(file)
				: StandinHttp.class.getResourceAsStream("/" + sample)) {
			return JSON.parseArray(StreamUtils.copyToString(in, StandardCharsets.UTF_8));
		}
	}
}
