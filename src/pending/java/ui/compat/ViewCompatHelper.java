/*
 * View wrapper that answers attachment checks and horizontal scroll requests directly on the
 * wrapped view. Each method first offers the call to $ipChange, as ActivityRouter does.
 */
package ui.compat;

import android.annotation.TargetApi;
import android.view.View;

import app.view.ViewWrapperFactory;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class ViewCompatHelper
  extends ViewWrapperFactory.DefaultViewWrapper
{
  private static transient IpChange $ipChange;
  
  public ViewCompatHelper(View view)
  {
    super(view);
  }
  
  @Override
  @TargetApi(11)
  public boolean isAttached()
  {
    IpChange change = $ipChange;
    if (AndroidInstantRuntime.support(change, "1442152287")) {
      return ((Boolean)change.ipc$dispatch("1442152287", new Object[] { this })).booleanValue();
    }
    // TargetApi only silences lint and adds no runtime check. getWindowToken exists from
    // API 1.
    return this.view.getWindowToken() != null;
  }
  
  @Override
  @TargetApi(14)
  public void setScrollOffset(int scrollX)
  {
    IpChange change = $ipChange;
    if (AndroidInstantRuntime.support(change, "-445272974")) {
      change.ipc$dispatch("-445272974", new Object[] { this, Integer.valueOf(scrollX) });
      return;
    }
    // Sets the absolute horizontal scroll position in pixels, replacing the current offset rather
    // than adding to it.
    this.view.setScrollX(scrollX);
  }
}
