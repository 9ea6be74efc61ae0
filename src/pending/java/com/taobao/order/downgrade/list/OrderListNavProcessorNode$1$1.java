/*
 * Checks the parts of a Uri against one fixed address: http or https on host trade.shop.example
 * with path /trade/itemlist/list_bought_items.htm. Each part filter accepts null and otherwise
 * compares with exact, case-sensitive equals, so a scheme of HTTPS fails. queryFilter accepts when
 * the key list is empty or when any listed key is present.
 */
package com.taobao.order.downgrade.list;

import android.net.Uri;

import com.taobao.android.nav.BigAttachmentUploader;

import java.util.Iterator;
import java.util.List;

class OrderListNavProcessorNode$1$1
  implements BigAttachmentUploader
{
  private List<String> queryKeys = new OrderListNavProcessorNode$1$1$1(this);
  
  OrderListNavProcessorNode$1$1(OrderListNavProcessorNode$1 parent) {}
  
  @Override
  public boolean queryFilter(Uri uri)
  {
    // The key list starts empty and this class adds nothing to it, so this returns true without
    // reading uri.
    if (this.queryKeys.size() == 0) {
      return true;
    }
    // getQueryParameter throws on an opaque Uri such as mailto:x, so such a Uri is rejected before
    // the key loop.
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
    return host.equals("trade.shop.example");
  }
  
  @Override
  public boolean pathFilter(String path)
  {
    if (path == null) {
      return true;
    }
    return path.equals("/trade/itemlist/list_bought_items.htm");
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
