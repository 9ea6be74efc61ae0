/*
 * Carries the result of checking a mail for an invisible watermark, plus optional thumbnail bytes
 * and a thumbnail file path.
 */
package com.alibaba.alimei.sdk.model

import com.alibaba.alimei.framework.model.Identifiable

/**
 * desc   :鉴别邮件是否有盲水印
 */
class InvisibleWaterMarkModel : Identifiable {

    /**
     * Every instance reports id 0.
     */
    override fun getId(): Long {
        return 0L
    }

    var hasWaterMark: Boolean = false

    /**
     * 水印图片缩率图数据
     */
    var waterMarkImageData: ByteArray? = null

    /**
     * 图片缩率图存储路径
     */
    var filePath: String? = null

}
