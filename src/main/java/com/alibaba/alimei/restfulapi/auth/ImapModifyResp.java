/*
 * Empty result type for modifyImapAccount callbacks; it holds no fields.
 */
package com.alibaba.alimei.restfulapi.auth;

public class ImapModifyResp {
}
