package androidx.work.impl.utils.b;

import android.os.Handler;
import android.os.Looper;

import androidx.work.impl.utils.f;

import java.util.concurrent.Executor;

/**
 * Runs {@link Runnable}s on a wrapped background {@link Executor} and posts
 * others to the main thread handler.
 */
public final class b implements a {

    private final Handler b = new Handler(Looper.getMainLooper());

    /**
     * Executor handed out by a(); every task it receives is posted to the main looper instead of
     * running on the calling thread.
     */
    private final Executor c =
        new Executor() {
            @Override
            public final void execute(Runnable runnable) {
                b.this.b(runnable);
            }
        };

    private final Executor a;

    public b(Executor executor) {
        // Background tasks go through f wrapping the given executor; b() returns this wrapper, not
        // the raw executor.
        a = new f(executor);
    }

    /**
     * Posts a Runnable onto the main thread handler.
     */
    public final void b(Runnable runnable) {
        b.post(runnable);
    }

    /**
     * @return An {@link Executor} which runs work on the main thread
     */
    @Override
    public final Executor a() {
        return c;
    }

    @Override
    public final void a(Runnable runnable) {
        a.execute(runnable);
    }

    @Override
    public final Executor b() {
        return a;
    }
}
