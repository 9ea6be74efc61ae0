/*
 * Builds the request URLs for mail images, drive-file (dentry) images and previews, mail
 * attachments and big attachments, and space files. Each builder first has
 * HttpRequestBuilderHelper.handleHostPrefix write the host and method part for an account into a
 * fresh StringBuilder, then appends a query of name=value pairs. Most values pass through encode
 * for UTF-8 URL encoding. The image URLs end with a rule value that getImageRule composes from
 * quality, size and target format. The class holds no state and cannot be instantiated, so every
 * builder is a pure function of its arguments plus the account settings.
 */
package com.alibaba.alimei.restfulapi.service;

import android.text.TextUtils;

import com.alibaba.alimei.restfulapi.spi.OpenApiMethods;
import com.alibaba.alimei.restfulapi.spi.http.HttpRequestBuilderHelper;
import com.alibaba.alimei.restfulapi.support.Settings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Service路径帮助类<br>
 *
 */
public final class ServiceUrlHelper {


    /**
     * Query punctuation: ? opens the query, = joins a name to its value, and & separates pairs.
     */
    private static final String MARK_Q = "?";
    private static final String MARK_E = "=";
    private static final String MARK_A = "&";


    private static final String PARAM_BIZTYPE = "biztype";

    private static final String PARAM_RULE = "rule";
    private static final String PARAM_BIZID = "bizid";
    private static final String PARAM_OBJECTID = "objectid";
    private static final String PARAM_ATTACHID = "attachid";
    private static final String PARAM_ATTACHNAME = "attachname";

    private static final String PARAM_TOKEN = "token";
    private static final String PARAM_REFERED_ACCOUNT = "referedaccount";
    private static final String PARAM_TYPE = "type";
    private static final String PARAM_CONFIDENTIALITY = "confidentialityidentity";
    private static final String PARAM_ACCOUNT = "account";
    private static final String PARAM_EXTENSION = "ext";
    /**
     * biztype value: mail for mail images and attachments, file for the dentry builders.
     */
    private static final String BIZTYPE_MAIL = "mail";
    private static final String BIZTYPE_FILE = "file";
    private static final String UTF_8 = "UTF-8";


    private ServiceUrlHelper() {

    }



    /**
     * Defaults to no target format (getImageRule turns that into jpg), width and height -1 (which
     * keeps size out of the rule) and quality 100.
     */
    public final static String generateMailImageUrl(String token, String mailId, String attachId, String attachName) {
        return generateMailImageUrl(token, mailId, attachId, attachName, null, -1, -1, 100);
    }



    public final static String generateMailImageUrl(String token, String mailId, String attachId, String attachName, String targetFormat) {
        return generateMailImageUrl(token, mailId, attachId, attachName, targetFormat, -1, -1, 100);
    }

    /**
     * Passes the size through with quality fixed at 100.
     */
    public final static String generateMailImageUrl(String token, String mailId, String attachId,
                                                    String attachName, String targetFormat, int width, int height) {
        return generateMailImageUrl(token, mailId, attachId, attachName,
                targetFormat, width, height, 100);
    }


    /**
     * Query order: biztype=mail, then token only when it is non-empty, then attachname, attachid,
     * objectid (the mail id) and rule. Example: format png, 200 by 100, quality 80 gives
     * rule=80Q_200w_100h.png, which encoding leaves unchanged because it holds only letters,
     * digits, _ and dot.
     */
    public final static String generateMailImageUrl(String token, String mailId, String attachId,
                                                    String attachName, String targetFormat,
                                                    int width, int height, int quality) {
        StringBuilder builder = new StringBuilder();
        // Must run first, because every later append builds on what it wrote; the host is chosen
        // for the internal account name from Settings.
        HttpRequestBuilderHelper.handleHostPrefix(Settings.INTERNAL_ACCOUNT_NAME, null, builder, OpenApiMethods.METHOD_PREVIEW_SINGLE_IMAGE);
        builder.append(MARK_Q).append(PARAM_BIZTYPE).append(MARK_E).append(BIZTYPE_MAIL);
        // A null or empty token adds no token pair at all. A non-empty token is appended without
        // encode, so it must already be safe inside a query.
        if (!TextUtils.isEmpty(token)) {
            builder.append(MARK_A).append(PARAM_TOKEN).append(MARK_E).append(token);
        }
        builder.append(MARK_A).append(PARAM_ATTACHNAME).append(MARK_E).append(encode(attachName));
        builder.append(MARK_A).append(PARAM_ATTACHID).append(MARK_E).append(encode(attachId));
        builder.append(MARK_A).append(PARAM_OBJECTID).append(MARK_E).append(encode(mailId));

        builder.append(MARK_A).append(PARAM_RULE).append(MARK_E)
                .append(encode(getImageRule(targetFormat, width, height, quality)));

        return builder.toString();
    }

