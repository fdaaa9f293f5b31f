/*
 * Message 1505 reuses the 1501 one-byte result body and changes only the packet id.
 */
package com.valdanix.bb809.common.packet;

public class Packet0x1505 extends Packet0x1501 {
    public Packet0x1505() {
        this.setPacketId("1505");
    }
}
