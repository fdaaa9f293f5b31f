/*
 * Sends automatic replies to inbound device messages. processInbound maps request codes 1005,
 * 1003, 9003 and 9005 to reply codes and packet bodies. sendMsg then merges the inbound params
 * with the packet's params into a message addressed back to the sender, and passes it to the
 * subclass's send2MsgSender.
 */
package com.valdanix.bb809.common.codec;

import com.google.common.base.Strings;
import com.valdanix.bb809.common.packet.AbstractPacket;
import com.valdanix.bb809.common.packet.Packet0x1004;
import com.valdanix.bb809.common.packet.Packet0x1006;
import com.valdanix.bb809.common.packet.Packet0x9004;
import com.valdanix.bb809.common.packet.Packet0x9006;
import com.valdanix.das.msg.DeviceMsg;
import com.valdanix.das.msg.IMsg;

/**
 * 
 * 消息处理器, 根据不同的协议版本, 实现不同的处理逻辑. 
 * <li> 此类目前的处理逻辑和版本无关.
 * 
 */
public abstract class AbsMsgProcessor {

	//是否需要从channelMap中剔除此channel
	boolean needChannelLoggedout = false;
	
	/**
	 * 处理进来的msg
	 * @param msg
	 * @return 是否需要抛到下层事件
	 */
	public boolean processInbound(IMsg msg){
		DeviceMsg res = createResMsg(msg);
		// Never changed here, so every message is reported as needing to go further.
		boolean needThrowUp = true;
		String msgId = msg.getMsgCode();
		AbstractPacket resBody = null;
		switch(msgId){
		case "1005":
			res.setMsgCode("1006");
			resBody = new Packet0x1006();
			break;
		case "1003":
			res.setMsgCode("1004");
			resBody = new Packet0x1004();
			// Nothing in this class resets the flag, so it stays true for the instance.
			needChannelLoggedout = true;
			break;
		case "9003":
			res.setMsgCode("9004");
			resBody = new Packet0x9004();
			break;
		case "9005":
			res.setMsgCode("9006");
			resBody = new Packet0x9006();
			break;
		// These cases leave the reply code unset, so sendMsg returns without sending.
		case "9206":
			break;
		case "9205":
			break;
		case "1203":
			break;
		case "1202":
			break;
		case "1201":
			break;
		case "1002":
			break;
		default:
			break;
		}
		
		sendMsg(res, msg, resBody);
		
		return needThrowUp;
	}
	
	private DeviceMsg createResMsg(IMsg inboundMsg){
		DeviceMsg res = DeviceMsg.newMsgFromCloud();
		res.setTargetDevice(inboundMsg.getSourceDeviceType(), inboundMsg.getSourceDeviceId());
		return res;
	}
	
	protected void sendMsg(DeviceMsg m, IMsg inboundMsg, AbstractPacket resBody){
		if(Strings.isNullOrEmpty(m.getMsgCode())) return;
		
		// Packet params are added after the inbound ones, so they win on duplicate keys.
		m.getParams().putAll(inboundMsg.getParams());
		if(resBody != null){
			m.getParams().putAll(resBody.getParamMap());
			send2MsgSender(m);
		}
	}
	
	protected abstract void send2MsgSender(IMsg msg);
}
