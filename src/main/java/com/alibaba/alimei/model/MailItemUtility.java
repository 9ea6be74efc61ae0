/*
 * Thin wrapper that writes debug-level messages to Android's log.
 */
package com.alibaba.alimei.model;

import android.util.Log;

public class MailItemUtility
{
  public static void log(String tag, String msg)
  {
    Log.d(tag, msg);
  }
}
