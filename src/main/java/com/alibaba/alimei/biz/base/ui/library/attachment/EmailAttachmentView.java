/*
 * Attachment tile that shows a file's name, size, type icon and big-file marker, and swaps them
 * for a thumbnail when an image loader draws one. Callers inflate the layout and call initViews to
 * resolve the child views. They then set the loader, image size, compose flag and optional shared
 * size-text cache, and call bindAttachment for each attachment. bindAttachment shows the file info
 * first; the image view's state listener switches to the picture once loading is done, and a
 * failed load puts the file info back. In compose mode a delete button passes the bound attachment
 * to a DeleteListener.
 */
package com.alibaba.alimei.biz.base.ui.library.attachment;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.collection.LongSparseArray;

import app.account.util.MailUtils;
import app.account4.AlimeiSdkProxy;
import app.util2.FileUtils2;
import app.util2.MimeTypeUtil;
import app.webview.IdRes;

import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.mail.base.ThrottledClickListener;
import com.alibaba.mail.base.widget.MailListPerfTextView;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class EmailAttachmentView extends FrameLayout {

    private static transient IpChange $ipChange;


    /**
     * Thumbnail target; the state listener attached in initViews decides when the file info layout
     * gives way to it.
     */
    protected AttachmentImageView imageView;
    private AttachmentModel attachment;
    /**
     * Set on each bind from the file extension and read later, when the image finishes, to choose
     * whether the details bar appears.
     */
    private boolean isVideo;
    private ImageView bigFileIcon;
    private ViewGroup detailsContainer;
    private MailListPerfTextView durationView;
    private RelativeLayout loadingLayout;
    private MailListPerfTextView nameText;
    private MailListPerfTextView sizeText;
    private ImageView iconView;
    /**
     * Byte size from the last showFileInfo call, read by the image state listener.
     */
    private long fileSize;

    private AttachmentImageLoader imageLoader;

    /**
     * Thumbnail size passed to the loader; the Glide loader starts nothing unless both values are
     * positive, so setImageSize must come before bindAttachment.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * When true, bindAttachment shows and wires the delete button.
     */
    protected boolean forMailCompose;
    private DeleteListener deleteListener;
    /**
     * Optional map from byte count to formatted text that the caller can share between views; null
     * means each call formats again.
     */
    private LongSparseArray<String> fileSizeTextCache = null;

    public EmailAttachmentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * No child views are looked up here; initViews must run after the layout's children exist and
     * before any bind.
     */
    public EmailAttachmentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public void setAttachmentImageLoader(AttachmentImageLoader loader) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1701870625")) {
            change.ipc$dispatch("-1701870625", new Object[]{this, loader});
            return;
        }

        this.imageLoader = loader;
    }

    public void setImageSize(int imageWidth, int imageHeight) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1804490365")) {
            change.ipc$dispatch("-1804490365", new Object[]{this, imageWidth, imageHeight});
            return;
        }

        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    public void setDeleteListener(DeleteListener listener) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1375670958")) {
            change.ipc$dispatch("1375670958", new Object[]{this, listener});
            return;
        }

        this.deleteListener = listener;
    }

    public void setForMailCompose(boolean flag) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "925917922")) {
            change.ipc$dispatch("925917922", new Object[]{this, flag});
            return;
        }

        this.forMailCompose = flag;
    }

    /**
     * 设置附件大小文言缓存
     */
    public void setFileSizeTextCache(LongSparseArray<String> cache) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "476816097")) {
            change.ipc$dispatch("476816097", new Object[]{this, cache});
            return;
        }

        this.fileSizeTextCache = cache;
    }

    private void setupDeleteButton(final AttachmentModel attachment) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1617403488")) {
            change.ipc$dispatch("-1617403488", new Object[]{this, attachment});
            return;
        }

        // The button is looked up on every call, and the click listener set below replaces the one
        // from any earlier bind.
        View deleteView = findViewById(IdRes.deleteButton);
        deleteView.setVisibility(View.VISIBLE);
        deleteView.setOnClickListener(new ThrottledClickListener() {

            private static transient IpChange $ipChange;

            @Override
            public void onThrottledClick(View v) {
                IpChange change = $ipChange;
                if (AndroidInstantRuntime.support(change, "1479660629")) {
                    change.ipc$dispatch("1479660629", new Object[]{this, v});
                    return;
                }

                // The listener is read at click time, so a DeleteListener set after binding still
                // receives the attachment captured when this button was wired.
                if (deleteListener != null) {
                    deleteListener.onDelete(attachment);
                }
            }
        });
    }

    /**
     * Formats a file size, reusing the shared text cache when one is set.
     */
    protected final String formatFileSize(long fileSize) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1141648584")) {
            return (String) change.ipc$dispatch("-1141648584", new Object[]{this, fileSize});
        }

        String sizeText;
        // An empty cached string counts as a miss: the first call for 2048 bytes formats the text
        // and stores it, and the next call for 2048 returns the stored text.
        if (fileSizeTextCache != null) {
            sizeText = fileSizeTextCache.get(fileSize);
            if (TextUtils.isEmpty(sizeText)) {
                sizeText = FileUtils2.formatFileSize(fileSize);
                fileSizeTextCache.put(fileSize, sizeText);
            }
        } else {
            sizeText = FileUtils2.formatFileSize(fileSize);
        }
        return sizeText;
    }

    public void initViews() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-324958200")) {
            change.ipc$dispatch("-324958200", new Object[]{this});
            return;
        }

        // The casts require the layout to hold these ids with these view types; a missing id
        // leaves the field null, and bindAttachment or showFileInfo then throws
        // NullPointerException.
        bigFileIcon = (ImageView) findViewById(IdRes.bigAttachmentIcon);
        imageView = (AttachmentImageView) findViewById(IdRes.attachmentImage);
        detailsContainer = (ViewGroup) findViewById(IdRes.videoInfoLayout);
        durationView = (MailListPerfTextView) findViewById(IdRes.videoSizeText);
        loadingLayout = (RelativeLayout) findViewById(IdRes.fileInfoLayout);
        nameText = (MailListPerfTextView) findViewById(IdRes.fileNameText);
        sizeText = (MailListPerfTextView) findViewById(IdRes.fileSizeText);
        iconView = (ImageView) findViewById(IdRes.fileTypeIcon);

        imageView.setImageContentObserver(new AttachmentImageView.OnImageStateListener() {

            private static transient IpChange $ipChange;

            @Override
            public void onImageStateChanged(AttachmentImageView view, boolean isDone) {
                IpChange change = $ipChange;
                if (AndroidInstantRuntime.support(change, "1088095048")) {
                    change.ipc$dispatch("1088095048", new Object[]{this, view, isDone});
                    return;
                }

                // Only completion changes the layout; when isDone is false, whatever is showing
                // stays as it is.
                if (isDone) {
                    loadingLayout.setVisibility(GONE);
                    imageView.setVisibility(View.VISIBLE);
                    // Video tiles show the details container with the stored file size as its
                    // text; other types hide the container.
                    if (isVideo) {
                        detailsContainer.setVisibility(View.VISIBLE);
                        durationView.setText(formatFileSize(fileSize));
                    } else {
                        detailsContainer.setVisibility(GONE);
                    }
                }
            }
        });
    }

    protected void setIsVideo(boolean isVideo) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1448512895")) {
            change.ipc$dispatch("1448512895", new Object[]{this, isVideo});
            return;
        }

        this.isVideo = isVideo;
    }

    public void bindAttachment(final String mailId, final AttachmentModel attachment) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1279435953")) {
            change.ipc$dispatch("-1279435953", new Object[]{this, mailId, attachment});
            return;
        }

        this.attachment = attachment;
        // Read before any view changes; the big-file icon further down is set from this on every
        // bind, whether or not a thumbnail loads.
        boolean bigAttachment = attachment.isBigAttachment();

        String extension = FileTypeUtils.getExtension(this.attachment.name);

        boolean isImage = FileTypeUtils.isImage(extension);
        boolean isVideo = FileTypeUtils.isVideo(extension);

        // Stores the flag in the field so that the image state listener, which fires later, sees
        // the type from this bind.
        setIsVideo(isVideo);

        // File info goes up first and the image view is made invisible, so the tile is not blank
        // while a thumbnail loads or when no loader runs.
        showFileInfo(extension, this.attachment.name, this.attachment.size);
        // 显示缩略图
        if (imageLoader != null && isImage) {
            ImageLoadCallback callback = new ImageLoadCallback() {
                private static transient IpChange $ipChange;

                @Override
                public void onLoadSuccess() {
                    IpChange change = $ipChange;
                    if (AndroidInstantRuntime.support(change, "-236078784")) {
                        change.ipc$dispatch("-236078784", new Object[]{this});
                    }
                }

                @Override
                public void onLoadFailed() {
                    IpChange change = $ipChange;
                    if (AndroidInstantRuntime.support(change, "-1495039845")) {
                        change.ipc$dispatch("-1495039845", new Object[]{this});
                        return;
                    }
                    //下载出错
                    showFileInfo(extension, EmailAttachmentView.this.attachment.name, EmailAttachmentView.this.attachment.size);
                }
            };
            Context context = getContext();
            // Enterprise accounts need a non-empty access token for the current account; without
            // one no load is attempted and the file info stays.
            if (MailUtils.isEnterpriseAccount()) {
                String token = AlimeiSdkProxy.getAccountApi().getAccessToken(MailUtils.getCurrentAccountName2());
                if (context != null && !(TextUtils.isEmpty(token)) && isImage) {
                    imageLoader.loadImage(context, MailUtils.getCurrentAccountName2(),
                            token, mailId,
                            imageWidth, imageHeight, imageView, attachment, callback);
                }
            } else {
                // Other accounts load only when the content URI is a local file path, and pass no
                // token; any other attachment keeps its file info.
                if (FileUtils2.isLocalFilePath(attachment.contentUri) && isImage) {
                    // The returned flag is ignored, so if no load starts, the file info shown
                    // above simply stays.
                    imageLoader.loadImage(context, MailUtils.getCurrentAccountName2(),
                            null, mailId,
                            imageWidth, imageHeight, imageView, attachment, callback);
                }
            }
        }

        bigFileIcon.setVisibility(bigAttachment ? VISIBLE : GONE);

        // Outside compose mode this leaves the delete button's visibility as it is.
        if (forMailCompose) {
            // Show delete button for attachments in the editor.
            setupDeleteButton(attachment);
        }
    }

    protected void showFileInfo(String extension, String fileName, long fileSize) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1014766714")) {
            change.ipc$dispatch("-1014766714", new Object[]{this, extension, fileName, fileSize});
            return;
        }

        // Kept for the image state listener, which formats it again when the thumbnail is done.
        this.fileSize = fileSize;
        nameText.setText(fileName);
        loadingLayout.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the image view's layout space while it is hidden.
        imageView.setVisibility(View.INVISIBLE);
        iconView.setImageResource(MimeTypeUtil.getFileType(fileName));
        sizeText.setText(formatFileSize(fileSize));
    }

    public interface DeleteListener {
        void onDelete(AttachmentModel attachment);
    }
}
