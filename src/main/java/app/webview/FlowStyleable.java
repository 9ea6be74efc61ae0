/*
 * Pairs each styleable attribute array with its indices, grouped by widget. Each int[] is the
 * attribute set passed to obtainStyledAttributes, and each int after it indexes the TypedArray
 * that call returns.
 */
package app.webview;

import com.alibaba.cloudmail.R;

/**
 * Styleable attributes of the compose screen's widgets (address panels, flow layout, setup
 * edit rows), each = R.styleable.<name>.
 */
public final class FlowStyleable {

    public static final int[] addressPanel = R.styleable.AddressPanel;
    public static final int addressPanelExpendable = R.styleable.AddressPanel_expendable;

    public static final int[] flowLayout = R.styleable.FlowLayout;
    public static final int flowLayoutGravity = R.styleable.FlowLayout_android_gravity;
    public static final int[] flowLayoutParams = R.styleable.FlowLayout_Layout;
    public static final int flowLayoutParamsGravity = R.styleable.FlowLayout_Layout_android_layout_gravity;

    public static final int[] FLOW_ATTRS = R.styleable.RecipientsAddressPanel;
    /**
     * Each index is valid only against its own array, so HINT picks android:hint only from a
     * TypedArray obtained with FLOW_ATTRS, not one from attrs or flowLayout.
     */
    public static final int HINT = R.styleable.RecipientsAddressPanel_android_hint;
    public static final int HINT_COLOR = R.styleable.RecipientsAddressPanel_android_textColorHint;
    public static final int TEXT_SIZE = R.styleable.RecipientsAddressPanel_android_textSize;

    public static final int[] attrs = R.styleable.SetupEditView;
    public static final int titleAttr = R.styleable.SetupEditView_android_title;
    public static final int hintAttr = R.styleable.SetupEditView_android_hint;
    public static final int titleWidthAttr = R.styleable.SetupEditView_titleWidth;

    /**
     * No instances; the class only carries constants.
     */
    private FlowStyleable() {
    }
}
