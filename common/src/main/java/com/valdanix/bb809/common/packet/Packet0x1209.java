/*
 * Message 1209 reuses the 1207 layout of two 8-byte times and changes only the packet id.
 */
package com.valdanix.bb809.common.packet;

public class Packet0x1209 extends Packet0x1207 {
    public Packet0x1209() {
        this.setPacketId("1209");
    }
}
