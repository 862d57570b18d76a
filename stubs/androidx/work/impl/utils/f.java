/* Stand-in for the work library's serial executor: runs tasks one at a time, in order, on a wrapped executor. */
package androidx.work.impl.utils;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public class f implements Executor {
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
    private final Executor executor;
    private Runnable active;

    public f(Executor executor) {
        this.executor = executor;
    }

    @Override
    public synchronized void execute(final Runnable command) {
        tasks.add(new Runnable() {
            @Override
            public void run() {
                try {
                    command.run();
                } finally {
                    scheduleNext();
                }
            }
        });
        if (active == null)
            scheduleNext();
    }

    synchronized void scheduleNext() {
        active = tasks.poll();
        if (active != null)
            executor.execute(active);
    }
}
