/*
 * When a call through the Feign client fails, Hystrix asks this factory for a replacement client
 * whose connect returns the default API error.
 */
package com.valdanix.bb809.sub.tx.server.ui.service;

import com.valdanix.dto.Result;
import com.valdanix.ncs.dto.SupAddress;

import feign.hystrix.FallbackFactory;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class BB809SubTxServerFallbackFactory extends AbstractFallbackFactory implements FallbackFactory<IBB809SubTxClientFeignClient>{
	@Override
	public IBB809SubTxClientFeignClient create(Throwable cause) {
		// Logged once per create call, not on each fallback method call.
		logger.error(cause.getMessage(), cause);
		return new IBB809SubTxClientFeignClient() {
			@Override
			public Result<?> connect(List<SupAddress> addresses) {
				// The qualified this reaches the inherited helper from the anonymous class.
				return BB809SubTxServerFallbackFactory.this.getDefaultResult(cause);
			}
		};
	}
}
