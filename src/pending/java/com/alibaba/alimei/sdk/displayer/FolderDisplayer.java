package com.alibaba.alimei.sdk.displayer;

import com.alibaba.alimei.sdk.api.FolderApi;

import app.account4.MailFacade;

/**
 * @ClassName: FolderDisplayer
 * @Description: 文件夹显示管理器
 * Folder displayer of company accounts: the folder logic is AbsFolderDisplayer's (the older copy
 * of it that stood here is joined there); folders come from MailFacade's FolderApi.
 */
public class FolderDisplayer extends AbsFolderDisplayer {

	FolderDisplayer(String accountName) {
		super(accountName);
	}

	@Override
	public FolderApi getFolderApi(String accountName) {
		return MailFacade.getFolderApi(accountName);
	}
}
