/*
 * Holds a list of session records with a plain getter and setter; toString embeds the list's own
 * toString and prints null when unset.
 */
package com.alibaba.alimei.restfulapi.response.data.wukong;

import com.alibaba.alimei.restfulapi.data.wukong.WukongSessionData;

import java.util.List;

public class WukongSessionResult {

	private List<WukongSessionData> sessions;

	public List<WukongSessionData> getSessions() {
		return sessions;
	}

	public void setSessions(List<WukongSessionData> sessions) {
		this.sessions = sessions;
	}

	@Override
	public String toString() {
		return "WukongSessionResult [ sessions=" + sessions + "]";
	}

}
