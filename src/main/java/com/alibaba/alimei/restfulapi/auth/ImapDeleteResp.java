/*
 * Empty result type for deleteImapAccount callbacks; it holds no fields.
 */
package com.alibaba.alimei.restfulapi.auth;

public class ImapDeleteResp {
}
