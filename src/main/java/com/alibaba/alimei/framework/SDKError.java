/*
 * Enumerates the error kinds the SDK reports, each pairing a code string with a Chinese message
 * for display. Callers pick a constant, then read its code or message through the getters, or log
 * it with toString, which joins the constant name with both values. Most codes are sdk_-prefixed
 * keys, but the Dentry and space entries near the end carry digit-only strings, so code values do
 * not all share one format.
 */
package com.alibaba.alimei.framework;

public enum  SDKError {

    AccountNotLogin("account_not_login", "账号未登录"),
    AccountHasLogin("account_has_login", "账号重复登录"),

    //找不到对应的文件夹
    FolderNotFound("sdk_folder_not_found", "未找到对应文件夹"),

    //找不到space
    SpaceNotFound("sdk_space_not_found", "未找到对应的space"),

    //服务返回数据业务错误
    RpcBusinessError("sdk_rpc_service_error", "服务返回业务错误"),
    /**
     * Unlike RpcBusinessError, this one covers replies whose format or result does not match what
     * the app side expects, rather than a business failure the service reported.
     */
    RpcServerResultError("rpc_server_result_error", "服务器端返回的数据格式或者是结果与app端约定的不符合"),

    //网络不可用
    NetworkError("sdk_rpc_network_erro", "网络不可用"),

    //本地db处理相关的异常错误信息
    DBError("sdk_database_error", "本地db处理相关的异常错误信息"),

    //IO异常
    IOError("sdk_io_error", "IO异常"),
    // 参数为空
    ParamEmpty("sdk_param_empty", "参数为空"),
    // XPN token为空
    XPNEmptyError("sdk_xpn_empty", "XPN token为空"),
    // 参数不合法
    ILLEGAL_ARGUMENT_ERROR("sdk_illegal_argument", "参数不合法"),
    // 该文件夹不支持搜索
    SEARCH_NOT_SUPPORT_ERROR("sdk_search_not_support", "该文件夹不支持搜索"),
    // 不支持的协议版本
    UNSUPPORED_PROTOCOL_VERSION_ERROR("sdk_unsupported_protocol_version", "不支持的协议版本"),
    // 标准协议账号不支持该操作
    STDProtocolNotSupportAction("sdk_std_protocol_not_support_action", "标准协议账号不支持该操作"),
    // SDK内部错误（所需的接口不可用）
    SDKError("sdk_error", "SDK内部错误"),

    // 第三方邮箱（IMAP/SMTP）账号的错误
    CommonAccountConnectionError("sdk_common_account_connection_error", "无法连接邮件服务器"),
    CommonAccountAuthError("sdk_common_account_auth_error", "账号或密码错误"),
    /**
     * The incoming and outgoing variants let callers say which of the two servers rejected the
     * credentials, while CommonAccountAuthError carries no such distinction.
     */
    CommonAccountIncomingAuthError("sdk_common_account_incoming_auth_error", "收件服务器账号或密码错误"),
    CommonAccountOutgoingAuthError("sdk_common_account_outgoing_auth_error", "发件服务器账号或密码错误"),
    CommonOAuthGetTokenFailed("sdk_common_oauth_get_token_failed", "获取授权失败"),
    // 邮件解析失败
    PARSE_ERROR("sdk_parse_error", "邮件解析失败"),
    // 本地找不到邮件
    MailNotFoundInLocal("sdk_mail_not_found_in_local", "本地找不到该邮件"),
    // 下载原邮件附件失败
    DOWNLOAD_ORIGIN_MAIL_ATTACH_ERROR("sdk_download_origin_mail_attach_error", "下载原邮件附件失败"),
    // 正文编码转换失败
    BODY_ENCODING_CONVERT_ERROR("sdk_body_encoding_convert_error", "正文编码转换失败"),
    // EAS服务端返回错误
    EAS_SERVICE_ERROR("sdk_eas_service_error", "EAS服务错误"),
    // EAS网络错误
    EAS_NETWORK_ERROR("sdk_eas_network_error", "EAS网络错误"),

    //未知错误
    Unknown("sdk_unknow", "未知的错误"),

    // 文件创建错误
    DentryCreateBusinessError("130200011", "上传失败"),
    // 文件复制错误
    DentryCopyBusinessError("130200012", "复制失败"),
    // 文件删除错误
    DentryDeleteBusinessError("130200013", "删除失败"),
    // 文件移动错误
    DentryMoveBusinessError("130200014", "移动失败"),
    // 文件重命名错误
    DentryRenameBusinessError("130200015", "重命名失败"),
    // 文件回滚错误
    DentryRestoreBusinessError("130200016", "回滚失败"),
    /**
     * 文件名超限256字符
     */
    DentryNameTooLong("13024002", "文件名超限256字符"),
    /**
     * 文件名不能包含 \ / : * ? " < > |
     */
    DentryNameIllegal("13023001", "文件名不能包含 / * \\ ? : < > \" |"),
    /**
     * 父目录不存在
     */
    DentryParentDirNotFound("13024000", "父目录不存在"),
    /**
     * 文件已存在
     */
    DentryExist("13023003", "文件已存在"),
    /**
     * 云盘容量限制
     */
    DentrySpaceFull("13026000", "云盘容量已满"),
    /**
     * 资源不存在
     */
    DentrySourceNotFound("13023000", "资源未找到"),
    // 文档预览失败
    DentryPreviewDocError("sdk_dentry_preview_doc_error", "文档预览失败"),
    // 文件过大，无法预览（服务端状态 200001）
    DentryPreviewFileTooLarge("200001", "文件过大，无法预览"),
    // 文件参数错误
    DentryParamError("sdk_dentry_param_error", "参数错误"),
    // 无空间权限（服务端结果码 1144）
    SpaceNOPermission("1144", "没有空间权限");

    /**
     * Set once by the constructor and never changed afterwards.
     */
    private final String mErrorCode;

    /**
     * Chinese text meant for display, also fixed at construction.
     */
    private final String mErrorMsg;

    private SDKError(String errorCode, String errorMsg) {
        this.mErrorCode = errorCode;
        this.mErrorMsg = errorMsg;
    }

    /**
     * For the Dentry and space constants this is a digit-only string, not an sdk_ key.
     */
    public String getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    @Override
    public String toString() {
        // Builds a debug string from the constant name plus both fields, so AccountNotLogin gives
        // AccountNotLogin[ errorCode: account_not_login, errorMsg: 账号未登录].
        return this.name() + "[ errorCode: " + mErrorCode + ", errorMsg: " + mErrorMsg + "]";
    }
}
