/*
 * Hosts a CategoryContactListFragment and takes its title from the "key_title" intent extra. The
 * fragment is created once and gets every extra of the launching intent as its arguments. Activity
 * results go through the base handling first, then to the fragment.
 */
package com.alibaba.alimei.contact.interfaceimpl.activity

import android.content.Intent
import android.os.Bundle
import app.contact.res.ContactLayouts
import com.alibaba.alimei.contact.interfaceimpl.activity.base.ContactBaseActivity
import com.alibaba.alimei.contact.interfaceimpl.fragment.CategoryContactListFragment
import com.alibaba.alimei.contact.interfaceimpl.fragment.base.ContactBaseFragment

class ContactCategoryListActivity : ContactBaseActivity() {

    private var contactListFragment: CategoryContactListFragment? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded so the fragment sees them too. Nothing is forwarded if the
        // fragment has not been created yet.
        contactListFragment?.onActivityResult(requestCode, resultCode, data)
    }
    
    override fun onCreate(savedInstanceState:Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        // If the extra is absent, getStringExtra returns null, and that null is passed as the
        // title.
        setTitle(intent?.getStringExtra("key_title"))
    }

    /**
     * 创建ContentFragment
     */
    override fun createContentFragment(): ContactBaseFragment? {
        // The cached field makes repeated calls return the same instance, with its arguments
        // already set.
        if (contactListFragment == null) {
            contactListFragment = CategoryContactListFragment()
            val bundle = Bundle()
            intent?.let {
                bundle.putAll(it.extras)
            }
            contactListFragment?.arguments = bundle
        }

        return contactListFragment
    }

    override fun getLayoutResId(): Int {
        return ContactLayouts.contentLayout
    }
}
