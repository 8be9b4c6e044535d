/*
 * Handles Close in the timeout dialog: hides the progress dialog, sets taskStopped so the poll
 * loop ends at its next check, and empties taskMap under the write lock so no code stays pending.
 */
package home;

import android.content.DialogInterface;

import com.eldanex.magiccamera.ui.home.HomeFragment;

import config.AppConfig;

/** The timeout dialog's Close button: stops the task so that no poll goes on. */
public class TimeoutDismissListener implements DialogInterface.OnClickListener {

    private final HomeFragment fragment;

    public TimeoutDismissListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        HomeFragment.hideProgress(fragment);
        AppConfig.taskStopped = true;
        AppConfig.taskLock.writeLock().lock();
        AppConfig.taskMap.clear();
        AppConfig.taskLock.writeLock().unlock();
    }
}
