package com.valdanix.bb809.common.codec;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

/**
 * 拆帧解码器: 从字节流中切出 0x5B ... 0x5D 的完整帧 (一帧可能分多次到达, 一次也可能到达多帧),
 * 还原 FrameCodec 打包时做的转义, 每帧输出一个 ByteBuf (保留头尾标识).
 * <li> 0x5A 0x01 还原为 0x5B, 0x5A 0x02 还原为 0x5A
 * <li> 0x5E 0x01 还原为 0x5D, 0x5E 0x02 还原为 0x5E
 */
public class Bb809Decoder extends ByteToMessageDecoder {
	private static final byte START = 0x5B;
	private static final byte END = 0x5D;

	@Override
	protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
		int start = in.indexOf(in.readerIndex(), in.writerIndex(), START);
		if (start < 0) {
			//没有帧头, 丢弃
			in.skipBytes(in.readableBytes());
			return;
		}
		int end = in.indexOf(start + 1, in.writerIndex(), END);
		if (end < 0) {
			//帧未到齐, 等待后续数据
			in.readerIndex(start);
			return;
		}
		ByteBuf frame = Unpooled.buffer(end - start + 1);
		for (int i = start; i <= end; i++) {
			byte b = in.getByte(i);
			byte next = i + 1 < end ? in.getByte(i + 1) : 0;
			if ((b == 0x5A || b == 0x5E) && (next == 0x01 || next == 0x02)) {
				frame.writeByte(b == 0x5A ? (next == 0x01 ? 0x5B : 0x5A) : (next == 0x01 ? 0x5D : 0x5E));
				i++;
			} else {
				frame.writeByte(b);
			}
		}
		in.readerIndex(end + 1);
		out.add(frame);
	}
}
