/*
 * Declares the HTTP client for the sub tx service, whose one method posts a list of addresses and
 * whose failures go to the fallback factory.
 */
package com.valdanix.bb809.sub.tx.server.ui.service;

import com.valdanix.bb809sub.data.service.INettyClient;
import com.valdanix.dto.Result;
import com.valdanix.ncs.dto.SupAddress;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * The service name comes from property feign.service.bb809.sub.tx, defaulting to bb809-sub-tx, and
 * every path starts with device/bb809/sub/tx.
 */
@FeignClient(
		name = "${feign.service.bb809.sub.tx:bb809-sub-tx}",
		path = "device/bb809/sub/tx",
		fallbackFactory = BB809SubTxServerFallbackFactory.class)
public interface IBB809SubTxClientFeignClient extends INettyClient{


	/**
	 * Resolves to a POST to device/bb809/sub/tx/connect.
	 */
	@PostMapping(value="connect")
	Result<?> connect(@RequestBody List<SupAddress> addresses);
}
