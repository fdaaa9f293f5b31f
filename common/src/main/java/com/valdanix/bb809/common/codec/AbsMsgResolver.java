/*
 * Turns a decoded frame into messages bound for the platform, and packs outgoing messages into
 * frame bodies. onDecodeMsg copies the body bytes and unpacks them with the packet class chosen by
 * the header's messageID. It then resolves the source device id and dispatches by messageID to
 * addDeviceConnectionMsg, addDeviceMsg or executeChildMsg, which all append to one shared list.
 * executeChildMsg unwraps packets that carry a child packet and merges the child's parameters into
 * the parent's map before building messages. onEncodeMsg does the reverse: it fills a packet from
 * a message's params and writes the packed body into the caller's buffer.
 */
package com.valdanix.bb809.common.codec;

import com.google.common.collect.Lists;
import com.valdanix.bb809.common.packet.AbstractPacket;
import com.valdanix.bb809.common.packet.IBodiesPacket;
import com.valdanix.bb809.common.packet.IChildPacket;
import com.valdanix.bb809.common.util.CommonUtils;
import com.valdanix.common.protocol.BusinessDataEnum;
import com.valdanix.das.msg.DeviceConnectionMsg;
import com.valdanix.das.msg.DeviceMsg;
import com.valdanix.das.msg.IMsg;
import com.valdanix.das.pojo.DeviceGuid;

import io.netty.channel.ChannelHandlerContext;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 消息解析器抽象类, 根据不同的协议版本, 实现不同的解码策略
 * 
 */
public abstract class AbsMsgResolver extends FrameCodec {
	/**
	 * Uses getClass(), so log lines carry the concrete subclass name rather than this abstract
	 * class.
	 */
	protected final Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * 解码入站信息
	 * @param ctx
	 * @param wrap
	 * @return
	 */
	@Override
	protected List<IMsg> onDecodeMsg(ChannelHandlerContext ctx, MsgWrap wrap){
		// The one list every helper below appends to; an empty list on return means nothing could
		// be built for this frame.
		List<IMsg> msgList = Lists.newArrayList();
		
		// The header unpack stores messageID as a string, so the switch below compares against
		// four-character codes such as "1001".
		String msgId = (String)wrap.getPacketHeader().get("messageID");
		Map<String, Object> headParamMap = wrap.getPacketHeader().getParamMap();
		
		//对数据部分进行单独解码
        ByteBuffer bodyBuffer = wrap.getContent();
        // Copies exactly the remaining body bytes; this advances the wrap's content buffer to its
        // limit, so it cannot be read a second time.
        byte[] bodyBytes = new byte[bodyBuffer.remaining()];
        bodyBuffer.get(bodyBytes, 0, bodyBytes.length);
		// Returns null when no packet class exists for this messageID or its unpack throws, and
		// the whole frame then yields null.
		AbstractPacket bodyPacket = unPackByMsgCode(msgId, bodyBytes);
		if(bodyPacket == null) return null;

		//设备的guid, 即clientId. (不同的协议版本, 取clientId的方式可能不同.由子类实现)
		String sourceDeviceId = null;
		// For "1001" the header's msgGnsscenterid takes precedence; every other code asks the
		// subclass for the channel's client id first.
		if(msgId.equalsIgnoreCase("1001")){
			sourceDeviceId = Objects.toString(headParamMap.get("msgGnsscenterid"), null);
		}else{
			sourceDeviceId = getClientId(ctx.channel());
		}
		
		// Fallback for non-1001 frames whose channel has no client id yet: the header's center id
		// is used instead.
		if(sourceDeviceId == null)
			sourceDeviceId = Objects.toString(headParamMap.get("msgGnsscenterid"), null);

		// Returns the empty list rather than null; decode treats an empty list as a failure.
		if(sourceDeviceId == null){
			logger.error("can not find sourceDeviceId: {}", sourceDeviceId);
			return msgList;
		}
		
		// Codes not listed fall to default and leave msgList empty, so the frame counts as
		// undecodable.
		switch(msgId){
			case "1001":
				addDeviceConnectionMsg(ctx, msgList, sourceDeviceId);
				executeChildMsg(msgList, sourceDeviceId, bodyPacket, headParamMap, 
						BusinessDataEnum.ACCESS_ACCOUNT);
				break;
			case "9001":
				String deviceType = getDeviceType();
				// Only these two device types announce a connection on "9001"; for other types the
				// frame produces just the data message(s).
				if(deviceType.equals("B9STX") 
						|| deviceType.equals("B9SRX")){
					addDeviceConnectionMsg(ctx, msgList, sourceDeviceId);
				}
				executeChildMsg(msgList, sourceDeviceId, bodyPacket, headParamMap, null);
				break;
			case "9002":
				addDeviceMsg(msgList, sourceDeviceId, bodyPacket.getPacketId(), headParamMap, 
						bodyPacket.getParamMap(), BusinessDataEnum.RX_VALID);
				break;
			case "9003": 
				executeChildMsg(msgList, sourceDeviceId, bodyPacket, headParamMap, null);
				break;
			case "9004":
				addDeviceMsg(msgList, sourceDeviceId, bodyPacket.getPacketId(), headParamMap, 
						bodyPacket.getParamMap(), BusinessDataEnum.RX_DISCONN);
				break;
			case "1002":
				addDeviceMsg(msgList, sourceDeviceId, bodyPacket.getPacketId(), headParamMap, 
						bodyPacket.getParamMap(), null);
				break;
			case "1003":
				executeChildMsg(msgList, sourceDeviceId, bodyPacket, headParamMap, 
						BusinessDataEnum.TX_0X1003);
				break;
			case "1004":
				addDeviceMsg(msgList, sourceDeviceId, bodyPacket.getPacketId(), headParamMap, 
						bodyPacket.getParamMap(), null);
				break;
			case "9101":
				addDeviceMsg(msgList, sourceDeviceId, bodyPacket.getPacketId(), headParamMap, 
						bodyPacket.getParamMap(), null);
				break;
			case "1200":
			case "1500":
			case "9200":
			case "9500":
				executeChildMsg(msgList, sourceDeviceId, bodyPacket, headParamMap, null);
				break;
			case "1005":
			case "1006":
			case "1007":
			case "1008":
				executeChildMsg(msgList, sourceDeviceId, bodyPacket, headParamMap, null);
				break;
			case "9005":
			case "9006":
			case "9007":
			case "9008":
				executeChildMsg(msgList, sourceDeviceId, bodyPacket, headParamMap, null);
				break;
			default:
				break;
		}
		
		return msgList;
	}


