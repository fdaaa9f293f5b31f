/*
 * Message 9001 has a 4-byte verifyCode body, packed as a big-endian int and unpacked as an
 * unsigned value stored as a Long.
 */
package com.valdanix.bb809.common.packet;

import com.valdanix.bb809.common.util.CommonUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.IOException;

public class Packet0x9001 extends AbstractPacket {
    private static int VERIFY_CODE_LEN = 4;

    public Packet0x9001() {
        this.setPacketId("9001");
    }

    @Override
    public void pack() {
        byte[] bodyBytes = new byte[VERIFY_CODE_LEN];
        // The buffer wraps bodyBytes directly and its writer index is reset to 0, so writeInt
        // fills that array in place and the array becomes the body. For example, 258 yields 00 00
        // 01 02.
        ByteBuf buf = Unpooled.wrappedBuffer(bodyBytes);
        buf.resetWriterIndex();
        buf.writeInt(CommonUtils.number2Int((Number) super.get("verifyCode")));
        super.setMessageBody(bodyBytes);
    }

    @Override
    public void unpack() throws IOException {
        ByteBuf bodyBuf = Unpooled.wrappedBuffer(super.getMessageBody());
        super.put("verifyCode", bodyBuf.readUnsignedInt());
    }
}
