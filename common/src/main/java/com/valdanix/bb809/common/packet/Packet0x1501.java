/*
 * Message 1501 has a one-byte result body and is reused by 1505. packChild writes the value,
 * unpack reads it back, and getSupPacket supplies a new Packet0x1500.
 */
package com.valdanix.bb809.common.packet;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class Packet0x1501 extends AbsChildPacket implements IBodiesPacket {
    public Packet0x1501() {
        this.setPacketId("1501");
    }

    @Override
    protected ByteBuf packChild() {
        ByteBuf buf = Unpooled.buffer();
        buf.resetWriterIndex();
        // The value must be an Integer, and writeByte keeps only its low 8 bits, so 300 is sent as
        // 44.
        buf.writeByte((Integer) super.get("result"));

        return buf;
    }

    @Override
    protected AbstractPacket getSupPacket() {
        return new Packet0x1500();
    }

    @Override
    public void unpack() throws IOException {
        ByteBuf buf = Unpooled.wrappedBuffer(super.getMessageBody());
        // readUnsignedByte returns a short in 0..255, so the map holds a Short.
        super.put("result", buf.readUnsignedByte());
    }

    @Override
    public List<Map<String, Object>> getBodyList() {
        return null;
    }
}
