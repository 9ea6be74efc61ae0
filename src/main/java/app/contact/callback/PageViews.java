package app.contact.callback;

import android.view.View;

import java.util.List;

/**
 * 提供访问页面中各个 view 组件
 */
public interface PageViews {

    /**
     * 返回顶部 view.
     */
    public View getHeaderView();

    /**
     * 返回主体 view.
     */
    public View getBodyView();

    /**
     * 返回底部 view.
     */
    public View getFooterView();

    /**
     * 返回工具栏 view.
     */
    public View getToolbarView();

    /**
     * 返回所有子 view.
     */
    public List<View> getChildViews();
}
