/*
 * Subclasses BasePresenter without adding or overriding any member.
 */
package com.alibaba.alimei.contact.interfaceimpl.mvp;

import mvp.BasePresenter;

public class MailGroupMemberBase3 extends BasePresenter {
}
