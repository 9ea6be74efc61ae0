/*
 * Groups the protocol's numeric action codes, folder types, mail refer types and iCalendar text
 * values into nested holders whose public constants callers read statically. Several holders give
 * one number to two names, and the ActionV2 and FolderAction sets number the same operation
 * differently, so a code has meaning only together with the holder it came from.
 */
package com.alibaba.alimei.restfulapi.data;

/**
 * Restful 服务器端协议相关常量定义
 * 
 */
public abstract class Constants {

    public static class ActionV2 {
        // 通用Action
        public static final int QUERY = 0;
        /**
         * Add and Modify both equal 1, so the number alone cannot tell them apart and a switch
         * cannot list both as case labels.
         */
        public static final int Add = 1;
        public static final int Modify = 1;
        public static final int Delete = 3;
        public static final int Move = 4;
        public static final int ReadStatusChanged = 5;
        public static final int FlagChange = 6;
        public static final int TagChange = 7;
        /**
         * InviteResponse, BatchDelete and DELETE_ITEM all equal 8, and BatchMove and FocusOn both
         * equal 9; the same switch limit holds.
         */
        public static final int InviteResponse = 8;
        public static final int BatchDelete = 8;
        public static final int BatchMove = 9;
        public static final int FocusOn = 9;
        public static final int AddMember = 10;
        public static final int DeleteMember = 11;
        public static final int RemindSet = 12;

        /**
         * These folder codes match FolderActionV2: 50 save (Update and Add there), 52 delete, 53
         * move.
         */
        public static final int FolderSave = 50;
        public static final int FolderDelete = 52;
        public static final int FolderMove = 53;

        // 项目管理
        public static final int ProjectAdd = 100;
        public static final int ProjectUpdate = 101;
        public static final int ProjectFocus = 102;
        public static final int ProjectUnfocus = 103;
        public static final int ProjectInviteMember = 104;
        public static final int ProjectRemoveMember = 105;
        public static final int ProjectQuit = 106;

        public static final int UserTagAdd = 60;
        public static final int UserTagDelete = 62;

        public static final int DELETE_ITEM = 8;

        /**
         * The only constructor is private, so code outside Constants cannot create an ActionV2.
         */
        private ActionV2() {

        }
    }

    /**
     * Update and Add share 50, so a folder add and a folder update carry the same action value.
     */
    public static class FolderActionV2 {
        public static final int Update = 50;
        public static final int Add = 50;
        public static final int Delete = 52;
        public static final int Move = 53;

        private FolderActionV2() {

        }
    }

    /**
     * An abstract inner class whose static final fields are compile-time constants, so callers
     * read Constants.FolderAction.ADD without any instance. Its MODIFY is 2 while ActionV2.Modify
     * is 1, so codes from the two sets must not be mixed.
     */
    public abstract class FolderAction {
        public static final int ADD = 1;
        public static final int MODIFY = 2;
        public static final int DELETE = 3;
    }

    /**
     * Extends FolderAction, so Action.ADD, MODIFY and DELETE resolve to 1, 2 and 3, and MOVE
     * continues at 4.
     */
    public abstract class Action extends FolderAction {
        public static final int MOVE = 4;

        /**
         * <pre>
         * 设置邮件阅读状态
         * </pre>
         */
        public static final int SET_READ_FLAG = 5;

        /**
         * <code>SET_FAVARITE_FLAG = 6;</code>
         * 
         * <pre>
         * 设置邮件收藏标记
         * </pre>
         */
        public static final int SET_FAVARITE_FLAG = 6;

        /**
         * <code>SYNC_TAG = 6;</code>
         * 
         * <pre>
         * 邮件打标
         * </pre>
         */
        public static final int SYNC_TAG = 6;

        /**
         * <code>ADD_TAG = 11;</code>
         * 
         * <pre>
         * 邮件打标
         * </pre>
         */
        public static final int ADD_TAG = 11;

        /**
         * <code>REMOVE_TAG = 12;</code>
         * 
         * <pre>
         * 邮件取消打标
         * </pre>
         */
        public static final int REMOVE_TAG = 12;
    }

    /**
     * The type numbers are sparse, with gaps between them, so treat them as separate values rather
     * than a range to iterate.
     */
    public abstract class FolderType {

        /**
         * Inbox type
         */
        public static final int TYPE_INBOX = 2;
        /**
         * Draft type
         */
        public static final int TYPE_DRAFT = 3;
        /**
         * Deleted
         */
        public static final int TYPE_DELETED = 4;
        /**
         * Sent type
         */
        public static final int TYPE_SENT = 5;
        /**
         * Spam
         */
        public static final int TYPE_SPAM = 6;
        /**
         * calendar event
         */
        public static final int TYPE_CALENDAR = 8;
        /**
         * contact
         */
        public static final int TYPE_CONTACT = 9;
        /**
         * email user
         */
        public static final int TYPE_EMAIL_USER = 12;

