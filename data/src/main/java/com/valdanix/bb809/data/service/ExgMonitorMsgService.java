/*
 * Handles requests from another platform to watch vehicles, and forwards live GPS to the platforms
 * that asked. The 0x1205–0x1208 handlers add or remove two kinds of records, both keyed by vehicle
 * number and the sender's id. Active-monitoring records (InitiativeGps) have no time limit, and
 * subscriptions (SubscribeGpsDto) have a start and end time. For both, the device code comes from
 * looking up the vehicle number in JcssDeviceService. The 0x1209 handler pulls track history over
 * HTTP page by page and replies through MsgHandlerService. handleGpsMsg is the second entry point:
 * for each GPS message it checks for a subscription, then an active record, and sends 0x9202 to
 * each gnss code it finds.
 */
package com.valdanix.bb809.data.service;

import com.alibaba.fastjson.JSONObject;
import com.valdanix.bb809.common.kafka.msg.GpsDeviceMsg;
import com.valdanix.bb809.data.config.Bb809Config;
import com.valdanix.bb809.data.config.JcssDeviceService;
import com.valdanix.bb809.data.dao.InitiativeGpsDao;
import com.valdanix.bb809.data.dao.SubscribeGpsDao;
import com.valdanix.bb809.data.model.InitiativeGps;
import com.valdanix.bb809.data.model.SubscribeGpsDto;
import com.valdanix.bb809.data.model.dto.HistoryDataDto;
import com.valdanix.bb809.data.service.impl.InitiativeGpsService;
import com.valdanix.bb809.data.service.impl.SubscribeGpsDaoService;
import com.valdanix.common.protocol.ByteUtil;
import com.valdanix.das.msg.IMsg;
import com.valdanix.device.util.rest.RestTemplateUtils;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 平台间上传监控对象消息处理
 */
@Service
public class ExgMonitorMsgService {

    public static Logger LOG = LoggerFactory.getLogger(ExgMonitorMsgService.class);

    /**
     * Reason code sent in 0x9206 when a stored subscription's end time has passed during GPS
     * forwarding.
     */
    public static final int MONITOR_COMPLETE = 2; //监控目标信息已完成或不存在

    /**
     * Values sent as reasonCode in the 0x9207 reply to a subscription request.
     */
    public static final int APPLY_OK = 0; //申请正常
    public static final int APPLY_NO_VEHICLE = 1; //指定车辆无静态信息
    public static final int APPLY_TIME_ERROR = 2; //申请已过期
    public static final int APPLY_OTHER = 3; //其他原因

    /**
     * Values sent as reasonCode in the 0x9208 reply; CANCEL_NO_NEED is used when no subscription
     * matched.
     */
    public static final int CANCEL_OK = 0; //取消成功
    public static final int CANCEL_NO_NEED = 1; //无需取消


    @Autowired
    private SubscribeGpsDao gpsDao;

    @Autowired
    private SubscribeGpsDaoService gpsDaoService;

    @Autowired
    private MsgHandlerService msgHandlerService;
    @Autowired
    private Bb809Config bb809Config;

    @Autowired
    private InitiativeGpsDao initiativeGpsDao;
    @Autowired
    private InitiativeGpsService initiativeGpsService;

    @Autowired
    private JcssDeviceService jcssDeviceService;


    /**
     * 处理主动监听车辆
     */
    public void handleMsg0x1205(IMsg msg) {
        // 0x1205 sends no reply; an unknown vehicle is only logged and the request is dropped.
        InitiativeGps initiativeGps = new InitiativeGps();
        initiativeGps.setGnssCode(msg.getSourceDeviceId());
        initiativeGps.setVehicleNo((String)msg.get("vehicleNumber"));

        // The message must carry vehicleNumber, because getJcssFromCCS calls getBytes on it and a
        // null value throws.
        Map<String, Object> jcssMap = getJcssFromCCS(initiativeGps.getVehicleNo());
        if (jcssMap == null) {
            LOG.error("ExgMonitorMsgService.handleMsg0x1205, can not find jcssMap by = {}", msg);
            return;
        }

        String deviceCode = (String)jcssMap.get("deviceCode");
        initiativeGps.setDeviceCode(deviceCode);

        initiativeGpsDao.save(initiativeGps);
        LOG.info("ExgMonitorMsgService.handleMsg0x1205, saved success = {}", initiativeGps);
    }

    /**
     * 处理取消主动监听车辆
     */
    public void handleMsg0x1206(IMsg msg) {

        String gnssCode = msg.getSourceDeviceId();
        String vehicleNo = (String)msg.get("vehicleNumber");

        // The deleted record, or whatever the service returns when nothing matched, is only
        // logged; the sender gets no reply.
        InitiativeGps initiativeGps = initiativeGpsService.deleteInitsByVehicleNoAndGnssCode(vehicleNo, gnssCode);

        LOG.info("ExgMonitorMsgService.handleMsg0x1205, delete success = {}", initiativeGps);
    }

