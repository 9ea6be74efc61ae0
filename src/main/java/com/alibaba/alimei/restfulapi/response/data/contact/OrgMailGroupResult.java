/*
 * Holds a list of OrgMailGroupItem entries with a separate long total that nothing here checks
 * against the list's size. Every getter and setter goes through the same guard on the static
 * $ipChange. When AndroidInstantRuntime.support accepts the method's key, ipc$dispatch handles the
 * call and the field is left alone.
 */
package com.alibaba.alimei.restfulapi.response.data.contact;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.List;

public class OrgMailGroupResult {

	private static transient IpChange $ipChange;
	public List<OrgMailGroupItem> dataList;
	public long total;
	
	public List<OrgMailGroupItem> getDataList() {
		IpChange change = $ipChange;
		if (AndroidInstantRuntime.support(change, "-1422986824")) {
			return (List) change.ipc$dispatch("-1422986824", new Object[]{this});
		}
		return dataList;
	}
	public long getTotal() {
		IpChange change = $ipChange;
		if (AndroidInstantRuntime.support(change, "2086290243")) {
			// The returned Object is cast to Long and auto-unboxed, so a null dispatch result
			// would raise NullPointerException.
			return (Long) change.ipc$dispatch("2086290243", new Object[]{this});
		}
		return total;
	}
	public void setDataList(List<OrgMailGroupItem> dataList) {
		IpChange change = $ipChange;
		if (AndroidInstantRuntime.support(change, "-1652463852")) {
			change.ipc$dispatch("-1652463852", new Object[]{this, dataList});
			return;
		}
		this.dataList = dataList;
	}
	public void setTotal(long total) {
		IpChange change = $ipChange;
		if (AndroidInstantRuntime.support(change, "1799511497")) {
			change.ipc$dispatch("1799511497", new Object[]{this, total});
			return;
		}
		this.total = total;
	}
	
}
