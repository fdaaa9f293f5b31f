/*
 * Defines one method for types that supply their packed content as bytes.
 */
package com.valdanix.bb809.common.packet;

/**
 * 获取BeePacket的binary
 * 
 */
public interface IPackPacket {
	public byte[] getChildPackBytes();
}
