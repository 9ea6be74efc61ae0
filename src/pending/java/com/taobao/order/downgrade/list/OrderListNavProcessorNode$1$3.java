package com.taobao.order.downgrade.list;

import android.net.Uri;

import com.taobao.android.nav.BigAttachmentUploader;

import java.util.Iterator;
import java.util.List;

class OrderListNavProcessorNode$1$3
  implements BigAttachmentUploader
{
  private List<String> queryKeys = new OrderListNavProcessorNode$1$3$1(this);
  
  OrderListNavProcessorNode$1$3(OrderListNavProcessorNode$1 parent) {}
  
  @Override
  public boolean queryFilter(Uri uri)
  {
    // No keys configured, so any query is accepted.
    if (this.queryKeys.size() == 0) {
      return true;
    }
    // Opaque Uris cannot be queried, since getQueryParameter throws for them.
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
    return host.equals("tm.m.shop.example");
  }
  
  @Override
  public boolean pathFilter(String path)
  {
    if (path == null) {
      return true;
    }
    return path.equals("/list.htm");
  }
  
  @Override
  public boolean schemeFilter(String scheme)
  {
    if (scheme == null) {
      return true;
    }
    return (scheme.equals("https")) || (scheme.equals("http"));
  }
}
