/*
 * Covers both loading a thumbnail into an ImageView and listing media and albums.
 * MediaLoaderFactory chooses among three implementations by an int type.
 */
package app.image;

import android.content.Context;
import android.widget.ImageView;

import com.alibaba.mail.base.fragment.media.AlbumInfo;
import com.alibaba.mail.base.fragment.media.MediaInfo;

import java.util.List;

public interface MediaLoader {
    void loadImage(Context context, ImageView imageViewThumb, ImageView imageViewNonThumb, String imageUrl, int imageSize);

    List<MediaInfo> queryMedia(Context context, String bucketId);

    List<AlbumInfo> queryAlbums(Context context);
}
