package com.alibaba.alimei.emailcommon.mail;

/**
 * What Folder.fetch should load for each message. No caller sets items yet, so it holds none.
 */
public class FetchProfile {
}
