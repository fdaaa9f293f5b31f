/*
 * Message 9002 has a one-byte result body. pack copies the written byte into an exactly sized
 * array for the body, and unpack reads it back as an unsigned Short.
 */
package com.valdanix.bb809.common.packet;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.IOException;

public class Packet0x9002 extends AbstractPacket {
    public Packet0x9002() {
        this.setPacketId("9002");
    }

    @Override
    public void pack() {
        ByteBuf buf = Unpooled.buffer();
        buf.resetWriterIndex();
        buf.writeByte((Integer) super.get("result"));

        // Copying only readableBytes keeps the body at 1 byte rather than the buffer's larger
        // capacity.
        int len = buf.readableBytes();
        byte[] bufBytes = new byte[len];
        buf.readBytes(bufBytes);
        super.setMessageBody(bufBytes);
    }

    @Override
    public void unpack() throws IOException {
        ByteBuf buf = Unpooled.wrappedBuffer(super.getMessageBody());
        super.put("result", buf.readUnsignedByte());
    }
}
