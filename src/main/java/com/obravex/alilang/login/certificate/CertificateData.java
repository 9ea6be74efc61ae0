/*
 * Data object for a response, with fastjson mapping the JSON keys "p12_pwd" and "p12_file" onto
 * its two string fields.
 */
package com.obravex.alilang.login.certificate;

import com.alibaba.fastjson.annotation.JSONField;
import com.obravex.alilang.login.network.ResponseData;

 class CertificateData implements ResponseData {

    @JSONField(name = "p12_pwd")
    public String p12Pwd;

    @JSONField(name = "p12_file")
    public String p12File;
}
