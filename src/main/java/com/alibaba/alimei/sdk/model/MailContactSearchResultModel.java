/*
 * Page of contact search results with an offset, a total and a more flag. SearchType holds bit
 * flags: From is 1, Receiver is 2 and FromAndReceiver is 1 | 2 = 3.
 */
package com.alibaba.alimei.sdk.model;

import java.util.List;

public class MailContactSearchResultModel {

    public long offset;

    public int total;

    public boolean hasMore;

    public List<MailContactSearchModel> searchModelList;

    public static final class SearchType {
        public static final int From = 1;
        public static final int Receiver = 1 << 1;
        public static final int FromAndReceiver = From | Receiver;
    }
}
