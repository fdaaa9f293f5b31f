/*
 * Builds outgoing DeviceMsg commands and sends each one through CmdService.sendMsg with false.
 * Most replies target device type "809TX" with the gnss center id as the device id, or go back to
 * the sender through createResMsg. Several replies reuse the request's params map and add a
 * reasonCode or data to it. For 0x9202, updateVehicleMsg adds the vehicle number and fixed header
 * fields found through JcssDeviceService.
 */
package com.valdanix.bb809.data.service;

import com.google.common.collect.Maps;
import com.valdanix.bb809.data.config.JcssDeviceService;
import com.valdanix.das.msg.DeviceMsg;
import com.valdanix.das.msg.IMsg;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MsgHandlerService {

    private static final Logger LOG = LoggerFactory.getLogger(MsgHandlerService.class);

    @Autowired
    private CmdService cmdService;
    @Autowired
    private JcssDeviceService jcssDeviceService;

    /**
     * key must be a numeric string, or Long.valueOf throws; the result is narrowed to a byte, so
     * only values from -128 to 127 survive unchanged.
     */
    public void sendMsg0x9007(String deviceType, String key, int result) {
        DeviceMsg msg = DeviceMsg.newMsgFromCloud("9007", "BB809", key);
        Map<String, Object> paramMap = Maps.newHashMap();
        paramMap.put("msgGnsscenterid", Long.valueOf(key));
        paramMap.put("reasonCode", (byte)result);
        msg.setParams(paramMap);
        cmdService.sendMsg(msg, false);
    }

    /**
     * 主从链路连接应答
     */
    public void send0x1002(int result, IMsg msg) {
        // The reply goes back to the sender's type and id, and the request's msgGnsscenterid
        // doubles as verifyCode.
        DeviceMsg newMsg = createResMsg(msg, "1002");
        Map<String, Object> paramMap = Maps.newHashMap();
        paramMap.put("msgGnsscenterid", msg.get("msgGnsscenterid"));
        paramMap.put("result", result);
        paramMap.put("verifyCode", msg.get("msgGnsscenterid"));
        newMsg.setParams(paramMap);
        LOG.info("send0x1002 message : {} -> {} \n message: {}", newMsg.getSourceDeviceId(),
                 newMsg.getTargetDeviceId(), newMsg);
        cmdService.sendMsg(newMsg, false);
    }

    /**
     * Shared by the 1002 and 9001 replies: the sender's device type and id become the reply's
     * target.
     */
    private DeviceMsg createResMsg(IMsg msg, String msgCode) {
        DeviceMsg res = DeviceMsg.newMsgFromCloud();
        res.setTargetDevice(msg.getSourceDeviceType(), msg.getSourceDeviceId());
        res.setMsgCode(msgCode);
        return res;
    }

    public void sendNewMsg0x9001(IMsg msg) {
        DeviceMsg resMsg = createResMsg(msg, "9001");
        // The sender id must parse as a long; it is used both as the center id and as the verify
        // code.
        resMsg.put("msgGnsscenterid", Long.valueOf(msg.getSourceDeviceId()));
        resMsg.put("verifyCode", Long.valueOf(msg.getSourceDeviceId()));
        LOG.info("sendnew0x9001 message : {} -> {} \n message: {}", resMsg.getSourceDeviceId(),
                 resMsg.getTargetDeviceId(), resMsg);
        cmdService.sendMsg(resMsg, false);
    }

    public void sendNewMsg0x9003(long gnsscenterId) {
        DeviceMsg msg = DeviceMsg.newMsgFromCloud();
        // Unlike the replies, 9003 is not tied to a request: the caller gives the center id, which
        // sets the target and both params.
        msg.setTargetDevice("809TX", String.valueOf(gnsscenterId));
        msg.setMsgCode("9003");
        Map<String, Object> paramMap = Maps.newHashMap();
        paramMap.put("msgGnsscenterid", gnsscenterId);
        paramMap.put("verifyCode", gnsscenterId);
        msg.setParams(paramMap);
        LOG.info("sendnew0x9003 message : {} -> {} \n message: {}", msg.getSourceDeviceId(), msg.getTargetDeviceId(),
                 msg);
        cmdService.sendMsg(msg, false);
    }

    public void sendNewMsg0x9206(String vehicleNo, int color, int reasonCode, String gnsscenterId) {
        DeviceMsg msg = DeviceMsg.newMsgFromCloud();
        msg.setTargetDevice("809TX", gnsscenterId);
        msg.setMsgCode("9206");
        Map<String, Object> paramMap = Maps.newHashMap();
        // gnsscenterId must be numeric here, because it is also stored as a Long param.
        paramMap.put("msgGnsscenterid", Long.valueOf(gnsscenterId));
        paramMap.put("vehicleNumber", vehicleNo);
        paramMap.put("vehicleColor", color);
        paramMap.put("reasonCode", reasonCode);
        msg.setParams(paramMap);
        LOG.info("sendnew0x9206 message : {} -> {} \n message: {}", msg.getSourceDeviceId(), msg.getTargetDeviceId(),
                 msg);
        cmdService.sendMsg(msg, false);
    }

    /**
     * 实时上传车辆定位信息
     */
    public void sendNewMsg0x9202(IMsg msg, String gnsscenterId) {
        DeviceMsg iMsg = DeviceMsg.newMsgFromCloud();
        iMsg.setTargetDevice("809TX", gnsscenterId);
        iMsg.setMsgCode("9202");
        // The incoming GPS message's params are reused as the body, with the center id added as a
        // String.
        Map<String, Object> objectMap = msg.getParams();
        objectMap.put("msgGnsscenterid", gnsscenterId);
        iMsg.setParams(objectMap);
        // When the vehicle lookup fails, the message is still sent, but without vehicle fields or
        // header fields, because updateVehicleMsg returns before updateHeadMsg.
        updateVehicleMsg(iMsg, msg.getSourceDeviceType(), msg.getSourceDeviceId());
        LOG.info("sendnew0x9202 message : {} -> {} \n message: {}", iMsg.getSourceDeviceId(), iMsg.getTargetDeviceId(),
                 iMsg);
        cmdService.sendMsg(iMsg, false);
    }

    /**
     * 上级平台监控对象统计信息请求 1204
     */
    public void sendNewMsg0x9204(String key, String carInfo) {
        // Built with the three-argument newMsgFromCloud like 9007, carrying only carInfo in its
        // params.
        DeviceMsg iMsg = DeviceMsg.newMsgFromCloud("9204", "BB809", key);
        Map<String, Object> objectMap = Maps.newHashMap();
        objectMap.put("carInfo", carInfo);
        iMsg.setParams(objectMap);
        LOG.info("sendnew0x9204 message : {} -> {} \n message: {}", iMsg.getSourceDeviceId(),
                 iMsg.getTargetDeviceId(), iMsg);
        cmdService.sendMsg(iMsg, false);
    }

    /**
     * 9207, 9208 and 9209 share one shape: the target is the requester's id under "809TX", and the
     * body is the request's params plus reasonCode.
     */
    public void sendNewMsg0x9207(IMsg msg, int result) {
        DeviceMsg iMsg = DeviceMsg.newMsgFromCloud();
        iMsg.setTargetDevice("809TX", msg.getSourceDeviceId());
        iMsg.setMsgCode("9207");
        Map<String, Object> paramMap = msg.getParams();
        paramMap.put("reasonCode", result);
        iMsg.setParams(paramMap);
        LOG.info("sendnew0x9207 message : {} -> {} \n message: {}", iMsg.getSourceDeviceId(),
                 iMsg.getTargetDeviceId(), iMsg);
        cmdService.sendMsg(iMsg, false);
    }

    public void sendNewMsg0x9208(IMsg msg, int result) {
        DeviceMsg iMsg = DeviceMsg.newMsgFromCloud();
        iMsg.setTargetDevice("809TX", msg.getSourceDeviceId());
        iMsg.setMsgCode("9208");
        Map<String, Object> paramMap = msg.getParams();
        paramMap.put("reasonCode", result);
        iMsg.setParams(paramMap);
        LOG.info("sendnew0x9208 message : {} -> {} \n message: {}", msg.getSourceDeviceId(),
                 msg.getTargetDeviceId(), msg);
        cmdService.sendMsg(iMsg, false);
    }

    /**
     * 0x9209 应答
     */
    public void sendNewMsg0x9209(IMsg msg, int result) {
        DeviceMsg iMsg = DeviceMsg.newMsgFromCloud();
        iMsg.setTargetDevice("809TX", msg.getSourceDeviceId());
        iMsg.setMsgCode("9209");
        Map<String, Object> paramMap = msg.getParams();
        paramMap.put("reasonCode", result);
        iMsg.setParams(paramMap);
        LOG.info("sendnew0x9209 message : {} -> {} \n message: {}", msg.getSourceDeviceId(),
                 msg.getTargetDeviceId(), msg);
        cmdService.sendMsg(iMsg, false);
    }

    /**
     * 0x9203 上传车辆行驶记录
     */
    public void sendNewMsg0x9203(IMsg msg, List<Map<String, Object>> gpsMaps) {
        DeviceMsg iMsg = DeviceMsg.newMsgFromCloud();
        iMsg.setTargetDevice("809TX", msg.getSourceDeviceId());
        iMsg.setMsgCode("9203");
        // Called once per history page with the same request, so each batch carries that page's
        // item list under dataContent.
        Map<String, Object> paramMap = msg.getParams();
        paramMap.put("dataContent", gpsMaps);
        iMsg.setParams(paramMap);
        LOG.info("sendnew0x9203 message : {} -> {} \n message: {}", msg.getSourceDeviceId(),
                 msg.getTargetDeviceId(), iMsg);
        cmdService.sendMsg(iMsg, false);
    }

    public void updateVehicleMsg(DeviceMsg msg, String sourceDeviceType, String sourceDeviceId) {
        String deviceId = sourceDeviceType + sourceDeviceId;
        // The lookup key is the source device type and id joined together, the same form
        // ExgMonitorMsgService uses for its record lookups.
        Map<String, Object> jcssMap = jcssDeviceService.getByDeviceId(deviceId);
        if (jcssMap == null) {
            LOG.error("updateVehicleMsg, can not find jcssMap by deviceId = {}", deviceId);
            return;
        }
        msg.getParams().put("vehicleNumber", jcssMap.get("carCode"));
        // The vehicle colour is always sent as 1, whatever the vehicle record holds.
        msg.getParams().put("vehicleColor", 1);
        updateHeadMsg(msg);
    }

    public void updateHeadMsg(DeviceMsg msg) {
        // The target device id must be numeric for Long.valueOf; the other header values are fixed
        // constants sent with every 0x9202.
        msg.put("msgGnsscenterid", Long.valueOf(msg.getTargetDeviceId()));
        msg.put("versionFlag", "01020f");
        msg.put("encryptFlag", 0);
        msg.put("encryptKey", "010203");
    }
}
