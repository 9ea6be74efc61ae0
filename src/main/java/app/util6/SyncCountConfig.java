/*
 * Chooses sync count limits from the remote switch "max_sync_count": 300000 when it is open,
 * otherwise 2000 or 200.
 */
package app.util6;

import com.alibaba.alimei.restfulapi.utils.ARFGrayUtils;

public class SyncCountConfig {

    public static int getMaxSyncCount() {
        if (ARFGrayUtils.isGaeaConfigOpen("max_sync_count", false)) {
            return 300000;
        }
        return 2000;
    }


    public static int getMaxSyncCountAlt() {
        if (ARFGrayUtils.isGaeaConfigOpen("max_sync_count", true)) {
            return 100000*3;
        }
        return 200;
    }
}
