/*
 * Supplies a MemoryState snapshot on request.
 */
package app.anr;

import com.alibaba.android.dingtalk.anrcanary.data.MemoryState;

public interface MemoryStateProvider {
    MemoryState getMemoryState();
}
