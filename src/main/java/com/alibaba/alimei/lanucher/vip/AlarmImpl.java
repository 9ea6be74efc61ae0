/*
 * Implements the alarm listener by delegating. Both vipAlarm overloads go to VipAlarmUtils, which
 * posts a report, while robotAlarm and robotCoreAlarm send through DingTalkAlerter's primary and
 * secondary channels.
 */
package com.alibaba.alimei.lanucher.vip;

import alarm2.AlarmListener;
import app.alert2.DingTalkAlerter;

public class AlarmImpl implements AlarmListener {

    @Override
    public void vipAlarm(String string, String string2, String string3){
        VipAlarmUtils.alarm(string, string2, string3);
    }
    @Override
    public void vipAlarm(String string, String string2, Throwable throwable){
        // A null throwable makes VipAlarmUtils drop the alarm.
        VipAlarmUtils.alarm(string, string2, throwable);
    }
    @Override
    public void robotAlarm(String title, String content, String link, String errMessage){
        DingTalkAlerter.sendAlertPrimary(title, content, link, errMessage);
    }
    @Override
    public void robotCoreAlarm(String title, String content, String link, String errMessage){
        DingTalkAlerter.sendAlertSecondary(title, content, link, errMessage);
    }
}
