/*
 * Turns on Zuul proxying, Hystrix circuit breaking and Feign client scanning for the ui package;
 * the class holds no beans and works through its annotations alone.
 */
package com.valdanix.bb809.sub.tx.server.ui.config;

import org.springframework.cloud.netflix.hystrix.EnableHystrix;
import org.springframework.cloud.netflix.zuul.EnableZuulProxy;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableZuulProxy
@EnableHystrix
@EnableFeignClients(basePackages = {"com.valdanix.bb809.sub.tx.server.ui"})
public class BB809SubTxServerFeignConfig {

	
	
}
