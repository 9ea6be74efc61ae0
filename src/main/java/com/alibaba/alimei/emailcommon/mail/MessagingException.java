/*
 * Defines a checked mail exception that carries an optional SDKError and a permanent-failure flag.
 * The error code and message accessors fall back to a fixed code or to the exception's own message
 * when no SDKError was given.
 */
package com.alibaba.alimei.emailcommon.mail;

import com.alibaba.alimei.framework.SDKError;

public class MessagingException extends Exception {
	public static final long serialVersionUID = -1;
	
	private SDKError error;
	/**
	 * Stays false unless a constructor taking perm or the setter changes it.
	 */
	boolean permanentFailure = false;

    public MessagingException(SDKError error, String message) {
        super(message);
        this.error = error;
    }

    public String getErrorCode() {
    	// With no SDKError the code is the literal "unkown", spelled as it stands.
    	return error != null ? error.getErrorCode() : "unkown";
    }
    
    public String getErrorMsg() {
    	// With no SDKError this returns the detail message passed to the constructor.
    	return (error != null ? error.getErrorMsg() : getMessage());
    }
    
    public MessagingException(SDKError error, String message, boolean perm) {
        super(message);
        this.error = error;
        permanentFailure = perm;
    }
    
    /**
     * Keeps the cause; permanentFailure stays false.
     */
    public MessagingException(SDKError error, String message, Throwable throwable) {
        super(message, throwable);
        this.error = error;
    }

    public MessagingException(SDKError error, String message, boolean perm, Throwable throwable) {
        super(message, throwable);
        this.error = error;
        permanentFailure = perm;
    }

	public SDKError getError() {
		return error;
	}

	public boolean isPermanentFailure() {
		return permanentFailure;
	}

	public void setPermanentFailure(boolean permanentFailure) {
		this.permanentFailure = permanentFailure;
	}
}
