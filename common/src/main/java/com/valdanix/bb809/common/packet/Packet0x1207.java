/*
 * Message 1207 has a 16-byte body made of two 8-byte time fields, startTime then endTime.
 * packChild writes them from the parameter map, and unpack reads them back in the same order.
 */
package com.valdanix.bb809.common.packet;

import com.valdanix.bb809.common.util.CommonUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class Packet0x1207 extends AbsChildPacket implements IBodiesPacket {
    private static final int UTC_TIME_LEN = 8;

    public Packet0x1207() {
        this.setPacketId("1207");
    }

    @Override
    public List<Map<String, Object>> getBodyList() {
        return null;
    }

    @Override
    protected ByteBuf packChild() {
        ByteBuf buf = Unpooled.buffer();
        buf.resetWriterIndex();
        // Any Number is accepted and widened with longValue, so an Integer 5 is written as the
        // eight big-endian bytes 00 00 00 00 00 00 00 05.
        buf.writeLong(((Number) super.get("startTime")).longValue());
        buf.writeLong(((Number) super.get("endTime")).longValue());

        return buf;
    }

    @Override
    protected AbstractPacket getSupPacket() {
        return new Packet0x1200();
    }

    @Override
    public void unpack() throws IOException {
        ByteBuf buf = Unpooled.wrappedBuffer(super.getMessageBody());
        byte[] tempBytes = new byte[UTC_TIME_LEN];
        // readBytes throws IndexOutOfBoundsException if fewer than 8 bytes remain, so a body
        // shorter than 16 bytes fails during unpack.
        buf.readBytes(tempBytes);
        super.put("startTime", CommonUtils.bytes2Long(tempBytes));
        tempBytes = new byte[UTC_TIME_LEN];
        buf.readBytes(tempBytes);
        super.put("endTime", CommonUtils.bytes2Long(tempBytes));
    }
}
