package com.alibaba.alimei.sdk.api;

import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.restfulapi.response.data.VoipStatus;

/**
 * Voip 相关能力接口
 */
public interface VoipApi {

    /**
     * 获取对方状态
     * @param uniqueId 查询对方的唯一id
     */
    public void getVoipStatus (String uniqueId, SDKListener<VoipStatus> listener);

}
