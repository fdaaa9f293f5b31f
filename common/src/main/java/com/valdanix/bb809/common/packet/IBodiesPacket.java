/*
 * Exposes decoded records as a list of key/value maps.
 */
package com.valdanix.bb809.common.packet;

import java.util.List;
import java.util.Map;

public interface IBodiesPacket {
	
	List<Map<String,Object>> getBodyList();
}
