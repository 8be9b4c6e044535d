/*
 * Runs on its own thread after a task is submitted. After each pollInterval sleep it queries the
 * server for every pending code and posts each reply to the fragment's handler as what=0, then
 * posts a progress message. It ends when taskFinished or taskStopped is set, when taskMap is
 * empty, or at timeLimit, where it stops the task itself and posts msgTimeout.
 */
package home;

import android.os.Message;
import android.util.Log;

import com.eldanex.magiccamera.ui.home.HomeFragment;

import java.util.ArrayList;
import java.util.List;

import config.AppConfig;
import transfer.DownloadTask;

/** Polls the status of each pending code, as what=0 to the fragment, until the task ends or nothing is pending. */
public class StatusPollThread extends Thread {

    private final HomeFragment fragment;

    public StatusPollThread(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Starting at 0 of 1 done clears a taskFinished left over from an earlier task, which
        // would otherwise end the loop before the first poll.
        AppConfig.updateStatus(AppConfig.statusStore, 0, 1);
        while (!AppConfig.taskFinished && !AppConfig.taskStopped) {
            try {
                Thread.sleep(AppConfig.pollInterval);
            } catch (InterruptedException e) {
                return;
            }
            // Only sleep time is counted; the time the requests take is not.
            AppConfig.elapsedTime += AppConfig.pollInterval / 1000.0;

            AppConfig.taskLock.readLock().lock();
            // Copying the keys under the read lock lets the requests run without holding the lock
            // while other threads add or clear codes.
            List<String> codes = new ArrayList<String>(AppConfig.taskMap.keySet());
            AppConfig.taskLock.readLock().unlock();
            if (codes.isEmpty()) {
                break;
            }
            for (String code : codes) {
                try {
                    byte[] reply = DownloadTask.fetch(AppConfig.serverUrl + "/querystatus/" + code);
                    Message msg = fragment.handler.obtainMessage(0);
                    msg.getData().putString("result", new String(reply, "UTF-8"));
                    fragment.handler.sendMessage(msg);
                } catch (Exception e) {
                    Log.d("@@@poll_failed", code + ": " + e);
                }
            }

            if (AppConfig.elapsedTime >= AppConfig.timeLimit) {
                AppConfig.taskStopped = true;
                fragment.handler.sendEmptyMessage(AppConfig.msgTimeout);
                break;
            }
            // With the defaults the 30th pass gives 30 * 100 / 120 = 25%. The timeout check above
            // runs first, so 100% is never posted.
            int percent = (int) (AppConfig.elapsedTime * 100 / AppConfig.timeLimit);
            fragment.handler.obtainMessage(AppConfig.msgProgress, percent + "%").sendToTarget();
        }
        Log.d("@@@poll_end", AppConfig.statusStore[0] + "/" + AppConfig.statusStore[1]);
    }
}
