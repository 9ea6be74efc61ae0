package com.alibaba.alimei.restfulapi.response.data

/** Delivery state of one recipient in the read-status answer (V2); the names are the wire values. */
enum class DeliveryStatus {
    SENDING, DELIVERIED, FAIL, BOUNCED, QUARANTINE, DELIVERY_UNKNOWN
}

/** Kind of one recipient in the read-status answer (V2); the names are the wire values. */
enum class EmailTypeV2 {
    EMAIL, MAILLIST, OUTDOMAIN, unknown
}

/** Read state of one recipient in the read-status answer (V2); the names are the wire values. */
enum class ReadStatusV2 {
    READ, UNREAD, SENT, READ_UNKNOWN
}
