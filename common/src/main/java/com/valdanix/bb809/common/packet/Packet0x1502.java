/*
 * Message 1502 is a photo response body laid out as a flag byte, a 36-byte GNSS block in
 * Packet0x1202 form, a lens id byte, a 4-byte photo length, size and type bytes, and then the
 * photo bytes. packChild builds the body from map values and delegates the GNSS block to
 * Packet0x1202.pack1202. unpack reverses the process, parsing the GNSS block with a separate
 * Packet0x1202 that it keeps in childPacket so that getBodyList can return that packet's list.
 */
package com.valdanix.bb809.common.packet;

import com.valdanix.common.protocol.ByteUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class Packet0x1502 extends AbsChildPacket implements IBodiesPacket {

    /**
     * Assigned only by unpack. getBodyList dereferences it, so unpack must run before getBodyList.
     */
    private Packet0x1202 childPacket;

    private static final int PHOTO_RES_FLAG_LEN = 1;
    private static final int GNSS_DATA_LEN = 36;
    private static final int LENS_ID_LEN = 1;

    public Packet0x1502() {
        this.setPacketId("1502");
    }

    @Override
    protected ByteBuf packChild() {
        ByteBuf buf = Unpooled.buffer();
        buf.resetWriterIndex();
        buf.writeByte((Integer) super.get("photoRspFlag"));
        Packet0x1202 packet0x1202 = new Packet0x1202();
        // The helper packet is given this packet's parameter map, so the GNSS fields come from the
        // same parameters as the rest of the body.
        packet0x1202.setParamMap(super.getParamMap());
        packet0x1202.pack1202(buf);
        buf.writeByte((Integer) super.get("lensId"));
        byte[] photoBytes = ByteUtil.hexStringToBytes((String) super.get("photo"));
        // The length prefix counts decoded photo bytes, which keeps it consistent with the
        // writeBytes at the end.
        buf.writeInt(photoBytes.length);
        //图片尺寸
        buf.writeByte((Integer) super.get("sizeType"));
        //图片类型
        buf.writeByte((Integer) super.get("type"));
        buf.writeBytes(photoBytes);

        return buf;
    }

    @Override
    protected AbstractPacket getSupPacket() {
        return new Packet0x1500();
    }

    @Override
    public void unpack() throws IOException {
        ByteBuf buf = Unpooled.wrappedBuffer(super.getMessageBody());
        // The flag, size and type bytes are stored as hex strings from ByteUtil.bytesToHexString
        // rather than as numbers.
        String photoResFlagStr = ByteUtil.bytesToHexString(new byte[]{buf.readByte()});
        super.put("photoRspFlag", photoResFlagStr);
        byte[] gnssData = new byte[GNSS_DATA_LEN];
        buf.readBytes(gnssData);
        //按 0x1202 格式解析 GNSS 数据
        childPacket = new Packet0x1202();
        childPacket.setMessageBody(gnssData);
        childPacket.unpack();
        short lensId = buf.readUnsignedByte();
        super.put("lensId", lensId);
        long photoLen = buf.readUnsignedInt();
        //图片尺寸
        String sizeType = ByteUtil.bytesToHexString(new byte[]{buf.readByte()});
        super.put("sizeType", sizeType);
        //图片类型
        String type = ByteUtil.bytesToHexString(new byte[]{buf.readByte()});
        super.put("type", type);

        // A 44-byte header precedes the photo. A declared length larger than what remains is
        // rejected here with IOException; passing the check also keeps the int cast below in
        // range, since readableBytes is an int.
        if (photoLen > buf.readableBytes()) {
            throw new IOException("photo length " + photoLen + " exceeds remaining " + buf.readableBytes() + " bytes");
        }
        byte[] photoBytes = new byte[(int) photoLen];
        buf.readBytes(photoBytes);
        super.put("photo", photoBytes);
    }

    @Override
    public List<Map<String, Object>> getBodyList() {
        return childPacket.getBodyList();
    }
}
