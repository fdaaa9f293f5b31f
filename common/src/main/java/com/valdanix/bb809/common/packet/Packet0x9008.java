/*
 * Message 9008 has a one-byte result body. pack trims the growable buffer to its single written
 * byte, and unpack stores that byte as an unsigned Short from 0 to 255.
 */
package com.valdanix.bb809.common.packet;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.IOException;

public class Packet0x9008 extends AbstractPacket {
    public Packet0x9008() {
        this.setPacketId("9008");
    }

    @Override
    public void pack() {
        ByteBuf buf = Unpooled.buffer();
        buf.resetWriterIndex();
        buf.writeByte((Integer) super.get("result"));

        int len = buf.readableBytes();
        byte[] bufBytes = new byte[len];
        buf.readBytes(bufBytes);
        super.setMessageBody(bufBytes);
    }

    @Override
    public void unpack() throws IOException {
        ByteBuf bodyBuf = Unpooled.wrappedBuffer(super.getMessageBody());
        super.put("result", bodyBuf.readUnsignedByte());
    }
}
