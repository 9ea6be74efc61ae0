/*
 * Static helpers for mail attachments. They resolve a content Uri to a file Uri, copy or create
 * AttachmentModel records, rewrite inline image sources to cid references, build download URLs,
 * sum sizes and open the image preview screen through the app router. The methods share no state.
 * getEncodedAttachmentDownloadUrl wraps buildAttachmentDownloadUrl, and copyAttachment takes a
 * fresh id from generateContentId. A null or empty input gives null, zero or the unchanged value
 * rather than an exception.
 */
package app.account.util;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.alimei.biz.base.ui.library.attachment.FileTypeUtils;
import com.alibaba.alimei.restfulapi.domain.CustomFeatureConfigHelper;
import com.alibaba.alimei.restfulapi.service.ServiceUrlHelper;
import com.alibaba.alimei.restfulapi.utils.RandomUtils;
import com.alibaba.alimei.sdk.attachment.AttachmentUtils;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.MailExtendHeaderModel;
import com.alibaba.mail.base.BaseComponent;
import com.alibaba.mail.base.preview.FilePreviewData;

import app.log4.Logger2;
import app.route.ActivityRouter;
import app.route.AppInfo;
import app.util2.FileUtils2;
import app.util4.CollectionUtils2;
import app.util4.StringUtils2;
import app.util6.HtmlEscaper;
import app.account4.AlimeiSdkProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MailAttachmentUtils {
    private static final String TAG = "MailAttachmentUtils";

    /**
     * Returns a file Uri only when the content Uri resolves to a path naming an existing regular
     * file. A directory, a missing file or an unresolvable Uri gives null.
     */
    public static Uri toExistingFileUri(Uri contentUri) {
        if (contentUri == null) {
            return null;
        }

        Context context = BaseComponent.getContext();
        String path = FileUtils2.getFilePath(context, contentUri);
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        File file = new File(path);
        if (!file.exists() || !file.isFile()) {
            return null;
        }

        return Uri.fromFile(file);
    }

    /**
     * Builds a new model that carries over the source's identity, origin, part, encoding, flags
     * and size fields. It gets a newly generated content id and attachment type 1, so the copy
     * never reuses the source's content id.
     */
    public static AttachmentModel copyAttachment(AttachmentModel sourceAttachment) {
        if (sourceAttachment == null) {
            return null;
        }

        AttachmentModel attachmentModel = new AttachmentModel();
        attachmentModel.name = sourceAttachment.name;
        attachmentModel.contentUri = sourceAttachment.contentUri;
        attachmentModel.contentId = generateContentId();
        attachmentModel.attachmentType = 1;
        attachmentModel.attachmentId = sourceAttachment.attachmentId;
        attachmentModel.contentType = sourceAttachment.contentType;
        attachmentModel.originSpaceId = sourceAttachment.originSpaceId;
        attachmentModel.originId = sourceAttachment.originId;
        attachmentModel.originToken = sourceAttachment.originToken;
        attachmentModel.originId = sourceAttachment.originId;
        attachmentModel.originAccount = sourceAttachment.originAccount;
        attachmentModel.partId = sourceAttachment.partId;
        attachmentModel.encoding = sourceAttachment.encoding;
        attachmentModel.objectId = sourceAttachment.objectId;
        attachmentModel.flags = sourceAttachment.flags;
        attachmentModel.size = sourceAttachment.size;
        return attachmentModel;
    }

    /**
     * Replaces every exact src="oldSrc" attribute with src="cid:contentId". For example,
     * src="a.png" with id x becomes src="cid:x". Single-quoted or differently spaced attributes do
     * not match and are left as they are.
     */
    public static String replaceInlineImageSrc(String content, String contentId, String oldSrc) {
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(contentId) || TextUtils.isEmpty(oldSrc)) {
            return content;
        }

        String srcPrefix = "src=\"";
        String srcSuffix = "\"";
        String oldStr = srcPrefix + oldSrc + srcSuffix;
        String newStr = srcPrefix + "cid:" + contentId + srcSuffix;
        content = content.replace(oldStr, newStr);
        return content;
    }

    /**
     * Name and size come from the File at uri.getPath(). File.length() gives 0 when that path
     * names no existing file, and the size check below then replaces the 0.
     */
    public static AttachmentModel createAttachmentFromUri(Uri uri, int attachmentType) {
        if (uri == null) {
            return null;
        }

        String attName = "";
        long attSize = 0;
        String path = uri.getPath();
        if (path != null) {
            File file = new File(path);
            attSize = file.length();
            attName = file.getName();
        }

        // an unknown size is reported as one byte above 50 MB
        long maxSize = 50 * 1024 * 1024 + 1;
        // An empty file also has length 0, so it gets the same 52,428,801-byte placeholder as an
        // unknown size.
        if (attSize <= 0) {
            attSize = maxSize;
        }

        AttachmentModel attachmentModel = new AttachmentModel();
        attachmentModel.name = attName;
        attachmentModel.contentUri = uri.toString();
        attachmentModel.size = attSize;
        attachmentModel.attachmentType = attachmentType;
        // The MIME type comes from the SDK helper, using the SDK proxy's context rather than the
        // context passed into the caller.
        String contentType = AttachmentUtils.getMimeTypeFromUri(AlimeiSdkProxy.getContext(), uri);
        attachmentModel.contentType = contentType;
        return attachmentModel;
    }

    /**
     * Returns the item's contentUri unchanged when it has one. Otherwise it builds a server URL
     * from the current account's name and token, with the account parameter passed as the third
     * argument.
     */
    public static String buildAttachmentDownloadUrl(String account, AttachmentModel item, Object header) {
        if (item == null) {
            return null;
        }

        if (!TextUtils.isEmpty(item.contentUri)) {
            return item.contentUri;
        }

        String confidentialityIdentity = null;
        // Any other header type leaves the confidentiality identity null in the generated URL.
        if (header instanceof MailExtendHeaderModel){
            confidentialityIdentity = ((MailExtendHeaderModel) header).getConfidentialityIdentity();
        }


        String fileType = FileTypeUtils.getExtension(item.name);
        String token = AlimeiSdkProxy.getAccountApi().getAccessToken(MailUtils.getCurrentAccountName2());
        // Calendar attachments are flagged "3" and all others "0".
        String isConference="0";
        if(item.isFromCalendar()){
            isConference="3";
        }
        String downloadUrl = ServiceUrlHelper.generateMailAttachmentDownloadUrlCompat(MailUtils.getCurrentAccountName2(),
                token, account, item.attachmentId, item.name, isConference,confidentialityIdentity);
        // For image types the extension is appended. For an extension of jpg, the URL ends with
        // "&.jpg".
        if (FileTypeUtils.isImage(fileType)) {
            downloadUrl = StringUtils2.concatStrings(downloadUrl, "&.", fileType);
        }

        return downloadUrl;
    }

    /**
     * The URL is HTML-escaped so it can be embedded in markup. A null or empty URL is returned
     * without escaping.
     */
    public static String getEncodedAttachmentDownloadUrl(String account, AttachmentModel item, Object header) {
        String result = buildAttachmentDownloadUrl(account, item, header);
        if (TextUtils.isEmpty(result)) {
            return result;
        }

        return HtmlEscaper.escapeHtml(result);
    }

    /**
     * Adds up the size field of each entry and skips null entries. For example, sizes 100 and 250
     * plus a null entry give 350.
     */
    public static long getTotalAttachmentSize(Collection<AttachmentModel> attachments) {
        if (CollectionUtils2.isCollectionEmpty(attachments)) {
            return 0;
        }

        long totalSize = 0L;
        for (AttachmentModel attachmentModel : attachments) {
            if (attachmentModel == null) {
                continue;
            }

            totalSize += attachmentModel.size;
        }

        return totalSize;
    }

    /**
     * Checks the inputs, converts each attachment into a FilePreviewData, and routes to the image
     * preview screen starting at index. Any failed check only logs and returns.
     */
    public static void openImagePreview(Context context, String account, List<AttachmentModel> list,String referedAccount, String confidentialityIdentity, int index , boolean canSaveImg) {
        if (list == null || list.isEmpty()) {
            Logger2.verbose(TAG, "handleImageClick fail for urlList is null or empty");
            return;
        }

        if (context == null) {
            Logger2.verbose(TAG, "handleImageClick fail for context is null");
            return;
        }

        // The index is checked against the input list. A null item adds no preview entry, so the
        // built list can then be shorter than the input.
        if (index < 0 || index >= list.size()) {
            Logger2.verbose(TAG, "handleImageClick fail for index: " + index + ", urlList size: " + list.size());
            return;
        }

        int size = list.size();
        ArrayList<FilePreviewData> previewDataList = new ArrayList<FilePreviewData>(size);
        boolean[] needReplace = new boolean[size];

        int i = 0;
        for (AttachmentModel item : list) {
            if (item == null) {
                i++;
                continue;
            }

            FilePreviewData data = new FilePreviewData();
            // An item with a contentUri uses it as the URL. When the name is empty, its file name
            // falls back to the Uri's last path segment.
            if (!TextUtils.isEmpty(item.contentUri)) {
                if (TextUtils.isEmpty(item.name)) {
                    Uri uri = Uri.parse(item.contentUri);
                    if (uri != null) {
                        data.fileName = uri.getLastPathSegment();
                    }
                } else {
                    data.fileName = item.name;
                }
                data.url = item.contentUri;
                data.size = item.size;
            } else if (!TextUtils.isEmpty(item.contentUri) && item.contentUri.startsWith("http")) {
                needReplace[i] = false;
                data.url = item.contentUri;
                Uri itemUri = Uri.parse(data.url);
                data.fileName = itemUri.getLastPathSegment();
                data.description = data.fileName;
            } else if (!TextUtils.isEmpty(item.attachmentId)) {
                String token = AlimeiSdkProxy.getAccountApi().getAccessToken(account);
                String isConference="0";
                if(item.isFromCalendar()){
                    isConference="3";
                }
                data.url = ServiceUrlHelper.generateMailAttachmentDownloadUrlCompat(
                        account, token, referedAccount, item.attachmentId, item.name,isConference,confidentialityIdentity);
                data.fileName = item.name;
            }

            previewDataList.add(data);
            i++;
        }
         // Saving is enabled only when the caller allows it and the account's feature config
         // allows opening attachments with other apps.
         boolean  canSaveImgToDiskSpace = (canSaveImg&& CustomFeatureConfigHelper.canAttachOpenedWithOtherApp(account));

        // The account, preview list, start index and save flag travel to the routed screen as
        // these Bundle extras.
        Bundle extras = new Bundle();
        extras.putString("account_name", account);
        extras.putParcelableArrayList("extra_preview_data_list", previewDataList);
        extras.putInt("extra_index", index);
        extras.putBoolean("extra_preview_forbidden_save", canSaveImgToDiskSpace);

        // The route URL is the app scheme base followed by the image preview path, opened through
        // ActivityRouter.
        String url = AppInfo.schemeBase + "/imagepreviewactivity";
        ActivityRouter.openUrlWithExtras(context, url, extras);
    }

    /**
     * Ids have the form "__aliyun_" plus an RPC UUID. Callers use them in cid: references such as
     * those written by replaceInlineImageSrc.
     */
    public static String generateContentId() {
        return StringUtils2.concatStrings("__aliyun_", RandomUtils.generateRpcUUid());
    }
}