	/**
	 * 处理出站请求
	 * @param buf
	 * @param msg
	 * @return
	 */
	@Override
	protected AbstractPacket onEncodeMsg(ByteBuffer buf, IMsg msg) {
		// The packet class is looked up by the outgoing message's code; null means no encoder
		// exists for that code.
		AbstractPacket packet = CommonUtils.getPacketInstance(msg.getMsgCode());
		if(packet == null) return null;
		
		// Assigns the message's own params map by reference, so anything pack() writes into the
		// map lands in the message's params too.
		packet.setParamMap(msg.getParams());
		packet.pack();
		
		// Writes into encode's fixed 20480-byte buffer; a longer body throws
		// BufferOverflowException.
		buf.put(packet.getMessageBody());
		
		return packet;
	}

	/**
	 * Order matters: the body must be set before unpack() runs, which fills the packet's param
	 * map.
	 */
	private AbstractPacket unPackByMsgCode(String msgCode, byte[] bodyBytes){
		AbstractPacket packet = CommonUtils.getPacketInstance(msgCode);
		if(packet == null) return null;
		
		packet.setMessageBody(bodyBytes);
		try {
			packet.unpack();
		} catch (IOException e) {
			logger.error(e.toString(), e);
			return null;
		}
		return packet;
	}
	
