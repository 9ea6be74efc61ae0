/*
 * Provides the shared GridView adapter for the media picker, in which every cell is a square whose
 * side equals one column's width. The constructor registers a one-shot global layout listener that
 * posts computeColumnWidth to the main handler. That method derives the width from the screen, the
 * grid padding, the spacing and the column count, and triggers a full rebind when the width
 * changes. getView inflates and caches views in a ViewHolder, resizes each cell to columnWidth,
 * and calls the subclass's bindItem only once that width is known.
 */
package app.media.picker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.image.MediaLoader;
import app.resource.IdRes;
import selection.SelectableAdapter;
import app.util2.ViewUtils2;
import app.util4.MainHandler;

import java.util.List;

/**
 * 【模块说明】
 * 媒体选择 GridView 通用适配器
 *
 */
public abstract class BaseMediaGridAdapter<V extends Object> extends SelectableAdapter<String, V> {

    protected GridView gridView;
    /**
     * Side length in pixels of each square cell. It stays 0 until the first computation, and
     * getView treats 0 as not ready.
     */
    protected int columnWidth;
    /**
     * Optional; subclasses skip image loading while this is null.
     */
    protected MediaLoader mediaLoader;

    public BaseMediaGridAdapter(final Context context, GridView gv) {
        super(context);
        gridView = gv;
        registerLayoutListener(context);
    }

    /**
     * 计算每一列宽度
     */
    private void computeColumnWidth() {
        int totalWidth = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        int columnCount = ViewUtils2.getColumnCount(gridView);
        int horizontalSpacing = ViewUtils2.getGridHorizontalSpacing(gridView);
        // This uses the full display width rather than the grid's measured width. Example: a 1080
        // px screen, 16 px padding on each side, 3 columns and 8 px spacing give 1080 - 32 - 16 =
        // 1032, so each column is 344 px; integer division drops any remainder.
        int availableWidth = totalWidth - gridView.getPaddingLeft() - gridView.getPaddingRight()
                - (columnCount - 1) * horizontalSpacing;
        applyColumnWidth(availableWidth / columnCount);
    }

    /**
     * 应用列宽实现样式变更
     */
    private void applyColumnWidth(int columnWidth) {
        // An unchanged width returns early, so a repeated refresh does not rebind every visible
        // cell.
        if (columnWidth == this.columnWidth) {
            return;
        }

        this.columnWidth = columnWidth;
        notifyDataSetChanged();
    }

    /**
     * 注册 GlobalLayoutListener，在 GridView 布局后获取每列的宽度进行 UI 样式的适配
     */
    private void registerLayoutListener(Context context) {
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes it run only once; any later width change needs
                // an explicit refreshColumnWidth call.
                gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // 如果还没有计算过列宽，则进行列宽计算操作
                if (columnWidth <= 0) {
                    refreshColumnWidth();
                }
            }
        });
    }

    @Override
    protected String getKey(V v) {
        return null;
    }

    @Override
    protected List<String> getChildKeys(V v) {
        return null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, getItemLayoutId(), null);
            viewHolder = new ViewHolder();
            viewHolder.thumbnailView = ViewUtils2.findView(convertView, IdRes.icon);
            viewHolder.badgeView = ViewUtils2.findView(convertView, IdRes.badge);
            viewHolder.nameView = ViewUtils2.findView(convertView, IdRes.name);
            viewHolder.infoView = ViewUtils2.findView(convertView, IdRes.info);
            viewHolder.selectView = ViewUtils2.findView(convertView, IdRes.select);
            AbsListView.LayoutParams params =
                    new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
            convertView.setLayoutParams(params);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // The square size is applied on every bind because recycled views may carry an older
        // width. While columnWidth is 0, this sets the cell to 0 by 0.
        if (convertView.getLayoutParams().height != columnWidth) {
            ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
            layoutParams.height = layoutParams.width = columnWidth;
            convertView.setLayoutParams(layoutParams);
        }
        // Binding waits for a real width so the loader is never asked for a 0-pixel image. The
        // notifyDataSetChanged in applyColumnWidth rebinds the cells once the width is known.
        if (columnWidth <= 0) {
            return convertView;
        }
        bindItem(viewHolder, position);
        return convertView;
    }

    protected abstract void bindItem(ViewHolder holder, int position);

    protected abstract int getItemLayoutId();

    /**
     * 重新计算列宽
     */
    public void refreshColumnWidth() {
        // Posting defers the computation to a later pass of the main thread's message loop instead
        // of running it inside the current call.
        MainHandler.getInstance().post(BaseMediaGridAdapter.this::computeColumnWidth);
    }

    /**
     * 设置监听器，接收图片加载服务
     */
    public void setListener(MediaLoader listener) {
        this.mediaLoader = listener;
    }

    static class ViewHolder {
        ImageView thumbnailView;
        ImageView badgeView;
        TextView nameView;
        TextView infoView;
        TextView selectView;
    }

}
