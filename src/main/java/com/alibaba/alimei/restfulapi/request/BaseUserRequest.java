/*
 * Holds an account address and a MIME type as public fields; the one-argument constructor sets
 * only the MIME type and leaves the address null.
 */
package com.alibaba.alimei.restfulapi.request;

/**
 * 用于REST设计操作账号的请求中
 * 
 */
public class BaseUserRequest  {
	/**
	 *邮箱业务传递账号字段属性
	 */
	public String EmailAddr;
	
	/**
	 *推送里学习类时，传递账号字段属性
	 */
	public String MimeType;

	public BaseUserRequest(String email, String mimeType) {
		this.EmailAddr = email;
		this.MimeType = mimeType;
	}
	
	public BaseUserRequest(String mimeType) {
		this.MimeType = mimeType;
	}
}