	/**
	 * Builds a connection notice with code "internal_connect" from this device to the cloud,
	 * including the node id and the channel's remote IP.
	 */
	private void addDeviceConnectionMsg(ChannelHandlerContext ctx, List<IMsg> msgList, 
			String sourceDeviceId){
		DeviceConnectionMsg dcMsg = new DeviceConnectionMsg();
		dcMsg.setSourceDevice(this.getDeviceType(), sourceDeviceId);
		dcMsg.setTargetDevice(DeviceGuid.getCloudType(), DeviceGuid.getCloudNum());
		dcMsg.setConnected(true);
		dcMsg.setDasNodeId(getDasNodeId());
		dcMsg.setTerminalIp(getChannelRemoteIP(ctx.channel()));
		dcMsg.setMsgCode("internal_connect");
		msgList.add(dcMsg);
	}	
	
	/**
	 * When bodyPacket carries a child, messages are keyed by the child's packet id and dataEnum
	 * may be overridden; otherwise the body packet is forwarded as is with the given dataEnum.
	 */
	private void executeChildMsg(List<IMsg> msgList, String sourceDeviceId, 
			AbstractPacket bodyPacket, Map<String, Object> headerParamMap, BusinessDataEnum dataEnum){
		if(bodyPacket instanceof IChildPacket){
			IChildPacket cp = (IChildPacket) bodyPacket;
			AbstractPacket childPacket = cp.getChildPacket();
			
			switch(childPacket.getPacketId()){
			case "1202":
			case "1203":
			case "9202":
			case "9203":
				dataEnum = BusinessDataEnum.VEHICLE_GPS;
				// These child codes must implement IBodiesPacket; their record list goes under
				// "dataContent" in the parent's map, which is then merged into the outgoing
				// params.
				bodyPacket.getParamMap().put("dataContent", ((IBodiesPacket)childPacket).getBodyList());
				addDeviceMsg(msgList, sourceDeviceId, childPacket.getPacketId(), headerParamMap, 
						bodyPacket.getParamMap(), dataEnum);
				break;
			case "1502":
				dataEnum = BusinessDataEnum.VEHICLE_GPS;
				bodyPacket.getParamMap().put("dataContent", ((IBodiesPacket)childPacket).getBodyList());
				addDeviceMsg(msgList, sourceDeviceId, childPacket.getPacketId(), headerParamMap, 
						bodyPacket.getParamMap(), dataEnum);
				//再以子包参数发送一条不带标签的消息
				dataEnum = null;
				// The first message has already received its entries through putAll, so removing
				// "dataContent" only shapes the second, untagged message built from the child's
				// own fields.
				bodyPacket.getParamMap().remove("dataContent");
				bodyPacket.getParamMap().putAll(childPacket.getParamMap());
				addDeviceMsg(msgList, sourceDeviceId, childPacket.getPacketId(), headerParamMap, 
						bodyPacket.getParamMap(), dataEnum);
				break;
			default:
				// Child keys overwrite parent keys of the same name in the shared parent map.
				bodyPacket.getParamMap().putAll(childPacket.getParamMap());
				addDeviceMsg(msgList, sourceDeviceId, childPacket.getPacketId(), headerParamMap, 
						bodyPacket.getParamMap(), dataEnum);
				break;
			}
			
		}else{
			addDeviceMsg(msgList, sourceDeviceId, bodyPacket.getPacketId(), headerParamMap, 
					bodyPacket.getParamMap(), dataEnum);
		}
	}
	
	/**
	 * Header entries are copied first, then body entries, so a key present in both ends up with
	 * the body's value.
	 */
	private void addDeviceMsg(List<IMsg> msgList, String sourceDeviceId,
			String msgCode, Map<String, Object> headerParamMap, 
			Map<String, Object> bodyParamMap, BusinessDataEnum dataEnum){
		DeviceMsg deviceMsg = DeviceMsg.newMsgToCloud(msgCode);
		deviceMsg.setSourceDevice(getDeviceType(), sourceDeviceId);
		deviceMsg.getParams().putAll(headerParamMap);
		deviceMsg.getParams().putAll(bodyParamMap);
		// A null dataEnum leaves the message untagged.
		if(dataEnum != null)
			deviceMsg.setTag(dataEnum.name());
		msgList.add(deviceMsg);
	}

}
