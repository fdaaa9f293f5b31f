/*
 * Message 120A has a fixed 276-byte body of four GBK text fields: driverName (16), driverId (20),
 * licence (40) and orgName (200). packChild writes each value at its fixed width through
 * ByteUtil.string2Bytes. unpack slices the same widths in the same order, so the four constants
 * define both directions and must change together.
 */
package com.valdanix.bb809.common.packet;

import com.valdanix.common.protocol.ByteUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class Packet0x120A extends AbsChildPacket implements IBodiesPacket{
    /**
     * Field widths are in bytes, and their sum, 16+20+40+200 = 276, is the body length that unpack
     * consumes.
     */
    private static final int DRIVER_NAME_LEN = 16;
    private static final int DRIVER_ID_LEN = 20;
    private static final int LICENCE_LEN = 40;
    private static final int ORG_NAME_LEN = 200;

    public Packet0x120A() {
        this.setPacketId("120A");
    }

    @Override
    public List<Map<String, Object>> getBodyList() {
        return null;
    }

    @Override
    protected ByteBuf packChild() {
        ByteBuf buf = Unpooled.buffer();
        buf.resetWriterIndex();
        String result = (String) super.get("driverName");
        buf.writeBytes(ByteUtil.string2Bytes(result, ByteUtil.CHARSET_NAME_GBK, DRIVER_NAME_LEN));
        result = (String) super.get("driverId");
        buf.writeBytes(ByteUtil.string2Bytes(result, ByteUtil.CHARSET_NAME_GBK, DRIVER_ID_LEN));
        result = (String) super.get("licence");
        buf.writeBytes(ByteUtil.string2Bytes(result, ByteUtil.CHARSET_NAME_GBK, LICENCE_LEN));
        result = (String) super.get("orgName");
        buf.writeBytes(ByteUtil.string2Bytes(result, ByteUtil.CHARSET_NAME_GBK, ORG_NAME_LEN));

        return buf;
    }

    @Override
    protected AbstractPacket getSupPacket() {
        return new Packet0x1200();
    }

    @Override
    public void unpack() throws IOException {
        ByteBuf buf = Unpooled.wrappedBuffer(super.getMessageBody());
        byte[] tempBytes = new byte[DRIVER_NAME_LEN];
        buf.readBytes(tempBytes);
        // trim drops leading and trailing characters up to U+0020, which includes NUL and space,
        // so any such fill around the text is removed.
        super.put("driverName", ByteUtil.getAsciiString(tempBytes, ByteUtil.CHARSET_NAME_GBK).trim());

        // driverId starts at byte 16, licence at 36 and orgName at 76. A body shorter than 276
        // bytes makes one of these readBytes calls throw IndexOutOfBoundsException.
        tempBytes = new byte[DRIVER_ID_LEN];
        buf.readBytes(tempBytes);
        super.put("driverId", ByteUtil.getAsciiString(tempBytes, ByteUtil.CHARSET_NAME_GBK).trim());

        tempBytes = new byte[LICENCE_LEN];
        buf.readBytes(tempBytes);
        super.put("licence", ByteUtil.getAsciiString(tempBytes, ByteUtil.CHARSET_NAME_GBK).trim());

        tempBytes = new byte[ORG_NAME_LEN];
        buf.readBytes(tempBytes);
        super.put("orgName", ByteUtil.getAsciiString(tempBytes, ByteUtil.CHARSET_NAME_GBK).trim());
    }
}
