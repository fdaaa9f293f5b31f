package com.valdanix.device.util.rest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

import org.springframework.web.client.RestTemplate;

/**
 * Stand-in for the maker's REST helper (stubs/cloud): an HTTP GET whose JSON answer is read with
 * fastjson, as UTF-8 whatever charset the answer names (or leaves out).
 */
public class RestTemplateUtils {
	private static final RestTemplate REST = new RestTemplate();

	public static JSONObject get(String url) {
		return JSON.parseObject(new String(REST.getForObject(url, byte[].class), StandardCharsets.UTF_8));
	}
}