    /**
     * Form-encodes with URLEncoder: a space becomes + and a reserved character becomes %XX, so "a
     * b&c" becomes "a+b%26c". Every Java platform supports UTF-8, so the catch, which would return
     * the raw text, does not fire in practice. A null content throws NullPointerException from
     * URLEncoder, and that is not caught here.
     */
    private static final String encode(String content) {
        String result = content;
        try {
            result = URLEncoder.encode(content, UTF_8);
        } catch (UnsupportedEncodingException e) {

        }
        return result;
    }


    /**
     * Same defaults as the short generateMailImageUrl: jpg, no size, quality 100.
     */
    public final static String generateDentryImageViewUrl(String token, String bizId, String filePath) {
        return generateDentryImageViewUrl(token, bizId, filePath, null, -1, -1, 100);
    }


    public final static String generateDentryImageViewUrl(String token, String bizId, String filePath, String targetFormat) {
        return generateDentryImageViewUrl(token, bizId, filePath, targetFormat, -1, -1, 100);
    }

    public final static String generateDentryImageViewUrl(String token, String bizId, String filePath, String targetFormat,
                                                          int width, int height) {
        return generateDentryImageViewUrl(token, bizId, filePath, targetFormat, width, height, 100);
    }

    /**
     * Uses the dentry attachment download method instead of the image preview method and appends
     * no rule. Apart from that, the query is the same as the view URL's.
     */
    public final static String generateDentrySrcImageUrl(String token, String bizId, String filePath){
        StringBuilder builder = new StringBuilder();
        HttpRequestBuilderHelper.handleHostPrefix(Settings.INTERNAL_ACCOUNT_NAME, null, builder, OpenApiMethods.METHOD_DENTRY_ATTACHMENT_DOWNLOAD);
        builder.append(MARK_Q).append(PARAM_BIZTYPE).append(MARK_E).append(BIZTYPE_FILE);
        if (!TextUtils.isEmpty(token)) {
            builder.append(MARK_A).append(PARAM_TOKEN).append(MARK_E).append(token);
        }
        builder.append(MARK_A).append(PARAM_BIZID).append(MARK_E).append(encode(bizId));
        builder.append(MARK_A).append(PARAM_OBJECTID).append(MARK_E).append(encode(filePath));
        return builder.toString();
    }

    /**
     * Query order: biztype=file, optional token, bizid, objectid (the file path) and rule, built
     * the same way as the mail image URL.
     */
    public final static String generateDentryImageViewUrl(String token, String bizId, String filePath, String targetFormat,
                                                          int width, int height, int quality) {
        StringBuilder builder = new StringBuilder();
        HttpRequestBuilderHelper.handleHostPrefix(Settings.INTERNAL_ACCOUNT_NAME, null, builder, OpenApiMethods.METHOD_PREVIEW_SINGLE_IMAGE);
        builder.append(MARK_Q).append(PARAM_BIZTYPE).append(MARK_E).append(BIZTYPE_FILE);
        if (!TextUtils.isEmpty(token)) {
            builder.append(MARK_A).append(PARAM_TOKEN).append(MARK_E).append(token);
        }
        builder.append(MARK_A).append(PARAM_BIZID).append(MARK_E).append(encode(bizId));
        builder.append(MARK_A).append(PARAM_OBJECTID).append(MARK_E).append(encode(filePath));
        builder.append(MARK_A).append(PARAM_RULE).append(MARK_E)
                .append(encode(getImageRule(targetFormat, width, height, quality)));
        return builder.toString();
    }

