/*
 * Runs a two-worker JNIThreadPool whose start callback blocks until a stop is signalled. It checks
 * that each worker ran on a thread named from the pool name and its number, and that each worker
 * then cleaned up.
 */
package com.welnomex.probe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class JNIThreadPoolTest {

	/**
	 * Each worker runs the start callback of its number on a thread named after the pool, then its
	 * cleanup; stopThreads asks every worker to stop.
	 */
	@Test
	public void workersRunStartThenCleanupOnNamedThreads() throws Exception {
		final List events = Collections.synchronizedList(new ArrayList());
		final Object lock = new Object();
		// A one-element array lets the anonymous callback change the flag, and it is read and
		// written only while holding lock.
		final boolean[] stop = new boolean[1];
		JNIThreadPool pool = new JNIThreadPool(2, new JNIThreadCallBack() {
			public void startNativeThread(int threadNum) {
				events.add("start " + threadNum + " " + Thread.currentThread().getName());
				synchronized (lock) {
					while (!stop[0]) {
						try { lock.wait(); } catch (InterruptedException e) { return; }
					}
				}
			}
			public void stopNativeThread(int threadNum) {
				synchronized (lock) {
					stop[0] = true;
					lock.notifyAll();
				}
			}
			public void cleanupNativeThread(int threadNum) {
				events.add("cleanup " + threadNum);
			}
		}, "Sampler");
		pool.startThreads(Thread.NORM_PRIORITY);
		pool.stopThreads();
		// Polls up to 50 times at 20 ms, about one second, for both workers to finish.
		for (int i = 0; i < 50 && pool.isAlive(); i++) Thread.sleep(20);
		assertFalse(pool.isAlive());
		// The workers run at the same time, so the events are sorted to give a fixed order for the
		// comparison.
		Collections.sort(events);
		assertEquals("[cleanup 0, cleanup 1, start 0 Sampler0, start 1 Sampler1]", events.toString());
	}
}
