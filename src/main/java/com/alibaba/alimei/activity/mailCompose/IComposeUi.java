/*
 * Lets the compose screen hand over its recipients, subject, both bodies and the new-mail flag so
 * they can be saved.
 */
package com.alibaba.alimei.activity.mailCompose;

import com.alibaba.alimei.sdk.model.AddressModel;

import java.util.List;

public interface IComposeUi {

    void save(List<AddressModel> to, List<AddressModel> cc, List<AddressModel> bcc, String subject, String htmlContent, String textContent, boolean isNewMail);
}
