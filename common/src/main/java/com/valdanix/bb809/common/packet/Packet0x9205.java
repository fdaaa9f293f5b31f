/*
 * Message 9205 has a one-byte reasonCode body and is reused unchanged by 9206 to 9209. packChild
 * writes the Integer's low 8 bits, unpack reads the value back as an unsigned Short, and
 * getSupPacket supplies a new Packet0x9200.
 */
package com.valdanix.bb809.common.packet;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class Packet0x9205 extends AbsChildPacket implements IBodiesPacket {
    public Packet0x9205() {
        this.setPacketId("9205");
    }

    @Override
    public List<Map<String, Object>> getBodyList() {
        return null;
    }

    @Override
    protected ByteBuf packChild() {
        ByteBuf buf = Unpooled.buffer();
        buf.resetWriterIndex();
        // The value must be an Integer, and writeByte truncates it, so 256 would be sent as 0.
        buf.writeByte((Integer) super.get("reasonCode"));

        return buf;
    }

    @Override
    protected AbstractPacket getSupPacket() {
        return new Packet0x9200();
    }

    @Override
    public void unpack() throws IOException {
        ByteBuf buf = Unpooled.wrappedBuffer(super.getMessageBody());
        super.put("reasonCode", buf.readUnsignedByte());
    }
}
