/*
 * Runs tasks on one process-wide cached thread pool, reached through an eagerly built singleton,
 * and names the pool thread after each task.
 */
package fox.core.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class YuExecutors {
    private static final YuExecutors INSTANCE = new YuExecutors();
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static YuExecutors getInstance() {
        return INSTANCE;
    }

    /** Runs the task on a pool thread named after it. */
    public void execute(Runnable task, String name) {
        pool.execute(() -> {
            // The name stays on the pooled thread after the task ends, until a later task that
            // reuses the thread renames it.
            Thread.currentThread().setName(name);
            task.run();
        });
    }
}
