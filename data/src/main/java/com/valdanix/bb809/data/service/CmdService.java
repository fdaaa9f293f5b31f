/*
 * Sends outbound messages through the DMS Feign client. executeCmdMsg answers inbound link codes,
 * replying 9005 to 0001 and staying silent on 0003. sendConnectCmd wraps an address in a 0002
 * command for the BB809rx_1 CMD device. sendMsg passes command and link codes straight through.
 * For other codes it checks the target in the connection status cache and, when that link is at
 * status 3, moves the message once to the other link type.
 */
package com.valdanix.bb809.data.service;

import com.alibaba.fastjson.JSON;
import com.valdanix.bb809.common.util.CommonUtils;
import com.valdanix.bb809.data.config.ConnectStatusService;
import com.valdanix.bb809sub.data.dto.ConnStation;
import com.valdanix.das.msg.DeviceMsg;
import com.valdanix.das.msg.IMsg;
import com.valdanix.dms.ui.IDmsFeignClient;
import com.valdanix.ncs.dto.SupAddress;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 发送主动行为
 *
 */
@Service
public class CmdService {
    private static final Logger LOG = LoggerFactory.getLogger(CmdService.class);
    @Autowired
    IDmsFeignClient dmsFeignClient;
    @Autowired
    private ConnectStatusService connectStatusService;

    public boolean executeCmdMsg(IMsg msg) {
        String msgCode = msg.getMsgCode();
        switch (msgCode){
            case "0001":
                // The 9005 reply is addressed back to the sender, whose device id is parsed as the
                // numeric center id.
                DeviceMsg res = DeviceMsg.newMsgFromCloud("9005",msg.getSourceDeviceType(),msg.getSourceDeviceId());
                res.put("msgGnsscenterid", Long.valueOf(msg.getSourceDeviceId()));
                res.put("versionFlag", "01020f");
                res.put("encryptFlag", 0);
                res.put("encryptKey", "010203");
                LOG.info("sup CmdService.executeMsg send message : {} -> {} \n message: {}", res.getSourceDeviceId(),
                        res.getTargetDeviceId(), msg);
                dmsFeignClient.sendMsg(res);
                break;
            case "0003":
                //不响应
                break;
            default:
                return false;
        }
        // A true result tells processMsg the message was consumed; only the default branch returns
        // false.
        return true;
    }

    public void sendConnectCmd(SupAddress address) {
        DeviceMsg msg = DeviceMsg.newMsgFromCloud();
        msg.setMsgCode("0002");
        msg.put("sub_address",address);
        msg.setTargetDevice("BB809rx_1", "CMD");
        // isRedirect false allows one switch to the other link if the status cache marks the
        // target broken.
        sendMsg(msg, false);
    }

    public void sendMsg(IMsg msg, boolean isRedirect) {
        // These codes skip the cache lookup and redirect entirely, so they are sent even when no
        // link is registered.
        if(CommonUtils.checkCmdMsg(msg.getMsgCode()) || CommonUtils.checkLinkMsg(msg.getMsgCode())){
            LOG.info("CmdService.sendMsg, is cmd or link msg, not check or redirect, {}", msg);
            dmsFeignClient.sendMsg((DeviceMsg) msg);
            return;
        }
        String targetDeviceType =  msg.getTargetDeviceType();
        String targetDeviceId = msg.getTargetDeviceId();
        //校验连接状态
        ConnStation connStation = connectStatusService.get(targetDeviceType, targetDeviceId);
        // No entry means the target link was never registered or was removed. The message is
        // dropped, and the whole cache is logged for diagnosis.
        if(connStation == null){
            LOG.error("CmdService.sendMsg, ConnStation is null, msg = {}, connectStatusCache = {}", msg,
                    JSON.toJSON(connectStatusService.getParamCache()));
            return;
        }else if(connStation.getConnectStatus() == 3){
            if(isRedirect){
                LOG.error("CmdService.sendMsg, both tx and rx connections are disconnect, msg = {}," +
                                " connectStatusCache = {}", msg,
                        JSON.toJSON(connectStatusService.getParamCache()));
                return;
            }
            if(msg.getTargetDeviceType().equals("BB809")){
                LOG.warn("CmdService.sendMsg,tx connect is error, redirect to rx connect:{}", connStation);
                ((DeviceMsg)msg).setTargetDeviceType("809TX");
            }else {
                LOG.warn("CmdService.sendMsg,rx connect is error, redirect to tx connect:{}", connStation);
                ((DeviceMsg)msg).setTargetDeviceType("BB809");
            }
            sendMsg(msg, true);
            return;
        }
        // Any status other than 3, such as 1 or 2, sends directly.
        dmsFeignClient.sendMsg((DeviceMsg) msg);
        LOG.info("CmdService.sendMsg, send Msg: {}", msg);
    }

    public void sendMsg( String targetDeviceType, String targetDeviceId, String msgCode, Map<String, Object> paramMap) {
        // The given target and parameters go through the checked path with one redirect allowed.
        DeviceMsg res = DeviceMsg.newMsgFromCloud(msgCode,targetDeviceType,targetDeviceId);
        res.setParams(paramMap);
        sendMsg(res, false);
    }

    private void handleConnFail(String type, String key) {
        ConnStation connStation = connectStatusService.get(type, key);
        if(connStation == null){
            LOG.error("handleConnFail, cannot find cache by: type = {}, key = {}", type, key);
            return;
        }
        // Only a connected (1) or logged-in (2) entry is moved to broken (3), by changing the
        // cached ConnStation in place; 0 and 3 are left as they are.
        int resultStatus = connStation.getConnectStatus();
        if(resultStatus == 1 || resultStatus == 2){
            connStation.setConnectStatus(3);
        }
    }
}
