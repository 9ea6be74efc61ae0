/* Stand-in for the Nebula H5 container (not served by any registry): only the members the app calls. */
package com.alipay.mobile.nebula.view;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5Param;

/** The title bar of a page. */
public interface H5TitleView {
    String getTitle();

    View getContentView();

    View getDivider();

    View getOptionMenu();

    void resetTitleColor();

    void setBackButton(String s);

    void setBtIcon(String s);

    void setH5Page(H5Page page);

    void setOptionMenu(JSONObject menu);

    void setOptionMenuV2(JSONObject menu, H5BridgeContext context);

    void setOptionType(H5Param.OptionType type);

    void setRight(JSONObject right);

    void setSubTitle(String s);

    void setTheme(int theme);

    void setTitle(String s);

    void showBackButton(boolean b);

    void showCloseButton(boolean b);

    void showOptionMenu(boolean b);

    void showTitleLoading(boolean b);
}
