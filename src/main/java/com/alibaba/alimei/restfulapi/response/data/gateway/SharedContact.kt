/*
 * Holds one shared contact read from a gateway JSON response: Gson fills each property from the
 * JSON key named in its @SerializedName annotation. The times are kept as raw strings, and no
 * parsing or checking happens here.
 */
package com.alibaba.alimei.restfulapi.response.data.gateway

import com.google.gson.annotations.SerializedName

/**
 * Being a data class, its equals, hashCode, toString and copy cover all seventeen properties. Two
 * contacts with the same id but different fields are therefore not equal.
 */
data class SharedContact(
    @SerializedName("id")
    // id
    val id: String,
    @SerializedName("name")
    // 姓名
    val name: String,
    @SerializedName("folderId")
    // 文件夹id
    val folderId: String,
    @SerializedName("email")
    // email地址
    val email: String,
    @SerializedName("workPhone")
    // 工作电话
    val workPhone: String,
    @SerializedName("phone")
    // 电话
    val phone: String,
    @SerializedName("homeAddress")
    // 住宅地址
    val homeAddress: String,
    @SerializedName("createdTime")
    // 创建时间
    val createdTime: String,
    @SerializedName("modifiedTime")
    // 修改时间
    val modifiedTime: String,
    @SerializedName("companyName")
    // 公司
    val companyName: String,
    @SerializedName("jobTitle")
    // 职业
    val jobTitle: String,
    @SerializedName("workAddress")
    // 工作地址
    val workAddress: String,
    @SerializedName("folderPath")
    // 文件夹路径
    val folderPath: String,
    @SerializedName("nickname")
    // 昵称
    val nickname: String,
    @SerializedName("manager")
    // 经理
    val manager: String,
    @SerializedName("info")
    // 备注
    val info: String,
    @SerializedName("isHidden")
    // 是否隐藏
    val isHidden: Boolean
)
