/*
 * Matches /mlapp/olist.html on host h5.wapa.shop.example under https, http or shopapp. It mirrors
 * the sixth filter except for the host, so one path is recognised on both hosts. Each part filter
 * accepts null and otherwise needs an exact match. Query matching accepts an empty key list or any
 * one present key.
 */
package com.taobao.order.downgrade.list;

import android.net.Uri;

import com.taobao.android.nav.BigAttachmentUploader;

import java.util.Iterator;
import java.util.List;

class OrderListNavProcessorNode$1$7
  implements BigAttachmentUploader
{
  private List<String> queryKeys = new OrderListNavProcessorNode$1$7$1(this);
  
  OrderListNavProcessorNode$1$7(OrderListNavProcessorNode$1 parent) {}
  
  @Override
  public boolean queryFilter(Uri uri)
  {
    // The list starts empty, so no query requirement applies.
    if (this.queryKeys.size() == 0) {
      return true;
    }
    // getQueryParameter would throw on an opaque Uri, so return false first.
    if (uri.isOpaque()) {
      return false;
    }
    Iterator iterator = this.queryKeys.iterator();
    while (iterator.hasNext())
    {
      String key = (String)iterator.next();
      if (uri.getQueryParameter(key) != null) {
        return true;
      }
    }
    return false;
  }
  
  @Override
  public boolean hostFilter(String host)
  {
    if (host == null) {
      return true;
    }
    return host.equals("h5.wapa.shop.example");
  }
  
  @Override
  public boolean pathFilter(String path)
  {
    if (path == null) {
      return true;
    }
    return path.equals("/mlapp/olist.html");
  }
  
  @Override
  public boolean schemeFilter(String scheme)
  {
    if (scheme == null) {
      return true;
    }
    return (scheme.equals("https")) || (scheme.equals("shopapp")) || (scheme.equals("http"));
  }
}
