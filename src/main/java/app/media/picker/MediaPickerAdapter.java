package app.media.picker;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;

import com.alibaba.mail.base.widget.IconFontTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import app.adapter.MultiTypeAdapter;
import app.adapter.holder.ViewHolder;
import app.adapter.creator.ItemCreator;
import app.resource.ColorRes2;
import app.resource.DrawableRes;
import app.resource.IdRes;
import app.resource.LayoutIds;
import app.resource.StringRes2;
import selection.SelectableAdapter;
import app.util2.ViewUtils2;
import app.util4.MainHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 【模块说明】
 * 媒体选择适配器，通过 MultiTypeAdapter/ItemCreator 进行实现，不同ViewType下独立实现。
 *
 */
public class MediaPickerAdapter extends MultiTypeAdapter<String> {
    protected GridView gridView;
    /**
     * Side of each square cell in pixels; it stays 0 until the first width computation.
     */
    protected int itemSize;
    /**
     * Holds the selected item strings. Duplicates collapse, and iteration order is not the order
     * in which items were selected.
     */
    private Set<String> selected;
    /**
     * Defaults to 0, in which case toggleSelection rejects every addition.
     */
    private int maxCount;
    protected boolean checkHidden; // 是否不显示多选的勾选框
    private SelectableAdapter.SelectionListener selectionListener;

    /**
     * 创建选择适配器
     *
     * @param context 上下文
     * @param gv GridView 引用
     */
    public MediaPickerAdapter(Context context, GridView gv) {
        super(context);

        gridView = gv;
        registerLayoutListener(context);
    }

