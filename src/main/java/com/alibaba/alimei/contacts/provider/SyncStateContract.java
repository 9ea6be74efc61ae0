/*
 * Sync-state column contract; Columns adds nothing beyond BaseColumns' _ID and _COUNT.
 */
package com.alibaba.alimei.contacts.provider;

import android.provider.BaseColumns;

public final class SyncStateContract {

    public interface Columns extends BaseColumns {

    }

}
