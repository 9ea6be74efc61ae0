package com.alibaba.almpush.syncapi.entity.ping;

import com.alibaba.almpush.common.config.ApiEndpoints;
import com.alibaba.almpush.syncapi.entity.BaseRequestJsonEntity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes a ping request: an access token, a ping type, a mailbox id, and a list of folders,
 * each a SyncFolderInfo with its sync key. The body produced by toJson is only that folder list
 * serialized by Gson, so the token, type, uri and mailbox id are not part of it. getBaseUri takes
 * its address from ApiEndpoints rather than from pingUri.
 */
public class PingRequestEntity extends BaseRequestJsonEntity{
	private String pingUri;
	private String accessToken;
	/**
	 * Starts as an empty list so addSyncFolder and toString work without setup; passing null to
	 * setSyncFolders makes both throw NullPointerException.
	 */
	private List<SyncFolderInfo> syncFolders = new ArrayList<SyncFolderInfo>();
	private String pingType;
	/**
	 * Defaults to 1 unless setMailBoxID is called.
	 */
	private long mailBoxID = 1;
	
	public String getPingUri() {
		return pingUri;
	}

	public void setPingUri(String pingUri) {
		this.pingUri = pingUri;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	@Override
	public String getBaseUri() {
		return ApiEndpoints.getBaseUri();
	}

	public List<SyncFolderInfo> getSyncFolders() {
		return syncFolders;
	}
	
	public void addSyncFolder(SyncFolderInfo info) {
		syncFolders.add(info);
	}
	
	public void setSyncFolders(List<SyncFolderInfo> syncFolders) {
		this.syncFolders = syncFolders;
	}
	
	/**
	 * Example: two folders give a JSON array of two objects with folderId, folderType and syncKey
	 * keys, and an empty list gives [].
	 */
	@Override
	public String toJson() {
		return new Gson().toJson(syncFolders);
	}

	public String getPingType() {
		return pingType;
	}

	public void setPingType(String pingType) {
		this.pingType = pingType;
	}
	
	@Override
	public String toString() {
		// The header line is followed by one line per folder.
		String result = "PingRequestEntity    Uri:" + pingUri + "\n"
				+ " token:" + accessToken + "\n"
				+ " pingType:" + pingType + "\n"
				+ " folderLength:" + syncFolders.size();
		
		for(SyncFolderInfo info : syncFolders) {
			result += "\n id:" + info.folderId 
					+ " folderType:" + info.folderType
					+ " synckey:" + info.syncKey;
		}
		
		return result;
	}
	
	public static class SyncFolderInfo {
		public String folderId;
		public String folderType;
		public String syncKey;
		
		public SyncFolderInfo(String folderId, String folderType, String syncKey) {
			this.folderId = folderId;
			this.folderType = folderType;
			this.syncKey = syncKey;
		}
	}

	public long getMailBoxID() {
		return mailBoxID;
	}

	public void setMailBoxID(long mailBoxID) {
		this.mailBoxID = mailBoxID;
	}
}
