/*
 * Connects the inbound message path to the inherited processing in AbsMsgProcessor and sends
 * outgoing messages through the injected MsgSender. processInboundMsg passes each message to
 * processInbound, and the send2MsgSender hook routes results to msgSender.
 */
package com.valdanix.bb809.das;

import com.valdanix.bb809.common.codec.AbsMsgProcessor;
import com.valdanix.bb809.common.packet.AbstractPacket;
import com.valdanix.bb809.common.packet.Packet0x9001;
import com.valdanix.das.NettyUtil;
import com.valdanix.das.bean.ChannelCache;
import com.valdanix.das.bean.MsgSender;
import com.valdanix.das.core.InboundMsgProcessor;
import com.valdanix.das.msg.DeviceMsg;
import com.valdanix.das.msg.IMsg;

import io.netty.channel.Channel;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MsgProcessor extends AbsMsgProcessor implements InboundMsgProcessor {

	@Autowired
	MsgSender msgSender;
	
	boolean needChannelLoggedout = false;
	
	@Override
	public boolean processInboundMsg(IMsg msg) {
		return processInbound(msg);
	}

	@SuppressWarnings("unused")
	private void closeChannel(ChannelCache channelCache,
			String deviceId) {
		// Returns without closing anything when no channel is cached for the device.
		Channel channel = channelCache.get(deviceId);
		if (channel == null) {
			return;
		}
		
		NettyUtil.closeChannel(channel, false);
	}
	
	/**
	 * Only a result of 0 counts as valid; for example, 1 returns false.
	 */
	private boolean checkValidResult(int result) {
		if (result == 0) {
			return true;
		}
		return false;
	}
	
	private DeviceMsg createResMsg(IMsg msg) {
		DeviceMsg res = DeviceMsg.newMsgFromCloud();
		// Addressing the reply to the incoming message's source type and id sends it back to the
		// device that sent it.
		res.setTargetDevice(msg.getSourceDeviceType(), msg.getSourceDeviceId());
		return res;
	}
	
	@Override
	protected void send2MsgSender(IMsg msg) {
		this.msgSender.sendMsg(msg);
	}
	
	private void sendMsg0x9001(IMsg msg) {
		DeviceMsg res = createResMsg(msg);
		res.setMsgCode("9001");
		AbstractPacket packet = new Packet0x9001();
		// the verify code is taken from the incoming message's GNSS center id
		packet.put("verifyCode", msg.get("msgGnsscenterid"));
		// Passes the reply, the original message and the packet to the inherited sendMsg.
		sendMsg(res, msg, packet);
	}
}
