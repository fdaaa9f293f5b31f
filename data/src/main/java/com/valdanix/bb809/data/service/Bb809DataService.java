/*
 * Routes every inbound 809 message. handleMessage unwraps the JSON into a CacheMsgWrap, and
 * processMsg sends connection events to ConnectService and tagged business data to
 * handleBusinessData. Any other message passes only when the status cache shows the sender at
 * status 2. It then goes to CmdService for link codes, falling back to ExgMonitorMsgService for
 * codes 1205 to 1209. Business data drives the status cache and the account switches. Kafka
 * consumption starts on context refresh.
 */
package com.valdanix.bb809.data.service;

import com.alibaba.fastjson.JSON;
import com.valdanix.bb809.data.config.ConnectStatusService;
import com.valdanix.bb809.data.dao.AccessAccountDao;
import com.valdanix.bb809.data.model.AccessAccount;
import com.valdanix.bb809sub.data.dto.ConnStation;
import com.valdanix.common.protocol.BusinessDataEnum;
import com.valdanix.das.msg.DeviceConnectionMsg;
import com.valdanix.das.msg.IMsg;
import com.valdanix.das.pojo.CacheMsgWrap;
import com.valdanix.ncs.dto.SupAddress;

import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Service;

@Service
public class Bb809DataService implements ApplicationListener<ContextRefreshedEvent> {

    public static Logger logger = LoggerFactory.getLogger(Bb809DataService.class);

    private static final String GUID_SEPARATOR = "_";

    @Autowired
    private AccessAccountDao accountDao;
    @Autowired
    private ValidAccountService accountService;
    @Autowired
    private CmdService cmdService;
    @Autowired
    private KafkaReceiverImpl kafkaReceiver;
    @Autowired
    private ConnectService connectService;
    @Autowired
    private ConnectStatusService statusService;
    @Autowired
    private MsgHandlerService msgHandlerService;

    @Autowired
    private ExgMonitorMsgService monitorMsgService;

    /**
     * 处理809中心发来的消息
     */
    protected void handleMessage(String topic, String jsonMsg){
        logger.info("received published msg.  topic:{}\n{}", topic, jsonMsg);
        CacheMsgWrap wrap = JSON.parseObject(jsonMsg, CacheMsgWrap.class);
        // A null wrap or a wrap without a message is logged and dropped; nothing is retried.
        if(wrap == null){
            logger.error("received msg is not CacheMsgWrap type");
            return;
        }
        IMsg msg = wrap.getMsg();
        if(msg == null){
            logger.error("received DeviceMessage is null");
            return;
        }

        processMsg(msg);
    }

    private void processMsg(IMsg msg) {
        // Connection events are checked first and never reach the status check below, because they
        // are what creates and updates that status.
        if(msg instanceof DeviceConnectionMsg){
            connectService.executeDeviceConnectMsg(msg);
            return;
        }

        Object tag = msg.getTag();
        
        //业务数据
        if(tag != null){
            // Tagged data is handled before the status check because login here is what raises a
            // link to status 2.
            handleBusinessData(msg, tag);
            return;
        }

        String deviceType = msg.getSourceDeviceType();
        String sourceDeviceId = msg.getSourceDeviceId();
        ConnStation connStation = statusService.get(deviceType, sourceDeviceId);
        // Status 1 (connected, not logged in) and 3 (broken) both drop the message, so a link must
        // log in before ordinary traffic is accepted.
        if(connStation == null || connStation.getConnectStatus() != 2){
            logger.error("Bb809DataService, connect is error, drop msg = {}", msg);
            return;
        }

        // CmdService answers codes 0001 and 0003 itself and returns true; any other code returns
        // false and falls to the switch below.
        if(cmdService.executeCmdMsg(msg)){
            return;
        }else{
            //尝试解析消息
            String msgCode = msg.getMsgCode();
            // Codes outside 1205 to 1209 match no case and are dropped without a log line.
            switch (msgCode){
                case "1205":
                    monitorMsgService.handleMsg0x1205(msg);
                    break;
                case "1206":
                    monitorMsgService.handleMsg0x1206(msg);
                    break;
                case "1207":
                    monitorMsgService.handleMsg0x1207(msg);
                    break;
                case "1208":
                    monitorMsgService.handleMsg0x1208(msg);
                    break;
                case "1209":
                    monitorMsgService.handleMsg0x1209(msg);
                    break;
            }
        }
    }

