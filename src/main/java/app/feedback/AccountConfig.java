/*
 * Maps each colour of the feedback module to its resource id under an ipExport name, so feedback
 * code reads the ids from here rather than from the generated R class. The fields hold ids, not
 * colour values. A reader turns one into a colour through a Context or Resources, so the current
 * theme and night-mode resources apply.
 */
package app.feedback;

import com.alibaba.cloudmail.R;

/** Colour resources of the feedback module. */
public final class AccountConfig {
    public static final int ipExportWhite1Color = R.color.feedback_white1;
    public static final int ipExportLineLightColor = R.color.feedback_line_light;
    public static final int ipExportLevel1BaseColor = R.color.feedback_level1_base;
    public static final int ipExportLevel2BaseColor = R.color.feedback_level2_base;
    public static final int ipExportLevel3BaseColor = R.color.feedback_level3_base;
    public static final int ipExportLevel4BaseColor = R.color.feedback_level4_base;
    /**
     * ipExportBgColor and ipExportBgz1Color name two separate resources, so changing one leaves
     * the other as it is.
     */
    public static final int ipExportBgColor = R.color.feedback_bg;
    public static final int ipExportBgz1Color = R.color.feedback_bgz1;
    public static final int ipExportBlue1Color = R.color.feedback_blue1;
    public static final int ipExportBlue3Color = R.color.feedback_blue3;
    public static final int ipExportGray2Color = R.color.feedback_gray2;
    public static final int ipExportGreen1Color = R.color.feedback_green1;
    public static final int ipExportInverseContentFgColor = R.color.feedback_inverse_content_fg;
    public static final int ipExportLineHardColor = R.color.feedback_line_hard;
    public static final int ipExportNColorTheme11200 = R.color.feedback_ncolor_theme11200;
    public static final int ipExportNColorTheme1200 = R.color.feedback_ncolor_theme1200;
    public static final int ipExportOrange1Color = R.color.feedback_orange1;
    public static final int ipExportRed1Color = R.color.feedback_red1;
    public static final int ipExportStampColor = R.color.feedback_stamp;

    /**
     * Private so that no instance is made; the class only carries ids.
     */
    private AccountConfig() {
    }
}
