/*
 * Names one collected outer account for deletion. The Context argument is not stored; only the
 * account string is kept.
 */
package com.alibaba.alimei.restfulapi.request.data;

import android.content.Context;

public class ImapAccountDeleteRequestData extends RestfulBaseRequestData {

	/**
	 * slaveAccount：代收账号 
	 */
	private String OuterAccount;


	public ImapAccountDeleteRequestData(Context context,
			String outerAccount) {		
		this.OuterAccount = outerAccount;
	}
	
	/**
	 * This accessor pair exposes OuterAccount under the slave-account name.
	 */
	public String getSlaveAccount(){
		return this.OuterAccount;
	}
	
	public void setSlaveAccount(String outerAccount){
		this.OuterAccount = outerAccount;
	}
	 
}
