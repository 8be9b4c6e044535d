/*
 * Logs a resume line under PageStats when an activity is resumed and, on pause, how long it stayed
 * since that resume, measured on the monotonic elapsedRealtime clock.
 */
package stats;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/** The app's own page statistics: logs each page shown and the time spent on it. */
public class PageStats {

    public static final String TAG = "PageStats";

    private static final Map<String, Long> resumedAt = new HashMap<String, Long>();

    public static void onResume(Activity activity) {
        String page = activity.getClass().getSimpleName();
        resumedAt.put(page, SystemClock.elapsedRealtime());
        Log.i(TAG, "resume " + page);
    }

    public static void onPause(Activity activity) {
        String page = activity.getClass().getSimpleName();
        // Entries are keyed by the class's simple name and removed on pause. A pause with no
        // recorded resume logs 0 ms, and a resume at 5000 followed by a pause at 7500 logs 2500
        // ms.
        Long start = resumedAt.remove(page);
        long spent = start == null ? 0 : SystemClock.elapsedRealtime() - start;
        Log.i(TAG, "pause " + page + " after " + spent + " ms");
    }
}
