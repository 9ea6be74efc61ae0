/*
 * Builds a list of eight BigAttachmentUploader filters, each matching one order-list address by
 * scheme, host, path and query.
 */
package com.taobao.order.downgrade.list;

import com.taobao.android.nav.BigAttachmentUploader;

import java.util.ArrayList;

class OrderListNavProcessorNode$1
  extends ArrayList<BigAttachmentUploader>
{
  OrderListNavProcessorNode owner;
  
  OrderListNavProcessorNode$1(OrderListNavProcessorNode node)
  {
    // The order of the add calls fixes the order of the list.
    add(new OrderListNavProcessorNode$1$1(this));
    add(new OrderListNavProcessorNode$1$2(this));
    add(new OrderListNavProcessorNode$1$3(this));
    add(new OrderListNavProcessorNode$1$4(this));
    add(new OrderListNavProcessorNode$1$5(this));
    add(new OrderListNavProcessorNode$1$6(this));
    add(new OrderListNavProcessorNode$1$7(this));
    add(new OrderListNavProcessorNode$1$8(this));
  }
}
