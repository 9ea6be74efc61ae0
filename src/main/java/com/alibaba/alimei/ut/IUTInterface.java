/*
 * Declares calls that report a page name, an event and an exception.
 */
package com.alibaba.alimei.ut;

public interface IUTInterface {
	
	void sendPageName(String mailNameName);
	
	void sendEvent(Object object);
	
	void sendException(Object object);

}
