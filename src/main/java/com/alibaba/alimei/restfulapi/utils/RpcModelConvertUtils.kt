/*
 * Converts the RPC layer's response models into the older result models the rest of the client
 * reads. Auto-discovery results become an API location, and V2 domain records become domain
 * models. Mail read-status lists are handled in two levels. Each recipient status goes first into
 * an out-domain, mail-list or plain-email bucket, then into one delivery or read sub-list within
 * that bucket. The methods share no state apart from the log tag.
 */
package com.alibaba.alimei.restfulapi.utils

import com.alibaba.alimei.restfulapi.auth.AutoDiscoverResp
import com.alibaba.alimei.restfulapi.auth.ServiceType
import com.alibaba.alimei.restfulapi.domain.Domain
import com.alibaba.alimei.restfulapi.domain.DomainV2
import com.alibaba.alimei.restfulapi.domain.Domains
import com.alibaba.alimei.restfulapi.domain.DomainsV2
import com.alibaba.alimei.restfulapi.response.data.ApiLocationResult
import com.alibaba.alimei.restfulapi.response.data.DeliveryStatus
import com.alibaba.alimei.restfulapi.response.data.EmailTypeV2
import com.alibaba.alimei.restfulapi.response.data.MailReadItemResultV2
import com.alibaba.alimei.restfulapi.response.data.MailReadListResult
import com.alibaba.alimei.restfulapi.response.data.MailReadListResultV2
import com.alibaba.alimei.restfulapi.response.data.MailReadSingleResult
import com.alibaba.alimei.restfulapi.response.data.ReadStatusV2
import com.alibaba.alimei.restfulapi.response.data.toDeliveryStatusEnum
import com.alibaba.alimei.restfulapi.response.data.toEmailTypeV2Enum
import com.alibaba.alimei.restfulapi.response.data.toReadStatusV2Enum
import com.alibaba.alimei.restfulapi.support.ARFLogger

/**
 * rpc框架内部模型的转化类
 */
object RpcModelConvertUtils {

    @JvmStatic
    fun convertAutoDiscover2ApiLocationResp(resp: AutoDiscoverResp?): ApiLocationResult? {
        if (resp != null) {
            val apiLocationResult = ApiLocationResult()
            // A missing key gives null, and comparing null to "true" is false, so an absent flag
            // reads as not inside.
            apiLocationResult.isInside = "true".equals(resp.extension["isAlibabaDomain"], ignoreCase = true)
            apiLocationResult.setKnow(true)
            apiLocationResult.isNewOAuthLoginFlag = "true".equals(resp.extension["OAuthEnable"], ignoreCase = true)//OAuthEnable
            apiLocationResult.customFeatureConfig = resp.extension
            apiLocationResult.serverPatchVersion = resp.serviceVersion

            // Each service URL fills the slot for its type, so a later entry of the same type
            // overwrites an earlier one.
            resp.services.forEach {
                val urlResult = ApiLocationResult.UrlPath()
                urlResult.originUrl = it.url
                when(it.service){
                    ServiceType.CORE -> apiLocationResult.core = urlResult
                    ServiceType.AUTH -> apiLocationResult.auth = urlResult
                    ServiceType.PREVIEW -> apiLocationResult.preview = urlResult
                    ServiceType.PUSH -> apiLocationResult.push = urlResult
                    ServiceType.SSO -> apiLocationResult.sso = urlResult
                    ServiceType.STREAM -> apiLocationResult.stream = urlResult
                    ServiceType.WEB -> apiLocationResult.web = urlResult
                    ServiceType.GATEWAY -> apiLocationResult.gateway = urlResult
                    else -> {
                        ARFLogger.e(TAG, "unknown service type: ${it.service}, url")
                    }
                }
            }
            return apiLocationResult
        }
        return null
    }

    /**
     * 对象转换
     */
    @JvmStatic
    fun convertDomain(v: DomainV2): Domain {
        val domain = Domain()
        domain.accountName = v.accountName
        domain.apiUrl = v.apiUrl
        domain.authUrl = v.authUrl
        domain.fileUrl = v.fileUrl
        domain.gatewayUrl = v.gatewayUrl
        domain.previewUrl = v.previewUrl
        domain.pushUrl = v.pushUrl
        domain.ssoUrl = v.ssoUrl
        domain.webmailUrl = v.webmailUrl
        // Any value other than IPV4, null included, maps to IPV6.
        domain.ipType = if (v.ipType == DomainV2.IPType.IPV4) Domain.IPType.IPV4 else Domain.IPType.IPV6
        domain.isInside = v.isInside
        // Likewise, every type other than Public becomes Private.
        domain.type = if (v.type == DomainV2.Type.Public) Domain.Type.Public else Domain.Type.Private
        domain.serverVersion = v.serverVersion
        return domain
    }

    @JvmStatic
    fun convertDomains(v: DomainsV2?): Domains? {
        if (v != null) {
            // An empty V2 set yields null, just as a null input does, so callers see one "no
            // domains" case.
            return if (v.isEmpty()) {
                null
            } else Domains.Builder(v.accountName)
                    .buildIpv6Domain(v.ipv6Domain)
                    .buildIpv4Domain(v.originDomain)
                    .setInside(v.isInside)
                    .setCustomFeatureConfig(v.customFeatureConfig)
                    .build()
        }
        return null
    }

