/*
 * Defines a sub-message wrapped in Packet0x1200: packing produces an empty child body, unpack
 * reads nothing and getBodyList returns null.
 */
package com.valdanix.bb809.common.packet;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class Packet0x1205  extends AbsChildPacket implements IBodiesPacket{
	
	public Packet0x1205(){
		setPacketId("1205");
	}

	@Override
	public List<Map<String, Object>> getBodyList() {
		return null;
	}

	@Override
	protected ByteBuf packChild() {
		// An empty buffer makes the wrapper declare a child length of zero.
		ByteBuf buf = Unpooled.buffer();
		buf.resetWriterIndex();
		
		return buf;
	}

	@Override
	protected AbstractPacket getSupPacket() {
		return new Packet0x1200();
	}

	@Override
	public void unpack() throws IOException {
		
	}

}
