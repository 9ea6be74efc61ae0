/*
 * Matches http or https Uris for host shop.example and path /order_search_result.htm. The host
 * check is exact, so a subdomain such as h5.m.shop.example does not match here. Null parts are
 * accepted by every part filter. queryFilter passes when no keys are configured or when any
 * configured key appears in the query.
 */
package com.taobao.order.downgrade.list;

import android.net.Uri;

import com.taobao.android.nav.BigAttachmentUploader;

import java.util.Iterator;
import java.util.List;

class OrderListNavProcessorNode$1$8
  implements BigAttachmentUploader
{
  private List<String> queryKeys = new OrderListNavProcessorNode$1$8$1(this);
  
  OrderListNavProcessorNode$1$8(OrderListNavProcessorNode$1 parent) {}
  
  @Override
  public boolean queryFilter(Uri uri)
  {
    // The key list starts empty, so this returns true.
    if (this.queryKeys.size() == 0) {
      return true;
    }
    // Opaque Uris have no readable query, and getQueryParameter throws on them.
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
    return host.equals("shop.example");
  }
  
  @Override
  public boolean pathFilter(String path)
  {
    if (path == null) {
      return true;
    }
    return path.equals("/order_search_result.htm");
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
