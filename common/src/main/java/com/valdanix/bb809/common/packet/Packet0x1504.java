/*
 * Message 1504 carries one GBK string, travelDataInfo, behind a 4-byte length prefix. packChild
 * encodes the string and writes its byte count before the bytes. unpack uses that count to take
 * exactly that many bytes back.
 */
package com.valdanix.bb809.common.packet;

import com.valdanix.common.protocol.ByteUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class Packet0x1504 extends AbsChildPacket implements IBodiesPacket {
    public Packet0x1504() {
        this.setPacketId("1504");
    }

    @Override
    public List<Map<String, Object>> getBodyList() {
        return null;
    }

    @Override
    protected ByteBuf packChild() {
        //行驶信息应答
        ByteBuf buf = Unpooled.buffer();
        buf.resetWriterIndex();
        String travelDataInfo = (String) super.get("travelDataInfo");
        byte[] resultBytes = ByteUtil.getBytes(travelDataInfo, ByteUtil.CHARSET_NAME_GBK);
        // The prefix counts encoded bytes, not characters, so an n-byte encoding yields a body of
        // n + 4 bytes.
        buf.writeInt(resultBytes.length);
        buf.writeBytes(resultBytes);

        return buf;
    }

    @Override
    protected AbstractPacket getSupPacket() {
        return new Packet0x1500();
    }

    @Override
    public void unpack() throws IOException {
        //行驶信息应答
        ByteBuf buf = Unpooled.wrappedBuffer(super.getMessageBody());
        Long travelDataLen = buf.readUnsignedInt();
        // A declared length larger than the remaining bytes raises IOException. Passing the check
        // also bounds the value by an int, so intValue below cannot overflow. Bytes after the
        // declared length are ignored.
        if (travelDataLen > buf.readableBytes()) {
            throw new IOException("travel data length " + travelDataLen + " exceeds remaining " + buf.readableBytes() + " bytes");
        }
        byte[] resultBytes = new byte[travelDataLen.intValue()];
        buf.readBytes(resultBytes);
        super.put("travelDataInfo", ByteUtil.getAsciiString(resultBytes, ByteUtil.CHARSET_NAME_GBK));
    }
}