    /**
     * 处理业务数据
     */
    private void handleBusinessData(IMsg msg, Object tag) {
        // valueOf throws IllegalArgumentException when the tag text is not a constant name; enum
        // constants without a case below are ignored.
        BusinessDataEnum dataEnum = BusinessDataEnum.valueOf(tag.toString());
        switch (dataEnum){
            case RX_VALID:
                statusService.putOrRefresh(msg.getSourceDeviceType(), msg.getSourceDeviceId(), 2);
                break;
            case ACCESS_ACCOUNT:
                Map<String, Object> paramMap = msg.getParams();
                // The 0x1002 reply goes out before the result is tested, so the peer is told about
                // a failed check too. Only a valid result marks the link logged in and opens the
                // reverse connection.
                int result = accountService.checkAccount(paramMap);
                logger.info("checkAccount result: {}----{}", msg.getSourceDeviceId(), result);
                msgHandlerService.send0x1002(result, msg);
                if(!accountService.checkValidResult(result)){
                    return;
                }

                //更新连接状态
                statusService.putOrRefresh(msg.getSourceDeviceType(), msg.getSourceDeviceId(), 2);

                // The reverse-link address comes from the same login parameters, read by
                // parse2SupAddress, and is sent as a 0002 connect command.
                SupAddress address = parse2SupAddress(paramMap);
                cmdService.sendConnectCmd(address);
                break;
            case TX_0X1003:
                //已登出，移除连接状态缓存并关闭开关
                statusService.remove(msg.getSourceDeviceType(), msg.getSourceDeviceId());

                // sourceDeviceId must be numeric.
                accountService.updateSwitchStatus(Long.valueOf(msg.getSourceDeviceId()), Bb809DasService.SWITCH_CLOSE);
                logger.info("Bb809DataService, receive 0x1003, cache status.");
                break;
        }


    }

    /**
     * The map must hold a String under downLinkIp, an Integer under downLinkPort and a Number
     * under msgGnsscenterid. A missing port unboxes null and throws NullPointerException, and
     * another type throws ClassCastException.
     */
    private SupAddress parse2SupAddress(Map<String, Object> paramMap) {
        SupAddress address = new SupAddress();
        address.setIp((String)paramMap.get("downLinkIp"));
        address.setPort((int)paramMap.get("downLinkPort"));
        address.setGnssCode(((Number)paramMap.get("msgGnsscenterid")).longValue());
        return address;
    }

    // 由设备类型、设备编号和车牌号拼出guid，无车牌号时返回null
    private String processGpsMsg(IMsg msg){
        String deviceType = msg.getSourceDeviceType();
        String deviceCode = msg.getSourceDeviceId();
        String vehicleNo = (String) msg.getParams().get("vehicleNumber");
        if(vehicleNo == null || vehicleNo.equals("")){
            logger.error("vehicleNo is null, deviceType: " + deviceType + ", deviceCode: " + deviceCode);
            return null;
        }
        // Example: type BB809, device 1001 and vehicle A123 give BB809_1001_A123.
        StringBuilder guid = new StringBuilder(deviceType).append(GUID_SEPARATOR).append(deviceCode)
                .append(GUID_SEPARATOR).append(vehicleNo);
		return guid.toString();
	}


    private void sendGpsMsg(String guid, IMsg iMsg) {

    }

    private void processAccountMsg(Map<String, Object> paramMap) {
        AccessAccount account = new AccessAccount();
        try {
            // BeanUtils copies map entries onto account properties with matching names. A failure
            // is logged, and the save below still runs with whatever was copied.
            BeanUtils.populate(account, paramMap);
        } catch (Exception e) {
            logger.error(e.toString(), e);
        }
        accountDao.save(account);
    }

    /**
     * 当ApplicationContext发生变化时调用,包括初始化
     *
     */
    @Override
    public void onApplicationEvent(ContextRefreshedEvent contextRefreshedEvent) {
        // Consumption starts only after the context has refreshed, so every injected service
        // exists before the first message is handled. It runs again on every refresh event.
        kafkaReceiver.init();
    }
}
