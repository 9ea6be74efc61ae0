/*
 * Computes the app's package name once, when the class loads, and a URL scheme base built from it.
 * The package name comes from BaseComponent's context, else from the current Application found by
 * reflection, else it is an empty string.
 */
package app.route;

import android.app.Application;
import android.content.Context;

import com.alibaba.mail.base.BaseComponent;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class AppInfo
{
  private static transient IpChange $ipChange;
  /**
   * Declared before schemeBase because static fields initialize in textual order. Swapping them
   * would make schemeBase concatenate a null packageName.
   */
  public static final String packageName = resolvePackageName();
  public static final String schemeBase = "exampleapp://" + packageName;
  
  private static Application currentApplication()
  {
    IpChange change = $ipChange;
    if (AndroidInstantRuntime.support(change, "-1380679393")) {
      return (Application)change.ipc$dispatch("-1380679393", new Object[0]);
    }
    // Any failure in class lookup, method lookup or invocation yields null, which
    // resolvePackageName treats as having no context.
    try
    {
      // Reads the running application through the hidden ActivityThread API
      return (Application)Class.forName("android.app.ActivityThread").getMethod("currentApplication", new Class[0]).invoke(null, new Object[0]);
    }
    catch (Throwable e)
    {
      return null;
    }
  }
  
  private static String resolvePackageName()
  {
    IpChange change = $ipChange;
    if (AndroidInstantRuntime.support(change, "-1205965154")) {
      return (String)change.ipc$dispatch("-1205965154", new Object[0]);
    }
    Context context = BaseComponent.getContext();
    if (context == null) {
      context = currentApplication();
    }
    if (context != null) {
      return context.getPackageName();
    }
    return "";
  }
}
