package com.alibaba.alimei.restfulapi.service

import com.alibaba.alimei.restfulapi.response.data.nps.NpsConfigResult
import com.alibaba.alimei.restfulapi.response.data.nps.NpsSubmitResult

/**
 * The calls of the NpsService REST service, as its implementation and callers use them.
 */
interface RpcNpsService {

    fun getNpsConfigInfo( npsId: String, language: String, callback: RpcCallback<NpsConfigResult> )

    fun submitNpsInfo( nspInfo: String, callback: RpcCallback<NpsSubmitResult> )
}
