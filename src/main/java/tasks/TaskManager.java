package tasks;

import android.os.HandlerThread;

/**
 * The app's background worker: one thread, started once after the privacy consent.
 */
public class TaskManager {

    private static TaskManager instance;
    private HandlerThread worker;

    private TaskManager() {
    }

    public static synchronized TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    /**
     * Starts the worker thread; later calls leave the running thread as it is.
     */
    public synchronized void start() {
        if (worker == null) {
            worker = new HandlerThread("sy233-tasks");
            worker.start();
        }
    }
}
