/*
 * Empty list of Companion entries, since the constructor adds nothing.
 */
package com.taobao.order.downgrade.list;

import com.taobao.android.nav.Companion;

import java.util.ArrayList;

class OrderListNavProcessorNode$2
  extends ArrayList<Companion>
{
  OrderListNavProcessorNode owner;
  
  OrderListNavProcessorNode$2(OrderListNavProcessorNode node) {}
}
