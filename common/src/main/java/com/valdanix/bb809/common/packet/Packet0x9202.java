/*
 * Message 9202 reuses the Packet0x1202 body but returns a new Packet0x9200 from getSupPacket.
 */
package com.valdanix.bb809.common.packet;

public class Packet0x9202 extends Packet0x1202 {
    public Packet0x9202() {
        this.setPacketId("9202");
    }

    @Override
    protected AbstractPacket getSupPacket() {
        return new Packet0x9200();
    }
}
