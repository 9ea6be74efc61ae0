/*
 * Holds two counters, unreadCount and toCount, with accessors for each and a toString that prints
 * both.
 */
package com.alibaba.alimei.restfulapi.response.data;

public class MailReadStatusResult {
    private int unreadCount;
    private int toCount;
	public int getToCount() {
		return toCount;
	}
	public int getUnreadCount() {
		return unreadCount;
	}
	public void setToCount(int toCount) {
		this.toCount = toCount;
	}
	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}
	@Override
	public String toString() {
		return "MailReadStatusResult [unreadCount=" + unreadCount + ", toCount=" + toCount + "]";
	}
    
    
}
