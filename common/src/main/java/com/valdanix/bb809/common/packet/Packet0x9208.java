/*
 * Message 9208 reuses the 9205 one-byte reasonCode body and changes only the packet id.
 */
package com.valdanix.bb809.common.packet;

public class Packet0x9208 extends Packet0x9205 {
    public Packet0x9208() {
        this.setPacketId("9208");
    }
}
