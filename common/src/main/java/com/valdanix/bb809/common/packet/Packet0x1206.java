/*
 * Message 1206 has an empty body. packChild returns a new buffer with nothing written, unpack
 * reads nothing, and getSupPacket supplies a fresh Packet0x1200 on each call.
 */
package com.valdanix.bb809.common.packet;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class Packet0x1206 extends AbsChildPacket implements IBodiesPacket {
    public Packet0x1206() {
        this.setPacketId("1206");
    }

    @Override
    public List<Map<String, Object>> getBodyList() {
        // No body list is produced, so callers receive null.
        return null;
    }

    @Override
    protected ByteBuf packChild() {
        ByteBuf buf = Unpooled.buffer();
        buf.resetWriterIndex();

        return buf;
    }

    @Override
    protected AbstractPacket getSupPacket() {
        return new Packet0x1200();
    }

    @Override
    public void unpack() throws IOException {
    }
}
