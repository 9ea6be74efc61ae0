/*
 * Channel that forwards endpoint lookups, counts and results to an AppContextHolder, and falls
 * back to a null endpoint, a zero count and ignored results when building that holder threw.
 */
package net.talletra;

import common.Logger2;
import transport.Channel;
import transport.Endpoint;
import transport.Result2;

class AdashChannel implements Channel {
  private AppContextHolder delegate = null;

  public AdashChannel() {
    try {
      delegate = new AppContextHolder();
    } catch (Throwable e) {
      Logger2.log();
      delegate = null;
    }
  }

  @Override
  public Endpoint getEndpoint() {
    if (null != delegate) {
      return delegate.getEndpoint();
    }
    return null;
  }

  int getCount() {
    if (null != delegate) {
      return delegate.getCount();
    }
    return 0;
  }

  @Override
  public void onResult(Result2 result) {
    if (null != delegate) {
      // Only the success flag is handed on, not the whole result.
      delegate.onResult(result.isSuccess());
    }
  }
}
