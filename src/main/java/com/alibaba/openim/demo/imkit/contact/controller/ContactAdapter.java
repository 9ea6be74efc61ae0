/*
 * List adapter for Contact items under the "contact_list" domain category. It can remove one
 * contact by id and then refresh the list.
 */
package com.alibaba.openim.demo.imkit.contact.controller;

import android.content.Context;

import com.alibaba.openim.demo.imkit.base.ListAdapter;
import com.alibaba.openim.demo.imkit.contact.model.Contact;

public class ContactAdapter extends ListAdapter<Contact> {

	@Override
	protected String getDomainCategory() {
		return "contact_list";
	}

	public ContactAdapter(Context context) {
		super(context);
	}

	public void removeContact(String name) {
		// Removes only the first contact whose id equals the argument. The list is refreshed even
		// when nothing matched.
		for (int i = 0; i < mList.size(); i++) {
			Contact contact = mList.get(i);
			if (contact.getId().equals(name)) {
				mList.remove(contact);
				break;
			}
		}
		notifyDataSetChanged();
	}

}
