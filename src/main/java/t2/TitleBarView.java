/*
 * Adapts the app's action bar to the H5 container's title view contract. The constructor builds
 * the bar from PrimaryActionBarConfig, sets a fixed title and left button text, registers itself
 * as click listener on the left and right buttons and exposes the bar as the content view. After
 * setH5Page supplies a page, a left-button click sends the h5ToolbarBack event to it. Most other
 * title-view calls from the container are ignored.
 */
package t2;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5Param;
import com.alipay.mobile.nebula.view.H5TitleView;

import app.util2.ViewUtils2;

import ui.actionbar.ActionBarBuilder;
import ui.actionbar.ActionBarView;
import ui.actionbar.PrimaryActionBarConfig;

import app.resources4.ResourceStrings;
import app.resources4.ViewIds;

public class TitleBarView implements H5TitleView, View.OnClickListener {
    private final Context context;
    private H5Page page;

    private View contentView;

    private ActionBarView titleBar;

    public TitleBarView(Context context) {
        this.context = context;

        titleBar = ActionBarBuilder.create(context, new PrimaryActionBarConfig());
        View titleView = titleBar.getBar();

        View leftView = ViewUtils2.findView(titleView, ViewIds.leftButton);
        View rightView = ViewUtils2.findView(titleView, ViewIds.rightButton);
        titleBar.setTitle(context.getString(ResourceStrings.pageTitle));
        titleBar.setLeftButton(ResourceStrings.leftButtonText);

        leftView.setOnClickListener(this);
        rightView.setOnClickListener(this);

        contentView = titleView;
        // The bar root gets the ViewIds.titleBar id, replacing whatever id the layout gave it.
        contentView.setId(ViewIds.titleBar);

    }

    @Override
    public void onClick(View view) {
        // Clicks that arrive before setH5Page, or after it was given null, do nothing.
        if (page == null) {
            return;
        }

        int id = view.getId();

        String eventName = null;
        // Only the left button maps to an event. The right button is registered but leaves
        // eventName null, so its clicks send nothing.
        if (ViewIds.leftButton == id) {
            eventName = "h5ToolbarBack";
        }

        if (!TextUtils.isEmpty(eventName)) {
            page.sendEvent(eventName, null);
        }
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    @Override
    public View getDivider() {
        return null;
    }

    @Override
    public View getOptionMenu() {
        // Returns a new, empty View on each call instead of null.
        return new View(context);
    }

    @Override
    public void resetTitleColor() {

    }

    @Override
    public void setBackButton(String s) {

    }

    @Override
    public void setBtIcon(String s) {

    }

    @Override
    public void setH5Page(H5Page h5Page) {
        this.page = h5Page;
    }

    @Override
    public void setOptionMenu(JSONObject jsonObject) {

    }

    @Override
    public void setOptionMenuV2(JSONObject jsonObject, H5BridgeContext h5BridgeContext) {

    }

    @Override
    public void setOptionType(H5Param.OptionType optionType) {

    }

    @Override
    public void setRight(JSONObject jsonObject) {

    }

    @Override
    public void setSubTitle(String s) {

    }

    @Override
    public void setTheme(int i) {

    }

    /**
     * Title text from the page is ignored, so the bar keeps the string set in the constructor.
     */
    @Override
    public void setTitle(String s) {

    }

    @Override
    public void showBackButton(boolean b) {

    }

    @Override
    public void showCloseButton(boolean b) {

    }

    @Override
    public void showOptionMenu(boolean b) {

    }

    @Override
    public void showTitleLoading(boolean b) {

    }
}
