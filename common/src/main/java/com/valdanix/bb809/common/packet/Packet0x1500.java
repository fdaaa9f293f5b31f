/*
 * Message 1500 shares all of Packet0x1200's behavior and sets only its own packet id.
 */
package com.valdanix.bb809.common.packet;

public class Packet0x1500 extends Packet0x1200 {
    public Packet0x1500() {
        this.setPacketId("1500");
    }
}
