/*
 * Handles a message with an empty body: pack sets a zero-length body and unpack reads nothing.
 */
package com.valdanix.bb809.common.packet;

import java.io.IOException;

/**
 * 空消息体。
 */
public class Packet0x1005 extends AbstractPacket {

	public Packet0x1005(){
		this.setPacketId("1005");
	}
	
	@Override
	public void pack() {
		super.setMessageBody(  new byte[0] );
	}

	/**
	 * 空
	 */
	@Override
	public void unpack() throws IOException {
		//什么也不干
	}

}