    /**
     * Examples: (null, -1, -1, 100) gives 100Q.jpg; ("png", 200, 100, 80) gives 80Q_200w_100h.png;
     * (".webp", 0, 50, 150) gives 100Q.webp, because a quality outside 1 to 100 falls back to 100.
     */
    private static final String getImageRule(String targetFormat, int width, int height, int quality) {
        StringBuilder ruleBuilder = new StringBuilder();
        // 图片质量百分比
        if (quality > 0 && quality <= 100) {
            ruleBuilder.append(quality).append("Q");
        } else {
            ruleBuilder.append("100Q");
        }

        // Size goes in only when both sides are positive; a single positive side is dropped with
        // the other.
        if (width > 0 && height > 0) {
            ruleBuilder.append("_").append(width).append("w");
            ruleBuilder.append("_").append(height).append("h");
        }

        // 目标缩略图格式
        if (TextUtils.isEmpty(targetFormat)) {
            targetFormat = "jpg";
        }

        // A format given with its leading dot is used as it is, so "png" and ".png" both end up as
        // .png.
        ruleBuilder.append(targetFormat.startsWith(".") ? targetFormat : ("." + targetFormat));

        return ruleBuilder.toString();
    }

    /**
     * Identical to the view URL without the rule pair, so no quality, size or format is requested.
     */
    public final static String generateDentryFilePreviewUrl(String token, String bizId, String filePath) {
        StringBuilder builder = new StringBuilder();
        HttpRequestBuilderHelper.handleHostPrefix(Settings.INTERNAL_ACCOUNT_NAME, null, builder, OpenApiMethods.METHOD_PREVIEW_SINGLE_IMAGE);
        builder.append(MARK_Q).append(PARAM_BIZTYPE).append(MARK_E).append(BIZTYPE_FILE);
        if (!TextUtils.isEmpty(token)) {
            builder.append(MARK_A).append(PARAM_TOKEN).append(MARK_E).append(token);
        }
        builder.append(MARK_A).append(PARAM_BIZID).append(MARK_E).append(encode(bizId));
        builder.append(MARK_A).append(PARAM_OBJECTID).append(MARK_E).append(encode(filePath));
        return builder.toString();
    }
    /**
     * Download url of a mail ("0") or calendar ("3") attachment on the account's file host, in the
     * order biztype, optional token, account, optional referred account, attachid, attachname,
     * type, optional confidentiality identity.
     */
    public final static String generateMailAttachmentDownloadUrlCompat(String accountName, String token,
                                                                       String referedAccount, String attachmentId,
                                                                       String attachName, String isConference,
                                                                       String confidentialityIdentity) {
        StringBuilder builder = new StringBuilder();
        // Unlike the image builders, the host comes from the given accountName rather than the
        // internal account, and that name is also sent as the account value.
        HttpRequestBuilderHelper.handleHostPrefix(accountName, null, builder, OpenApiMethods.METHOD_ATTACHMENT);
        builder.append(MARK_Q).append(PARAM_BIZTYPE).append(MARK_E).append(BIZTYPE_MAIL);
        if (!TextUtils.isEmpty(token)) {
            builder.append(MARK_A).append(PARAM_TOKEN).append(MARK_E).append(token);
        }
        builder.append(MARK_A).append(PARAM_ACCOUNT).append(MARK_E).append(encode(accountName));
        if (!TextUtils.isEmpty(referedAccount)) {
            builder.append(MARK_A).append(PARAM_REFERED_ACCOUNT).append(MARK_E).append(encode(referedAccount));
        }
        builder.append(MARK_A).append(PARAM_ATTACHID).append(MARK_E).append(encode(attachmentId));
        builder.append(MARK_A).append(PARAM_ATTACHNAME).append(MARK_E).append(encode(attachName));
        // isConference is always sent as type and passes through encode, so it must not be null;
        // the referred account and confidentiality identity are skipped when empty.
        builder.append(MARK_A).append(PARAM_TYPE).append(MARK_E).append(encode(isConference));
        if (!TextUtils.isEmpty(confidentialityIdentity)) {
            builder.append(MARK_A).append(PARAM_CONFIDENTIALITY).append(MARK_E).append(encode(confidentialityIdentity));
        }
        return builder.toString();
    }

