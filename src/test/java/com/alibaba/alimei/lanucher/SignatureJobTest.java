/*
 * Covers the signature round trip over three screens. The test reaches the signature page through
 * the settings hub, types a signature and leaves with back. It then reopens the page from the hub
 * to check the kept value, and backs out of both pages to the main screen. There, compose from the
 * mail list must start with the signature in its rich editor body, which is located by a
 * depth-first search of the compose view tree.
 */
package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.settinginterface.library.impl.activity.AliMeiSettings;
import com.alibaba.alimei.settinginterface.library.impl.activity.SettingsSignatureActivity;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.activity.MessageCompose;
import com.alibaba.alimei.ui.library.fragment.MailListFragmentEx;
import com.alibaba.mail.base.widget.RichEditor;

import app.res2.ViewIds;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A signature typed on the signature page is saved on leaving it, shows again when the page reopens,
 * and a new mail written from the mail tab starts with it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class SignatureJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void signatureIsStoredAndShownAgain() throws Exception {
        MainActivity main = harness.logInAsAlice();
        main.findViewById(ResourceIds.resIdLowerG0).performClick();
        StartHarness.settle();
        AliMeiSettings hub = harness.followTo(main, AliMeiSettings.class);

        hub.findViewById(ViewIds.signature).performClick();
        StartHarness.settle();
        SettingsSignatureActivity page = harness.followTo(hub, SettingsSignatureActivity.class);
        EditText edit = page.findViewById(ViewIds.resIdSignatureEdit);
        edit.setText("Cheers, Alice");
        // Back goes through the dispatcher, so any back callbacks the page registered run as on a
        // user's back press, unlike a plain finish().
        page.getOnBackPressedDispatcher().onBackPressed();
        StartHarness.settle();
        // The page must close on back.
        assertTrue(page.isFinishing());

        hub.findViewById(ViewIds.signature).performClick();
        StartHarness.settle();
        // A new page instance, so the text shown must come from what was stored, not from the
        // first page's field.
        SettingsSignatureActivity again = harness.followTo(hub, SettingsSignatureActivity.class);
        assertEquals("Cheers, Alice", ((EditText) again.findViewById(ViewIds.resIdSignatureEdit)).getText().toString());
        again.getOnBackPressedDispatcher().onBackPressed();
        // Backs out of both pages so the next steps start again from main.
        hub.getOnBackPressedDispatcher().onBackPressed();
        StartHarness.settle();

        MailListFragmentEx list = MailScreens.findFragment(main.getSupportFragmentManager(), MailListFragmentEx.class);
        list.getActivity().findViewById(ResourceIds.compose).performClick();
        StartHarness.settle();
        MessageCompose compose = harness.followTo(main, MessageCompose.class);
        // getHtml gives the body's markup, hence contains rather than equals: the signature sits
        // among other markup.
        String body = editor(compose.getWindow().getDecorView()).getHtml();
        assertTrue(body, body.contains("Cheers, Alice"));
    }

    /**
     * Depth-first, children in order, returning the first RichEditor found. It returns null when
     * the tree has none, so the caller's getHtml would then throw NullPointerException.
     */
    private static RichEditor editor(View root) {
        if (root instanceof RichEditor) {
            return (RichEditor) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RichEditor found = editor(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
