/*
 * Runs a download task on the main handler after a random delay bounded by a minute count read
 * from the patch description, so push-triggered downloads are spread over time.
 */
package app.lanvalio;

import android.text.TextUtils;

import app.util4.MainHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 补丁下载调度类
 */
public class PatchDownloadScheduler {

    public synchronized static void downloadAfterRandomDelay(String patchInfo, final Runnable task) {

        if (task == null) {
            return;
        }

        // Default window of 10 minutes, kept when the text is empty, is not valid JSON or lacks
        // "dtReqRanMin".
        long reqRandomMinutes = 10L;

        try {

            if (!TextUtils.isEmpty(patchInfo)) {
                JSONObject json = new JSONObject(patchInfo);
                reqRandomMinutes = json.optLong("dtReqRanMin", 10L);

                PatchLogger.log3("[InstantPatchManager] downloadByRandom:reqRandomMinutes ",
                        reqRandomMinutes + " min, source: gaea_push");
            }

        } catch (JSONException ignore) {

        }

        // 0 <= randomMills < (reqRandomMinutes * 60 * 1000)
        final long randomMills = (long) (Math.random() * reqRandomMinutes * 60 * 1000);

        PatchLogger.log3("[InstantPatchManager] downloadByRandom:randomMills ", randomMills + " mills; randomMin "
                + (randomMills * 1.0 / (1000 * 60)) + " min, source: gaea_push");

        // Example: dtReqRanMin 2 and Math.random() 0.5 give 60000 ms; a window of 0 runs the task
        // on the next main-loop turn.
        MainHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                PatchLogger.log3("[InstantPatchManager] downloadByRandom:random time is ready, do download, source: gaea_push");
                task.run();
            }
        }, randomMills);

    }
}
