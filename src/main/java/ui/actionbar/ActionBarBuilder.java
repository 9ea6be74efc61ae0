/*
 * Builds an ActionBarView from an ActionBarConfig. It inflates the config's layout, looks up eight
 * child views by id inside it, and passes the root and each child to the matching setter on a new
 * ActionBarView. It then attaches a style, which comes from the config's menu resource when one is
 * given and from the config's own style otherwise.
 */
package ui.actionbar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.mail.base.widget.IconFontTextView;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.util2.ViewUtils2;

import app.resource.IdRes;

import app.anr.style.ActionBarStyle;

import app.anr.style.StyleParser;

public class ActionBarBuilder {
    private static transient IpChange $ipChange;

    public static ActionBarView create(Context context, ActionBarConfig config) {
        IpChange ipChange = $ipChange;
        // If AndroidInstantRuntime supports this method key, create is handled entirely by
        // ipChange.ipc$dispatch, and its result is returned without running the body below.
        if (AndroidInstantRuntime.support(ipChange, "1916866355")) {
            return (ActionBarView) ipChange.ipc$dispatch("1916866355", new Object[]{context, config});
        }
        // The layout is inflated with a null parent, so the bar is not attached to any view group
        // here.
        View actionbarRoot = View.inflate(context, config.getLayoutRes(), null);
        IconFontTextView leftButton = ViewUtils2.findView(actionbarRoot, IdRes.leftButton);
        View leftButtonArea = ViewUtils2.findView(actionbarRoot, IdRes.leftButtonArea);
        TextView titleView = ViewUtils2.findView(actionbarRoot, IdRes.title);
        IconFontTextView subTitleIcon = ViewUtils2.findView(actionbarRoot, IdRes.subTitleIcon);
        EditText searchETView = ViewUtils2.findView(actionbarRoot, IdRes.searchEdit);
        ViewGroup subActionBar = ViewUtils2.findView(actionbarRoot, IdRes.subActionBar);
        View bottomLine = ViewUtils2.findView(actionbarRoot, IdRes.bottomLine);
        IconFontTextView rightButton = ViewUtils2.findView(actionbarRoot, IdRes.rightButton);
        ActionBarView actionBarView = new ActionBarView();
        actionBarView.setBar(actionbarRoot);
        actionBarView.setLeftButtonView(leftButton);
        actionBarView.setActionView(leftButtonArea);
        actionBarView.setTitleView(titleView);
        actionBarView.setSubtitleView(subTitleIcon);
        actionBarView.setInputField(searchETView);
        actionBarView.setDivider(bottomLine);
        actionBarView.setOpsContainer(subActionBar);
        actionBarView.setRightButtonView(rightButton);
        int menuRes = config.getMenuRes();
        ActionBarStyle style;
        // Any positive menu resource takes priority over the config's own style.
        // PrimaryActionBarConfig, for example, returns 0 from getMenuRes, so its style comes from
        // StyleFactory.getStyle(1).
        if(menuRes > 0){
            style = StyleParser.parseStyle(context, menuRes);
        }else{
            style = config.getActionBarStyle();
        }
        actionBarView.setActionBarStyle(style);
        return actionBarView;
    }
}
