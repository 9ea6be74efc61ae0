/*
 * Callback for pages that lay themselves out again when the configuration changes, exposing their
 * Activity.
 */
package app.lifecycle;

import android.app.Activity;
import android.content.res.Configuration;

public interface PageLayoutListener {
  Activity getPageActivity();

  void onResponsiveLayout(Configuration newConfig, int layoutMode, boolean isMultiColumn);
}
