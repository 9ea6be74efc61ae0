/*
 * Declares one callback-based lookup: an email's VoipStatus delivered through Callback2.
 */
package com.alibaba.alimei.contact.api;

import com.alibaba.alimei.restfulapi.response.data.VoipStatus;

import app.account.api.Callback2;

public interface VoipApi {

    void getVoipStatus(String email, Callback2<VoipStatus> callback);
}
