/*
 * Loads thumbnails with Glide and lists media and albums through MediaUtils. Each method first
 * checks the static $ipChange hook. When AndroidInstantRuntime.support accepts the hook for that
 * method's key, the call and its arguments go to ipc$dispatch, and its result is returned in place
 * of running the body.
 */
package app.image;

import android.content.Context;
import android.widget.ImageView;

import com.alibaba.mail.base.fragment.media.AlbumInfo;
import com.alibaba.mail.base.fragment.media.MediaInfo;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import app.util2.MediaUtils;
import app.resource.DrawableRes;

import java.util.List;

public class GlideMediaLoader implements MediaLoader {
    private static transient IpChange $ipChange;

    @Override
    public void loadImage(Context context, ImageView imageView, ImageView imageViewHolder, String imageUrl, int imageSize) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1424483344")) {
            change.ipc$dispatch("-1424483344", new Object[]{this, context, imageView, imageViewHolder, imageUrl, imageSize});
            return;
        }
        // override makes the request an imageSize-by-imageSize square and centerCrop fills it. The
        // RESOURCE strategy caches that transformed result on disk, so a later load of the same
        // URL at the same size can be served from disk.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .centerCrop()
                .placeholder(getPlaceholder())
                .override(imageSize, imageSize);
        // Glide.with(context) ties the request to that context's lifecycle. The image is delivered
        // into imageView, and the placeholder shows there while the load runs.
        Glide.with(context)
                .load(imageUrl)
                .apply(options)
                .into(imageView);
    }

    @Override
    public List<MediaInfo> queryMedia(Context context, String folderId) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "103876202")) {
            return (List<MediaInfo>) change.ipc$dispatch("103876202", new Object[]{this, context, folderId});
        }
        // folderId is passed straight to MediaUtils, which builds the returned list.
        return MediaUtils.getAlbumMediaInfos(context, folderId);
    }

    @Override
    public List<AlbumInfo> queryAlbums(Context context) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1802305685")) {
            return (List<AlbumInfo>) change.ipc$dispatch("-1802305685", new Object[]{this, context});
        }
        return MediaUtils.getAlbumList(context);
    }

    public int getPlaceholder() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-2010428329")) {
            return (Integer) change.ipc$dispatch("-2010428329", new Object[]{this});
        }
        // The drawable resource id shown while a load in loadImage is pending.
        return DrawableRes.placeholderGlide;
    }
}
