/*
 * Binds album entries into the shared square grid cell. Each cell shows the album title with its
 * item count, a formatted timestamp and the cover image. Sizing, recycling and waiting for the
 * column width are handled by BaseMediaGridAdapter.
 */
package app.media.picker;

import android.content.Context;
import android.widget.GridView;

import com.alibaba.mail.base.fragment.media.AlbumInfo;

import app.resource.LayoutIds;
import app.util2.TimeUtils;

/**
 * 【模块说明】
 * 媒体选择相册适配器
 *
 */
public class AlbumAdapter extends BaseMediaGridAdapter<AlbumInfo> {

    public AlbumAdapter(final Context context, GridView gv) {
        super(context, gv);
    }

    @Override
    protected void bindItem(ViewHolder holder, int position) {
        AlbumInfo albumInfo = getItem(position);
        String thumbnailPath = albumInfo.coverPath;

        // The label is the title followed by the count in parentheses, so "Camera" with 12 items
        // gives "Camera(12)".
        holder.nameView.setText(albumInfo.title + "(" + albumInfo.count + ")");
        holder.infoView.setText(TimeUtils.formatMessageTime(albumInfo.timestamp));

        if (mediaLoader != null) {
            mediaLoader.loadImage(context, holder.thumbnailView, null, thumbnailPath, columnWidth);
        }
    }

    @Override
    protected int getItemLayoutId() {
        return LayoutIds.album_item;
    }
}
