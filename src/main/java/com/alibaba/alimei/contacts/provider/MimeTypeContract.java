/*
 * Gives each kind of contact detail (phone, email, IM, organization, postal address, social site,
 * website, event) two lookups. getTypeId maps a string key to an integer type code, and getLabel
 * maps a code back to a fixed Chinese display label. The labels are literal strings, not resource
 * lookups. The two lookups are not exact inverses: several keys share a fallback code, and unknown
 * codes fall to a generic label.
 */
package com.alibaba.alimei.contacts.provider;

import android.content.Context;

public final class MimeTypeContract {

	/**
	 * An empty marker interface that every nested detail class implements.
	 */
	public interface CommonColumns {
	}

	public static final class Phone implements CommonColumns {

		/**
		 * Codes 1, 2, 3, 4 and 21 have their own labels; any other code gets the generic
		 * other-phone label.
		 */
		public static final String getLabel(int label, Context context) {
			switch (label) {
			case 1:
				return "家庭电话";
			case 3:
				return "工作电话";
			case 2:
				return "手机号码";
			case 4:
				return "公司传真";
			case 21:
				return "分机";
			default:
				return "其他电话";
			}
		}

		public static final int getTypeId(String type) {
			// Keys are compared exactly and case-sensitively with equals, so the type must be
			// non-null. An unknown key returns 7, which getLabel shows with the default label.
			if (type.equals("mobile")) {
				return 2;
			} else if (type.equals("homePhone")) {
				return 1;
			} else if (type.equals("workPhone")) {
				return 3;
			} else if (type.equals("bussinessFax")) {
				return 4;
			}
			return 7;
		}
	}

	public static final class Email2 implements CommonColumns {
		public static final String getLabel(int label, Context context) {
			switch (label) {
			case 1:
				return "家庭邮箱";
			case 2:
				return "工作邮箱";
			case 3:
				return "备份邮箱";
			case 4:
				return "移动邮箱";
			default:
				return "其他邮箱";
			}
		}

		public static final int getTypeId(String type) {
			if (type.equals("workEmail")) {
				return 2;
			} else if (type.equals("homeEmail")) {
				return 1;
			}
			// Any key other than workEmail or homeEmail gets code 3, which getLabel shows as the
			// label for 3, not the default.
			return 3;
		}
	}

	public static final class Im implements CommonColumns {
		public static final String getLabel(int label, Context context) {
			switch (label) {
			case 4:
				return "QQ";
			case 9:
				return "来往";
			case 10:
				return "旺旺";
			case 11:
				return "新浪微博";
			default:
				return "其他";
			}
		}

		public static final int getTypeId(String protocol) {
			if (protocol.equals("imQQ")) {
				return 4;
			} else if (protocol.equals("imMsn")) {
				return 1;
			} else if (protocol.equals("imWangWang")) {
				return 10;
			} else if (protocol.equals("imYahoo")) {
				return 2;
			}
			// Unknown protocols return -1. imMsn (1) and imYahoo (2) have no case in getLabel, so
			// they show the default label.
			return -1;
		}
	}

	public static final class Organization implements CommonColumns {
		public static final String getLabel(int label, Context context) {
			switch (label) {
			case 3:
				return "公司名称";
			case 4:
				return "部门";
			case 5:
				return "职位";
			default:
				return "其他";
			}
		}

		public static final int getTypeId(String type) {
			if (type.equals("companyName")) {
				return 3;
			} else if (type.equals("department")) {
				return 4;
			} else if (type.equals("title")) {
				return 5;
			}
			// An unknown key returns 2, which getLabel has no case for, so it shows the default
			// label.
			return 2;
		}
	}

	public static final class PostalAddress implements CommonColumns {
		public static final String getLabel(int label, Context context) {
			switch (label) {
			case 1:
				return "家庭住址";
			case 2:
				return "工作地址";
			default:
				return "其他地址";
			}
		}

		public static final int getTypeId(String type) {
			if (type.equals("homeAddress")) {
				return 1;
			} else if (type.equals("bussinessAddress")) {
				return 2;
			}
			return 3;
		}
	}

	public static final class SocialSite implements CommonColumns {
		public static final String getLabel(int label, Context context) {
			switch (label) {
			case 1:
				return "新浪微博";
			case 2:
				return "腾讯微博";
			case 3:
				return "人人网";
			case 4:
				return "开心网";
			default:
				return "其他";
			}
		}

		public static final int getTypeId(String type) {
			if (type.equals("xinlangweibo")) {
				return 1;
			} else if (type.equals("tengxunweibo")) {
				return 2;
			} else if (type.equals("renren")) {
				return 3;
			} else if (type.equals("kaixin")) {
				return 4;
			}
			// Unknown keys return -1, which getLabel shows with the default label.
			return -1;
		}
	}

	public static final class Website implements CommonColumns {
		public static final String getLabel(int label, Context context) {
			switch (label) {
			case 1:
			// Codes 1 and 4 share one label, and homepage maps to 1.
			case 4:
				return "个人主页";
			case 2:
				return "博客";
			case 5:
				return "工作网址";
			default:
				return "其他网址";
			}
		}

		public static final int getTypeId(String type) {
			if (type.equals("homepage")) {
				return 1;
			}
			return 7;
		}
	}

	public static final class Event implements CommonColumns {
		public static final String getLabel(int label, Context context) {
			switch (label) {
			case 2:
				return "纪念日";
			case 1:
				return "生日";
			default:
				return "其他";
			}
		}

		public static final int getTypeId(String type) {
			if (type.equals("birthday")) {
				return 1;
			} else if (type.equals("anniversary")) {
				return 2;
			}
			// An unknown key returns 1, the same code as birthday.
			return 1;
		}
	}

}
