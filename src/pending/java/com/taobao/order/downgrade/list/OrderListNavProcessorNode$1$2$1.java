/*
 * Empty string list that serves as the query-key list for the second filter.
 */
package com.taobao.order.downgrade.list;

import java.util.ArrayList;

class OrderListNavProcessorNode$1$2$1
  extends ArrayList<String>
{
  OrderListNavProcessorNode$1$2$1(OrderListNavProcessorNode$1$2 parent) {}
}
