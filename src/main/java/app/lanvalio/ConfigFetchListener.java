/*
 * Callback that receives a fetched patch configuration string with its source.
 */
package app.lanvalio;

import com.alibaba.alimei.lanucher.lanvalio.LanvaLioSource;

public interface ConfigFetchListener {
    void onConfigFetched(LanvaLioSource source, String aConfig);
}
