package app.resources4;

import com.alibaba.cloudmail.R;

/** View ids of the H5 pages' title bar and privacy policy footer. */
public final class ViewIds {

    public static final int leftButton = R.id.leftButton;
    public static final int rightButton = R.id.rightButton;
    public static final int titleBar = R.id.titleBar;
    public static final int policyButton = R.id.policyButton;
    public static final int agreeButton = R.id.agreeButton;

    private ViewIds() {
    }
}