    /**
     * 处理订阅监听车辆
     */
    public void handleMsg0x1207(IMsg msg) {
        // Times are in seconds, as the comparison with currentTimeMillis / 1000 shows. Both fields
        // must be numbers, or the cast or unboxing throws.
        Long startTime = ((Number)msg.get("startTime")).longValue();
        Long endTime = ((Number)msg.get("endTime")).longValue();
        //监控时间不应该早于现在
        if (endTime <= System.currentTimeMillis() / 1000) {
            LOG.error("ExgMonitorMsgService.handleMsg, endTime is before now, endTime = {}", endTime);
            msgHandlerService.sendNewMsg0x9207(msg, APPLY_TIME_ERROR);
            return;
        }
        String vehicleNo = (String)msg.get("vehicleNumber");
        String gnssCode = msg.getSourceDeviceId();
        SubscribeGpsDto gpsDto = new SubscribeGpsDto();
        gpsDto.setStartTime(startTime);
        gpsDto.setEndTime(endTime);
        gpsDto.setGnssCode(gnssCode);
        gpsDto.setVehicleNo(vehicleNo);

        Map<String, Object> jcssMap = getJcssFromCCS(gpsDto.getVehicleNo());
        if (jcssMap == null) {
            LOG.error("ExgMonitorMsgService.handleMsg, can not find jcssMap by = {}", gpsDto);
            msgHandlerService.sendNewMsg0x9207(msg, APPLY_NO_VEHICLE);
            return;
        }
        gpsDto.setDeviceCode((String)jcssMap.get("deviceCode"));
        // The record is saved before the OK reply. A start time in the future is accepted here and
        // only holds back forwarding later, in sendSubscribeGps.
        gpsDao.save(gpsDto);
        msgHandlerService.sendNewMsg0x9207(msg, APPLY_OK);
    }


    /**
     * 取消订阅监听车辆
     */
    public void handleMsg0x1208(IMsg msg) {
        // A null result means no subscription matched this vehicle and sender, which gives
        // CANCEL_NO_NEED.
        SubscribeGpsDto deleteResult = gpsDaoService.deleteSubsByVehicleNoAndGnssCode((String)msg.get("vehicleNumber"), msg.getSourceDeviceId());
        if (deleteResult == null) {
            msgHandlerService.sendNewMsg0x9208(msg, CANCEL_NO_NEED);
            return;
        }
        msgHandlerService.sendNewMsg0x9208(msg, CANCEL_OK);
    }

    /**
     * 重点监控车辆时间段内的历史轨迹
     */
    public void handleMsg0x1209(IMsg msg) {
        // Reply codes for 0x9209: 4 when the vehicle is unknown, 3 when the first HTTP query
        // reports an error, 2 when there are no rows, and 0 on success, followed by 0x9203 data
        // batches.
        Map<String, Object> jcssMap = getJcssFromCCS((String)msg.get("vehicleNumber"));
        if (jcssMap == null) {
            LOG.error("ExgMonitorMsgService.handleMsg, can not find jcssMap by = {}", msg.get("vehicleNumber"));
            msgHandlerService.sendNewMsg0x9209(msg, 4);
            return;
        }
        Long startTime = ((Number)msg.get("startTime")).longValue();
        Long endTime = ((Number)msg.get("endTime")).longValue();
        int pageSize = 5;
        // Request times in seconds are multiplied by 1000 to get the milliseconds the history
        // query takes.
        HistoryDataDto result = httpGetHistoryData((String)jcssMap.get("deviceCode"),
                                                   startTime * 1000, endTime * 1000, pageSize, 0);
        if (result == null) {

            msgHandlerService.sendNewMsg0x9209(msg, 3);
            return;
        }
        int rowCount = result.getRowCount();
        if (rowCount <= 0) {
            msgHandlerService.sendNewMsg0x9209(msg, 2);
            return;
        }
        // The success reply is sent before any data, and the first page's items go out straight
        // after it.
        msgHandlerService.sendNewMsg0x9209(msg, 0);
        msgHandlerService.sendNewMsg0x9203(msg, result.getItems());

        // Example: with a rowCount of 12 and a page size of 5, getPage returns 3. Page 0 was
        // already sent, so the loop fetches i = 1 and 2, passing i as the start argument.
        int page = getPage(rowCount, pageSize);
        for (int i = 1; i < page; i++) {
            HistoryDataDto resultPage = httpGetHistoryData((String)jcssMap.get("deviceCode"),
                                                           startTime * 1000, endTime * 1000, pageSize, i);
            // A failed page is skipped and the loop goes on, so the sender can get batches with
            // gaps and no error reply.
            if (resultPage == null) {
                continue;
            }
            msgHandlerService.sendNewMsg0x9203(msg, resultPage.getItems());
        }

    }

