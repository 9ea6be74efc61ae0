/*
 * Binds individual media files into the square grid cells of BaseMediaGridAdapter, keying each by
 * its file path for selection. Each cell shows a thumbnail with a badge, a checked or unchecked
 * selection icon, the file name, and a line with time and size. Tapping the icon toggles
 * selection, and the resulting onSelectionChanged rebinds just that one visible cell instead of
 * the whole grid.
 */
package app.media.picker;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import com.alibaba.mail.base.fragment.media.MediaInfo;

import app.resource.ColorRes2;
import app.resource.LayoutIds;
import app.resource.StringRes2;
import app.util2.MemoryUtils;
import app.util2.TimeUtils;

import java.util.List;

/**
 * 【模块说明】
 * 媒体选择图片适配器
 *
 */
public class MediaAdapter extends BaseMediaGridAdapter<MediaInfo> {

    public MediaAdapter(final Context context, GridView gv) {
        super(context, gv);
    }

    /**
     * 选择状态变更
     *
     * @param position 选中的位置索引
     * @param select 是否选中
     */
    @Override
    protected void onSelectionChanged(int position, boolean select) {
        super.onSelectionChanged(position, select);
        // 手动刷新该位置可见条目的选择状态
        View view = gridView.getChildAt(position - gridView.getFirstVisiblePosition());
        if (view == null) {
            return;
        }
        bindItem((ViewHolder)view.getTag(), position);
    }

    @Override
    protected void bindItem(ViewHolder holder, int position) {
        MediaInfo mediaInfo = getItem(position);
        if (mediaInfo == null) {
            return;
        }
        String thumbnailPath = mediaInfo.path;
        final int pos = position;
        if (isPositionSelected(position)) {
            holder.selectView.setTextColor(context.getResources().getColor(ColorRes2.color_checked));
            holder.selectView.setText(StringRes2.icon_checked);
        } else {
            holder.selectView.setText(StringRes2.icon_unchecked);
            holder.selectView.setTextColor(context.getResources().getColor(ColorRes2.color_unchecked));
        }
        holder.selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time; rebinding a recycled view replaces this
                // listener.
                MediaAdapter.this.togglePosition(pos);
            }
        });

        if (mediaLoader != null) {
            mediaLoader.loadImage(context, holder.thumbnailView, holder.badgeView, thumbnailPath, columnWidth);
        }

        // Shows only the last path segment, so "/sdcard/DCIM/a.jpg" becomes "a.jpg".
        holder.nameView.setText(Uri.parse(mediaInfo.path).getLastPathSegment());
        holder.infoView.setText(TimeUtils.formatMessageTime(mediaInfo.timeStmap)
                + "  " + MemoryUtils.formatSize(mediaInfo.size));
    }

    @Override
    protected int getItemLayoutId() {
        return LayoutIds.media_item;
    }

    @Override
    protected String getKey(MediaInfo item) {
        return item.path;
    }

    @Override
    protected List<String> getChildKeys(MediaInfo item) {
        return null;
    }
}
