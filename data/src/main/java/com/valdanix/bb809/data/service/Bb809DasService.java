/*
 * Checks an access account's switch flags before turning connect and disconnect requests into
 * commands through CmdService. connect(SupAddress) tests the general switch, while the other three
 * methods test the rx switch. connect(String) builds the address from the account's down-link ip
 * and port, sends the 0002 connect command, and then records a 809TX entry in the connection
 * status cache. disConnect closes the rx switch and sends 0x9003, and connectRx only reopens the
 * switch. Every method returns silently when no account exists for the center id.
 */
package com.valdanix.bb809.data.service;

import com.valdanix.bb809.data.config.ConnectStatusService;
import com.valdanix.bb809.data.model.AccessAccount;
import com.valdanix.ncs.dto.SupAddress;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 主动连接平台
 *
 */
@Service
public class Bb809DasService {
    /**
     *  开关状态 opened
     */
    public static final int SWITCH_OPEN = 0;
    /**
     *  开关状态 closed
     */
    public static final int SWITCH_CLOSE = 1;

    @Autowired
    private ValidAccountService accountService;
    @Autowired
    private CmdService cmdService;
    @Autowired
    private ConnectStatusService statusService;
    @Autowired
    private MsgHandlerService msgHandlerService;

    public void connect(SupAddress address){
        AccessAccount result = accountService.getByMsgGnsscenterid(address.getGnssCode());
        if (result == null){
            return;
        }

        if (result.getSwitchStatus() == SWITCH_CLOSE)
            return;

        cmdService.sendConnectCmd(address);
    }

    public void connect(String gnsscenterId){
        // Long.valueOf throws NumberFormatException for a non-numeric id, so callers such as the
        // reconnect loop must pass the numeric center id.
        AccessAccount result = accountService.getByMsgGnsscenterid(Long.valueOf(gnsscenterId));
        if (result == null){
            return;
        }

        if (result.getRxSwitchStatus() == SWITCH_CLOSE)
            return;

        SupAddress address = new SupAddress();
        address.setGnssCode(Long.valueOf(gnsscenterId));
        address.setIp(result.getDownLinkIp());
        address.setPort(result.getDownLinkPort());


        cmdService.sendConnectCmd(address);
        // The status entry is recorded only after the command is sent. The reconnect loop in
        // ConnectService rereads that cache on each pass.
        statusService.createOrNothing("809TX", String.valueOf(gnsscenterId));
    }

    public void disConnect(Long gnsscenterId){
        AccessAccount result = accountService.getByMsgGnsscenterid(gnsscenterId);
        if (result == null){
            return;
        }

        // When the switch is already closed, nothing is updated and no 0x9003 goes out, so
        // repeated disconnect calls have no further effect.
        if (result.getRxSwitchStatus() == SWITCH_CLOSE){
            return;
        }else{
            accountService.updateRxSwitchStatus(gnsscenterId,SWITCH_CLOSE);
            msgHandlerService.sendNewMsg0x9003(gnsscenterId);
            return;
        }
    }

    public void connectRx(Long gnsscenterId){
        AccessAccount result = accountService.getByMsgGnsscenterid(gnsscenterId);

        if (result == null){
            return;
        }

        // Only the flag is reopened here; no connect command is sent, so a link comes back only
        // through connect(String).
        if (result.getRxSwitchStatus() == SWITCH_OPEN){
            return;
        }else{
            accountService.updateRxSwitchStatus(gnsscenterId,SWITCH_OPEN);
        }

    }
}
