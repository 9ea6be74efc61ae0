/*
 * Holds an account name with its old and new passwords in private fields set by the constructor,
 * which then calls checkEncryptPassword as its last step.
 */
package com.alibaba.alimei.restfulapi.request.data;

import com.alibaba.alimei.restfulapi.AlimeiResfulApi;

public class ModifyPasswordRequestData extends RestfulBaseRequestData {

	private String account;
	private String oldPassword;
	private String newPassword;

	private int env;

	public ModifyPasswordRequestData(
			String account,
			String oldPassword,
			String newPassword) {
		this.account = account;
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
		checkEncryptPassword();
	}

	private void checkEncryptPassword() {
		AlimeiResfulApi.getConfiguration();
	}

}
