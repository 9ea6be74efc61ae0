package com.alibaba.cloudmail;

/**
 * Styleable attribute sets of the oldest version's views, read by index.
 */
public final class ActionStyles {

    private ActionStyles() {
    }

    public static final class Styleables {
        /** 0: can slide, 1: edge region, 2: exit (dismiss) mode. */
        public static final int[] SlideView = R.styleable.SabSlideView;
        /** 0: label text, 1: initial on/off state. */
        public static final int[] SetupOnOffView = R.styleable.SetupOnOffView;
        /** 0: dot radius, 1: dot spacing, 2: gravity. */
        public static final int[] LockSmartView = R.styleable.LockSmartView;
        /** 0-3: top, left, bottom, right icon, 4: icon padding, 6: label, 7: label colour, 8: size. */
        public static final int[] ActionItemIcon = R.styleable.ActionItemIcon;

        private Styleables() {
        }
    }
}
