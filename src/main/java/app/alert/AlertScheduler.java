package app.alert;

import android.app.PendingIntent;

/**
 * 提醒接口，该接口用于定时去执行提醒
 */
public interface AlertScheduler {

    /**
     * 定时执行
     */
    void scheduleAlert(int aId, long aAlertTime, PendingIntent aPendingIntent);
}
