/*
 * Carries one certificate's details as parsed by Gson from JSON and derives its validity from the
 * status text. Only status is non-nullable, and the dates stay raw strings.
 */
package com.alibaba.alimei.restfulapi.response.data.smime

import com.google.gson.annotations.SerializedName

data class CertDetail(
    @SerializedName("status")
    val status: String,
    @SerializedName("statusDescription")
    val statusDescription: String?,
    @SerializedName("subject")
    val subject: String?,
    @SerializedName("issuer")
    val issuer: String?,
    @SerializedName("notBefore")
    val notBefore: String?,
    @SerializedName("notAfter")
    val notAfter: String?,
    @SerializedName("intermediateSubjects")
    val intermediateSubjects: List<String?>?,
    @SerializedName("domains")
    val domains: List<String?>?,
    @SerializedName("uploadTime")
    val uploadTime: String?,
    @SerializedName("subjectCN")
    val subjectCN: String?,
    @SerializedName("issuerCN")
    val issuerCN: String?,
    @SerializedName("intermediateSubjectsCN")
    val intermediateSubjectsCN: List<String?>?
) {
    /**
     * True only when status equals "Valid" exactly, case included, so "valid" or "Expired" both
     * give false.
     */
    val isValid: Boolean
        get() = status == "Valid"
}
