/*
 * Holds a list of ContactItemInfo items together with a separate long total that nothing here ties
 * to the list's size. Each accessor first asks AndroidInstantRuntime.support whether the static
 * $ipChange accepts that method's key. If it does, the receiver (and the new value, for setters)
 * goes to ipc$dispatch and the field is not touched.
 */
package com.alibaba.alimei.restfulapi.response.data.contact;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.List;

public class ContactListResult {

	private static transient IpChange $ipChange;
	public List<ContactItemInfo> dataList;
	public long total;
	
	public List<ContactItemInfo> getDataList() {
		IpChange change = $ipChange;
		if (AndroidInstantRuntime.support(change, "575963690")) {
			return (List) change.ipc$dispatch("575963690", new Object[]{this});
		}
		return dataList;
	}
	public long getTotal() {
		IpChange change = $ipChange;
		if (AndroidInstantRuntime.support(change, "-823563211")) {
			// The dispatch result is cast to Long and unboxed, so a null result from ipc$dispatch
			// would throw NullPointerException here.
			return (Long) change.ipc$dispatch("-823563211", new Object[]{this});
		}
		return total;
	}
	public void setDataList(List<ContactItemInfo> dataList) {
		IpChange change = $ipChange;
		if (AndroidInstantRuntime.support(change, "185459938")) {
			change.ipc$dispatch("185459938", new Object[]{this, dataList});
			return;
		}
		this.dataList = dataList;
	}
	public void setTotal(long total) {
		IpChange change = $ipChange;
		if (AndroidInstantRuntime.support(change, "1788367639")) {
			change.ipc$dispatch("1788367639", new Object[]{this, total});
			return;
		}
		this.total = total;
	}

}
