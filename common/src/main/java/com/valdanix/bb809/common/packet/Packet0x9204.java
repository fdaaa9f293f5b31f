/*
 * Message 9204 has a body that is entirely the GBK-encoded carInfo string, with no length prefix
 * or fixed width. packChild writes the encoded bytes as they are, and unpack takes every readable
 * byte of the body as the string.
 */
package com.valdanix.bb809.common.packet;

import com.valdanix.common.protocol.ByteUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class Packet0x9204 extends AbsChildPacket implements IBodiesPacket {
    public Packet0x9204() {
        this.setPacketId("9204");
    }

    @Override
    public List<Map<String, Object>> getBodyList() {
        return null;
    }

    @Override
    protected ByteBuf packChild() {
        ByteBuf buf = Unpooled.buffer();
        buf.resetWriterIndex();
        String carInfo = (String) super.get("carInfo");
        buf.writeBytes(ByteUtil.getBytes(carInfo, ByteUtil.CHARSET_NAME_GBK));

        return buf;
    }

    @Override
    protected AbstractPacket getSupPacket() {
        return new Packet0x9200();
    }

    @Override
    public void unpack() throws IOException {
        ByteBuf buf = Unpooled.wrappedBuffer(super.getMessageBody());
        //当前请求所需信息
        int len = buf.readableBytes();
        byte[] bufBytes = new byte[len];
        buf.readBytes(bufBytes);
        super.put("carInfo", ByteUtil.getAsciiString(bufBytes, ByteUtil.CHARSET_NAME_GBK));
    }
}
