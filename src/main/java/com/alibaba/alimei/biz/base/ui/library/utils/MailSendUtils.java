/*
 * Helpers for composing mail. They pick out image attachments and sum their sizes, and they
 * re-encode an image attachment at a chosen downsampling level and save it through
 * AttachmentFileUtils2. They also check addresses, subject, attachment count, text length and HTML
 * size against fixed limits. A compression choice starts in showCompressMenu, whose four items
 * carry actions 53 to 56. handleCompressChoice maps the tapped action to a CompressType and hands
 * it to the caller's CompressChoiceListener, and compressAttachmentImage turns that type into a
 * decode sample size through getSampleSize. Every method is static and no state is shared between
 * calls.
 */
package com.alibaba.alimei.biz.base.ui.library.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.account.util.UiUtilities;
import app.account.util.AttachmentTypeChecker;

import com.alibaba.alimei.sdk.attachment.AttachmentFileUtils2;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.mail.base.dialog.MenuDialog;

import app.util2.MimeTypeUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.webview.StringResources;

import app.context2.ArtifactRegistry;

import app.util6.EmailDataFormat;

import app.log4.Logger2;

import app.menu.MenuItem2;

public class MailSendUtils {

    /**
     * Compression levels offered to the user; getSampleSize maps them to BitmapFactory sample
     * sizes 1, 2, 4 and 8.
     */
    public enum CompressType {
        ORIGIN,
        BIG,
        MEDIUM,
        SMALL
    }

    /**
     * Receives the level picked in the menu built by showCompressMenu; it is called only after
     * that dialog has been dismissed.
     */
    public interface CompressChoiceListener {
        void onSelect(@NonNull CompressType type);
    }

    /**
     * Keeps the attachments that AttachmentTypeChecker reports as images and that have a non-empty
     * contentUri. A null list gives an empty list, and any error during the scan is logged and the
     * items collected up to that point are returned.
     */
    @NonNull
    public static ArrayList<AttachmentModel> getPictureAttachments(List<AttachmentModel> attachments) {
        ArrayList<AttachmentModel> pictureList = new ArrayList<AttachmentModel>();
        try {
            if (null != attachments) {
                Context context = ArtifactRegistry.getContext();
                for (AttachmentModel attachment : attachments) {
                    AttachmentTypeChecker checker = new AttachmentTypeChecker(context, attachment);
                    if (checker.isImage && !TextUtils.isEmpty(attachment.contentUri)) {
                        pictureList.add(attachment);
                    }
                }
            }
        } catch (Throwable t) {
            t.fillInStackTrace();
            Logger2.error("MailSendUtils", "getAttachmentsWithPicture err", t);
        }
        return pictureList;
    }

    /**
     * Adds up the size field of image attachments only, so two images of 300 and 200 bytes plus a
     * 1000-byte document give 500; a null list gives 0.
     */
    public static long getAttachmentsTotalSize(Context context, List<AttachmentModel> attachments) {
        long size = 0;
        if (attachments != null) {
            for (AttachmentModel attachment : attachments) {
                AttachmentTypeChecker checker = new AttachmentTypeChecker(context, attachment);
                if (checker.isImage) {
                    size += attachment.size;
                }
            }
        }
        return size;
    }

    /**
     * Maps a level to BitmapFactory inSampleSize: ORIGIN 1, BIG 2, MEDIUM 4, SMALL 8. A value of 4
     * decodes a 4000x3000 image as 1000x750, and BIG also covers the default branch.
     */
    private static int getSampleSize(CompressType type) {
        int size = 0;
        switch (type) {
            case SMALL:
                size = 8;
                break;
            case MEDIUM:
                size = 4;
                break;
            case ORIGIN:
                size = 1;
                break;
            case BIG:
            default:
                size = 2;
                break;

        }
        return size;
    }

