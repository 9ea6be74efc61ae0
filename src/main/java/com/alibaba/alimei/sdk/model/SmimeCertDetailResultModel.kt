package com.alibaba.alimei.sdk.model

/**
 * 证书列表模型
 */
class SmimeCertDetailResultModel(var isOn: Boolean = false, var certs: List<SmimeCertDetailModel>? = null)
