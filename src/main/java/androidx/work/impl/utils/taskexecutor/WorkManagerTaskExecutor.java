package androidx.work.impl.utils.taskexecutor;

import android.os.Handler;
import android.os.Looper;

import androidx.work.impl.utils.SerialExecutor;

import java.util.concurrent.Executor;

/**
 * Runs {@link Runnable}s on a wrapped background {@link Executor} and posts
 * others to the main thread handler.
 */
public final class WorkManagerTaskExecutor implements TaskExecutor {

    /**
     * Bound to the main looper, so posted tasks run on the main thread whichever thread posts
     * them.
     */
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * Executor handed out by getMainThreadExecutor(); every task it receives is posted to the main
     * looper instead of running on the calling thread.
     */
    private final Executor mainThreadExecutor =
        new Executor() {
            @Override
            public final void execute(Runnable runnable) {
                postToMainThread(runnable);
            }
        };

    private final SerialExecutor backgroundExecutor;

    public WorkManagerTaskExecutor(Executor executor) {
        // Background tasks go through a SerialExecutor wrapping the given executor;
        // getBackgroundExecutor() returns this wrapper, not the raw executor.
        backgroundExecutor = new SerialExecutor(executor);
    }

    /**
     * Posts a Runnable onto the main thread handler.
     */
    @Override
    public final void postToMainThread(Runnable runnable) {
        mainThreadHandler.post(runnable);
    }

    /**
     * @return An {@link Executor} which runs work on the main thread
     */
    @Override
    public final Executor getMainThreadExecutor() {
        return mainThreadExecutor;
    }

    @Override
    public final void executeOnBackgroundThread(Runnable runnable) {
        // Goes through the serial wrapper, never straight to the executor given to the
        // constructor.
        backgroundExecutor.execute(runnable);
    }

    @Override
    public final SerialExecutor getBackgroundExecutor() {
        return backgroundExecutor;
    }
}
