/*
 * Message 9203 reuses the Packet0x1203 body but returns a new Packet0x9200 from getSupPacket.
 */
package com.valdanix.bb809.common.packet;

public class Packet0x9203 extends Packet0x1203 {
    public Packet0x9203() {
        this.setPacketId("9203");
    }

    @Override
    protected AbstractPacket getSupPacket() {
        return new Packet0x9200();
    }
}
