/*
 * Message 1503 has a 5-byte body: a 4-byte message id (msg_id_1503) followed by a one-byte result.
 * packChild writes them in that order and unpack reads them back in the same order.
 */
package com.valdanix.bb809.common.packet;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class Packet0x1503 extends AbsChildPacket implements IBodiesPacket {
    public Packet0x1503() {
        this.setPacketId("1503");
    }

    @Override
    public List<Map<String, Object>> getBodyList() {
        return null;
    }

    @Override
    protected ByteBuf packChild() {
        ByteBuf buf = Unpooled.buffer();
        buf.resetWriterIndex();
        // Both map values must be Integer instances for these casts.
        buf.writeInt((Integer) super.get("msg_id_1503"));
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
        // readUnsignedInt yields a long, so the id is stored as a Long and the result as a Short.
        super.put("msg_id_1503", buf.readUnsignedInt());
        super.put("result", buf.readUnsignedByte());
    }
}
