package com.valdanix.bb809.common.packet;

import java.io.IOException;

/**
 * A message has an id, packs its fields into a body, and unpacks a body back into fields.
 */
public interface BeePacket {
	
	/**
	 * 返回消息ID
	 * @return
	 */
	String getPacketId();
		
	/**
	 * 子类实现， 打包
	 */
	void pack();
	
	/**
	 * 子类实现，解包
	 * @throws IOException 
	 */
	void unpack() throws IOException;
}
