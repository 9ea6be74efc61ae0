/*
 * Subclasses ContactSelectPresenter without adding or overriding any member.
 */
package com.alibaba.alimei.contact.interfaceimpl.mvp;

public class MailGroupSearchBase extends ContactSelectPresenter {
}
