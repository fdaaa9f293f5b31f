/*
 * Exposes a POST endpoint that forwards a command message to CmdService. The request's key becomes
 * the msgGnsscenterid parameter, and any failure while sending is reported as a failed Result.
 */
package com.valdanix.bb809.data.controller;

import com.google.common.collect.Maps;
import com.valdanix.bb809.common.util.CommonUtils;
import com.valdanix.bb809.data.service.CmdService;
import com.valdanix.dto.Result;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("device/data/bb809/exg")
public class ExgMsgController {
	
	private static Logger LOG = LoggerFactory.getLogger(ExgMsgController.class);
	
	@Autowired
	private CmdService cmdService;

	@RequestMapping(value="/send", method=RequestMethod.POST)
	public Result<?> send(@RequestBody Map<String, Object> params){
		
		// Expects key and msgCode as strings and an optional paramMap object. Values of other
		// types throw ClassCastException here, outside the try block.
		String key = (String) params.get("key");
		String msgCode = (String) params.get("msgCode");
		Map<String, Object> paramMap = (Map<String, Object>) params.get("paramMap");
		// A missing paramMap is replaced by an empty map so the center id can still be added.
		if(paramMap == null){
			paramMap = Maps.newHashMap();
		}
		try{
			// The key must parse as a long, so "1001" becomes 1001L. A missing or non-numeric key
			// throws NumberFormatException, which is caught and returned as a failed Result
			// carrying the exception text.
			paramMap.put("msgGnsscenterid", Long.valueOf(key));
			cmdService.sendMsg(CommonUtils.getDeviceType(msgCode), key, msgCode, paramMap);
		}catch(Exception e){
			String errMsg = e.toString();
			LOG.error(errMsg);
			return Result.newFaild(errMsg);
		}
		
		return Result.newSuccess();
	}
	
	
}
