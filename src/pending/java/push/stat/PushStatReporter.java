/*
 * Builds a one-entry stat list for a push event and passes it to the stat reporter, returning that
 * reporter's result.
 */
package push.stat;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.mode.MessageStat;

import java.util.ArrayList;
import java.util.List;

import pushstats.StatReporter;

public class PushStatReporter {
  public static boolean reportMessageStat(
      Context context, String eventName, DataMessage message) {
    List<MessageStat> messageStatList = new ArrayList<MessageStat>();
    String packageName = context.getPackageName();
    // Without a message, only the package and event name are recorded; otherwise the message type,
    // global id, task id and both extras are added, with null in the sixth argument.
    if (message == null) {
      messageStatList.add(new MessageStat(packageName, eventName));
    } else {
      messageStatList.add(new MessageStat(message.getMessageType(), packageName,
          message.getGlobalId(), message.getTaskID(), eventName, (String) null,
          message.getStatisticsExtra(), message.getDataExtra()));
    }
    return StatReporter.report(context, messageStatList);
  }
}
