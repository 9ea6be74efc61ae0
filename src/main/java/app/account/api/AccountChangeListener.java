/*
 * Listener told of a data change, given the changed model class and its result.
 */
package app.account.api;

import com.alibaba.alimei.framework.datasource.DataGroupModel;

public interface AccountChangeListener {

    /**
     * data change notification
     */
    void onChanged(Class<? extends DataGroupModel> changeType, DataGroupModel result);
}
