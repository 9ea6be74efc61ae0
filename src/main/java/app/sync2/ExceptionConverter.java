/*
 * Wraps the mail library's messaging exception and the REST layer's network exception into the SDK
 * exception type, so code above the sync layer handles one failure type.
 */
package app.sync2;

import com.alibaba.alimei.emailcommon.mail.MessagingException;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class ExceptionConverter {
  private static transient IpChange $ipChange;

  public static AlimeiSdkException fromMessagingException(MessagingException e) {
    // If a replacement handler is registered for this method's key, the call goes to it and the
    // body below is skipped; both methods start with this check.
    IpChange ipChange = $ipChange;
    if (AndroidInstantRuntime.support(ipChange, "1095580253")) {
      return (AlimeiSdkException) ipChange.ipc$dispatch("1095580253", new Object[] {e});
    }
    // The error from getError() is carried over, and the original exception (with its message) is
    // kept as the cause.
    return AlimeiSdkException.buildSdkException(e.getError(), e);
  }

  public static AlimeiSdkException fromNetworkException(NetworkException networkException) {
    IpChange ipChange = $ipChange;
    if (AndroidInstantRuntime.support(ipChange, "-435468391")) {
      return (AlimeiSdkException)
          ipChange.ipc$dispatch("-435468391", new Object[] {networkException});
    }
    return AlimeiSdkException.buildSdkException(networkException);
  }
}
