/*
 * Builds the request that changes a collected mailbox's settings. It splits them into a receiving
 * block and a sending block, which field initializers create before the constructor body fills
 * them. Every setting arrives as a string: the constructor parses the ports and maps the textual
 * encryption flags to numeric codes. When no separate sending login or password is given, the
 * receiving ones are reused. The Context argument is not stored.
 */
package com.alibaba.alimei.restfulapi.request.data;

import android.content.Context;

public class ImapAccountModifyRequestData extends RestfulBaseRequestData {

	/**
	 * This is a non-static inner class, so each instance belongs to an outer request; the
	 * constructor replaces these field defaults with its own fallbacks.
	 */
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
		public int ReceiverServerPort = 143;
		/**
		 * 接收邮件的加密方式 
		 * 1：SSL 
		 * 2：APOP 
		 * 3：无加密(默认)
		 */
		public int TransMethod = 3;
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
		public int SenderServerPort = 25;
		/**
		 * 发送邮件时的加密方式 
		 * 0 无加密
		 * 1 SSL 
		 * 2 APOP 
		 */
		public int TransMethod = 1;
		
		/**
		 * The default of 1 is always overwritten by the constructor, which sets 0 when sendMode is
		 * null.
		 */
		public int SendType=1;
	}

	/**
	 * 被收信邮箱及对应的密码信息 
	 * OuterAccount代表被收信邮箱 
	 * ReceiverPassword代表被收信邮箱密码
	 */
	public String OuterAccount;

	/**
	 * 接收邮箱信息 
	 * OuterAccount对应的邮箱信息
	 */
	public ReceiverAccountInfo ReceiverAccountInfo = new ReceiverAccountInfo();

	/**
	 * 发送邮箱信息 
	 * OuterAccount对应的邮箱信息
	 */
	public SenderAccountInfo SenderAccountInfo = new SenderAccountInfo();

	public ImapAccountModifyRequestData(Context context, String outerAccount,
			String receiverPassword, String receiverServer,
			String receiverServerPort, String receiverTransMethod,
			String receiverUserName, String senderAccount,
			String senderPassword, String senderServer,
			String senderServerPort, String senderTransMethod,
			String senderUserName,String sendMode) {

		// The field name ReceiverAccountInfo matches the type name; Java resolves such a simple
		// name to the field, so these assignments fill this request's instance.
		this.OuterAccount = outerAccount;
		ReceiverAccountInfo.ReceiverAccount = outerAccount;
		ReceiverAccountInfo.ReceiverPassword = receiverPassword;
		ReceiverAccountInfo.ReceiverServer = receiverServer;
		// A null port falls back to 143. Any other string goes through Integer.valueOf, so
		// non-numeric text such as "abc" throws NumberFormatException out of the constructor.
		ReceiverAccountInfo.ReceiverServerPort = receiverServerPort == null ? 143
				: Integer.valueOf(receiverServerPort);
		// Only the exact string "false" selects 2. Null, "true" or any other text gives 3, so this
		// mapping never yields 1.
		ReceiverAccountInfo.TransMethod = "false".equals(receiverTransMethod) ? 2
				: 3;
		ReceiverAccountInfo.ReceiverUserName = receiverUserName;		
		// A null sender login means sending reuses the outer account; the password below falls
		// back to the receiving password in the same way.
		SenderAccountInfo.SenderAccount = senderAccount == null ? outerAccount
				: senderAccount;
		SenderAccountInfo.SenderPassword = senderPassword == null ? receiverPassword
				: senderPassword;
		SenderAccountInfo.SenderServer = senderServer;
		SenderAccountInfo.SenderServerPort = senderServerPort == null ? 25
				: Integer.valueOf(senderServerPort);
		// "false" maps to 0; everything else, null included, maps to 1.
		SenderAccountInfo.TransMethod = "false".equals(senderTransMethod) ? 0 : 1;
		SenderAccountInfo.SenderUserName=senderUserName;
		// A null mode gives 0; other text is parsed and throws on non-numeric input.
		SenderAccountInfo.SendType=sendMode==null?0:Integer.valueOf(sendMode);
	
	}

}
