/*
 * Builds URLs for previewing or downloading a cloud-space file, meant to be handed to an external
 * image loader. Both methods first look up the account's access token through the SDK account API,
 * then pass it with the file details to ServiceUrlHelper. This means AliSpaceSDK must already be
 * initialized so that its account API can serve tokens.
 */
package com.alibaba.alimei.space;

import com.alibaba.alimei.restfulapi.service.ServiceUrlHelper;

/**
 * 阿里云盘图片预览服务。
 */
public class ImagePreviewHelper {

    /**
     * 获取图片预览url链接，然后使用外部图片引擎直接加载
     */
    public static String getPreviewUrl(String accountId, String fileId, String storePath, String contentHash, String mimeType, int width, int height) {
        // The token is fetched each time a URL is built; the returned URL carries it, so a stored
        // URL still holds that token when it is loaded later.
        String access_token = AliSpaceSDK
                .getAccountApi()
                .getAccessToken(accountId);
        return ServiceUrlHelper.generateSpaceImageUrl(
                accountId,
                access_token,
                fileId,
                storePath,
                contentHash,
                mimeType,
                width,
                height
        );
    }

    /**
     * Same token step as getPreviewUrl, but it needs only the file id and name because no size or
     * type is passed.
     */
    public static String getImageDownloadUrl(String accountId, String fileId, String fileName) {
        String access_token = AliSpaceSDK
                .getAccountApi()
                .getAccessToken(accountId);
        return ServiceUrlHelper.generateSpaceDownloadUrl(
                accountId,
                access_token,
                fileId,
                fileName
        );
    }

}
