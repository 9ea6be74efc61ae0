/*
 * Declares one no-argument update action whose effect each implementer defines.
 */
package com.alibaba.alimei.version.featureUpdater;

public interface FeatureUpdater {

    void update();
}
