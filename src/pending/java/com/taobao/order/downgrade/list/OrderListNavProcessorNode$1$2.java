package com.taobao.order.downgrade.list;

import android.net.Uri;

import com.taobao.android.nav.BigAttachmentUploader;

import java.util.Iterator;
import java.util.List;

class OrderListNavProcessorNode$1$2
  implements BigAttachmentUploader
{
  private List<String> queryKeys = new OrderListNavProcessorNode$1$2$1(this);
  
  OrderListNavProcessorNode$1$2(OrderListNavProcessorNode$1 parent) {}
  
  @Override
  public boolean queryFilter(Uri uri)
  {
    // An empty key list means no query requirement, and the list starts empty.
    if (this.queryKeys.size() == 0) {
      return true;
    }
    // Checked first because getQueryParameter throws on opaque Uris.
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
    return host.equals("shop.trade.order.example");
  }
  
  @Override
  public boolean pathFilter(String path)
  {
    if (path == null) {
      return true;
    }
    return path.equals("/orderlist.htm");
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
