/*
 * Supplies an AppState snapshot on request.
 */
package app.anr;

import com.alibaba.android.dingtalk.anrcanary.data.AppState;

public interface AppStateProvider {
    AppState getAppState();
}
