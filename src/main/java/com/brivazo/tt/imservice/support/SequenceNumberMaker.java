/*
 * Singleton counter of local message ids; the synchronized method never hands two callers the same
 * id.
 */
package com.brivazo.tt.imservice.support;

/**
 * Makes the ids of messages made on this device before the server numbers them.
 */
public class SequenceNumberMaker {
	private static final SequenceNumberMaker INSTANCE = new SequenceNumberMaker();
	private int last;

	public static SequenceNumberMaker getInstance() {
		return INSTANCE;
	}

	/** Increasing ids, never below the current epoch second, so a restart does not repeat them. */
	public synchronized int makelocalUniqueMsgId() {
		// Example: with last 99 and the clock at second 50 the result is 100; with last 10 it is
		// 50.
		last = Math.max(last + 1, (int) (System.currentTimeMillis() / 1000));
		return last;
	}
}
