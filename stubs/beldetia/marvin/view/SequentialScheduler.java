/*
 * Stand-in for the viewer's task scheduler (the viewer is not part of this project): tasks run one
 * after another, in the order given, on one thread off the event dispatch thread.
 */
package beldetia.marvin.view;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SequentialScheduler {

    private final ExecutorService executor = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "SequentialScheduler");
        thread.setDaemon(true);
        return thread;
    });

    /** Queues the task; the record it starts at and its name only describe it. */
    public void invokeLater(Runnable task, int first, String name) {
        executor.execute(() -> {
            try {
                task.run();
            } catch (RuntimeException ex) {
                System.err.println("Task " + name + " failed:");
                ex.printStackTrace();
            }
        });
    }
}
