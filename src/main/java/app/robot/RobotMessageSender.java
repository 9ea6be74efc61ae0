/*
 * Sends a robot payload as an HTTP JSON POST on a background task. send only schedules postMessage
 * and returns at once. postMessage builds the request, runs it synchronously on that worker and
 * logs the outcome.
 */
package app.robot;

import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.sdk.threadpool.ThreadPriority;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.task.TaskRunnerFactory;
import app.log4.Logger2;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RobotMessageSender extends RobotMessage {

    private static transient IpChange $ipChange;

    /**
     * Evaluates to "application/json; charset=utf-8" and serves as both the header value and the
     * body media type.
     */
    private static final String CONTENT_TYPE = String.format("application/json; charset=%s", new Object[] { "utf-8" });

    public RobotMessageSender() {
    }

    @Override
    public void send(final String url, final RobotMessage.Payload payload) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "316541624")) {
            change.ipc$dispatch("316541624", new Object[] { this, url, payload });
        } else {
            Runnable runnable = () -> {
                postMessage(url, payload);
            };
            // A task runner named RobotSendImpl at NORMAL priority runs the request, so the caller
            // never waits on the network and gets no result or error back.
            TaskRunnerFactory.create("RobotSendImpl", ThreadPriority.NORMAL).execute(runnable);
        }
    }

    private static void postMessage(String url, RobotMessage.Payload payload) {
        OkHttpClient client = AlimeiResfulApi.getOkHttpFactory().getOKHttpClient();
        // The body is serialised inside the try block, so a failure while building it is
        // caught below.

        try {
            // A TextPayload with empty content returns null from toJson, so toString throws here
            // and the catch below logs it.
            Request request = (new Request.Builder()).url(url).header("Content-Type", CONTENT_TYPE).post(RequestBody.create(MediaType.parse(CONTENT_TYPE), payload.toJson().toString())).build();
            // try-with-resources closes the response whichever branch runs.
            try (Response response = client.newCall(request).execute()) {
                if (response.isSuccessful()) {
                    Logger2.warn("RobotSendImpl", "[sendMessage] onResponse success");
                } else {
                    Logger2.warn("RobotSendImpl", "[sendMessage] onResponse fail code: " + response.code());
                }
            }
        } catch (Throwable e) {
            // Every failure ends here and is logged and swallowed, with no retry.
            Logger2.error("RobotSendImpl", "[sendMessage] onException", e);
        }

    }
}
