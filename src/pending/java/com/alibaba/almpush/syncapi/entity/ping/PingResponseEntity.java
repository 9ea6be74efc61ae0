package com.alibaba.almpush.syncapi.entity.ping;

import com.alibaba.almpush.syncapi.entity.BaseResponseEntity;
import com.alibaba.almpush.syncapi.service.SyncLogger;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Decodes one ping reply into typed data. When resType is 9, setJSONContent reads the content as a
 * heartbeat interval. Otherwise it reads the JSON type field and parses the whole content again
 * into the class that type selects: PushData for 800, VoipData for 900 or voip, RelationData for
 * 920 and SystemMsg for 910. Any other type leaves every payload field null. setExecption records
 * a thrown exception instead and sets status to 12.
 */
public class PingResponseEntity extends BaseResponseEntity {
	/**
	 * TYPE_NEW_MAIL has no branch in setJSONContent.
	 */
	public static final int TYPE_NEW_MAIL = 600;
	public static final int TYPE_VOIP = 900;
	public static final int TYPE_INCREMENT = 800;
	public static final int TYPE_RELATION_CHANGE = 920;
	public static final int TYPE_SYSTEM_MSG = 910;
	
	/**
	 * "type"表示数据类型
	 */
	public String type;
	public Exception execption;
	public int heartBeatTime;//心跳返回的时间

	/**
	 * type为"800"时的有效数据
	 */
	public PushData pushData;
	
	/**
	 * type为"900","voip"时的有效数据
	 */
	public VoipData voipData;
	
	/**
	 * type为"920"时的有效数据
	 */
	public RelationData relationData;
	
	/**
	 * type为"910"时的有效数据
	 */
	public SystemMsg systemMsg;
	
	/**
	 * Returns null unless an 800 payload was parsed.
	 */
	public List<ChangedFolder> getChangedFolders() {
		if(pushData == null) {
			return null;
		}
		
		return pushData.data.folders;
	}
	
	public VoipData getVoipData() {
		return voipData;
	}
	
	public RelationData getRelationData() {
		return relationData;
	}
	
	public SystemMsg getSystemMsg() {
		return systemMsg;
	}
	
	/**
	 * Parse errors are caught, logged with the content and swallowed. These include a non-numeric
	 * heartbeat or a type field that is not a string, and in those cases type, heartBeatTime or
	 * the payload stay unset.
	 */
	public void setJSONContent(String JSONContent, int resType) {
		try {
			if (resType == 9) {
				heartBeatTime = Integer.valueOf(JSONContent);
				return;
			}
			type = (String) JSON.parseObject(JSONContent, Map.class).get("type");
			if ("800".equals(type)) {
				pushData = JSON.parseObject(JSONContent, PushData.class);
			} else if ("900".equals(type) || "voip".equals(type)) {
				voipData = JSON.parseObject(JSONContent, VoipData.class);
				// Both spellings leave type as "900", the text of TYPE_VOIP.
				type = TYPE_VOIP + "";
			} else if("920".equals(type)) {
				relationData = JSON.parseObject(JSONContent, RelationData.class);
			} else if("910".equals(type)) {
				systemMsg = JSON.parseObject(JSONContent, SystemMsg.class);
			}
		} catch (Exception e) {
			SyncLogger.log("Execption setJSONContent, content:" + JSONContent);
		}
	}
	
	public PingResponseEntity setExecption(Exception execption) {
		this.execption = execption;
		status = 12;
		return this;
	}

	public Exception getExecption() {
		return execption;
	}
	
	public static class PushData {
		public String type;
		public DataContent data;
	}
	
	public static class DataContent {
		public List<ChangedFolder> folders = new ArrayList<ChangedFolder>();
	}
	
	public static class ChangedFolder {
		/**
		 * 服务器指定的文件夹类型
		 */
		public String folderType;
		/**
		 * 文件夹ID
		 */
		public long folderId;
	}
	
	public static class VoipData {
		public String type;
		public VoipInternalData data;
	}
	
	/**
	 * body and data have the same shape, and parsing fills whichever of the two keys the payload
	 * carries.
	 */
	public static class RelationData {
		public String type;
		public RelationBody body;
		public RelationBody data;
	}
	
	public static class RelationBody {
		public String domainId;
		public String userId;
		public String type;
		public String roleId;
		public String teamId;
	}
	
	public static class SystemMsg {
		public String type;
		public SystemData data;
	}
	
	public static class SystemData {
		public String type;
		public String url;
		public String version;
		public String body;
		public String upgradeWay;
		public String upgradeDesc;
	}
	
	// field names match the JSON keys of the push payload
	public static class VoipInternalData {
		public String c;
		public String u;
		public String v;
	}
	
	public static class VoipBody {
		public String type;
		public VoipInternalData internalData;
	}
}
