/*
 * Message 9004 has no body: pack sets a zero-length array and unpack reads nothing.
 */
package com.valdanix.bb809.common.packet;

import java.io.IOException;

public class Packet0x9004 extends AbstractPacket {
    public Packet0x9004() {
        this.setPacketId("9004");
    }

    @Override
    public void pack() {
        super.setMessageBody(new byte[0]);
    }

    @Override
    public void unpack() throws IOException {
    }
}
