package com.solrivo.android.main;

import android.os.Looper;

import com.google.android.a.a;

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

/** J16: the consent debug-settings builder and the task executor. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Test
    public void debugSettingsFollowEmulatorCheck() {
        a settings = new a.a_2(RuntimeEnvironment.getApplication()).a();
        assertFalse(settings.a());
        assertEquals(0, settings.b());
        ShadowBuild.setFingerprint("generic/sdk_phone");
        assertTrue(new a.a_2(RuntimeEnvironment.getApplication()).a().a());
    }

    @Test
    public void taskExecutorRunsOnMainThreadAndSeriallyInBackground() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(2);
        androidx.work.impl.utils.b.b tasks = new androidx.work.impl.utils.b.b(pool);
        List<Object> done = new CopyOnWriteArrayList<>();
        tasks.a().execute(() -> done.add(Looper.myLooper()));
        assertTrue(done.isEmpty());
        TestSupport.idle();
        assertEquals(Looper.getMainLooper(), done.remove(0));

        AtomicInteger running = new AtomicInteger();
        CountDownLatch latch = new CountDownLatch(10);
        for (int i = 0; i < 10; i++) {
            int n = i;
            Runnable task = () -> {
                int now = running.incrementAndGet();
                if (n == 0) LockSupport.parkNanos(100_000_000);
                done.add(now == 1 && Looper.myLooper() == null ? n : -1);
                running.decrementAndGet();
                latch.countDown();
            };
            if (i % 2 == 0) tasks.a(task); else tasks.b().execute(task);
        }
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        pool.shutdown();
        for (int i = 0; i < 10; i++) assertEquals(i, done.get(i));
    }
}
