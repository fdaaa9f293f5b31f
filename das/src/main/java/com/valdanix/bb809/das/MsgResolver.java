/*
 * Translates between BB809 frames and internal messages for the DAS TCP layer; bufToMsg and
 * msgToBuf delegate to FrameCodec's decode and encode, which this class extends through the
 * onDecodeMsg and onEncodeMsg overrides. onDecodeMsg unpacks the frame body into a packet chosen
 * by message ID, then routes it. A login also yields a connection message, and packets carrying a
 * child packet are flattened or split into DeviceMsg entries tagged with a BusinessDataEnum. Each
 * DeviceMsg merges the frame header params with the body params.
 */
package com.valdanix.bb809.das;

import com.google.common.collect.Lists;
import com.valdanix.bb809.common.codec.FrameCodec;
import com.valdanix.bb809.common.packet.AbstractPacket;
import com.valdanix.bb809.common.packet.IBodiesPacket;
import com.valdanix.bb809.common.packet.IChildPacket;
import com.valdanix.bb809.common.protocol.Bb809MsgParam;
import com.valdanix.bb809.common.util.CommonUtils;
import com.valdanix.common.protocol.BusinessDataEnum;
import com.valdanix.das.DasConfig;
import com.valdanix.das.bean.ChannelCache;
import com.valdanix.das.msg.DeviceConnectionMsg;
import com.valdanix.das.msg.DeviceMsg;
import com.valdanix.das.msg.IMsg;
import com.valdanix.das.pojo.DeviceGuid;
import com.valdanix.das.simple.ISimpleMsgResolver;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 将BB809协议帧解析为设备消息，并将下行消息编码为协议帧
 */
@Component
public class MsgResolver extends FrameCodec implements ISimpleMsgResolver {
    @Autowired
    DasConfig dasConfig;

    private final Logger logger = LoggerFactory.getLogger(MsgResolver.class);

    /**
     * Returns null when the message ID has no packet type or its body fails to unpack, and an
     * empty list for IDs not handled below.
     */
    @Override
    protected List<IMsg> onDecodeMsg(ChannelHandlerContext ctx, FrameCodec.MsgWrap wrap) {
        List<IMsg> msgList = Lists.newArrayList();
        // The header's messageID selects both the packet class used for unpacking and the routing
        // switch below.
        String msgId = (String) wrap.getPacketHeader().get("messageID");
        Map<String, Object> headParamMap = wrap.getPacketHeader().getParamMap();
        ByteBuffer bodyBuffer = wrap.getContent();
        // Copies every remaining body byte, advancing the buffer's position to its limit; an empty
        // body yields a zero-length array.
        byte[] bodyBytes = new byte[bodyBuffer.remaining()];
        bodyBuffer.get(bodyBytes, 0, bodyBytes.length);
        AbstractPacket bodyPacket = unPackByMsgCode(msgId, bodyBytes);
        if (bodyPacket == null) {
            logger.error("can not find bodyPacket: " + msgId);
            return null;
        }

        // The sending platform's center ID becomes the source device ID; a missing header key
        // gives the string "null" through String.valueOf.
        String sourceDeviceId = String.valueOf(headParamMap.get("msgGnsscenterid"));
        switch (msgId) {
            case "1001"://主链路登录
                // On login the connection message is added before the device message, so it comes
                // first in the returned list.
                addDeviceConnectionMsg(msgList, sourceDeviceId);
                executeChildMsg(msgList, sourceDeviceId, bodyPacket, headParamMap, BusinessDataEnum.ACCESS_ACCOUNT);
                break;
            case "1200"://位置信息
            case "1500":
            case "9002":
                executeChildMsg(msgList, sourceDeviceId, bodyPacket, headParamMap, null);
                break;
            case "1005"://主链路保持
            case "1003"://主链路注销请求
                // Only a logout request (1003) is tagged; a heartbeat (1005) goes out with no tag.
                executeChildMsg(msgList, sourceDeviceId, bodyPacket, headParamMap,
                        "1003".equals(msgId) ? BusinessDataEnum.TX_0X1003 : null);
                break;
            default:
                break;
        }
        return msgList;
    }

    @Override
    protected AbstractPacket onEncodeMsg(ByteBuffer buf, IMsg msg) {
        // Returns null without writing to buf when no packet class is known for the message code.
        AbstractPacket packet = CommonUtils.getPacketInstance(msg.getMsgCode());
        if (packet == null)
            return null;
        packet.setParamMap(msg.getParams());
        packet.pack();
        // buf must have room for the packed body, otherwise ByteBuffer.put throws
        // BufferOverflowException.
        buf.put(packet.getMessageBody());
        return packet;
    }

    @Override
    protected String getDeviceType() {
        return "BB809";
    }

    @Override
    protected String getDasNodeId() {
        return dasConfig.getDasNodeId();
    }

    @Override
    protected String getClientId(Channel channel) {
        return channel.attr(ChannelCache.CLIENT_ID).get();
    }