        /**
         * shared calendar
         */
        public static final int TYPE_SHARED_CALENDAR = 13;

        /**
         * Equals TYPE_SHARED_CALENDAR, so a type of 13 matches both names.
         */
        public static final int TYPE_CALENDAR_USER = 13;

        /**
         * contact user
         */
        public static final int TYPE_CONTACT_USER = 14;

        /**
         * recent contact
         */
        public static final int TYPE_CONTACT_RECENT = 15;

        /**
         * black list contact
         */
        public static final int TYPE_CONTACT_BLACK_LIST = 16;

        /**
         * personal info contact
         */
        public static final int TYPE_CONTACT_PERSONAL_INFO = 17;

        /**
         * mail read list
         */
        public static final int TYPE_MAIL_READLIST = 18;

        /**
         * NOTICE type
         */
        public static final int TYPE_NOTICE = 30;


        /**
         * Chat type
         */
        public static final int TYPE_CHAT = 31;

        /**
         * Domain type
         */
        public static final int TYPE_DOMAIN = 41;

        /**
         * Team type
         */

        public static final int TYPE_TEAM = 42;
        /**
         * Team member
         */

        public static final int TYPE_TEAM_MEMBER = 43;

        /**
         * VOIP type
         */
        public static final int TYPE_VOIP = 99;

        /**
         * Outbox type
         */
        public static final int TYPE_OUTBOX = 100;

    }

    /**
     * The codes are odd numbers from 1 to 13, listed out of numeric order: ROLLBACK 9 comes after
     * CLEAR 11.
     */
    public static class DentryAction {
        
        public static final int CREATE = 1;

        public static final int REPATH = 3;
        
        public static final int DELETE = 5;
        
        public static final int RESTORE = 7;

        public static final int CLEAR = 11;
        
        public static final int ROLLBACK = 9;
        
        public static final int COPY = 13;
    }
    /**
     * Compare these with equals, since the same text may arrive in a separate String instance.
     */
    public abstract static class EventClass {

        public static final String PUBLIC = "PUBLIC";
        /**
         * need access. can be viewed, but need authorization
         */
        public static final String PRIVATE = "PRIVATE";
        /**
         * no access. can only be viewed by the calendar owner
         * (do not use, because that should be controlled by access authority,
         * not a class type)
         */
        @Deprecated
        public static final String CONFIDENTIA = "CONFIDENTIA";

    }

    /**
     * The seven strings match the FREQ values of an iCalendar recurrence rule, from SECONDLY to
     * YEARLY.
     */
    public abstract static class EventRecurRuleFreq {
        public static final String SECONDLY = "SECONDLY";
        public static final String MINUTELY = "MINUTELY";
        public static final String HOURLY = "HOURLY";
        public static final String DAILY = "DAILY";
        public static final String WEEKLY = "WEEKLY";
        public static final String MONTHLY = "MONTHLY";
        public static final String YEARLY = "YEARLY";
    }

    public abstract class EventStatus {
        public static final String TENTATIVE = "TENTATIVE";
        public static final String CONFIRMED = "CONFIRMED";
        public static final String CANCELLED = "CANCELLED";
    }

    /**
     * The names differ from the text they hold: NO_RESPONSE is NEEDS-ACTION, ACCEPT is ACCEPTED
     * and DECLINE is DECLINED, so parsing incoming text must compare against the values; TENTATIVE
     * is the same text as EventStatus.TENTATIVE.
     */
    public abstract class AttendeeStatus {
        public static final String NO_RESPONSE = "NEEDS-ACTION";
        public static final String ACCEPT = "ACCEPTED";
        public static final String TENTATIVE = "TENTATIVE";
        public static final String DECLINE = "DECLINED";
        public static final String DELEGATED = "DELEGATED";
    }

    /**
     * REQUEST here holds REQ-PARTICIPANT while CalendarMethod.REQUEST holds REQUEST, so the same
     * simple name means different text depending on its holder.
     */
    public abstract class AttendeeRole {
        public static final String REQUEST = "REQ-PARTICIPANT";
        public static final String OPTION = "OPT-PARTICIPANT";
    }

    public abstract static class CalendarMethod {
        public static final String REQUEST = "REQUEST";
        public static final String REPLY = "REPLY";
        public static final String CANCEL = "CANCEL";
        public static final String PUBLISH = "PUBLISH";
    }

    /**
     * Upper-case codes held as strings under lower-case field names.
     */
    public abstract class Operator {
        public static final String alm_operator_cmcc = "CMCC";
        public static final String alm_operator_ctcc = "CTCC";
        public static final String alm_operator_cucc = "CUCC";
    }

    /**
     * Final with a private constructor, so it is neither subclassed nor instantiated;
     * Mail.referType is an int that starts at 0, which none of these three codes uses.
     */
    public static final class MailReferType {
        public static final int TypeNew = 1;
        public static final int TypeReply = 2;
        public static final int TypeForward = 3;

        private MailReferType() {

        }
    }
}
