/*
 * Turns link up and down events into cache updates and reconnection. A connect event stores status
 * 1 and, for 809TX, sends 0x9001. A disconnect either drops the cache entry when the rx switch is
 * closed, or moves status 1 or 2 to 3 and starts a loop on a shared thread pool. That loop calls
 * Bb809DasService.connect every 15 seconds until the entry disappears, the link recovers, the
 * switch closes, or the retry count passes two. It then sends 0x9007 and resets the count.
 */
package com.valdanix.bb809.data.service;

import com.valdanix.bb809.data.config.ConnectStatusService;
import com.valdanix.bb809sub.data.dto.ConnStation;
import com.valdanix.das.msg.DeviceConnectionMsg;
import com.valdanix.das.msg.IMsg;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ConnectService {
    private static Logger LOG = LoggerFactory.getLogger(ConnectService.class);

    @Autowired
    private MsgHandlerService msgHandlerService;
    @Autowired
    private ConnectStatusService statusService;
    @Autowired
    private Bb809DasService dasService;
    @Autowired
    private ValidAccountService accountService;

    /**
     * The cached pool gives each concurrent reconnect loop its own thread and reuses idle ones. It
     * is static, so all instances share it.
     */
    private static Executor executor = Executors.newCachedThreadPool();

    public void executeDeviceConnectMsg(IMsg msg) {
        DeviceConnectionMsg connectionMsg = (DeviceConnectionMsg) msg;
        if(connectionMsg.isConnected()){
            // Status 1 means connected but not logged in; processMsg keeps dropping ordinary
            // messages until login sets 2.
            statusService.putOrRefresh(msg.getSourceDeviceType(), connectionMsg.getSourceDeviceId(), 1);
            if(msg.getSourceDeviceType().equals("809TX")){
                msgHandlerService.sendNewMsg0x9001(msg);
            }
        }else {
            //连接断开
            handleConnSuspend(msg.getSourceDeviceType(), msg.getSourceDeviceId());
            LOG.warn("Bb809subService reconnect platformId: {}", msg.getSourceDeviceId());
        }
    }
    /**
     * 连接异常切断
     */
    private void handleConnSuspend(String type, final String key) {
        // The key is the platform's numeric center id. A null switch status is only logged,
        // leaving the cache unchanged.
        Integer switchStatus = accountService.checkRxSwitchStatus(Long.valueOf(key));
        if(switchStatus == null){
            LOG.error("handleConnSuspend switch status is null:{}", key);
            return;
        }

        // Removing the cache entry also ends any running reconnect loop, which stops when its
        // entry is gone.
        if(switchStatus.equals(Bb809DasService.SWITCH_CLOSE)){
            //主动关闭
            statusService.remove(type, key);
            LOG.info("handleConnSuspend connection={} is close initiatively, remove cache.", key);
            return;
        }
        else{
            ConnStation connStation = statusService.get(type, key);
            if(connStation == null){
                LOG.error("handleConnSuspend, cannot find cache by: {}, cannot connect!", key);
                // Without a cache entry there is no state for a reconnect loop, so 0x9007 with 0
                // goes out at once.
                msgHandlerService.sendMsg0x9007("BB809", key, 0);
                return;
            }
            int resultStatus = connStation.getConnectStatus();
            // Only the move from 1 or 2 to 3 starts a loop. A link already at 3 has a loop
            // running, so a second disconnect event does not start another.
            if(resultStatus == 1 || resultStatus == 2){
                connStation.setConnectStatus(3);
                connectThread(type, key);
                return;
            }else if (resultStatus == 3){
                return;
            }else if(resultStatus == 0){
                LOG.error("unknow error resultStatus is false, key = {}", key);
                return;
            }
        }
    }

    private void connectThread(final String type, final String key){
        Runnable connThread = new Runnable() {
            @Override
            public void run() {
                // Each pass rereads the cache and the switch, so removing the entry, a reconnect
                // setting 1 or 2, or closing the rx switch ends the loop within one sleep.
                while (true){
                    ConnStation connStation = statusService.get(type, key);
                    if(connStation == null){
                        //缓存已被删除，停止重连
                        return;
                    }
                    int resultStatus = connStation.getConnectStatus();
                    // connected 或者 login.
                    if(resultStatus == 1 || resultStatus == 2){
                        return;
                    }

                    if(accountService.checkRxSwitchStatus(Long.valueOf(key)).intValue() == Bb809DasService.SWITCH_CLOSE){
                        return;
                    }
                    if(resultStatus == 3){
                        // Example: a stored count of 0 becomes 1 and a connect is tried; 1 becomes
                        // 2 and another is tried. On the next pass 3 exceeds 2, so 0x9007 with 1
                        // is sent, the count is reset to 0 and the loop ends.
                        int reconnectTimes = connStation.getReconnTimes() + 1;  //在旧的数量上再尝试连接
                        if (reconnectTimes > 2){
                            msgHandlerService.sendMsg0x9007("BB809", key, 1);
                            statusService.refreshReconnTimes(type, key, 0);
                            return;
                        }
                        statusService.refreshReconnTimes(type, key, reconnectTimes);
                    }
                    // connect sends the 0002 command. Success arrives later as a connect event
                    // that sets status 1, which ends this loop on its next pass.
                    dasService.connect(key);
                    LOG.info("thread start to connect platform = {}", key);
                    try {
                        // An interrupt is logged and the loop carries on, so interrupting the
                        // thread does not stop reconnecting.
                        Thread.sleep(1000 * 15);
                    } catch (InterruptedException e) {
                        LOG.error("connect thread interrupted , platformId = {}", key, e);
                    }
                }
            }
        };
        executor.execute(connThread);
    }

}
