/*
 * Generic callback that delivers a result of type T on success or a MailException on failure.
 */
package com.alibaba.alimei.ui.library;

public interface Callback<T> {
    void onSuccess(T data);
    void onException(MailException e);
}
