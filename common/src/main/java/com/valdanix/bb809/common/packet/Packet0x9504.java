/*
 * Reuses Packet0x1207's body handling under ID 9504, with Packet0x9500 as its parent.
 */
package com.valdanix.bb809.common.packet;

/**
 * 提问下发消息
 */
public class Packet0x9504 extends Packet0x1207 {

	public Packet0x9504() {
		setPacketId("9504");
	}
	
	@Override
	protected AbstractPacket getSupPacket() {
		// 父包
		return new Packet0x9500();
	}

}
