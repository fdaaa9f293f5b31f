package com.valdanix.das.core;

import com.valdanix.das.msg.IMsg;

/**
 * Stand-in for the maker's platform hook (stubs/core): handles each decoded inbound message.
 */
public interface InboundMsgProcessor {

	/**
	 * @return true when the message is to be thrown up to the cloud
	 */
	boolean processInboundMsg(IMsg msg);
}
