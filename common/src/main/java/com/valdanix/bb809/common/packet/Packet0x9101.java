/*
 * Message 9101 has a 20-byte body: a 4-byte dynamicInfoTotal, then an 8-byte startTime and an
 * 8-byte endTime. pack writes the three values and copies exactly the written bytes into the body,
 * and unpack reads them in the same order.
 */
package com.valdanix.bb809.common.packet;

import com.valdanix.bb809.common.util.CommonUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.IOException;

public class Packet0x9101 extends AbstractPacket {
    private static final int UTC_TIME_LEN = 8;

    public Packet0x9101() {
        setPacketId("9101");
    }

    @Override
    public void pack() {
        ByteBuf buf = Unpooled.buffer();
        buf.resetWriterIndex();
        buf.writeInt((Integer) super.get("dynamicInfoTotal"));
        // The casts require an Integer total and Long times; passing an Integer for a time throws
        // ClassCastException.
        buf.writeLong((Long) super.get("startTime"));
        buf.writeLong((Long) super.get("endTime"));

        int len = buf.readableBytes();
        byte[] bufBytes = new byte[len];
        buf.readBytes(bufBytes);
        super.setMessageBody(bufBytes);
    }

    @Override
    public void unpack() throws IOException {
        ByteBuf buf = Unpooled.wrappedBuffer(super.getMessageBody());
        super.put("dynamicInfoTotal", buf.readUnsignedInt());
        byte[] tempBytes = new byte[UTC_TIME_LEN];
        buf.readBytes(tempBytes);
        super.put("startTime", CommonUtils.bytes2Long(tempBytes));
        tempBytes = new byte[UTC_TIME_LEN];
        buf.readBytes(tempBytes);
        super.put("endTime", CommonUtils.bytes2Long(tempBytes));
    }

}
