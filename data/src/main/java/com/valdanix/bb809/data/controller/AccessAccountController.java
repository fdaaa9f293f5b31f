/*
 * Exposes HTTP endpoints under device/data/bb809. One stores a lower platform's access account
 * through ValidAccountService. The other two ask Bb809DasService to connect or disconnect the link
 * to a platform given by its gnss centre id. Any exception from those two calls becomes a failure
 * Result carrying the exception message, not an error response.
 */
package com.valdanix.bb809.data.controller;

import com.alibaba.fastjson.JSON;
import com.valdanix.bb809.data.config.ConnectStatusService;
import com.valdanix.bb809.data.model.AccessAccount;
import com.valdanix.bb809.data.service.Bb809DasService;
import com.valdanix.bb809.data.service.ValidAccountService;
import com.valdanix.dto.Result;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("device/data/bb809")
public class AccessAccountController {
	
	private static Logger LOG = LoggerFactory.getLogger(AccessAccountController.class);
	
	@Autowired
	private ValidAccountService accountService;
	@Autowired
	private Bb809DasService dasService;
	@Autowired
	private ConnectStatusService statusService;
	
	@RequestMapping(value="/sup/saveAccount", method=RequestMethod.POST)
	@ResponseBody
	public Result<?> saveAccount(@RequestBody AccessAccount account){
		
		LOG.info("saveAccount:{}" + JSON.toJSONString(account));
		// addAccount logs a null save result instead of throwing, so unless the save itself throws
		// the reply is success.
		accountService.addAccount(account);
		return Result.newSuccess();
	}
	
	/**
	 * 断开下级平台
	 * @param gnsscenterId
	 */
	@RequestMapping(value="/sub/disConnect", method=RequestMethod.GET)
	@ResponseBody
	public Result<?> disConnect(Long gnsscenterId){

		try {
			LOG.info("rxLogOff: {}" + gnsscenterId);
			dasService.disConnect(gnsscenterId);
		} catch (Exception e) {
			LOG.error("AccessAccountController.disConnect error:", e);
			return Result.newFaild(e.getMessage());
		}
		return Result.newSuccess();
	}
	
	/**
	 * 连接下级平台
	 * @param gnsscenterId
	 */
	@RequestMapping(value="/sub/connect", method=RequestMethod.GET)
	@ResponseBody
	public Result<?> connect(Long gnsscenterId){
		
		try {
			LOG.info("rxLog on: {}" + gnsscenterId);
			dasService.connectRx(gnsscenterId);
		} catch (Exception e) {
			LOG.error("AccessAccountController.connect error:", e);
			return Result.newFaild(e.getMessage());
		}
		return Result.newSuccess();
	}
	
}
