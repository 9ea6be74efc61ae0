/*
 * Single no-argument hook that a caller implements to be notified.
 */
package com.alibaba.alimei.model;

public interface Callback
{
  void callback();
}
