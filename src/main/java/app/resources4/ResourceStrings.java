/*
 * Holds the string ids for the H5 title bar and policy footer. The policy dialog fields point to
 * resources with other names, such as policyDialogDisagree to R.string.biz_no_agree, so look those
 * up by the R name.
 */
package app.resources4;

import com.alibaba.cloudmail.R;

/** Strings of the H5 pages' title bar and privacy policy footer. */
public final class ResourceStrings {

    public static final int pageTitle = R.string.pageTitle;
    public static final int leftButtonText = R.string.leftButtonText;
    public static final int policyDialogTitle = R.string.alm_private_policy_notice;
    public static final int policyDialogMessage = R.string.alm_private_policy_des;
    public static final int policyDialogDisagree = R.string.biz_no_agree;
    public static final int policyDialogCancel = R.string.cancel;

    private ResourceStrings() {
    }
}