    @Override
    protected String getChannelRemoteIP(Channel channel) {
        // Assumes the remote address is an InetSocketAddress, as it is for TCP channels; any other
        // address type would fail the cast.
        return ((InetSocketAddress) channel.remoteAddress()).getAddress().getHostAddress();
    }

    @Override
    public List<IMsg> bufToMsg(ChannelHandlerContext ctx, ByteBuffer buf) {
        List<IMsg> list = null;
        try {
            // An IOException from decoding is printed, and the method then returns null instead of
            // a list.
            list = super.decode(ctx, buf);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public ByteBuffer msgToBuf(IMsg msg) {
        return super.encode(msg);
    }

    private AbstractPacket unPackByMsgCode(String msgCode, byte[] bodyBytes) {
        AbstractPacket packet = CommonUtils.getPacketInstance(msgCode);
        if (packet == null)
            return null;
        packet.setMessageBody(bodyBytes);
        try {
            // If unpacking fails, null is returned rather than a partly filled packet.
            packet.unpack();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return packet;
    }

    private void addDeviceConnectionMsg(List<IMsg> msgList, String sourceDeviceId) {
        DeviceConnectionMsg dcMsg = new DeviceConnectionMsg();
        dcMsg.setSourceDevice("BB809", sourceDeviceId);
        dcMsg.setTargetDevice(DeviceGuid.getCloudType(), DeviceGuid.getCloudNum());
        dcMsg.setConnected(true);
        dcMsg.setDasNodeId(dasConfig.getDasNodeId());
        dcMsg.setMsgCode(Bb809MsgParam.INTERNAL_CONNECT);
        msgList.add(dcMsg);
    }

    private void executeChildMsg(List<IMsg> msgList, String sourceDeviceId, AbstractPacket bodyPacket,
                                 Map<String, Object> headerParamMap, BusinessDataEnum dataEnum) {
        // A packet without a child yields exactly one DeviceMsg under its own packet ID, carrying
        // the caller's tag.
        if (!(bodyPacket instanceof IChildPacket)) {
            addDeviceMsg(msgList, sourceDeviceId, bodyPacket.getPacketId(), headerParamMap, bodyPacket.getParamMap(), dataEnum);
            return;
        }
        AbstractPacket childPacket = ((IChildPacket) bodyPacket).getChildPacket();
        // For child packets the message code becomes the child's packet ID, not the outer message
        // ID.
        switch (childPacket.getPacketId()) {
            case "1202":
            case "1203": {
                dataEnum = BusinessDataEnum.VEHICLE_GPS;
                // Location reports 1202 and 1203 override any caller tag with VEHICLE_GPS and
                // expose the child's body list under dataContent.
                bodyPacket.getParamMap().put("dataContent", ((IBodiesPacket) childPacket).getBodyList());
                addDeviceMsg(msgList, sourceDeviceId, childPacket.getPacketId(), headerParamMap, bodyPacket.getParamMap(), dataEnum);
                break;
            }
            case "1502":
                // 1502 produces two messages from one packet: first a VEHICLE_GPS one carrying
                // dataContent, then an untagged one holding the child's params.
                dataEnum = BusinessDataEnum.VEHICLE_GPS;
                bodyPacket.getParamMap().put("dataContent", ((IBodiesPacket) childPacket).getBodyList());
                addDeviceMsg(msgList, sourceDeviceId, childPacket.getPacketId(), headerParamMap, bodyPacket.getParamMap(), dataEnum);
                dataEnum = null;
                // The first message has already copied its params through putAll, so removing
                // dataContent here only shapes the second message.
                bodyPacket.getParamMap().remove("dataContent");
                bodyPacket.getParamMap().putAll(childPacket.getParamMap());
                addDeviceMsg(msgList, sourceDeviceId, childPacket.getPacketId(), headerParamMap, bodyPacket.getParamMap(), dataEnum);
                break;
            default:
                // Other child packets have their params merged into the outer packet's map, with
                // child values winning on equal keys.
                bodyPacket.getParamMap().putAll(childPacket.getParamMap());
                addDeviceMsg(msgList, sourceDeviceId, childPacket.getPacketId(), headerParamMap, bodyPacket.getParamMap(), dataEnum);
                break;
        }
    }

    private void addDeviceMsg(List<IMsg> msgList, String sourceDeviceId, String msgCode,
                              Map<String, Object> headerParamMap, Map<String, Object> bodyParamMap, BusinessDataEnum dataEnum) {
        DeviceMsg deviceMsg = DeviceMsg.newMsgToCloud(msgCode);
        deviceMsg.setSourceDevice("BB809", sourceDeviceId);
        // Header params go in first, so a body param with the same key overwrites the header
        // value.
        deviceMsg.getParams().putAll(headerParamMap);
        deviceMsg.getParams().putAll(bodyParamMap);
        if (dataEnum != null) {
            // The tag holds the enum constant's name, for example VEHICLE_GPS; with no enum the
            // tag is left unset.
            deviceMsg.setTag(dataEnum.name());
        }
        msgList.add(deviceMsg);
    }
}
