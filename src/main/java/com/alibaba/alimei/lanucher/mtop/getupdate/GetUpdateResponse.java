/*
 * Wraps the reply of the update call by extending BaseOutDo. getData is narrowed to return
 * GetUpdateResponseData, and both accessors first offer the call to a dispatch handler through
 * AndroidInstantRuntime.support.
 */
package com.alibaba.alimei.lanucher.mtop.getupdate;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import mtopsdk.mtop.domain.BaseOutDo;

public class GetUpdateResponse extends BaseOutDo{
	private static transient IpChange $ipChange;
	
	private GetUpdateResponseData data;
	
	@Override
	public GetUpdateResponseData getData() {
		IpChange ipChange = $ipChange;
		if (AndroidInstantRuntime.support(ipChange, "-326153225")) {
			return (GetUpdateResponseData)ipChange.ipc$dispatch("-326153225", new Object[] { this });
		}
		// Null until setData is called.
		return this.data;
	}
	
	public void setData(GetUpdateResponseData data) {
		IpChange ipChange = $ipChange;
		if (AndroidInstantRuntime.support(ipChange, "112069855")) {
			ipChange.ipc$dispatch("112069855", new Object[] { this, data });
			return;
		}
		this.data = data;
	}
}
