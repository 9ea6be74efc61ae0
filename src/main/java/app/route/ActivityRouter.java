/*
 * Opens screens by firing ACTION_VIEW intents for a URL string, from a Context, a Fragment or an
 * Activity, with or without a request code. Each public entry point either forwards to a sibling
 * with flags of 0 or calls buildViewIntent and starts the activity itself, so intent construction
 * lives in one place. Every method first offers the call to the IpChange held in $ipChange and
 * runs its own body only when AndroidInstantRuntime.support declines it.
 */
package app.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import app.log4.Logger2;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class ActivityRouter
{
  private static transient IpChange $ipChange;
  
  /**
   * Sets the URL as data only when it is non-empty and pins the intent to the caller's own
   * package, so only this app's activities can match. Caller flags are OR-ed in last. A null
   * context gets no package and, since it is not an Activity, also gets FLAG_ACTIVITY_NEW_TASK.
   */
  private static Intent buildViewIntent(Context context, String url, Bundle extras, int flags)
  {
    IpChange change = $ipChange;
    if (AndroidInstantRuntime.support(change, "1830028859")) {
      return (Intent)change.ipc$dispatch("1830028859", new Object[] { context, url, extras, Integer.valueOf(flags) });
    }
    Intent intent = new Intent("android.intent.action.VIEW");
    if (!TextUtils.isEmpty(url)) {
      intent.setData(Uri.parse(url));
    }
    boolean isActivity = context instanceof Activity;
    if (context != null) {
      intent.setPackage(context.getPackageName());
    }
    // Outside an activity a new task is required (FLAG_ACTIVITY_NEW_TASK)
    if (!isActivity) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    if ((extras != null) && (!extras.isEmpty())) {
      intent.putExtras(extras);
    }
    // Flags are combined, never replaced. With flags 0, as openUrl passes, the intent keeps only
    // NEW_TASK, and only when that was added above.
    intent.addFlags(flags);
    return intent;
  }
  
  public static void openUrlWithFlags(Context context, String url, Bundle extras, int flags)
  {
    IpChange change = $ipChange;
    if (AndroidInstantRuntime.support(change, "1841672580")) {
      change.ipc$dispatch("1841672580", new Object[] { context, url, extras, Integer.valueOf(flags) });
      return;
    }
    // Any failure is logged and swallowed, including a null context or no matching activity. The
    // fragment and for-result variants below let such errors propagate instead.
    try
    {
      Intent intent = buildViewIntent(context, url, extras, flags);
      context.startActivity(intent);
    }
    catch (Throwable e)
    {
      Logger2.errorWithThrowable("ActivityRouter", e);
    }
  }
  
  public static void openUrlInFragmentWithFlags(Fragment fragment, String url, Bundle extras, int flags)
  {
    IpChange change = $ipChange;
    if (AndroidInstantRuntime.support(change, "-538834738")) {
      change.ipc$dispatch("-538834738", new Object[] { fragment, url, extras, Integer.valueOf(flags) });
      return;
    }
    // getActivity may return null for a detached fragment. buildViewIntent then treats it as a
    // non-activity context, adds NEW_TASK and sets no package.
    fragment.startActivity(buildViewIntent(fragment.getActivity(), url, extras, flags));
  }
  
  public static void openUrl(Context context, String url)
  {
    IpChange change = $ipChange;
    if (AndroidInstantRuntime.support(change, "-1754856107")) {
      change.ipc$dispatch("-1754856107", new Object[] { context, url });
      return;
    }
    openUrlWithExtras(context, url, null);
  }
  
  public static void openUrlWithExtras(Context context, String url, Bundle extras)
  {
    IpChange change = $ipChange;
    if (AndroidInstantRuntime.support(change, "-79139489")) {
      change.ipc$dispatch("-79139489", new Object[] { context, url, extras });
      return;
    }
    openUrlWithFlags(context, url, extras, 0);
  }
  
  public static void openUrlInFragment(Fragment fragment, String url, Bundle extras)
  {
    IpChange change = $ipChange;
    if (AndroidInstantRuntime.support(change, "536806613")) {
      change.ipc$dispatch("536806613", new Object[] { fragment, url, extras });
      return;
    }
    openUrlInFragmentWithFlags(fragment, url, extras, 0);
  }
  
  public static void openUrlForResult(Activity activity, String url, Bundle extras, int requestCode)
  {
    IpChange change = $ipChange;
    if (AndroidInstantRuntime.support(change, "1292672178")) {
      change.ipc$dispatch("1292672178", new Object[] { activity, url, extras, Integer.valueOf(requestCode) });
      return;
    }
    openUrlForResultWithFlags(activity, url, extras, 0, requestCode);
  }
  
  public static void openUrlForResultWithFlags(Activity activity, String url, Bundle extras, int flags, int requestCode)
  {
    IpChange change = $ipChange;
    if (AndroidInstantRuntime.support(change, "1418161297")) {
      change.ipc$dispatch("1418161297", new Object[] { activity, url, extras, Integer.valueOf(flags), Integer.valueOf(requestCode) });
      return;
    }
    // The intent is built from the activity itself, so NEW_TASK is not added. The result returns
    // to this activity under requestCode.
    activity.startActivityForResult(buildViewIntent(activity, url, extras, flags), requestCode);
  }
  
  public static void openUrlInFragmentForResult(Fragment fragment, String url, Bundle extras, int requestCode)
  {
    IpChange change = $ipChange;
    if (AndroidInstantRuntime.support(change, "1195675928")) {
      change.ipc$dispatch("1195675928", new Object[] { fragment, url, extras, Integer.valueOf(requestCode) });
      return;
    }
    openUrlInFragmentForResultWithFlags(fragment, url, extras, 0, requestCode);
  }
  
  public static void openUrlInFragmentForResultWithFlags(Fragment fragment, String url, Bundle extras, int flags, int requestCode)
  {
    IpChange change = $ipChange;
    if (AndroidInstantRuntime.support(change, "-1588722453")) {
      change.ipc$dispatch("-1588722453", new Object[] { fragment, url, extras, Integer.valueOf(flags), Integer.valueOf(requestCode) });
      return;
    }
    // Starting through the fragment routes the result to the fragment's own onActivityResult,
    // while the intent is still built from its host activity.
    fragment.startActivityForResult(buildViewIntent(fragment.getActivity(), url, extras, flags), requestCode);
  }
}
