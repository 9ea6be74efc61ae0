/*
 * Handles a server push registered under the key "logup". Each received PushTraceModel goes to
 * uploadTrace, which does its work on the IMContext executor: it turns the model's day string into
 * a Date, reduces the level to 1 or 0, builds a uid@domain id, uploads the trace log through
 * TraceUploader, and only then acknowledges the push. mIMContext must be injected before any push
 * arrives, because both the executor and the id come from it.
 */
package com.alibaba.wukong.im.trace;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.wukong.idl.trace.models.PushTraceModel;
import com.alibaba.wukong.im.AckSender;
import com.alibaba.wukong.im.IMContext;
import com.alibaba.wukong.im.TraceUploader;
import com.alibaba.wukong.im.utils.Utils;
import com.laiwang.idl.client.push.ReceiverMessageHandler;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * 服务器触发的trace日志上传.服务器push端modelName为"logup"
 */
@Singleton
public class TraceHandler extends ReceiverMessageHandler {
    @Inject
    protected IMContext mIMContext;

    @Override
    public void onReceived(Object msg, AckCallback ack) {
        // The constructor registers PushTraceModel.class as this handler's payload type, and this
        // cast relies on that.
        PushTraceModel info = (PushTraceModel) msg;
        uploadTrace(info, ack);
    }

    protected TraceHandler() {
        super("logup", PushTraceModel.class);
    }

    /**
     * A single static instance parses compact year-month-day strings with no separators for every
     * call, using the default locale.
     */
    private static DateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

    public void uploadTrace(final PushTraceModel pushTraceModel, final AckCallback ack) {
        // A null model schedules no work, so that push is never acknowledged.
        if (pushTraceModel != null) {
            mIMContext.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // An empty or null day means the current time. A day that fails to parse
                    // prints its stack trace and leaves d null, and that null is what
                    // TraceUploader.upload receives.
                    Date d = null;
                    if (TextUtils.isEmpty(pushTraceModel.day)) {
                        d = new Date();
                    } else {
                        try {
                            d = dayFormat.parse(pushTraceModel.day);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.d("TraceHandler", "start Upload trace log.");
                    // Any level other than exactly 1, including a missing one, is sent as 0.
                    int level = Utils.intValue(pushTraceModel.level) == 1 ? 1 : 0;
                    String openId = mIMContext.getUid() + "@" + mIMContext.getDomain();
                    TraceUploader.upload(d, level, openId);
                    // The ack follows the upload inside the same task, so it is sent only after
                    // upload returns normally.
                    AckSender.send(ack);
                }
            });
        }
    }
}
