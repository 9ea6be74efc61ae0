/*
 * Builds a time-stamped property set for an event and sends it both to the local mail log and to
 * the TBS statistics channel. formatCurrentTime supplies the stamp, buildEventProperties adds the
 * default account and the event name, and the two public loggers differ only in the event id they
 * commit.
 */
package app.log3;

import com.alibaba.alimei.framework.model.UserAccountModel;
import com.taobao.statistic.TBS;

import auth.MailAuthStore;
import app.debug.MailLogUtils;

import java.util.Calendar;
import java.util.Properties;

public class EventLogger {
    /**
     * Each field after the year is zero-padded to two digits on a 24-hour clock; for example hour
     * 9, minute 5 and second 7 give "09-05-07", so the whole result reads like yyyy-MM-dd
     * HH-mm-ss.
     */
    public static final String formatCurrentTime(){
      //毫秒数
      long time = System.currentTimeMillis();
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(time);
      int year = calendar.get(Calendar.YEAR) ;
      //月份从0开始计算，一定要加上1 不然1月会被当成0月
      int month = calendar.get(Calendar.MONTH) +1 ;
      int day = calendar.get(Calendar.DAY_OF_MONTH) ;
      int hour = calendar.get(Calendar.HOUR_OF_DAY) ;
      int minute = calendar.get(Calendar.MINUTE) ;
      int second = calendar.get(Calendar.SECOND) ;
      StringBuilder sb = new StringBuilder() ;
      sb.append(year).append("-") ; // yyyy-
      if(month < 10) sb.append("0");
      sb.append(month).append("-") ; // yyyy-MM-
      if(day < 10) sb.append("0");
      sb.append(day).append(" "); // yyyy-MM-dd
      if(hour < 10) sb.append("0") ;
      sb.append(hour).append("-") ; // yyyy-MM-dd hh-
      if(minute < 10) sb.append("0") ;
      sb.append(minute).append("-") ; // yyyy-MM-dd hh-mm-
      if(second < 10) sb.append("0") ;
      sb.append(second) ; // yyyy-MM-dd hh-mm-ss
      return sb.toString() ;
    }

    private static Properties buildEventProperties(String eventName, String desc){
        Properties properties = new Properties();
        UserAccountModel account = new MailAuthStore().getDefaultAccount();
        // With no default account the email property holds the literal text "null", so the key is
        // present in every event.
        if (account != null) {
            properties.setProperty("email", account.accountName);
        }else{
            properties.setProperty("email", "null");
        }

        String curTime = formatCurrentTime();
        properties.setProperty("event_name", eventName);
        // The stamp is taken when the properties are built and joined to the caller's text with
        // "->", e.g. "...09-05-07->sync done".
        properties.setProperty("desc", curTime + "->" + desc);
        return properties;
    }

    public static void logBizEvent(String eventName, String desc) {
        MailLogUtils.logMail(eventName, desc);
        TBS.Ext.commitEvent("event_biz_log", EventLogger.buildEventProperties(eventName, desc));
    }

    public static void logPushEvent(String eventName, String desc) {
        MailLogUtils.logMail(eventName, desc);
        TBS.Ext.commitEvent("event_push_log", EventLogger.buildEventProperties(eventName, desc));
    }
}
