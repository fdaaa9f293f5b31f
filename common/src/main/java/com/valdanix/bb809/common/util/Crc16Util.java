package com.valdanix.bb809.common.util;

/**
 * CRC-16/CCITT 校验 (多项式 0x1021, 初始值 0xFFFF)
 */
public class Crc16Util {

	/**
	 * @param bytes 数据
	 * @param len 参与计算的字节数, 从第0个字节开始
	 */
	public static short calculate_crc16_Ccitt_FFFF(byte[] bytes, int len) {
		int crc = 0xFFFF;
		for (int i = 0; i < len; i++) {
			crc ^= (bytes[i] & 0xFF) << 8;
			for (int bit = 0; bit < 8; bit++) {
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			}
		}
		return (short) crc;
	}
}
