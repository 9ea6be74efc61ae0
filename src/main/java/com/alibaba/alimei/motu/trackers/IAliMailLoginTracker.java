/*
 * Login tracker type with no methods; it only adds a type under IAppTracker.
 */
package com.alibaba.alimei.motu.trackers;

import com.alibaba.alimei.motu.IAppTracker;

public interface IAliMailLoginTracker extends IAppTracker {
}
