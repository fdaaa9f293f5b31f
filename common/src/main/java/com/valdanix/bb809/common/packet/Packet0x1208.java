/*
 * Message 1208 carries no body. packChild returns an empty new buffer and unpack reads nothing,
 * while getSupPacket hands back a new Packet0x1200.
 */
package com.valdanix.bb809.common.packet;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class Packet0x1208 extends AbsChildPacket implements IBodiesPacket {
    public Packet0x1208() {
        this.setPacketId("1208");
    }

    @Override
    public List<Map<String, Object>> getBodyList() {
        return null;
    }

    @Override
    protected ByteBuf packChild() {
        ByteBuf buf = Unpooled.buffer();
        buf.resetWriterIndex();

        // Nothing is written, so this child adds zero body bytes.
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
