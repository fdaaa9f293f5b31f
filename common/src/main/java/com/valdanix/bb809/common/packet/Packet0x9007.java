/*
 * Message 9007 has a one-byte reasonCode body. pack writes the Integer's low 8 bits and copies
 * exactly the readable bytes into the body, and unpack reads the value back as an unsigned number
 * from 0 to 255.
 */
package com.valdanix.bb809.common.packet;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.IOException;

public class Packet0x9007 extends AbstractPacket {
    public Packet0x9007() {
        this.setPacketId("9007");
    }

    @Override
    public void pack() {
        ByteBuf buf = Unpooled.buffer();
        buf.resetWriterIndex();
        buf.writeByte((Integer) super.get("reasonCode"));
        int len = buf.readableBytes();
        byte[] bufBytes = new byte[len];
        buf.readBytes(bufBytes);
        super.setMessageBody(bufBytes);
    }

    @Override
    public void unpack() throws IOException {
        ByteBuf buf = Unpooled.wrappedBuffer(super.getMessageBody());
        super.put("reasonCode", buf.readUnsignedByte());
    }
}
