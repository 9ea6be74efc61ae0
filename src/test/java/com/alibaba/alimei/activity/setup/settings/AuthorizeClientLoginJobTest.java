package com.alibaba.alimei.activity.setup.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.alimei.lanucher.HostAliMailApplication;
import com.alibaba.alimei.lanucher.StartHarness;
import com.alibaba.alimei.widget.mail.CustomStringListDialog;
import com.alibaba.cloudmail.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/**
 * The client-login screen of the middle version, started by its manifest entry after the app's
 * start, shows its title and the authorization-code action on its own title bar, apart at 320 dp,
 * and its back button shows its icon and leaves it; a list dialog on it shows its title.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class, qualifiers = "w320dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AuthorizeClientLoginJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void opensUnderItsTitleBarAndBackLeaves() throws Exception {
        Intent intent = new Intent(harness.app, AuthorizeClientLoginActivity.class);
        assertNotNull(harness.app.getPackageManager().resolveActivity(intent, 0));
        AuthorizeClientLoginActivity activity =
                Robolectric.buildActivity(AuthorizeClientLoginActivity.class, intent).setup().get();

        TextView title = activity.findViewById(R.id.title_text);
        TextView next = activity.findViewById(R.id.title_next);
        assertEquals(activity.getString(R.string.alm_client_login), title.getText().toString());
        assertEquals(View.VISIBLE, next.getVisibility());
        assertEquals(activity.getString(R.string.alm_add_authorize_code), next.getText().toString());
        // on a narrow phone the button keeps the bar's right end, and the title ends left of it, cut with "…" when too long
        StartHarness.settle();
        assertEquals(activity.findViewById(R.id.title_bar).getWidth(), next.getRight());
        assertTrue(activity.findViewById(R.id.titleView).getLeft() + title.getRight() <= next.getLeft());
        activity.setTitle("Client login with an authorization code");
        StartHarness.settle();
        assertTrue(activity.findViewById(R.id.titleView).getLeft() + title.getRight() <= next.getLeft());
        assertTrue(title.getLayout().getEllipsisCount(0) > 0);

        // the list dialog shows its title over its rows
        CustomStringListDialog dialog = new CustomStringListDialog(activity);
        dialog.setTitle("Send from");
        dialog.setDataList(Arrays.asList(StartHarness.ALICE, "bob@example.com"));
        dialog.show();
        StartHarness.settle();
        TextView dialogTitle = dialog.getCustomView().findViewById(R.id.title);
        assertTrue(dialogTitle.isShown());
        assertEquals("Send from", dialogTitle.getText().toString());
        assertTrue(dialogTitle.getHeight() > 0);
        StartHarness.screenshot(activity, "client-login-320dp");
        dialog.dismiss();

        // the back control shows its icon, and a tap on it leaves
        TextView back = activity.findViewById(R.id.title_back);
        assertTrue(back.isShown() && back.getCompoundDrawables()[0].getBounds().width() > 0);
        back.performClick();
        assertTrue(activity.isFinishing());
    }
}