    /** Download url of a mail's big attachment on the account's file host. */
    public final static String genMailBigAttachmentDownloadUrl(String accountName, String attachId) {
        // The query holds only biztype=mail and attachid, with no token.
        StringBuilder builder = new StringBuilder();
        HttpRequestBuilderHelper.handleHostPrefix(accountName, null, builder, OpenApiMethods.METHOD_BIG_ATTACH_DOWNLOAD);
        builder.append(MARK_Q).append(PARAM_BIZTYPE).append(MARK_E).append(BIZTYPE_MAIL);
        builder.append(MARK_A).append(PARAM_ATTACHID).append(MARK_E).append(encode(attachId));
        return builder.toString();
    }

    /** Preview url of a big attachment of the given file extension on the account's file host. */
    public final static String genMailBigAttachmentPreviewUrl(String accountName, String fileExtension) {
        StringBuilder builder = new StringBuilder();
        HttpRequestBuilderHelper.handleHostPrefix(accountName, null, builder, OpenApiMethods.METHOD_BIG_ATTACH_PREVIEW);
        builder.append(MARK_Q).append(PARAM_BIZTYPE).append(MARK_E).append(BIZTYPE_MAIL);
        // A null extension is sent as an empty ext value, because encode would throw on null.
        builder.append(MARK_A).append(PARAM_EXTENSION).append(MARK_E)
                .append(encode(fileExtension == null ? "" : fileExtension));
        return builder.toString();
    }
    /**
     * Space image preview (thumbnail) URL: the single-image preview of the space file fileId, in the
     * account's host, with the requested size (see getImageRule).
     */
    public final static String generateSpaceImageUrl(String accountName, String token, String fileId, String storePath,
                                                     String contentHash, String mimeType, int width, int height) {
        StringBuilder builder = new StringBuilder();
        HttpRequestBuilderHelper.handleHostPrefix(accountName, null, builder, OpenApiMethods.METHOD_PREVIEW_SINGLE_IMAGE);
        // The query opens with token instead of biztype, and the token is always present and
        // encoded. Each null argument here is sent as an empty value instead of reaching encode.
        builder.append(MARK_Q).append(PARAM_TOKEN).append(MARK_E).append(encode(token == null ? "" : token));
        builder.append(MARK_A).append(PARAM_OBJECTID).append(MARK_E).append(encode(fileId == null ? "" : fileId));
        builder.append(MARK_A).append("path").append(MARK_E).append(encode(storePath == null ? "" : storePath));
        builder.append(MARK_A).append("hash").append(MARK_E).append(encode(contentHash == null ? "" : contentHash));
        builder.append(MARK_A).append("mimetype").append(MARK_E).append(encode(mimeType == null ? "" : mimeType));
        // A null format gives jpg at quality 100, so 320 by 240 gives 100Q_320w_240h.jpg, and a
        // non-positive side gives 100Q.jpg.
        builder.append(MARK_A).append(PARAM_RULE).append(MARK_E)
                .append(encode(getImageRule(null, width, height, 100)));
        return builder.toString();
    }

    /** Space file download URL: the whole file fileId, saved as fileName. */
    public final static String generateSpaceDownloadUrl(String accountName, String token, String fileId, String fileName) {
        StringBuilder builder = new StringBuilder();
        // Uses the open-file download method with token, objectid and filename; null arguments
        // become empty values, as in generateSpaceImageUrl.
        HttpRequestBuilderHelper.handleHostPrefix(accountName, null, builder, OpenApiMethods.METHOD_OPENFILE_DOWNLOAD);
        builder.append(MARK_Q).append(PARAM_TOKEN).append(MARK_E).append(encode(token == null ? "" : token));
        builder.append(MARK_A).append(PARAM_OBJECTID).append(MARK_E).append(encode(fileId == null ? "" : fileId));
        builder.append(MARK_A).append("filename").append(MARK_E).append(encode(fileName == null ? "" : fileName));
        return builder.toString();
    }
}