    /**
     * 注册 GlobalLayoutListener，在 GridView 布局后获取每列的宽度进行 UI 样式的适配
     */
    private void registerLayoutListener(Context context) {
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // 如果还没有计算过列宽，则进行列宽计算操作
                if (itemSize <= 0) {
                    refreshColumnWidth();
                }
            }
        });
        // The selection set is created here, so it exists as soon as the constructor returns, and
        // bind and toggleSelection can read it.
        selected = new HashSet<>();
    }

    /**
     * 计算每一列宽度
     */
    private void computeColumnWidth() {
        int totalWidth = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        int columnCount = ViewUtils2.getColumnCount(gridView);
        int horizontalSpacing = ViewUtils2.getGridHorizontalSpacing(gridView);
        int availableWidth = totalWidth - gridView.getPaddingLeft() - gridView.getPaddingRight()
                - (columnCount - 1) * horizontalSpacing;
        // Example: a 720 px display with no padding, 4 columns and 4 px spacing gives 720 - 12 =
        // 708, so each cell is 177 px.
        applyColumnWidth(availableWidth / columnCount);
    }

    /**
     * 应用列宽实现样式变更
     */
    private void applyColumnWidth(int columnWidth) {
        // Skips the full rebind when the width has not changed.
        if (columnWidth == itemSize) {
            return;
        }

        this.itemSize = columnWidth;
        notifyDataSetChanged();
    }

    /**
     * 获取选中的 Uri 列表
     */
    public List<Uri> getSelectedUris() {
        if (selected == null) {
            return new ArrayList<>();
        }
        // Each stored string is parsed back into a Uri; an empty set gives an empty list.
        ArrayList<Uri> uris = new ArrayList<>();
        Iterator<String> iterator = selected.iterator();
        while (iterator.hasNext()) {
            String uri = iterator.next();
            uris.add(Uri.parse(uri));
        }
        return uris;
    }


    /**
     * 切换指定位置的选择状态
     *
     * @param position 位置索引
     */
    public void toggleSelection(int position) {
        String item = getItem(position);
        // Removal is always allowed, but an addition is refused once the set already holds
        // maxCount items. For example, with maxCount 9 and 9 items selected, the listener gets
        // onLimitReached(9, 9) and nothing changes or rebinds.
        if (selected.contains(item)) {
            selected.remove(item);
        } else {
            int currentCount = selected.size();
            if (currentCount >= maxCount) {
                selectionListener.onLimitReached(currentCount, maxCount);
                return;
            }
            selected.add(item);
        }
        // The listener must be set before any toggle because it is called directly. The full
        // rebind refreshes every visible check icon.
        selectionListener.onCountChanged(selected.size());
        notifyDataSetChanged();
    }

    @Override
    protected ItemCreator createCreator(int viewType) {
        if (viewType == 0) {
            return new CameraViewFactory(this);
        }
        return new ImageViewFactory(this);
    }

    @Override
    protected int getItemType(String s) {
        if ("camera://".equals(s)) {
            return 0;
        }
        return 1;
    }

    /**
     * 重新计算列宽
     */
    public void refreshColumnWidth() {
        MainHandler.getInstance().post(MediaPickerAdapter.this::computeColumnWidth);
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setSelectionListener(SelectableAdapter.SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * 是否不显示多选的勾选框
     */
    public void setCheckHidden(boolean checkHidden) {
        this.checkHidden = checkHidden;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the distinct values getItemType returns (0 and 1).
        return 2;
    }

    public static final class CameraViewFactory implements ItemCreator<String> {
        /**
         * Held weakly so the creator does not keep the adapter alive; once the adapter is
         * collected, bind does nothing.
         */
        private WeakReference<MediaPickerAdapter> ownerRef;

        public CameraViewFactory(MediaPickerAdapter adapter) {
            ownerRef = new WeakReference<>(adapter);
        }

        @Override
        public View createView(Context context) {
            View view = View.inflate(context, LayoutIds.camera_item, null);
            AbsListView.LayoutParams params =
                new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(params);
            return view;
        }

        @Override
        public void bind(ViewHolder holder, String s, Object... payloads) {
            MediaPickerAdapter adapter = ownerRef.get();
            if (adapter == null) {
                return;
            }
            View view = holder.getItemView();
            // Resizes the cell to the current square size, since itemSize may have changed after
            // the view was created.
            if (view.getLayoutParams().height != adapter.itemSize) {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = layoutParams.width = adapter.itemSize;
                view.setLayoutParams(layoutParams);
            }
        }

        @Override
        public int getLayoutId() {
            return 0;
        }

        public int getViewType() {
            return 0;
        }
    }

    public static final class ImageViewFactory implements ItemCreator<String> {
        private WeakReference<MediaPickerAdapter> ownerRef;

        public ImageViewFactory(MediaPickerAdapter adapter) {
            ownerRef = new WeakReference<>(adapter);
        }

        @Override
        public View createView(Context context) {
            View view = View.inflate(context, LayoutIds.image_item, null);
            AbsListView.LayoutParams params =
                new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(params);
            return view;
        }

        @Override
        public void bind(ViewHolder holder, String s, Object... payloads) {
            MediaPickerAdapter adapter = ownerRef.get();
            if (adapter == null) {
                return;
            }
            View view = holder.getItemView();
            if (view.getLayoutParams().height != adapter.itemSize) {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = layoutParams.width = adapter.itemSize;
                view.setLayoutParams(layoutParams);
            }
            ImageView iv = holder.findView(IdRes.image);
            final IconFontTextView iftv = holder.findView(IdRes.icon);
            // With checkHidden set, the icon is hidden and gets no click listener, so the
            // selection cannot be changed from the cell.
            if (adapter.checkHidden) {
                iftv.setVisibility(View.GONE);
            } else {
                iftv.setVisibility(View.VISIBLE);
                if (adapter.selected.contains(s)) {
                    iftv.setTextColor(adapter.context.getResources().getColor(ColorRes2.color_checked));
                    iftv.setText(StringRes2.icon_checked);
                } else {
                    iftv.setText(StringRes2.icon_unchecked);
                    iftv.setTextColor(adapter.context.getResources().getColor(ColorRes2.color_unchecked));
                }
                iftv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getPosition is read when the icon is tapped, so the toggle uses the
                        // holder's position at click time rather than at bind time.
                        adapter.toggleSelection(holder.getPosition());
                    }
                });
            }

            // Requests a center-cropped image scaled to the itemSize square, with a placeholder
            // shown while loading. RESOURCE disk caching stores the decoded, transformed result,
            // so the same size reloads without decoding the source again.
            RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .centerCrop()
                .placeholder(DrawableRes.default_image);
            options = options.override(adapter.itemSize, adapter.itemSize);
            options = options.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            Glide.with(holder.getItemView().getContext()).load(s)
                .apply(options)
                .into(iv);
        }

        @Override
        public int getLayoutId() {
            return 0;
        }

        public int getViewType() {
            return 0;
        }
    }
}
