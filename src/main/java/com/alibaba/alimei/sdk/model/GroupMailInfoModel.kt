/*
 * Holds one gateway group mail entry's id, name, email and status as nullable mutable fields,
 * filled from a GroupMailInfo response.
 */
package com.alibaba.alimei.sdk.model

import com.alibaba.alimei.restfulapi.response.data.gateway.GroupMailInfo

data class GroupMailInfoModel(

        var id : String?,

        var name : String?,

        var email : String?,

        var status : String?

) {

    /**
     * A null info gives a model whose four fields are all null.
     */
    constructor(info: GroupMailInfo?) : this(
            id = info?.id,
            name = info?.name,
            email = info?.email,
            status = info?.status)

}
