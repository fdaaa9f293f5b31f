/*
 * Frames and unframes messages of a bracket-delimited binary protocol with a 22-byte header and a
 * CRC, leaving body decoding and packet selection to subclasses. decode takes an already unescaped
 * frame, splits it into header, body and CRC with matchedFrame, and hands the result to
 * onDecodeMsg. If anything fails, it returns a hex dump of the frame as an alarm message when the
 * channel has a clientId. encode works the other way: onEncodeMsg writes the body, encode wraps it
 * with the header and a CRC-CCITT computed over header plus body, and checkEncoder escapes the
 * delimiter bytes everywhere except the first and last byte. MsgWrap carries the split frame
 * between matchedFrame and onDecodeMsg.
 */
package com.valdanix.bb809.common.codec;

import com.google.common.collect.Lists;
import com.valdanix.bb809.common.packet.AbsChildPacket;
import com.valdanix.bb809.common.packet.AbstractPacket;
import com.valdanix.bb809.common.packet.PacketHeader;
import com.valdanix.bb809.common.util.Crc16Util;
import com.valdanix.common.protocol.ByteUtil;
import com.valdanix.common.util.StringUtils;
import com.valdanix.das.msg.DeviceAlarmMsg;
import com.valdanix.das.msg.IMsg;
import com.valdanix.das.pojo.DeviceGuid;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.util.AttributeKey;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 编解码器基类
 * 	<li> 校验码: 校验码的计算从消息头的第一个字节一直到消息内容的最后一个字节, 即从 [ 的后面开始 到 校验码 的前面。
 *	校验码算法: CRC-CCITT
 *
 */
public abstract class FrameCodec {
	private final Logger logger = LoggerFactory.getLogger(FrameCodec.class);
	/**
	 * Both decoding and encoding use big-endian, so multi-byte header fields and the CRC are
	 * written most significant byte first.
	 */
	final ByteOrder ORDER = ByteOrder.BIG_ENDIAN;
	final byte[] START = { 0x5B };
	final byte[] END = { 0x5D };
	public static final int START_LEN = 1;
	public static final int END_LEN = 1;
	public static final int MSG_LEN_LEN = 4;
	public static final int MSG_SN_LEN = 4;
	public static final int MSG_ID_LEN = 2;
	public static final int MSG_GNSSCENTERID_LEN = 4;
	public static final int VERSION_FLAG_LEN = 3;
	public static final int ENCRYPT_FLAG_LEN = 1;
	public static final int ENCRYPT_KEY_LEN = 4;
	public static final int CRC_LEN = 2; //校验码
	/**
	 * 1+4+4+2+4+3+1+4+2+1 = 26 bytes: everything in a frame except the body.
	 */
	public static final int MIN_FRAME_LEN = 
			START_LEN + MSG_LEN_LEN + MSG_SN_LEN + MSG_ID_LEN + MSG_GNSSCENTERID_LEN + VERSION_FLAG_LEN
			+ ENCRYPT_FLAG_LEN + ENCRYPT_KEY_LEN + CRC_LEN + END_LEN;
	
	/**
	 * 解码入站信息
	 * @param ctx
	 * @param buf
	 * @return
	 * @throws IOException
	 */
	protected List<IMsg> decode(ChannelHandlerContext ctx, ByteBuffer buf) throws IOException {
		// Sets the byte order on the caller's buffer itself, not on a copy.
		buf.order(ORDER);
		MsgWrap msg = null;
		try {
            msg = matchedFrame(buf);
            // A missing start or end delimiter is turned into an exception so it follows the same
            // alarm path as any other decode failure.
            if(msg == null) throw new NullPointerException("msg is null");
            
            List<IMsg> msgList = onDecodeMsg(ctx, msg);
            // An empty list, as returned when no source device id is found or the code is
            // unhandled, is also treated as a failure.
            if(msgList.size() <= 0)
            	throw new Exception("msgList size < 0");
            
            return msgList;
            
        } catch (Exception e) {
			// The clientId channel attribute decides the outcome: with it the raw frame becomes an
			// alarm message, without it decode returns null.
			AttributeKey<String> ATTR_CLIENTID = AttributeKey.valueOf("clientId");
			String clientId = ctx.channel().attr(ATTR_CLIENTID).get();
        	// Wraps buf again from its current position, so the dump covers the whole frame as it
        	// was received.
        	ByteBuf byteBuf =  Unpooled.wrappedBuffer(buf);
     		byte[] tmpByte = new byte[byteBuf.readableBytes()];
     		byteBuf.getBytes(byteBuf.readerIndex(), tmpByte);
			List<IMsg> msgList = Lists.newArrayList();
			// A blank clientId means no device is known to address the alarm to, so the failure is
			// only logged.
			if(!StringUtils.isBlank(clientId)){
				addAlarmMsg(msgList, clientId, ByteUtil.bytesToHexString(tmpByte));
				logger.error("decode error,can not decode buffer, find clientId = {}, send alarmMsg, error = ", msg, e);
				return msgList;
			}				
			
			logger.error("decode error,can not decode buffer,and can not find clientId, msg = {}, error = ", msg, e);
			return null;
        }
	}	
	
	/**
	 * 匹配帧头尾并解析出内容
	 * @param buf
	 * @return
	 * @throws IOException
	 */
    private MsgWrap matchedFrame(ByteBuffer buf) throws IOException {
    	// Reading through the wrapper does not move buf's own position, so decode's catch block
    	// can still dump the full frame.
    	ByteBuf nBuf = Unpooled.wrappedBuffer(buf);
    	
        // start
        byte[] tmp = new byte[START_LEN];
        nBuf.readBytes(tmp);
        // Expects the first byte to be the start delimiter; any other first byte returns null
        // rather than searching further.
        if (!Arrays.equals(START, tmp)) 
            return null;

        //messageLength, messageSN, messageID,  msgGnsscenterid, versionFlag, encryptFlag, encryptKey
        tmp = new byte[MSG_LEN_LEN + MSG_SN_LEN + MSG_ID_LEN 
                       + MSG_GNSSCENTERID_LEN + VERSION_FLAG_LEN + ENCRYPT_FLAG_LEN + ENCRYPT_KEY_LEN];
        // Reads the 22 header bytes after the start byte; PacketHeader.unpack fills its param map
        // from them, including messageID.
        nBuf.readBytes(tmp);
        MsgWrap wrap = new MsgWrap();
        wrap.packetHeader.setMessageBody(tmp);
        wrap.packetHeader.unpack();

        //消息体
        int msgBodyLen = nBuf.readableBytes() - CRC_LEN - END_LEN;
        tmp = new byte[msgBodyLen];
        nBuf.readBytes(tmp);
        
        // flip() sets position 0 and limit msgBodyLen, so onDecodeMsg reads the body from its
        // start.
        wrap.content = ByteBuffer.allocate(msgBodyLen).order(ORDER);
        wrap.content.put(tmp);
        wrap.content.flip();

        //crc16
        wrap.crcCode = nBuf.readUnsignedShort();

        tmp = new byte[END_LEN];
        nBuf.readBytes(tmp);
        // Checked after the CRC read, so a wrong last byte returns null only after the whole frame
        // has been consumed.
        if (!Arrays.equals(END, tmp)) 
            return null;

        return wrap;
    }
 
    /**
     * 获取设备类型
     * @return
     */
    protected abstract String getDeviceType();
    
    /**
     * 获取dasNodeId
     * @return
     */
    protected abstract String getDasNodeId();
	
	/**
	 * 获取clientId
	 * 	具体的逻辑由子类实现
	 * @param channel
	 * @return
	 */
	protected abstract String getClientId(Channel channel);

	/**
	 * Supplies the terminal IP used in connection notices built by subclasses.
	 */
	protected abstract String getChannelRemoteIP(Channel channel);

	/**
	 * 经过拆包解帧之后的数据解码
	 * @param ctx
	 * @param wrap
	 * @return
	 */
	protected abstract List<IMsg> onDecodeMsg(ChannelHandlerContext ctx, MsgWrap wrap);
	
	/**
	 * 编码出站数据
	 * @param buf
	 * @param msg
	 * @return
	 */
	protected abstract AbstractPacket onEncodeMsg(ByteBuffer buf, IMsg msg);
	
    protected ByteBuffer encode(IMsg msg) {
        // The body is staged in a 20480-byte scratch buffer first because its length is needed for
        // the header before the frame can be laid out.
        ByteBuffer buffer = ByteBuffer.allocate(20480).order(ORDER);
        AbstractPacket childPacket = onEncodeMsg(buffer, msg);

        // The position after onEncodeMsg equals the number of body bytes written.
        int bodyLen = buffer.position();
        byte[] bodyBytes = new byte[bodyLen];
        buffer.flip();
        buffer.get(bodyBytes);
        
        //帧除消息体外的固定长度为 26个字节
        int frameAllLen = MIN_FRAME_LEN + bodyLen;
        
        // Sized exactly to the unescaped frame; escaping can enlarge it later.
        buffer = ByteBuffer.allocate(frameAllLen).order(ORDER);
        // Holds only header plus body (22 + bodyLen bytes), the span the CRC covers.
        ByteBuffer crcBuffer = ByteBuffer.allocate(frameAllLen - START_LEN - END_LEN - CRC_LEN).order(ORDER);
        
        // start
        buffer.put(START);

        // header
        PacketHeader header = new PacketHeader();
        // messageLength is the unescaped frame length, so it does not count bytes added later by
        // escaping.
        header.put("messageLength", frameAllLen);
        header.put("messageSN", msg.get("messageSN"));
        // For child packets the header carries the parent's id, so child payloads travel under the
        // parent message code.
        header.put("messageID", getHeaderMsgCode(childPacket));
        header.put("msgGnsscenterid", msg.get("msgGnsscenterid"));
        header.put("versionFlag", msg.get("versionFlag"));
        header.put("encryptFlag", msg.get("encryptFlag"));
        header.put("encryptKey", msg.get("encryptKey"));
        header.pack();
        buffer.put(header.getMessageBody());
        crcBuffer.put(header.getMessageBody());

        //body
        buffer.put(bodyBytes);
        crcBuffer.put(bodyBytes);
        
        //crc
        crcBuffer.flip();
        // The CRC is taken over the whole backing array, which equals header plus body because
        // crcBuffer was sized exactly to them.
        short  crcCode = Crc16Util.calculate_crc16_Ccitt_FFFF(crcBuffer.array(), crcBuffer.array().length);
        buffer.putShort(crcCode);
        
        // end
        buffer.put(END);
        
        // Escaping runs last, after the CRC, so the CRC is computed over unescaped bytes.
        buffer = checkEncoder(buffer);
        
        return buffer;
    }

    /**
     * Picks the message code for the header: the parent id for child packets, the packet's own id
     * otherwise.
     */
    private String getHeaderMsgCode(AbstractPacket packet){
    	if(packet instanceof AbsChildPacket)
    		return ((AbsChildPacket) packet).getParentPacketId();
    	else
    		return packet.getPacketId();
    }
    
    /**
     * Reads sourceBuffer from 0 to its current position, so it must be called before flipping.
     */
    private ByteBuffer checkEncoder(ByteBuffer sourceBuffer){
        //分隔符定义
        //消息字段信息传输过程中，如果其中包含一些需要进行转义的特殊字符，则进行转义。
		//			<0x5B> 转义为 <0x5A><0x01>  		含义：对“[”字符进行转义
		//			<0x5A> 转义为 <0x5A><0x02> 		含义：对“Z”字符进行转义
		//			<0x5D> 转义为 <0x5E><0x01>  		含义：对“]”字符进行转义
		//			<0x5E> 转义为 <0x5E><0x02> 		含义：对“^”字符进行转义
        int readableLen = sourceBuffer.position();
        // Copies out the written frame; flip() sets the limit to the old position so get fills
        // exactly readableLen bytes.
        byte[] sourceBytes = new byte[readableLen];
        sourceBuffer.flip();
        sourceBuffer.get(sourceBytes);
        // Double the input is the worst case, where every byte needs a two-byte escape.
        ByteBuf tempBuf = Unpooled.buffer(readableLen * 2);
        for (int i = 0; i < sourceBytes.length; i++) {
        	//第1个和最后1个为 分隔符, 不需要判断
			if (i == 0 || i == sourceBytes.length -1) {
				// The start and end delimiters pass through as is; every byte between them is
				// checked.
				tempBuf.writeByte(sourceBytes[i]);
				continue;
			}
			// For example, a body byte 0x5B is written as 0x5A 0x01, and a body byte 0x5A as 0x5A
			// 0x02, so the frame gains one byte for each escaped byte.
			if (sourceBytes[i] == START[0]) { 
			    tempBuf.writeBytes(new byte[] {(byte) 0x5A, (byte) 0x01});
			} else if (sourceBytes[i] == (byte) 0x5A) {
				tempBuf.writeBytes(new byte[] {(byte) 0x5A, (byte) 0x02});
			} else if (sourceBytes[i] == END[0]) {
				tempBuf.writeBytes(new byte[] {(byte) 0x5E, (byte) 0x01});
			}else if (sourceBytes[i] == (byte) 0x5E) {
				tempBuf.writeBytes(new byte[] {(byte) 0x5E, (byte) 0x02});
			}else{
			    tempBuf.writeByte(sourceBytes[i]);
			}
        }
        // The result keeps its position at the end after the copy, so callers must flip it before
        // reading.
        ByteBuffer resultBuffer = ByteBuffer.allocate(tempBuf.readableBytes()).order(ORDER);
        tempBuf.readBytes(resultBuffer);    
        return resultBuffer;			
    }
    
	/**
	 * Puts the hex dump of the undecodable frame into the alarm description, addressed from this
	 * device to the cloud.
	 */
	protected void addAlarmMsg(List<IMsg> msgList, String sourceDeviceId, String message){
		DeviceAlarmMsg deviceAlarmMsg = new DeviceAlarmMsg();
		deviceAlarmMsg.setMsgCode("bb809DeviceAlarm");
		deviceAlarmMsg.setSourceDevice(this.getDeviceType(), sourceDeviceId);
		deviceAlarmMsg.setTargetDevice(DeviceGuid.getCloudType(), DeviceGuid.getCloudNum());
		deviceAlarmMsg.setAlarmCode("MsgResolverAlarm");
		deviceAlarmMsg.setAlarmDescription(message);
		msgList.add(deviceAlarmMsg);
	}
	
	/**
	 * 消息包装器
	 * 
	 */
	protected class MsgWrap {
	    //PacketHeader
	    private PacketHeader packetHeader;
	    //messageBody(去掉了消息头和 校验码)
	    private ByteBuffer content;
	    //crc 校验码
	    private int crcCode;
	    
		public int getCrcCode() {
			return crcCode;
		}
		public void setCrcCode(int crcCode) {
			this.crcCode = crcCode;
		}
		public PacketHeader getPacketHeader() {
			return packetHeader;
		}
		public void setPacketHeader(PacketHeader packetHeader) {
			this.packetHeader = packetHeader;
		}
		public ByteBuffer getContent() {
			return content;
		}
		public void setContent(ByteBuffer content) {
			this.content = content;
		}

		/**
		 * Creates an empty header so matchedFrame can fill it in place through setMessageBody and
		 * unpack.
		 */
		public MsgWrap(){
			packetHeader = new PacketHeader();
		}
	}
}
