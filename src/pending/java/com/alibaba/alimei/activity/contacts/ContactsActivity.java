/*
 * Hosts ContactFragment as the whole content of the screen in selection mode, and passes activity
 * results to it; the intent extras say what to pick and whether only one item may be chosen.
 */
package com.alibaba.alimei.activity.contacts;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.alibaba.alimei.activity.BaseUserTrackFragmentActivity;
import com.alibaba.alimei.contacts.fragment.ContactFragment;

public class ContactsActivity extends BaseUserTrackFragmentActivity  {

    public static Intent createPickIntent(final Context context, String pick_type, boolean insertContact) {
        // Pick intents always allow more than one selection.
        return createIntent(context, pick_type, true, false);
    }

    public static Intent createIntent(final Context context, String pick_type, boolean insertContact, boolean single) {
        final Intent intent = new Intent(context, ContactsActivity.class);
        intent.putExtra("is_selection_mode", true);
        intent.putExtra("pick_type", pick_type);
        intent.putExtra("is_single", single);
        return intent;
    }

    private Fragment contactFragment;

    @TargetApi(9)
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		enableGesturePassword(false);
		super.onCreate(savedInstanceState);

		// The tag lookup reuses a fragment the system restored after recreation, instead of
		// stacking a second one on top.
		contactFragment = getSupportFragmentManager().findFragmentByTag("ContactsActivity");
		if (contactFragment == null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

			contactFragment = new ContactFragment();
			transaction.add(android.R.id.content, contactFragment, "ContactsActivity");
			transaction.commit();
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are forwarded to the hosted fragment, whether created by this instance or
        // restored.
        if (contactFragment != null) {
            contactFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
