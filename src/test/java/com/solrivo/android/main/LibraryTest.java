/*
 * Checks two library pieces in isolation. The first is the consent debug-settings builder, whose
 * test-device flag is expected to follow the build fingerprint. The second is the WorkManager task
 * executor: its main-thread executor posts to the main looper, and its background executor runs
 * tasks one at a time even over a two-thread pool.
 */
package com.solrivo.android.main;

import android.os.Looper;

import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.android.ump.ConsentDebugSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import static org.junit.Assert.*;

/** The consent debug-settings builder and the task executor. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Test
    public void debugSettingsFollowEmulatorCheck() {
        ConsentDebugSettings settings = new ConsentDebugSettings.Builder(RuntimeEnvironment.getApplication()).build();
        assertFalse(settings.isTestDevice());
        assertEquals(0, settings.getDebugGeography());
        // A new builder made after the fingerprint changes reports a test device, while the first
        // one, built on the default fingerprint, did not.
        ShadowBuild.setFingerprint("generic/sdk_phone");
        assertTrue(new ConsentDebugSettings.Builder(RuntimeEnvironment.getApplication()).build().isTestDevice());
    }

    @Test
    public void taskExecutorRunsOnMainThreadAndSeriallyInBackground() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(2);
        WorkManagerTaskExecutor tasks = new WorkManagerTaskExecutor(pool);
        List<Object> done = new CopyOnWriteArrayList<>();
        tasks.getMainThreadExecutor().execute(() -> done.add(Looper.myLooper()));
        // The main-thread task is posted, not run inline, so the list stays empty until the main
        // looper is idled.
        assertTrue(done.isEmpty());
        TestSupport.idle();
        assertEquals(Looper.getMainLooper(), done.remove(0));

        AtomicInteger running = new AtomicInteger();
        CountDownLatch latch = new CountDownLatch(10);
        for (int i = 0; i < 10; i++) {
            int n = i;
            Runnable task = () -> {
                int now = running.incrementAndGet();
                // Task 0 holds the running count at 1 for 100 ms; any task started beside it on
                // the second pool thread would see a count of 2 and record -1.
                if (n == 0) LockSupport.parkNanos(100_000_000);
                // A task records its index only when it ran alone and on a thread without a
                // looper, and records -1 otherwise.
                done.add(now == 1 && Looper.myLooper() == null ? n : -1);
                running.decrementAndGet();
                latch.countDown();
            };
            // Even indices go through executeOnBackgroundThread and odd ones go through the
            // background executor directly, showing that both entry points share one serial queue.
            if (i % 2 == 0) tasks.executeOnBackgroundThread(task); else tasks.getBackgroundExecutor().execute(task);
        }
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        pool.shutdown();
        // Each slot i holding i proves both submission order and no overlap across all ten tasks.
        for (int i = 0; i < 10; i++) assertEquals(i, done.get(i));
    }
}
