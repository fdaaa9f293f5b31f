/*
 * Packs a child message by wrapping its own body inside a fresh parent packet. The subclass builds
 * its body, and the parent receives the shared parameter map, that body and the child's id. The
 * parent is then packed, and its finished body becomes this packet's body, so after pack the body
 * holds the whole parent message.
 */
package com.valdanix.bb809.common.packet;

import io.netty.buffer.ByteBuf;

public abstract class AbsChildPacket extends AbstractPacket {
	
	public AbsChildPacket(){
	}
	
	/**
	 * 把键值对， 分别放到map中， 然后再pack，
	 */
	@Override
	public void pack(){
		ByteBuf buf = packChild();   //子类打包
		packSup( buf );      //父类打包
	}
	
	/**
	 * 子类打包自身消息体，返回ByteBuf
	 */
	abstract protected ByteBuf packChild();
	
	abstract protected AbstractPacket getSupPacket();
	
	private void packSup(ByteBuf buf){
		AbstractPacket packet = getSupPacket();		
		this.setParentPacketId( packet.getPacketId());
		packet.setParamMap( super.getParamMap() );
		((IChildPacket)packet).setChild(buf, super.getPacketId());
		packet.pack();
		super.setMessageBody(packet.getMessageBody());
	}
	
	/**
	 * Stays "0000" until pack runs and copies in the parent's id.
	 */
	private String parentPacketId = "0000";

	public String getParentPacketId() {
		return parentPacketId;
	}

	public void setParentPacketId(String parentPacketId) {
		this.parentPacketId = parentPacketId;
	}

}
