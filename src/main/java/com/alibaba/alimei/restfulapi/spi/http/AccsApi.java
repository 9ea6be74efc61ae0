/*
 * Checks the server again for the ACCS switch some time after ACCS is turned off. initialize
 * starts one HandlerThread and must run before setEnableAccsWithPunish. That method updates the
 * global flag and cancels any pending check. When disabling, it also schedules a PUNISH message
 * after the configured punish interval. On that thread the handler fetches the switch and enables
 * ACCS for any non-zero value.
 */
package com.alibaba.alimei.restfulapi.spi.http;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.exception.TimestampOutoftimeException;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class AccsApi {
    private static AccsHandler sHandler;

    public static final void initialize() {
        if (sHandler == null) {
            HandlerThread thread = new HandlerThread("restfulApi thread");
            thread.start();

            sHandler = new AccsHandler(thread.getLooper());
        }
    }

    public static void setEnableAccsWithPunish(boolean enable) {
        AlimeiResfulApi.setEnableAccs(enable);
        // Cancelling first means repeated disables restart the timer instead of stacking checks,
        // and enabling drops a pending check.
        sHandler.removeMessages(AccsHandler.PUNISH);

        if (!enable) {
            // 惩罚模式，开始计时，通过某个接口获取服务器配置信息，看accs开关是否重新打开
            long time = AlimeiResfulApi.getAccsPunishInterval();
            sHandler.sendEmptyMessageDelayed(AccsHandler.PUNISH, time);
        }
    }

    public static class AccsHandler extends Handler {
        private static final int PUNISH = 1;

        public AccsHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == PUNISH) {
                try {
                    int accsSwitch = AlimeiResfulApi.getRpcInstanceService().getAccsSwitch();
                    // Runs once per scheduled message. A result of 0 keeps ACCS off without
                    // scheduling another check, and an exception leaves the flag unchanged.
                    AlimeiResfulApi.setEnableAccs(accsSwitch == 0 ? false : true);
                } catch (ServiceException e) {
                    ThrowableExtension.printStackTrace(e);
                } catch (NetworkException e) {
                    ThrowableExtension.printStackTrace(e);
                } catch (TimestampOutoftimeException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }
}
