/*
 * Runs tasks one at a time, in the order given, on a single daemon thread named WorkQueue.
 */
package core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs tasks one after another on its own background thread. */
public class WorkQueue {
    private final ExecutorService executor = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "WorkQueue");
        thread.setDaemon(true);
        return thread;
    });

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
