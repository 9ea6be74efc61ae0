package com.alibaba.alimei.settinginterface.library.impl.gesturelock.vo;

import android.graphics.Color;

import java.io.Serializable;

/**
 * The look of the gesture lock: the colours of the circles in their states (normal, selected,
 * wrong) and whether the drawn track is shown. The screens use the default configuration.
 */
public class ConfigGestureVO implements Serializable {

    private int circleThemeColor;

    private int normalThemeColor;

    private int selectedThemeColor;

    private int errorThemeColor;

    private boolean showTrack;

    public static ConfigGestureVO defaultConfig() {
        ConfigGestureVO config = new ConfigGestureVO();
        config.circleThemeColor = Color.parseColor("#FFB0B8C4");
        config.normalThemeColor = Color.parseColor("#FFB0B8C4");
        config.selectedThemeColor = Color.parseColor("#FF1E88E5");
        config.errorThemeColor = Color.parseColor("#FFE53935");
        config.showTrack = true;
        return config;
    }

    public int getCircleThemeColor() {
        return circleThemeColor;
    }

    public int getNormalThemeColor() {
        return normalThemeColor;
    }

    public int getSelectedThemeColor() {
        return selectedThemeColor;
    }

    public int getErrorThemeColor() {
        return errorThemeColor;
    }

    public boolean isShowTrack() {
        return showTrack;
    }
}