    /**
     * 压缩附件中的图片
     *
     * @param compressType 压缩尺寸
     * @return 压缩后的文件路径, 失败返回原路径
     */
    public static String compressAttachmentImage(String localAttachment, String type,
                                                 String name, long accountId, CompressType compressType) {
        // A null or empty path is returned at once, before any stream is opened.
        if (TextUtils.isEmpty(localAttachment)){
            return localAttachment;
        }
        boolean isImg = false;
        // Only MIME types matching MimeTypeUtil.imageMimeTypes take the decode path; all others go
        // to the copy branch below.
        if (MimeTypeUtil.matchesAny(type, MimeTypeUtil.imageMimeTypes)) {
            isImg = true;
        }
        if (isImg) {
            Bitmap bitmap = null;
            ByteArrayOutputStream baos = null;
            InputStream inputStream = null;
            InputStream mCompressedStream = null;
            try {
                baos = new ByteArrayOutputStream();
                Context context = ArtifactRegistry.getContext();
                // The path string is parsed as a Uri and read through the ContentResolver, whether
                // it is an image or not.
                inputStream = context.getContentResolver().openInputStream(Uri.parse(localAttachment));
                String path;
                // ORIGIN (sample size 1) skips decoding and copies the stream byte for byte into
                // the account's attachment storage, keeping the original quality and format.
                if (1 == getSampleSize(compressType)) {
                    path = AttachmentFileUtils2.saveAttachment(context, accountId, inputStream, name).toString();
                    return path;
                }
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // 数值越高，图片像素越低
                opts.inSampleSize = getSampleSize(compressType);
                opts.inJustDecodeBounds = false;
                // RGB_565 stores two bytes per pixel instead of four, halving decode memory but
                // dropping any alpha channel.
                opts.inPreferredConfig = Bitmap.Config.RGB_565;
                bitmap = BitmapFactory.decodeStream(inputStream, null, opts);
                // Only image/png is re-encoded as PNG; every other image type becomes JPEG at
                // quality 100 and is saved under the given name.
                Bitmap.CompressFormat format = TextUtils.equals(type, "image/png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
                // If decoding yields null or encoding fails, control falls through to the final
                // return of the original path.
                if (bitmap != null && bitmap.compress(format, 100, baos)) {
                    mCompressedStream = new ByteArrayInputStream(baos.toByteArray());
                    path = AttachmentFileUtils2.saveAttachment(context, accountId, mCompressedStream, name).toString();
                    return path;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Cleanup runs on every exit, including the early returns above, and the bitmap is
                // recycled to free its pixel memory at once.
                try {
                    if (baos != null) {
                        baos.flush();
                        baos.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (mCompressedStream != null) {
                        mCompressedStream.close();
                    }
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Non-image content whose type is non-empty and does not start with "file" is copied
            // into a temporary attachment; a null or empty type returns the path unchanged.
            if (!TextUtils.isEmpty(type) && !type.startsWith("file")) {// 文件不需要复制
                try {
                    Context context = ArtifactRegistry.getContext();
                    // try-with-resources closes the stream even when saving throws.
                    try (InputStream inputStream = context.getContentResolver().openInputStream(Uri.parse(localAttachment))) {
                        String path = AttachmentFileUtils2.saveTempAttachment(context, accountId, inputStream, name).toString();
                        return path;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return localAttachment;
    }

    /**
     * Returns false at the first non-null entry whose address is null or fails
     * EmailDataFormat.isValidEmail; a null or empty list counts as valid.
     */
    public static boolean areAddressesValid(List<AddressModel> models) {
        boolean valid = true;
        if (models == null) {
            return valid;
        }
        for (AddressModel model : models) {
            // null entries are skipped
            if (model != null && (model.address == null || !EmailDataFormat.isValidEmail(model.address))) {
                valid = false;
                break;
            }
        }
        return valid;
    }

    /**
     * Sums the size of every non-null attachment, images or not, and reports true only when the
     * total is strictly greater than maxSize, so a total equal to the limit passes.
     */
    public static boolean isSizeExceedingLimit(List<AttachmentModel> mAttachmentModels, long maxSize) {
        long size = 0;
        if (mAttachmentModels != null) {
            for (AttachmentModel attachment : mAttachmentModels) {
                if (attachment == null) {
                    continue;
                }
                size += attachment.size;
            }
        }
        return size > maxSize;
    }

    /**
     * Dismisses the menu before notifying the listener, then maps the item action to a level: 54
     * MEDIUM, 55 BIG, 56 ORIGIN, and 53 or any other action SMALL. Errors, including any thrown by
     * the listener, are logged and not propagated.
     */
    private static void handleCompressChoice(MenuDialog dlg, CompressChoiceListener listener, MenuItem2 item, MenuDialog dialog) {
        try {
            int action = item.getAction();
            dlg.dismiss();
            CompressType type = CompressType.SMALL;
            switch (action) {
                case 53:
                default:
                    type = CompressType.SMALL;
                    break;
                case 54:
                    type = CompressType.MEDIUM;
                    break;
                case 55:
                    type = CompressType.BIG;
                    break;
                case 56:
                    type = CompressType.ORIGIN;
                    break;
            }
            if (listener != null) {
                listener.onSelect(type);
            }
        } catch (Throwable e) {
            Logger2.errorWithThrowable("MailSendUtils", e);
        }
    }

    /**
     * Builds a four-item menu and returns it without calling show on it; the actions 53 to 56
     * match the cases in handleCompressChoice. Only the original option shows totalSize, formatted
     * by UiUtilities.formatFileSize. Returns null when activity is null, so callers must check
     * before use.
     */
    @Nullable
    public static MenuDialog showCompressMenu(Activity activity, long totalSize, CompressChoiceListener listener) {
        if (activity == null) {
            return null;
        }
        Resources res = activity.getResources();
        MenuDialog dlg = MenuDialog.create(activity);
        MenuItem2 smallItem = MenuItem2.ofTitle(53, res.getString(StringResources.compressSmall));
        MenuItem2 mediumItem = MenuItem2.ofTitle(54, res.getString(StringResources.compressMedium));
        MenuItem2 bigItem = MenuItem2.ofTitle(55, res.getString(StringResources.compressBig));
        MenuItem2 originItem = MenuItem2.ofTitle(56, res.getString(StringResources.compressOriginal) + " (" + UiUtilities.formatFileSize(totalSize, true) + ")");
        dlg.setTitle(StringResources.compressTitle);
        dlg.addItems(smallItem, mediumItem, bigItem, originItem);
        // The lambda captures dlg so that the handler dismisses this same dialog.
        dlg.setMenuItemClickListener((item, dialog) -> handleCompressChoice(dlg, listener, item, dialog));
        return dlg;
    }

    /**
     * An empty title may not be sent.
     */
    public static boolean isTitleInvalid(String title) {
        // TextUtils.isEmpty treats null as empty too, while a title of only spaces still counts as
        // valid.
        return TextUtils.isEmpty(title);
    }

    /**
     * At most 50 attachments go with one item.
     */
    public static boolean isAttachmentCountExceeded(int count) {
        // The comparison is strict, so exactly 50 is still allowed.
        return count > 50;
    }

    public static boolean isTextOverLength(String txt) {
        // Counts UTF-16 chars, so 255 is allowed and 256 is over; null is never over length.
        return (txt != null) && (txt.length() > 255);
    }


    public static boolean isContentOverSize(String html) {
        // getBytes uses the platform default charset, UTF-8 on Android, so a non-ASCII character
        // can count as several bytes; the result is true only above 4,718,592 bytes.
        return (html != null) && (((double) (html.getBytes().length)) > 4.718592E+06);
    }

    public static boolean isWidthOverLimit(int width) {
        // Only widths above 500 are over the limit; 500 itself passes.
        return width > 500;
    }

}
