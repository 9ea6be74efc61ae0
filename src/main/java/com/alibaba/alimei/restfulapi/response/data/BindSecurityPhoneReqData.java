/*
 * Request data for binding a security phone, storing the phone number and the dynamic code passed
 * to the constructor without checks.
 */
package com.alibaba.alimei.restfulapi.response.data;

import com.alibaba.alimei.restfulapi.request.data.RestfulBaseRequestData;

public class BindSecurityPhoneReqData extends RestfulBaseRequestData{
	public String phone;
    public String dynamicCode;
	public BindSecurityPhoneReqData(String phone,String code){
		this.phone = phone;
		this.dynamicCode = code;
	}
}
