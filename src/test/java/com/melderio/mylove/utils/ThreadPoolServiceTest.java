package com.melderio.mylove.utils;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shared pool runs submitted jobs off the caller's thread, and is rebuilt after a shutdown. */
@RunWith(RobolectricTestRunner.class)
public class ThreadPoolServiceTest {
	@Test
	public void runsJobsAndStartsAfreshAfterShutdown() throws Exception {
		Thread[] ran = new Thread[1];
		CountDownLatch done = new CountDownLatch(1);
		ThreadPoolService.getInstance().submit(() -> {
			ran[0] = Thread.currentThread();
			done.countDown();
		});
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertNotSame(Thread.currentThread(), ran[0]);

		// five jobs run side by side: each waits for all the others
		CountDownLatch together = new CountDownLatch(5);
		CountDownLatch finished = new CountDownLatch(5);
		for (int i = 0; i < 5; i++) {
			ThreadPoolService.getInstance().submit(() -> {
				together.countDown();
				try {
					if (together.await(5, TimeUnit.SECONDS)) {
						finished.countDown();
					}
				} catch (InterruptedException e) {
				}
			});
		}
		assertTrue(finished.await(5, TimeUnit.SECONDS));

		// a shutdown interrupts a running job; the next caller gets a working pool
		CountDownLatch started = new CountDownLatch(1);
		CountDownLatch interrupted = new CountDownLatch(1);
		ThreadPoolService.getInstance().submit(() -> {
			started.countDown();
			try {
				new CountDownLatch(1).await();
			} catch (InterruptedException e) {
				interrupted.countDown();
			}
		});
		assertTrue(started.await(5, TimeUnit.SECONDS));
		ThreadPoolService.getInstance().shutdownAndAwaitTermination();
		assertTrue(interrupted.await(5, TimeUnit.SECONDS));
		CountDownLatch again = new CountDownLatch(1);
		ThreadPoolService.getInstance().submit(again::countDown);
		assertTrue(again.await(5, TimeUnit.SECONDS));
		ThreadPoolService.getInstance().shutdownAndAwaitTermination();
	}
}