    @JvmStatic
    fun convertMailReadList(v: MailReadListResultV2?): MailReadListResult? {
        if (v != null) {
            val result = MailReadListResult()

            // All three buckets are attached before any status is read, so the result never holds
            // null buckets, even with no statuses.
            val outDomain = MailReadSingleResult()
            val maillist = MailReadSingleResult()
            val email = MailReadSingleResult()

            result.outdomain = outDomain
            result.maillist = maillist
            result.email = email

            v.statuses?.forEach {
                // Missing or unrecognised codes fall back to the unknown values, which the routing
                // below handles.
                val emailType: EmailTypeV2 = it.emailType?.toEmailTypeV2Enum() ?: EmailTypeV2.unknown
                val deliverStatus: DeliveryStatus = it.deliveryStatus?.toDeliveryStatusEnum()
                        ?: DeliveryStatus.DELIVERY_UNKNOWN
                val readStatusV2: ReadStatusV2 = it.readStatus?.toReadStatusV2Enum() ?: ReadStatusV2.READ_UNKNOWN

                when (emailType) {
                    EmailTypeV2.MAILLIST -> {
                        convertMailReadSingleResult(it, maillist)
                    }
                    EmailTypeV2.EMAIL -> {
                        // A plain email goes to the email bucket when its read state is known.
                        // Otherwise a delivered mail counts as out-domain. For example, EMAIL,
                        // DELIVERIED and SENT ends up in outDomain.sent.
                        when(readStatusV2){
                            ReadStatusV2.READ,
                            ReadStatusV2.UNREAD -> convertMailReadSingleResult(it, email)
                            else -> {
                                if(deliverStatus == DeliveryStatus.DELIVERIED){
                                    convertMailReadSingleResult(it, outDomain)
                                } else {
                                    convertMailReadSingleResult(it, email)
                                }
                            }
                        }
                    }
                    // Statuses whose email type is unknown match no branch and are dropped from
                    // every bucket, though the counts below still include them.
                    EmailTypeV2.OUTDOMAIN -> {
                        convertMailReadSingleResult(it, outDomain)
                    }
                    else -> {

                    }
                }
            }
            // With the whole list at hand (no further page), it also gives the counts of the
            // mail's read state: every recipient, those who have not read it yet.
            val statuses = v.statuses
            if (statuses != null && !v.hasMore) {
                result.recipientCount = statuses.size
                // Counts UNREAD across all statuses, whatever their bucket; three statuses with
                // one UNREAD give recipientCount 3 and unreadCount 1.
                result.unreadCount = statuses.count { it.readStatus?.toReadStatusV2Enum() == ReadStatusV2.UNREAD }
                result.shouldDetail = statuses.isNotEmpty()
            }
            return result
        }
        return null
    }

    /**
     * Appends the recipient to exactly one sub-list of the given bucket, or to none if it was
     * delivered and its read state is neither READ, UNREAD nor SENT.
     */
    @JvmStatic
    private fun convertMailReadSingleResult(v: MailReadItemResultV2, result: MailReadSingleResult) {
        val deliverStatus: DeliveryStatus = v.deliveryStatus?.toDeliveryStatusEnum()
                ?: DeliveryStatus.DELIVERY_UNKNOWN
        val readStatusV2: ReadStatusV2 = v.readStatus?.toReadStatusV2Enum() ?: ReadStatusV2.READ_UNKNOWN

        // The delivery status decides the sub-list first, and the read status only matters once
        // the mail is delivered.
        when (deliverStatus) {
            DeliveryStatus.SENDING -> addMailAddrItem(v, result.sending)
            DeliveryStatus.DELIVERIED -> {
                when (readStatusV2) {
                    ReadStatusV2.READ -> addMailAddrItem(v, result.read)
                    ReadStatusV2.UNREAD -> addMailAddrItem(v, result.unread)
                    ReadStatusV2.SENT -> addMailAddrItem(v, result.sent)
                    else -> {
                    }
                }
            }
            // Failed and bounced deliveries share one list, so the caller cannot tell them apart.
            DeliveryStatus.FAIL, DeliveryStatus.BOUNCED -> addMailAddrItem(v, result.fail)
            DeliveryStatus.DELIVERY_UNKNOWN -> addMailAddrItem(v, result.unknown)
            DeliveryStatus.QUARANTINE -> addMailAddrItem(v, result.quarantine)
            else -> addMailAddrItem(v, result.unknown)
        }
    }

    /**
     * Mutates the bucket's list in place and does not check for duplicates, so a recipient listed
     * twice appears twice.
     */
    @JvmStatic
    private fun addMailAddrItem(v: MailReadItemResultV2, list: MutableList<MailReadSingleResult.MailAddrItem>) {
        val item = MailReadSingleResult.MailAddrItem()
        item.email = v.email
        item.name = v.customName
        list.add(item)
    }

    /**
     * Used only when logging an unrecognised service type.
     */
    private val TAG = "RpcModelConvertUtils"

}
