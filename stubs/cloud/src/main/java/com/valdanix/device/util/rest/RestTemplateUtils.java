package com.valdanix.device.util.rest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.springframework.web.client.RestTemplate;

/**
 * Stand-in for the maker's REST helper (stubs/cloud): an HTTP GET whose JSON answer is read with
 * fastjson.
 */
public class RestTemplateUtils {
	private static final RestTemplate REST = new RestTemplate();

	public static JSONObject get(String url) {
		return JSON.parseObject(REST.getForObject(url, String.class));
	}
}
