/*
 * Lists the integer error codes of the space module. A few small codes (1, 2 and 1144) stand
 * alone, zero means success and 0x0fffffff means unknown. The rest are offsets added to one common
 * base, which keeps them clear of the small values.
 */
package com.alibaba.alimei.space.constant;

public class SpaceErrorCode {

    /**
     * Codes 1 and 2 are small plain values below the base, unlike most codes in this class.
     */
    public static final int MMS_NET_WORK_ERROR = 1;

    public static final int MMS_ERR_LOCAL_ITEM_UNEXIST = 2;

    public static final int MMS_ERR_SPACE_NO_PERMISSION = 1144;


    /**
     * 0x0fffffff is 268435455, which is larger than every base-derived code here; the highest of
     * those is the base plus 2002.
     */
    public static final int MMS_ERR_UNKNOWN = 0x0fffffff;
    /**
     * Zero is the success value; any other code from this class signals a failure.
     */
    public static final int MMS_ERR_OK = 0x00000000;


    /**
     * The base 0x0f000000 equals 251658240. For example, the item-missing code below is 251658240
     * + 0x0A = 251658250.
     */
    public static final int MMS_ERR_BASE = 0x0f000000;

    /**
     * Each offset from 0x01 through 0x27 is used exactly once, but not all are declared in
     * ascending order: 0x1c appears further down, and 0x24 is declared just after 0x25.
     */
    public static final int MMS_ERR_PARAM_EMPTY = MMS_ERR_BASE + 0x01;            //必须参数为空
    public static final int MMS_ERR_PARAM_INVALID = MMS_ERR_BASE + 0x02;        //参数非法
    public static final int MMS_ERR_USER_ACL_DENY = MMS_ERR_BASE + 0x03;        //用户ACL验证出错
    public static final int MMS_ERR_USER_EXISTS = MMS_ERR_BASE + 0x04;            //用户已经存在
    public static final int MMS_ERR_USER_UNEXIST = MMS_ERR_BASE + 0x05;            //用户不存在
    public static final int MMS_ERR_USER_IDFMT = MMS_ERR_BASE + 0x06;            //无效的用户id
    public static final int MMS_ERR_SPACE_EXCEED = MMS_ERR_BASE + 0x07;            //用户空间已满
    public static final int MMS_ERR_NAME_INVALID = MMS_ERR_BASE + 0x08;            //items名字非法
    public static final int MMS_ERR_NAME_TOOLONG = MMS_ERR_BASE + 0x09;            //items名字太长
    public static final int MMS_ERR_ITEM_UNEXIST = MMS_ERR_BASE + 0x0A;            //items不存在
    public static final int MMS_ERR_ITEM_EXIST = MMS_ERR_BASE + 0x0B;            //items已存在
    public static final int MMS_ERR_TOOMANY_ITEM = MMS_ERR_BASE + 0x0C;            //items太多
    public static final int MMS_ERR_DIR_TOODEEP = MMS_ERR_BASE + 0x0D;            //目录层次太深
    public static final int MMS_ERR_ITEM_ISFILE = MMS_ERR_BASE + 0x0E;            //items是文件
    public static final int MMS_ERR_ITEM_ISDIR = MMS_ERR_BASE + 0x0F;            //items是目录
    public static final int MMS_ERR_MOVETO_DESCEND = MMS_ERR_BASE + 0x10;        //移动自身的子目录
    public static final int MMS_ERR_ITEM_UNDELETABLE = MMS_ERR_BASE + 0x11;        //items不可删除
    public static final int MMS_ERR_ITEM_UNMOVABLE = MMS_ERR_BASE + 0x12;        //items不可移动
    public static final int MMS_ERR_ITEM_UNUPDATE = MMS_ERR_BASE + 0x13;        //items不可修改
    public static final int MMS_ERR_ITEM_EXPIRED = MMS_ERR_BASE + 0x14;            //items已过期
    public static final int MMS_ERR_SHAREDTO_ITEM_EXCEED = MMS_ERR_BASE + 0x15;            //sharedTo items超过阀值
    public static final int MMS_ERR_SHAREDFROM_ITEM_EXCEED = MMS_ERR_BASE + 0x16;            //sharedFrom items超过阀值
    public static final int MMS_ERR_SHAREDLIST_EXCEED = MMS_ERR_BASE + 0x17;            //共享账户列表超过阀值
    public static final int MMS_ERR_USER_IN_SHAREDLIST = MMS_ERR_BASE + 0x18;            //用户已经在共享账户列表
    public static final int MMS_ERR_SHARED_ITEM_EXIST = MMS_ERR_BASE + 0x19;        // 该条目已经共享
    public static final int MMS_ERR_USER_IS_LOCKED = MMS_ERR_BASE + 0x1a;            // 用户被锁住
    public static final int MMS_ERR_ITEM_CRASH = MMS_ERR_BASE + 0x1b;        // items存在冲突，导致操作失败
    public static final int MMS_ERR_SYSTEM = MMS_ERR_BASE + 0x1d;        // 系统错误
    //分享的时候打包数量超过阀值
    public static final int MMS_ERR_PACK_ITEM_EXCEED = MMS_ERR_BASE + 0x1e;            //items超过阀值
    //分享的时候禁止移动环形路径,比如a/分享到a/b里
    public static final int MMS_ERR_FORBID_MOVE = MMS_ERR_BASE + 0x1f;
    //packitem的目标地址在临时空间(tempSpace/)
    public static final int MMS_ERR_COPY_TO_TEMP_SPACE = MMS_ERR_BASE + 0x20;
    //使用系统保留空间的名字分享
    public static final int MMS_ERR_SYS_RESERVED_NAME = MMS_ERR_BASE + 0x21;
    //拷贝文件时，源是目录，目标是其子目录
    public static final int MMS_ERR_COPYTO_DESCEND = MMS_ERR_BASE + 0x22;
    //拷贝文件的数量超过阀值
    public static final int MMS_ERR_COPY_ITEM_EXCEED = MMS_ERR_BASE + 0x23;
    //系统保留空间tempSpace/，不能手动创建目录
    public static final int MMS_ERR_CREATE_DIR_IN_TEMPSPACE = MMS_ERR_BASE + 0x1c;
    //domain超过容量
    public static final int MMS_ERR_DOMAIN_CAPACITY_EXCEED = MMS_ERR_BASE + 0x25;
    //用户超过容量
    public static final int MMS_ERR_USER_CAPACITY_EXCEED = MMS_ERR_BASE + 0x24;
    //同一目录下出现同名文件
    public static final int MMS_ERR_FILENAME_EXIST_IN_SAME_FOLDER = MMS_ERR_BASE + 0x26;
    //删除目录返回的错误码，判断是否删除非空文件夹
    public static final int MMS_ERR_DIR_NOT_EMPTY = MMS_ERR_BASE + 0x27;

    /**
     * These offsets are decimal, not hex, so this code is 251658240 + 2001 = 251660241, well above
     * the 0x01 to 0x27 range.
     */
    public static final int MMS_ERR_ATTACHMENT_UNEXIST = MMS_ERR_BASE + 2001;


    public static final int MMS_ERR_ASYNC_MSG_CRASH = MMS_ERR_BASE + 2002;            //异步消息冲突

    public static final int MMS_ERR_DELETE_SYS_MSG = MMS_ERR_BASE + 1000;            //删除系统消息出错
    /**
     * This differs from MMS_ERR_SPACE_NO_PERMISSION, which is the plain value 1144 with no base
     * added.
     */
    public static final int MMS_ERR_NO_PERMISSION = MMS_ERR_BASE + 1001;            //没有操作权限

    /**
     * Shares the decimal offset range with 2001 and 2002, so any new decimal offset must avoid
     * 1000, 1001 and 2000 to 2002.
     */
    public static final int MMS_ERR_SERVICE_BUSY = MMS_ERR_BASE + 2000;                //服务不可用


}
