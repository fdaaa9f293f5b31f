/*
 * Hands every caller the next number from one shared counter, starting at 1 and wrapping to
 * negative values after Integer.MAX_VALUE.
 */
package com.valdanix.bb809.common.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 消息流水号生成器: 线程安全, 依次递增
 */
public class RunningNumberFactory {
	private static final RunningNumberFactory INSTANCE = new RunningNumberFactory();

	private final AtomicInteger number = new AtomicInteger();

	public static RunningNumberFactory getInstance() {
		return INSTANCE;
	}

	public int getRunningNumber() {
		return number.incrementAndGet();
	}
}
