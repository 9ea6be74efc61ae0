package com.alibaba.alimei.noteinterface.impl.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import attachment.ImageAttachment;

/**
 * An image of a note body in the editor: shows the bitmap and keeps the image's content id (its
 * "cid:" source in the note html) and the local file it comes from.
 */
public class NoteImageSpan extends ImageSpan implements ImageAttachment.Owner {

    private String cid;
    private Uri uri;
    private boolean video;
    private final ImageAttachment attachment = new ImageAttachment(this);

    public NoteImageSpan(Context context, Bitmap bitmap, Uri uri, String cid) {
        super(drawableOf(context, bitmap), cid);
        this.uri = uri;
        this.cid = cid;
    }

    private static Drawable drawableOf(Context context, Bitmap bitmap) {
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return drawable;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    /** The content id, which the html of the note uses as the image's src. */
    @Override
    public String getSource() {
        return cid;
    }

    public Uri getUri() {
        return uri;
    }

    public boolean isVideo() {
        return video;
    }

    public ImageAttachment getAttachment() {
        return attachment;
    }

    @Override
    public void onAttachmentCommitted(ImageAttachment attachment) {
        if (!TextUtils.isEmpty(attachment.getSrc())) {
            uri = Uri.parse(attachment.getSrc());
        }
        video = attachment.isVideo();
    }
}
