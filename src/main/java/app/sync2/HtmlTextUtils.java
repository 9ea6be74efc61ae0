/*
 * Turns an HTML string into plain text with the mail library's HTML converter; null or empty input
 * is returned as given, without calling the converter.
 */
package app.sync2;

import android.text.TextUtils;

import com.alibaba.alimei.emailcommon.helper.HtmlConverter;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class HtmlTextUtils {
  private static transient IpChange $ipChange;

  public static String toPlainText(String str) {
    IpChange ipChange = $ipChange;
    if (AndroidInstantRuntime.support(ipChange, "-1059812981")) {
      return (String) ipChange.ipc$dispatch("-1059812981", new Object[] {str});
    }
    if (TextUtils.isEmpty(str)) {
      return str;
    }
    return HtmlConverter.htmlToText(str);
  }
}
