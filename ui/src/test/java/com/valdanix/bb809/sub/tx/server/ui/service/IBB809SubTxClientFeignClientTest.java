/*
 * Starts a Spring context that scans the ui package as a calling service would, with Hystrix on
 * and Eureka off, and checks IBB809SubTxClientFeignClient.connect against a JDK HttpServer that
 * plays the bb809-sub-tx service. service() starts that server before the context and points the
 * client's Ribbon server list at it. The server's handler records each request in requests. The
 * single test calls once while the server answers, then stops the server and calls again to reach
 * the fallback's failed Result.
 */
package com.valdanix.bb809.sub.tx.server.ui.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.valdanix.dto.Result;
import com.valdanix.ncs.dto.SupAddress;
import com.valdanix.platform.error.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.util.StreamUtils;

/**
 * The 10000 ms Hystrix timeout leaves room for the call to end by the refused connection that the
 * second half of the test expects, rather than by a timeout.
 */
@SpringBootTest(classes = IBB809SubTxClientFeignClientTest.Caller.class, properties = {
		"feign.hystrix.enabled=true", "eureka.client.enabled=false",
		"hystrix.command.default.execution.isolation.thread.timeoutInMilliseconds=10000"})
class IBB809SubTxClientFeignClientTest {

	/** A caller of the library: scans the ui package as a service using it does. */
	@SpringBootApplication(scanBasePackages = "com.valdanix.bb809.sub.tx.server.ui")
	static class Caller {
	}

	private static HttpServer server;
	// The server's handler thread adds to this list while the test thread reads it.
	private static final List<String> requests = new CopyOnWriteArrayList<>();

	@Autowired
	private IBB809SubTxClientFeignClient client;

	@DynamicPropertySource
	static void service(DynamicPropertyRegistry registry) throws IOException {
		// Port 0 lets the system pick a free port; getAddress() later reports the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
					+ StreamUtils.copyToString(exchange.getRequestBody(), StandardCharsets.UTF_8));
			// The reply is the same for every request, whatever its body: rc 0 and ret "took 2",
			// which the first assertions expect.
			byte[] body = "{\"rc\":0,\"ret\":\"took 2\"}".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		// The property is registered before the context starts, so the Feign client resolves
		// bb809-sub-tx to this server's host:port.
		registry.add("bb809-sub-tx.ribbon.listOfServers",
				() -> server.getAddress().getHostString() + ":" + server.getAddress().getPort());
	}

	@Test
	void connectGivesTheServiceResultOrTheFallbackResultWhenNothingListens() {
		List<SupAddress> addresses = Arrays.asList(address(10001L), address(10002L));
		Result<?> result = client.connect(addresses);
		assertEquals(0, result.getRc());
		assertEquals("took 2", result.getRet());
		// One connect call must produce exactly one request at the server.
		assertEquals(1, requests.size());
		assertTrue(requests.get(0).startsWith("POST /device/bb809/sub/tx/connect ["), requests.get(0));
		// The body is a JSON array of both addresses, so finding the second gnssCode shows that
		// the whole list was sent.
		assertTrue(requests.get(0).contains("\"gnssCode\":10002"), requests.get(0));

		// With the listener closed, the same host:port now refuses connections, so the next call
		// takes the fallback path.
		server.stop(0);
		result = client.connect(addresses);
		assertEquals(ErrorCode.API_ERROR.getCode(), result.getRc());
		// API_ERROR's message formatted with an empty argument gives the fixed prefix, and the
		// cause text follows it in err.
		assertTrue(result.getErr().startsWith(String.format(ErrorCode.API_ERROR.getMessage(), "")), result.getErr());
		assertTrue(result.getErr().contains("Connection refused"), result.getErr());
	}

	private static SupAddress address(long gnssCode) {
		SupAddress address = new SupAddress();
		address.setGnssCode(gnssCode);
		address.setIp("127.0.0.1");
		address.setPort(9810);
		return address;
	}
}
