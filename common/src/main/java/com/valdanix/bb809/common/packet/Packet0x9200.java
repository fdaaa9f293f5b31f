/*
 * Message 9200 inherits everything from Packet0x1200 and sets only its own packet id.
 */
package com.valdanix.bb809.common.packet;

public class Packet0x9200 extends Packet0x1200 {
    public Packet0x9200() {
        this.setPacketId("9200");
    }
}
