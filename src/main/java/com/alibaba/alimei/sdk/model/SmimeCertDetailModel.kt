/*
 * A mutable holder for one certificate's details: owner account, identity, status, subject and
 * issuer, validity dates, intermediates, domains and the sign, encrypt and active flags. Every
 * property is optional or defaults to false. isValid and getInvalidReason are read-only views
 * derived from status and statusDesc. equals and hashCode both cover the same eighteen constructor
 * properties, so two instances built from identical data compare equal and hash alike.
 */
package com.alibaba.alimei.sdk.model

import com.alibaba.alimei.framework.model.Identifiable

/**
 * 证书详情信息
 */
class SmimeCertDetailModel(
        /**
         * email 地址
         */
        var accountName: String? = null,

        /**
         * 用户别名
         */
        var accountAlias: String? = null,

        /**
         * 身份标识
         */
        var identity: String? = null,

        /**
         * 证书状态
         */
        var status: SmimeCertStatus? = null,

        /**
         * 证书状态描述
         */
        var statusDesc: String? = null,

        /**
         * 证书主题
         */
        var subject: String? = null,

        /**
         * 证书颁发机构
         */
        var issuer: String? = null,

        /**
         * 生效日期
         */
        var notBefore: String? = null,

        /**
         * 失效日期
         */
        var notAfter: String? = null,

        /**
         * 中间证书主题
         */
        var intermediateSubjects: List<String>? = null,

        /**
         * 域名
         */
        var domains: List<String>? = null,

        /**
         * 上传时间
         */
        var uploadTime: String? = null,

        var subjectCN: String? = null,
        var issuerCN: String? = null,
        var intermediateSubjectsCN: List<String>? = null,
        var signEnable: Boolean = false,
        var encryptEnable: Boolean = false,
        var isActive: Boolean = false) : Identifiable {

    /**
     * Returns the constant 0 for every instance, so this id never tells two certificates apart.
     */
    override fun getId(): Long {
        return 0
    }

    /**
     * Returns statusDesc as stored, whatever status holds, including when the certificate is Valid
     * or the description is null.
     */
    fun getInvalidReason(): String? {
        return statusDesc
    }

    val isValid: Boolean
        get() {
            // True only for Valid; a null status or any other constant, Unknown included, gives
            // false.
            return status == SmimeCertStatus.Valid
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same runtime class, so an instance of a subclass never equals an
        // instance of this class.
        if (javaClass != other?.javaClass) return false
        other as SmimeCertDetailModel
        // Lists are compared element by element in order, so the same domains in a different order
        // make the models unequal.
        return accountName == other.accountName &&
                accountAlias == other.accountAlias &&
                identity == other.identity &&
                status == other.status &&
                statusDesc == other.statusDesc &&
                subject == other.subject &&
                issuer == other.issuer &&
                notBefore == other.notBefore &&
                notAfter == other.notAfter &&
                intermediateSubjects == other.intermediateSubjects &&
                domains == other.domains &&
                uploadTime == other.uploadTime &&
                subjectCN == other.subjectCN &&
                issuerCN == other.issuerCN &&
                intermediateSubjectsCN == other.intermediateSubjectsCN &&
                signEnable == other.signEnable &&
                encryptEnable == other.encryptEnable &&
                isActive == other.isActive
    }

    override fun hashCode(): Int {
        // Folds the fields in the same order as equals, with null contributing 0, so equal models
        // get equal hashes.
        var result: Int = 0
        result = 31 * result + (accountName?.hashCode() ?: 0)
        result = 31 * result + (accountAlias?.hashCode() ?: 0)
        result = 31 * result + (identity?.hashCode() ?: 0)
        result = 31 * result + (status?.hashCode() ?: 0)
        result = 31 * result + (statusDesc?.hashCode() ?: 0)
        result = 31 * result + (subject?.hashCode() ?: 0)
        result = 31 * result + (issuer?.hashCode() ?: 0)
        result = 31 * result + (notBefore?.hashCode() ?: 0)
        result = 31 * result + (notAfter?.hashCode() ?: 0)
        result = 31 * result + (intermediateSubjects?.hashCode() ?: 0)
        result = 31 * result + (domains?.hashCode() ?: 0)
        result = 31 * result + (uploadTime?.hashCode() ?: 0)
        result = 31 * result + (subjectCN?.hashCode() ?: 0)
        result = 31 * result + (issuerCN?.hashCode() ?: 0)
        result = 31 * result + (intermediateSubjectsCN?.hashCode() ?: 0)
        // Boolean.hashCode gives 1231 for true and 1237 for false; a default instance reaches 0
        // after the nullable fields, then 1237, 39584 and finally 1228341. Int overflow wraps
        // silently and does not fail.
        result = 31 * result + signEnable.hashCode()
        result = 31 * result + encryptEnable.hashCode()
        result = 31 * result + isActive.hashCode()
        return result
    }
}
