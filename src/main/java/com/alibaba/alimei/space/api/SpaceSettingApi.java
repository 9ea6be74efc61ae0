/*
 * Empty interface with no methods; implementing it adds no behavior.
 */
package com.alibaba.alimei.space.api;

public interface SpaceSettingApi {
}
