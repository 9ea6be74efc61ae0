/*
 * Matches /mlapp/olist.html on host h5.m.shop.example under https, http or shopapp. This filter
 * shares its host with the fifth filter but needs a different path, so the two never both accept
 * the same non-null path. Null parts pass each filter. queryFilter needs one listed key present,
 * or none configured.
 */
package com.taobao.order.downgrade.list;

import android.net.Uri;

import com.taobao.android.nav.BigAttachmentUploader;

import java.util.Iterator;
import java.util.List;

class OrderListNavProcessorNode$1$6
  implements BigAttachmentUploader
{
  private List<String> queryKeys = new OrderListNavProcessorNode$1$6$1(this);
  
  OrderListNavProcessorNode$1$6(OrderListNavProcessorNode$1 parent) {}
  
  @Override
  public boolean queryFilter(Uri uri)
  {
    // The key list starts empty, so this returns true at once.
    if (this.queryKeys.size() == 0) {
      return true;
    }
    // Skips opaque Uris, for which getQueryParameter throws.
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
