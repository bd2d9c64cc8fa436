/*
 * Queues a task on the main looper through one shared Handler.
 */
package util;

import android.os.Handler;
import android.os.Looper;

public class MainThreadRunner {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void post(Runnable task) {
        handler.post(task);
    }
}
