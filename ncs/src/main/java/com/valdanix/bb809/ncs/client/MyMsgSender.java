/*
 * Handles command messages for this client. Code 0002 converts the message's sub_address JSON into
 * a SupAddress and asks Server to connect to it, returning true. Any other code returns false.
 */
package com.valdanix.bb809.ncs.client;

import com.alibaba.fastjson.JSONObject;
import com.valdanix.das.msg.IMsg;
import com.valdanix.ncs.bean.AbsMsgSender;
import com.valdanix.ncs.dto.SupAddress;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MyMsgSender extends AbsMsgSender {
    @Autowired
    private Server server;

    @Override
    protected boolean handleCmdMsg(IMsg msg) {
        switch (msg.getMsgCode()) {
            case "0002":
                JSONObject jsonResult = (JSONObject) msg.get("sub_address");
                SupAddress address = JSONObject.toJavaObject(jsonResult, SupAddress.class);
                server.connect(address);
                return true;
        }
        return false;
    }


}
