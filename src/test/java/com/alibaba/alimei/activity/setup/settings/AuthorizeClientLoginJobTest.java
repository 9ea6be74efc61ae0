package com.alibaba.alimei.activity.setup.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.alimei.lanucher.HostAliMailApplication;
import com.alibaba.alimei.lanucher.StartHarness;
import com.alibaba.cloudmail.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * J52: the client-login screen of the middle version, started by its manifest entry after the app's
 * start, shows its title and the authorization-code action on its own title bar, and its back
 * button leaves it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class AuthorizeClientLoginJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void opensUnderItsTitleBarAndBackLeaves() {
        Intent intent = new Intent(harness.app, AuthorizeClientLoginActivity.class);
        assertNotNull(harness.app.getPackageManager().resolveActivity(intent, 0));
        AuthorizeClientLoginActivity activity =
                Robolectric.buildActivity(AuthorizeClientLoginActivity.class, intent).setup().get();

        TextView title = activity.findViewById(R.id.title_text);
        TextView next = activity.findViewById(R.id.title_next);
        assertEquals(activity.getString(R.string.alm_client_login), title.getText().toString());
        assertEquals(View.VISIBLE, next.getVisibility());
        assertEquals(activity.getString(R.string.alm_add_authorize_code), next.getText().toString());
        // laid out as on a phone: the button at the bar's right end, apart from the centred title
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        assertEquals(activity.findViewById(R.id.title_bar).getWidth(), next.getRight());
        assertTrue(next.getLeft() >= activity.findViewById(R.id.titleView).getRight());

        activity.findViewById(R.id.title_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
