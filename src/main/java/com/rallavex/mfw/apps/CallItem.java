/*
 * Holds one call's list row: user name, current and previous status text, the call handle it is
 * matched by, and a content-sharing flag.
 */
package com.rallavex.mfw.apps;

import com.rallavex.mfw.sdk.PLCM_MFW_CallHandle;

public class CallItem {
	public CallItem(String username, String stat, PLCM_MFW_CallHandle call) {
		mUsername = username;
		mStatus = stat;
		mPreStatus = stat;
		mCallInst = call;
		isContentEnabled = false;
	}

	public String mUsername;
	public String mStatus;
	public String mPreStatus;
	public PLCM_MFW_CallHandle mCallInst;
	public boolean isContentEnabled;
}
