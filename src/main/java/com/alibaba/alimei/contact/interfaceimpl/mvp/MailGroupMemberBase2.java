package com.alibaba.alimei.contact.interfaceimpl.mvp;

import mvp.BasePresenter;

/**
 * Adds nothing to BasePresenter; MailGroupMemberPresenter builds on it.
 */
public class MailGroupMemberBase2 extends BasePresenter {
}
