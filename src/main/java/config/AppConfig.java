/*
 * Holds app-wide settings and the static state shared between the UI thread and worker threads.
 * The poll thread reads the pending codes and timing fields and posts progress, and the timeout
 * dialog stops it through taskStopped and an emptied taskMap. The tests overwrite serverUrl,
 * pollInterval and timeLimit to use a local server and shorter waits.
 */
package config;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class AppConfig {

    /** Processing types, also the picker's request codes and the upload replies' what. */
    public static final int typeCartoon = 1;
    public static final int type3dCartoon = 2;
    public static final int typeHand = 3;
    public static final int typeArt = 4;
    public static final int typeSketch = 5;
    public static final int typeDesign = 6;
    public static final int typeOther = 7;

    /** Handler messages; what=0 is a status reply and 500 the permission request. */
    public static final int msgDownloaded = 101;
    public static final int msgProgress = 102;
    public static final int msgTimeout = 103;

    /** The processing server. */
    public static String serverUrl = "http://localhost:8080";

    /** Status polling: the interval in milliseconds and the time limit in seconds. */
    public static long pollInterval = 1000;
    /**
     * Together with pollInterval this sets the progress scale: at 1000 ms and 120 s each pass adds
     * 1 s, so the 30th pass reports 25%.
     */
    public static double timeLimit = 120;

    /** Pending task code to submit time, under taskLock. */
    public static final ReentrantReadWriteLock taskLock = new ReentrantReadWriteLock();
    /**
     * A plain HashMap, so any thread that reads or writes it must hold taskLock; the poll thread
     * treats its keys as the codes to query.
     */
    public static final Map<String, String> taskMap = new HashMap<String, String>();

    public static volatile double elapsedTime = 0.0;
    /**
     * These flags are volatile so that a write from a UI or worker thread is seen at the poll
     * loop's next check without locking.
     */
    public static volatile boolean taskFinished = false;
    public static volatile boolean taskStopped = false;

    /** The current task's results: done and total; polling ends once all are done. */
    public static final int[] statusStore = new int[2];

    /**
     * Sets taskFinished whenever the counts change: (0, 1) clears it, (3, 3) sets it, and a total
     * of 0 counts as finished at once.
     */
    public static void updateStatus(int[] store, int done, int total) {
        store[0] = done;
        store[1] = total;
        taskFinished = done >= total;
    }
}
