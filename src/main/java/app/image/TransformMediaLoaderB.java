/*
 * Same Glide thumbnail path and transition as TransformMediaLoader, but the queries go to
 * VideoUtils. Every method first checks the static $ipChange hook. When
 * AndroidInstantRuntime.support accepts the hook for that method's key, the arguments are passed
 * to ipc$dispatch, and its result is returned without running the body.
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

import app.util2.VideoUtils;
import media.drawable.DrawableRequestOptions;
import app.resource.DrawableRes;

import java.util.List;

public class TransformMediaLoaderB implements MediaLoader{
    private static transient IpChange $ipChange;

    @Override
    public void loadImage(Context context, ImageView imageView, ImageView imageViewHolder, String imageUrl, int imageSize) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "736058859")) {
            change.ipc$dispatch("736058859", new Object[]{this, context, imageView, imageViewHolder, imageUrl, imageSize});
            return;
        }
        // The result is an imageSize-by-imageSize center-cropped square, and the placeholder is
        // visible until the load completes. With DiskCacheStrategy.RESOURCE, the transformed image
        // is cached on disk, so a repeat load of the same URL and size can skip the source.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(getPlaceholder())
                .override(imageSize, imageSize)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        // The transition options from DrawableRequestOptions.defaultOptions() apply when the image
        // replaces the placeholder. Glide.with(context) follows that context's lifecycle, and the
        // result is delivered into imageView.
        Glide.with(context)
                .load(imageUrl)
                .transition(DrawableRequestOptions.defaultOptions())
                .apply(options)
                .into(imageView);
    }

    @Override
    public List<MediaInfo> queryMedia(Context context, String folderId) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1896485519")) {
            return (List<MediaInfo>) change.ipc$dispatch("1896485519", new Object[]{this, context, folderId});
        }
        // folderId is passed unchanged to VideoUtils.getVideosInAlbum, which builds the returned
        // list.
        return VideoUtils.getVideosInAlbum(context, folderId);
    }

    @Override
    public List<AlbumInfo> queryAlbums(Context context) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1650315280")) {
            return (List<AlbumInfo>) change.ipc$dispatch("1650315280", new Object[]{this, context});
        }
        return VideoUtils.getVideoAlbums(context);
    }

    public int getPlaceholder() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "899386172")) {
            return (Integer) change.ipc$dispatch("899386172", new Object[]{this});
        }
        // The drawable resource id that loadImage shows while a request is pending.
        return DrawableRes.placeholderTransformB;
    }
}
