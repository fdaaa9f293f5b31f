package com.valdanix.bb809.sub.tx.server.ui.example;

import com.valdanix.bb809.sub.tx.server.ui.service.IBB809SubTxClientFeignClient;
import com.valdanix.ncs.dto.SupAddress;

import java.util.Arrays;
import java.util.List;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Example caller of the library: the scan of the ui package loads BB809SubTxServerFeignConfig and
 * the fallback factory; application.properties points bb809-sub-tx at 127.0.0.1:8090 (the
 * stand-in). Asks the service to connect two lower-platform addresses and prints the Result: the
 * service's answer, or the fallback's failed Result when the service cannot be reached.
 */
@SpringBootApplication(scanBasePackages = "com.valdanix.bb809.sub.tx.server.ui")
public class SubTxConnectExample {

	public static void main(String[] args) {
		try (ConfigurableApplicationContext context = SpringApplication.run(SubTxConnectExample.class, args)) {
			List<SupAddress> addresses = Arrays.asList(address(10001L, 9810), address(10002L, 9811));
			System.out.println(context.getBean(IBB809SubTxClientFeignClient.class).connect(addresses));
		}
	}

	private static SupAddress address(long gnssCode, int port) {
		SupAddress address = new SupAddress();
		address.setGnssCode(gnssCode);
		address.setIp("127.0.0.1");
		address.setPort(port);
		return address;
	}
}
