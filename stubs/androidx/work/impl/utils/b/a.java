/* Stand-in for the work library's task executor interface: a main-thread executor and a background one. */
package androidx.work.impl.utils.b;

import java.util.concurrent.Executor;

public interface a {
    Executor a();

    void a(Runnable runnable);

    Executor b();
}
