/*
 * Hosts a StarredContactFragment under the starred-contacts title resource. The fragment is
 * created once and gets every extra of the launching intent as its arguments. Activity results go
 * through the base handling first, then to the fragment.
 */
package com.alibaba.alimei.contact.interfaceimpl.activity

import android.content.Intent
import android.os.Bundle
import app.contact.res.ContactLayouts
import app.contact.res.StringResIds
import com.alibaba.alimei.contact.interfaceimpl.activity.base.ContactBaseActivity
import com.alibaba.alimei.contact.interfaceimpl.fragment.StarredContactFragment
import com.alibaba.alimei.contact.interfaceimpl.fragment.base.ContactBaseFragment

class ContactStarredActivity : ContactBaseActivity() {

    private var starredContactFragment: StarredContactFragment? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded so the fragment sees them too. Nothing is forwarded before the
        // fragment exists.
        starredContactFragment?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * 创建ContentFragment
     */
    override fun createContentFragment(): ContactBaseFragment? {
        // The cached field makes repeated calls return the same instance, without building a new
        // argument bundle.
        if (starredContactFragment == null) {
            starredContactFragment = StarredContactFragment()
            val bundle = Bundle()
            intent?.let {
                bundle.putAll(it.extras)
            }
            starredContactFragment?.arguments = bundle
        }

        return starredContactFragment
    }

    override fun getLayoutResId(): Int {
        return ContactLayouts.contentLayout
    }

    override fun getTitleResId(): Int {
        return StringResIds.starredContactsTitle
    }
}
