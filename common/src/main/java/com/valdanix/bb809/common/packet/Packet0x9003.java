/*
 * Message 9003 has a 4-byte verifyCode body. pack writes the Integer big-endian and trims the
 * output to its 4 readable bytes, and unpack reads it back as an unsigned int stored as a Long.
 */
package com.valdanix.bb809.common.packet;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.IOException;

public class Packet0x9003 extends AbstractPacket {
    public Packet0x9003() {
        this.setPacketId("9003");
    }

    @Override
    public void pack() {
        ByteBuf buf = Unpooled.buffer();
        buf.resetWriterIndex();
        buf.writeInt((Integer) super.get("verifyCode"));

        int len = buf.readableBytes();
        byte[] bufBytes = new byte[len];
        buf.readBytes(bufBytes);
        super.setMessageBody(bufBytes);
    }

    @Override
    public void unpack() throws IOException {
        ByteBuf buf = Unpooled.wrappedBuffer(super.getMessageBody());
        super.put("verifyCode", buf.readUnsignedInt());
    }
}
