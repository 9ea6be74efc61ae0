/*
 * Builds the request that adds an external mailbox, with receiving and sending blocks created by
 * field initializers and filled by the constructor from string arguments. A missing server is
 * derived from the receiving account's domain, and missing ports default to 993 and 465.
 * Encryption settings pass through converters that accept either a number or a textual flag. The
 * sending login and password fall back to the receiving ones.
 */
package com.alibaba.alimei.restfulapi.request.data;

import java.io.Serializable;

public class ImapAddAccountRequestData extends RestfulBaseRequestData implements Serializable{

	private static final long serialVersionUID = 1L;

	public class ReceiverAccountInfo {
		/**
		 * 接收邮件的邮箱
		 */
		public String ReceiverAccount;
		/**
		 * 接收邮件的邮箱密码
		 */
		public String ReceiverPassword;
		/**
		 * 获取邮件别名
		 */
		public String ReceiverUserName;
		/**
		 * 接收邮件的服务器
		 */
		public String ReceiverServer;
		/**
		 * 接收邮件的端口号
		 */
		public int ReceiverServerPort;
		/**
		 * 接收邮件的加密方式 
		 * 1：ssl链接方式 
		 * 3：无加密(默认)
		 */
		public int TransMethod;
	}

	public class SenderAccountInfo {
		/**
		 * 通过哪个邮箱发送邮件
		 */
		public String SenderAccount;
		/**
		 * 发送邮箱的密码
		 */
		public String SenderPassword;
		/**
		 * 发件人别名
		 */
		public String SenderUserName;
		/**
		 * 默认发件的服务器
		 */
		public String SenderServer;
		/**
		 * 发送邮件的端口号
		 */
		public int SenderServerPort;
		/**
		 * 发送邮件时的加密方式 
		 * 1 ssl链接方式 
		 * 0 无加密
		 */
		public int TransMethod;
		/**
		 * 发送邮件类型
		 */
		public int SendType;
	}

	/**
	 * 接收邮箱信息 
	 */
	public ReceiverAccountInfo ReceiverAccountDetail = new ReceiverAccountInfo();

	/**
	 * 发送邮箱信息 
	 */
	public SenderAccountInfo SenderAccountDetail = new SenderAccountInfo();

	public ImapAddAccountRequestData(
	//接收邮箱信息
	String receiverAccount, String receiverPassword,
			String receiverServer, String receiverServerPort,
			String receiverTransMethod, String receiverUserName,
			//发送邮箱信息
			String senderAccount, String senderPassword,
			String senderServer, String senderServerPort,
			String senderTransMethod, String senderUserName,
			String sendType) {

		ReceiverAccountDetail.ReceiverAccount = receiverAccount;
		ReceiverAccountDetail.ReceiverPassword = receiverPassword;
		ReceiverAccountDetail.ReceiverServer = receiverServer == null ? getDefaultImapServer("imap.", receiverAccount)
				: receiverServer;
		ReceiverAccountDetail.ReceiverServerPort = receiverServerPort == null ? 993
				: Integer.valueOf(receiverServerPort);
		// Null gives 3 directly; any other text goes through convertReceiverTransMethod.
		ReceiverAccountDetail.TransMethod = receiverTransMethod == null ? 3
				: convertReceiverTransMethod(receiverTransMethod);

		SenderAccountDetail.SenderAccount = senderAccount == null ? receiverAccount : senderAccount;
		SenderAccountDetail.SenderPassword = senderPassword == null ? receiverPassword : senderPassword;
		// The default SMTP host is also derived from receiverAccount, not senderAccount, so a
		// sender on another domain still gets the receiver's domain unless senderServer is given.
		SenderAccountDetail.SenderServer = senderServer == null ? getDefaultImapServer("smtp.", receiverAccount)
				: senderServer;
		SenderAccountDetail.SenderServerPort = senderServerPort == null ? 465
				: Integer.valueOf(senderServerPort);
		SenderAccountDetail.TransMethod = senderTransMethod == null ? 1
				: convertSenderTransMethod(senderTransMethod);

		// The send type is set to 1 for every request built here.
		SenderAccountDetail.SendType = 1;
	}
	
	/**
	 * Numeric text is returned as parsed, so "1" gives 1. A parse failure is swallowed; after that
	 * "false" gives 2 and any other text gives 3.
	 */
	private int convertReceiverTransMethod(String value) {
		if (value == null) {
			return 3;
		}
		try {
			return Integer.valueOf(value);
		} catch (Exception e) {
		}
		
		return "false".equals(value) ? 2 : 3;
	}
	
	/**
	 * This follows the same pattern for sending: "0" gives 0, "false" gives 0, other non-numeric
	 * text gives 1, and null gives 3.
	 */
	private int convertSenderTransMethod(String value) {
		if (value == null) {
			return 3;
		}
		try {
			return Integer.valueOf(value);
		} catch (Exception e) {
		}
		
		return "false".equals(value) ? 0 : 1;
	}
	
	private String getDefaultImapServer(String prefix, String account) {
		try {
			prefix += account.split("@")[1];
		} catch (Exception e) {
			// no domain part: fall back to the account itself
			return account;
		}
		return prefix;
	}

}
