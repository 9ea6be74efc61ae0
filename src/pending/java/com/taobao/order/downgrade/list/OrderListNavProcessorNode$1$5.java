/*
 * Matches http or https Uris on host h5.m.shop.example with path /awp/mtb/olist.htm. Each part
 * filter returns true for null and otherwise uses exact equals, so neither case nor a trailing
 * slash is forgiven. queryFilter is satisfied by an empty key list or by any single listed key
 * that appears in the query.
 */
package com.taobao.order.downgrade.list;

import android.net.Uri;

import com.taobao.android.nav.BigAttachmentUploader;

import java.util.Iterator;
import java.util.List;

class OrderListNavProcessorNode$1$5
  implements BigAttachmentUploader
{
  private List<String> queryKeys = new OrderListNavProcessorNode$1$5$1(this);
  
  OrderListNavProcessorNode$1$5(OrderListNavProcessorNode$1 parent) {}
  
  @Override
  public boolean queryFilter(Uri uri)
  {
    // queryKeys starts empty, so no query parameter is required.
    if (this.queryKeys.size() == 0) {
      return true;
    }
    // Opaque Uris are rejected first because getQueryParameter cannot read them and would throw.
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
    return host.equals("h5.m.shop.example");
  }
  
  @Override
  public boolean pathFilter(String path)
  {
    if (path == null) {
      return true;
    }
    return path.equals("/awp/mtb/olist.htm");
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