    /**
     * Ceiling division: (10, 5) gives 2, (11, 5) gives 3 and (0, 5) gives 0. A limit of zero would
     * divide by zero; the only caller passes 5.
     */
    private int getPage(int rowCount, int limit) {
        int remainder = rowCount % limit;
        int quotient = rowCount / limit;
        if (remainder == 0) {
            return quotient;
        } else {
            return quotient + 1;
        }
    }

    public HistoryDataDto httpGetHistoryData(String deviceCode, long startTime, long endTime, int limit, int start) {
        String url = bb809Config.getFindVehicleHistoryDataUrl();
        // The configured URL template is filled by position with deviceCode, startTime, endTime,
        // start and limit. Its placeholders must come in that order and take those types.
        url = String.format(url, deviceCode, startTime, endTime, start, limit);
        JSONObject jsonObject = RestTemplateUtils.get(url);
        // rc must be present as an integer; any non-zero value logs err and returns null, which
        // the caller turns into reply code 3.
        if ((int)jsonObject.get("rc") != 0) {
            LOG.error("ExgMonitorMsgService.httpGetHistoryData, err = {}", jsonObject.get("err"));
            return null;
        }
        Map<String, Object> ret = (Map<String, Object>)jsonObject.get("ret");
        // rowCount is the total across all pages, and the caller uses it to size its paging loop.
        int rowCount = (int)ret.get("rowCount");
        List<Map<String, Object>> items = (List<Map<String, Object>>)ret.get("items");
        HistoryDataDto dataDto = new HistoryDataDto();
        dataDto.setRowCount(rowCount);
        dataDto.setItems(items);
        return dataDto;
    }

    private Map<String, Object> getJcssFromCCS(String vehicleNo) {
        // Logs the vehicle number's UTF-8 bytes in hex next to the text, so the exact bytes used
        // for the lookup show in the log.
        LOG.info("getJcssFromCCS by vehicleNo = {}, byteString = {}", vehicleNo,
                 ByteUtil.bytesToHexString(vehicleNo.getBytes(Charset.forName("utf-8"))));
        return jcssDeviceService.getByCarCode(vehicleNo);
    }

    public void handleGpsMsg(GpsDeviceMsg msg) {
        // The subscription is checked before the active record. When both exist, two 0x9202
        // messages are sent for the same GPS fix.
        sendSubscribeGps(msg);
        sendInitiativeGps(msg);
    }

    private void sendInitiativeGps(GpsDeviceMsg msg) {
        // The lookup key is the source device type and id joined with no separator.
        String deviceCode = msg.getSourceDeviceType() + msg.getSourceDeviceId();
        InitiativeGps initiativeGps = initiativeGpsService.getInitsByDeviceCode(deviceCode);
        if (initiativeGps == null) {
            return;
        }
        msgHandlerService.sendNewMsg0x9202(msg, initiativeGps.getGnssCode());
    }

    private void sendSubscribeGps(GpsDeviceMsg msg) {
        String deviceCode = msg.getSourceDeviceType() + msg.getSourceDeviceId();
        SubscribeGpsDto gpsDto = gpsDaoService.getSubsByDeviceCode(deviceCode);
        if (gpsDto == null) {
            return;
        }
        // An expired subscription is deleted and the platform is told with 0x9206 and
        // MONITOR_COMPLETE; this GPS fix is not forwarded.
        if (gpsDto.getEndTime() <= System.currentTimeMillis() / 1000) {
            gpsDaoService.deleteSubsByVehicleNoAndGnssCode(gpsDto.getVehicleNo(), gpsDto.getGnssCode());
            msgHandlerService.sendNewMsg0x9206(gpsDto.getVehicleNo(), gpsDto.getColor(), MONITOR_COMPLETE,
                                               gpsDto.getGnssCode());
            return;
        }
        // A subscription that has not started yet is kept but not forwarded until its start second
        // is reached.
        if (gpsDto.getStartTime() > System.currentTimeMillis() / 1000) {
            LOG.info("sendSubscribeGps startTime is not current. startTime = {}, currentTime = {}",
                     gpsDto.getStartTime(), System.currentTimeMillis() / 1000);
            return;
        }
        msgHandlerService.sendNewMsg0x9202(msg, gpsDto.getGnssCode());
    }
}
