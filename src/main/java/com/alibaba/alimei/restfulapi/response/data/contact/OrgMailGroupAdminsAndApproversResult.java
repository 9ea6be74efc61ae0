/*
 * Pairs two ContactListResult values, one for admins and one for approvers, and each carries its
 * own item list and total. Getters and setters read or write the public fields directly. The
 * exception is when AndroidInstantRuntime.support accepts the method's key for the static
 * $ipChange: then ipc$dispatch receives the receiver, plus the new value for setters, and its
 * result replaces the normal path.
 */
package com.alibaba.alimei.restfulapi.response.data.contact;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class OrgMailGroupAdminsAndApproversResult {

	private static transient IpChange $ipChange;
	public ContactListResult admins;
	public ContactListResult approvers;
	
	public ContactListResult getAdmins() {
		IpChange change = $ipChange;
		if (AndroidInstantRuntime.support(change, "2125566701")) {
			return (ContactListResult) change.ipc$dispatch("2125566701", new Object[]{this});
		}
		return admins;
	}
	public ContactListResult getApprovers() {
		IpChange change = $ipChange;
		if (AndroidInstantRuntime.support(change, "-1839014391")) {
			return (ContactListResult) change.ipc$dispatch("-1839014391", new Object[]{this});
		}
		return approvers;
	}
	
	public void setAdmins(ContactListResult admins) {
		IpChange change = $ipChange;
		if (AndroidInstantRuntime.support(change, "744742253")) {
			change.ipc$dispatch("744742253", new Object[]{this, admins});
			return;
		}
		// The reference is stored as given, so null is accepted and later returned by getAdmins.
		this.admins = admins;
	}
	public void setApprovers(ContactListResult approvers) {
		IpChange change = $ipChange;
		if (AndroidInstantRuntime.support(change, "-123936711")) {
			change.ipc$dispatch("-123936711", new Object[]{this, approvers});
			return;
		}
		this.approvers = approvers;
	}
	
}
