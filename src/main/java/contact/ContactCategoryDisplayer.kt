/*
 * Answers the contact category displayer's contact API lookup by passing the same account name,
 * which may be null, to the component provider.
 */
package contact

import com.alibaba.alimei.contact.api.ContactApi
import com.alibaba.alimei.contact.displayer.AbsContactCategoryDisplayer
import mail.provider.ComponentProvider

class ContactCategoryDisplayer protected constructor(accountName: String?): AbsContactCategoryDisplayer(accountName) {
    override fun getContactApi(accountName: String?): ContactApi? {
        return ComponentProvider.getContactApi(accountName)
    }
}
