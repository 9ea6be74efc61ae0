package com.alibaba.alimei.contact.interfaceimpl.mvp;

import mvp.BasePresenter;

/**
 * Adds nothing to BasePresenter; MailGroupAdminPresenter builds on it.
 */
public class MailGroupAdminBase extends BasePresenter {
}
