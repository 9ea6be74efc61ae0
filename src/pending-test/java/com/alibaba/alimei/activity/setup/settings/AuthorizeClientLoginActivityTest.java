package com.alibaba.alimei.activity.setup.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.alibaba.alimei.lanucher.HostAliMailApplication;
import com.alibaba.cloudmail.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * J52: the client-login screen of the middle version opens from the manifest under its own title bar
 * (AlimeiActionBarBaseActivity with SetupTitleBar), offers the authorization code, and its back
 * button leaves it. It runs on the app's own Application (BaseActivity reads the settings the start opens), so
 * it waits here with the start tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class, sdk = 35)
public class AuthorizeClientLoginActivityTest {

    @Test
    public void opensUnderItsTitleBarAndBackLeaves() {
        AuthorizeClientLoginActivity activity =
                Robolectric.buildActivity(AuthorizeClientLoginActivity.class).setup().get();

        TextView title = activity.findViewById(R.id.title_text);
        TextView next = activity.findViewById(R.id.title_next);
        assertEquals(activity.getString(R.string.alm_client_login), title.getText().toString());
        assertEquals(View.VISIBLE, next.getVisibility());
        assertEquals(activity.getString(R.string.alm_add_authorize_code), next.getText().toString());

        activity.findViewById(R.id.title_back).performClick();
        assertTrue(activity.isFinishing());
    }

    /** An icon action replaces the title and the text buttons; the same icon is added once. */
    @Test
    public void iconActionReplacesTitleAndIsAddedOnce() {
        AuthorizeClientLoginActivity activity =
                Robolectric.buildActivity(AuthorizeClientLoginActivity.class).setup().get();
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };

        assertNotNull(activity.addActionBar(R.drawable.new_action_bar_back_selector, listener));
        assertNull(activity.addActionBar(R.drawable.new_action_bar_back_selector, listener));

        assertEquals(View.GONE, activity.findViewById(R.id.title_text).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.title_next).getVisibility());
        assertEquals(1, ((android.view.ViewGroup) activity.findViewById(R.id.alm_actionbar_actions)).getChildCount());
    }
}
