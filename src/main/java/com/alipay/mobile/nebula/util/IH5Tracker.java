/*
 * Callbacks that mark the start and end of a load and report a failed load with its URL and error
 * text.
 */
package com.alipay.mobile.nebula.util;

public interface IH5Tracker {

    public void startLoadH5();

    public void trackLoadFailed(String url, String errorString);

    public void endLoadH5();

}
