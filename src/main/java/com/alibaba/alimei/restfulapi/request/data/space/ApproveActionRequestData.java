/*
 * Carries a mail id and an action string, plus a nested holder with a fixed mime type, as request
 * data for an approval action.
 */
package com.alibaba.alimei.restfulapi.request.data.space;

import com.alibaba.alimei.restfulapi.request.data.RestfulBaseRequestData;

public class ApproveActionRequestData extends RestfulBaseRequestData {

	public String mailId = "";

	public String action = "";

	public SpaceHolder user = new SpaceHolder();
	
	class SpaceHolder{
		String mimeType = "alimail_mt_approval";
	}
	
	public ApproveActionRequestData(String mailId, String action) {
		super();
		this.mailId = mailId;
		this.action = action;
	}
}
