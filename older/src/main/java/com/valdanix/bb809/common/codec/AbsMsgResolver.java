/*
 * Turns decoded frames into outbound messages and turns outbound messages back into frame bytes.
 * On decode, the header's messageID chooses a packet class that unpacks the body bytes, and the
 * channel's client id becomes the source device. The ID then decides which connection and device
 * messages are built. Those messages are collected in one list in the order they are added. On
 * encode, a packet chosen by the message code packs the message params and writes its bytes into
 * the buffer. Subclasses supply the device type, node id, client id and remote IP.
 */
package com.valdanix.bb809.common.codec;

import com.google.common.collect.Lists;
import com.valdanix.bb809.common.packet.AbstractPacket;
import com.valdanix.bb809.common.packet.IBodiesPacket;
import com.valdanix.bb809.common.packet.IChildPacket;
import com.valdanix.bb809.common.util.CommonUtils;
import com.valdanix.das.common.BusinessDataEnum;
import com.valdanix.das.msg.DeviceConnectionMsg;
import com.valdanix.das.msg.DeviceMsg;
import com.valdanix.das.msg.IMsg;
import com.valdanix.das.pojo.DeviceGuid;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbsMsgResolver extends FrameCodec {
	
	private final Logger logger = LoggerFactory.getLogger(AbsMsgResolver.class);
	
	@Override
	protected List<IMsg> onDecodeMsg(final ChannelHandlerContext ctx, final MsgWrap wrap) {
		final List<IMsg> msgList = Lists.newArrayList();
		
		String msgId = (String)wrap.getPacketHeader().get("messageID");
		Map<String, Object> headParamMap = wrap.getPacketHeader().getParamMap();

		final ByteBuffer bodyBuffer = wrap.getContent();
		// Copying the remaining bytes moves the buffer's position to its limit, so the body cannot
		// be read from the buffer again.
		byte[] bodyBytes = new byte[bodyBuffer.remaining()];
		bodyBuffer.get(bodyBytes, 0, bodyBytes.length);
		
		// The packet class is picked by messageID, and an ID with no registered packet, or a body
		// that fails to unpack, gives null.
		AbstractPacket bodyPacket = unPackByMsgCode(msgId, bodyBytes);
		// Returns null here, unlike the empty list returned below when the channel has no client
		// id.
		if (null == bodyPacket) {
			logger.error("can not find bodyPacket: " + msgId);
			return null;
		}
		
		String sourceDeviceId = getClientId(ctx.channel());
		// A channel with no client id yields an empty list, so nothing is sent for this frame even
		// though it unpacked.
		if (sourceDeviceId == null) {
			logger.error("can not find deviceId: {}", sourceDeviceId);
			return msgList;
		}
		
		// For 9001 and 1001 the connection message is added before the data message, so it comes
		// first in the list. For example, 1001 yields a connection message, then a device message
		// tagged ACCESS_ACCOUNT. IDs not listed reach the default branch and return an empty list.
		switch (msgId) {
		case "9001":
			addDeviceConnectionMsg(ctx, msgList, sourceDeviceId);
			executeChildMsg(msgList, sourceDeviceId, bodyPacket, headParamMap, null);
			break;
		case "9002":
			// 9002 and 9004 skip child handling and send the body packet's own id and params with
			// a fixed tag.
			addDeviceMsg(msgList, sourceDeviceId, bodyPacket.getPacketId(), headParamMap, bodyPacket.getParamMap(), BusinessDataEnum.RX_VALID);
			break;
		case "9003":
			executeChildMsg(msgList, sourceDeviceId, bodyPacket, headParamMap, null);
			break;
		case "9004":
			addDeviceMsg(msgList, sourceDeviceId, bodyPacket.getPacketId(), headParamMap, bodyPacket.getParamMap(), BusinessDataEnum.RX_DISCONN);
			break;
		case "9005":
			executeChildMsg(msgList, sourceDeviceId, bodyPacket, headParamMap, null);
			break;

		case "1001":
			addDeviceConnectionMsg(ctx, msgList, sourceDeviceId);
			executeChildMsg(msgList, sourceDeviceId, bodyPacket, headParamMap, BusinessDataEnum.ACCESS_ACCOUNT);
			break;
		case "1002":
			// A null tag means addDeviceMsg leaves the message untagged.
			addDeviceMsg(msgList, sourceDeviceId, bodyPacket.getPacketId(), headParamMap, bodyPacket.getParamMap(), null);
			break;
		case "1003":
			executeChildMsg(msgList, sourceDeviceId, bodyPacket, headParamMap, BusinessDataEnum.TX_0X1003);
			break;
		case "1004":
			addDeviceMsg(msgList, sourceDeviceId, bodyPacket.getPacketId(), headParamMap, bodyPacket.getParamMap(), null);
			break;
		case "1005":
			executeChildMsg(msgList, sourceDeviceId, bodyPacket, headParamMap, null);
			break;
			
		case "1200":
			executeChildMsg(msgList, sourceDeviceId, bodyPacket, headParamMap, null);
			break;
			
		case "1500":
			executeChildMsg(msgList, sourceDeviceId, bodyPacket, headParamMap, null);
			break;
			
		default:
			break;
		}
		
		return msgList;
	}

	protected abstract String getDeviceType();
	protected abstract String getDasNodeId();
	protected abstract String getClientId(Channel channel);
	protected abstract String getChannelRemoteIP(Channel channel);

	@Override
	protected void onEncodeMsg(ByteBuffer buf, IMsg msg) {
		// An unknown message code returns without writing, so the buffer is left as it was.
		AbstractPacket packet = CommonUtils.getPacketInstance(msg.getMsgCode());
		if(packet == null){
			return;
		}
		// Params must be set before pack() so that the packed body reflects them.
		packet.setParamMap(msg.getParams());
		packet.pack();
		buf.put(packet.getMessageBody());
	}
	
	/**
	 * An unknown code, or an IOException during unpack, returns null, which the caller logs as a
	 * missing body packet.
	 */
	private AbstractPacket unPackByMsgCode(String msgCode, byte[] bodyBytes) {
		AbstractPacket packet = CommonUtils.getPacketInstance(msgCode);
		if(packet == null){
			return null;
		}
		packet.setMessageBody(bodyBytes);
		try {
			packet.unpack();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		return packet;
	}
	
	private void addDeviceConnectionMsg(final ChannelHandlerContext ctx, final List<IMsg> msgList, final String sourceDeviceId){
		
		DeviceConnectionMsg dcMsg = new DeviceConnectionMsg();
		// Each connection message is marked connected and targets the cloud device.
		dcMsg.setSourceDevice(getDeviceType(), sourceDeviceId);
		dcMsg.setTargetDevice(DeviceGuid.getCloudType(), DeviceGuid.getCloudNum());
		dcMsg.setConnected(true);
		dcMsg.setDasNodeId(getDasNodeId());
		dcMsg.setTerminalIp(getChannelRemoteIP(ctx.channel()));
		
		msgList.add(dcMsg);
	}

	/**
	 * 处理子消息体
	 */
	private void executeChildMsg(final List<IMsg> msgList, final String sourceDeviceId,
			final AbstractPacket bodyPacket, final Map<String, Object> headerParamMap, BusinessDataEnum dataEnum) {
		
		// Packets with no child become one message under the packet's own id.
		if(!(bodyPacket instanceof IChildPacket)){
			addDeviceMsg(msgList, sourceDeviceId, bodyPacket.getPacketId(), headerParamMap, bodyPacket.getParamMap(), dataEnum);
			return;
		}
		
		final IChildPacket childParentPacket = (IChildPacket)bodyPacket;
		final AbstractPacket childPacket = childParentPacket.getChildPacket();
		
		// The child's id, not the parent's, becomes the message code in every branch below.
		switch (childPacket.getPacketId()) {
		case "1202":
		case "1203":
			dataEnum = BusinessDataEnum.VEHICLE_GPS;
			// The child's body list is stored in the parent packet's own param map under
			// dataContent, so the parent packet is changed.
			bodyPacket.getParamMap().put("dataContent", ((IBodiesPacket)childPacket).getBodyList());
			addDeviceMsg(msgList, sourceDeviceId, childPacket.getPacketId(), headerParamMap, bodyPacket.getParamMap(), dataEnum);
			break;
		
		// 1502 produces two messages. addDeviceMsg copies the map entries when it is called, so
		// removing dataContent afterwards does not change the first message.
		case "1502":
			// 先以定位数据发送位置列表
			dataEnum = BusinessDataEnum.VEHICLE_GPS;
			bodyPacket.getParamMap().put("dataContent", ((IBodiesPacket)childPacket).getBodyList());
			addDeviceMsg(msgList, sourceDeviceId, childPacket.getPacketId(), headerParamMap, bodyPacket.getParamMap(), dataEnum);
			
			// 再发送不带标签的子消息参数
			dataEnum = null;
			// The second 1502 message holds the parent and child params without the position list
			// and without a tag.
			bodyPacket.getParamMap().remove("dataContent");
			bodyPacket.getParamMap().putAll(childPacket.getParamMap());
			addDeviceMsg(msgList, sourceDeviceId, childPacket.getPacketId(), headerParamMap, bodyPacket.getParamMap(), dataEnum);
			break;
			
		default:
			// putAll lets child params replace parent params that share a key.
			bodyPacket.getParamMap().putAll(childPacket.getParamMap());
			addDeviceMsg(msgList, sourceDeviceId, childPacket.getPacketId(), headerParamMap, bodyPacket.getParamMap(), dataEnum);
			break;
		}
	}
	
	private void addDeviceMsg(final List<IMsg> msgList, final String sourceDeviceId,
			final String msgCode, final Map<String, Object> headerParamMap, final Map<String, Object> bodyParamMap, final BusinessDataEnum dataEnum){
		final DeviceMsg deviceMsg = DeviceMsg.newMsgToCloud(msgCode);
		deviceMsg.setSourceDevice(getDeviceType(), sourceDeviceId);
		// Header params go in first, so a body param with the same key replaces the header value.
		deviceMsg.getParams().putAll(headerParamMap);
		deviceMsg.getParams().putAll(bodyParamMap);
		
		if (dataEnum != null) {
			deviceMsg.setTag(dataEnum.name());
		}
		
		msgList.add(deviceMsg);
	}
}
