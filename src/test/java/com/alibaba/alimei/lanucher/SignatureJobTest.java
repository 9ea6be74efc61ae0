package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.settinginterface.library.impl.activity.AliMeiSettings;
import com.alibaba.alimei.settinginterface.library.impl.activity.SettingsSignatureActivity;
import com.alibaba.alimei.ui.library.ResourceIds;

import app.res2.ViewIds;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J27: a signature typed on the signature page is saved on leaving it and shows again when the page reopens. */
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
        page.getOnBackPressedDispatcher().onBackPressed();
        StartHarness.settle();
        assertTrue(page.isFinishing());

        hub.findViewById(ViewIds.signature).performClick();
        StartHarness.settle();
        SettingsSignatureActivity again = harness.followTo(hub, SettingsSignatureActivity.class);
        assertEquals("Cheers, Alice", ((EditText) again.findViewById(ViewIds.resIdSignatureEdit)).getText().toString());
    }
}
