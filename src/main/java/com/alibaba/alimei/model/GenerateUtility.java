/*
 * Static utility with one method taking a string and a ShortMessage.
 */
package com.alibaba.alimei.model;

public class GenerateUtility {
  public static void setMessageOnwer(String paramString, ShortMessage paramShortMessage) {}
}
