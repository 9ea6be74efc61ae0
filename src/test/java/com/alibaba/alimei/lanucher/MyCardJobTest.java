package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.alibaba.alimei.contact.interfaceimpl.activity.ContactMyInfoActivity;
import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.settinginterface.library.impl.activity.AliMeiSettings;
import com.alibaba.alimei.ui.library.ResourceIds;

import app.contact.res.ContactIds;
import app.contact.res.StringResIds;
import app.res2.ViewIds;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * J39: alice's account row of the settings hub opens her own contact card, named as the server
 * knows her; the card's avatar row resets her avatar on the server (picking a new one needs the
 * image picker, which waits in src/pending with start-ui).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class MyCardJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void accountRowOpensMyCard() throws Exception {
        MainActivity main = harness.logInAsAlice();
        main.findViewById(ResourceIds.resIdLowerG0).performClick();
        StartHarness.settle();
        AliMeiSettings hub = harness.followTo(main, AliMeiSettings.class);
        ListView accounts = hub.findViewById(ViewIds.accountList);
        View row = null;
        for (int i = 0; i < accounts.getChildCount() && row == null; i++) {
            if (StartHarness.shows(accounts.getChildAt(i), StartHarness.ALICE)) {
                row = accounts.getChildAt(i);
            }
        }
        int position = accounts.getPositionForView(row);
        assertTrue(accounts.performItemClick(row, position, accounts.getItemIdAtPosition(position)));
        StartHarness.settle();
        ContactMyInfoActivity card = harness.followTo(hub, ContactMyInfoActivity.class);
        assertTrue(StartHarness.shows(card.findViewById(ContactIds.nameItem), "Alice"));

        assertTrue(card.findViewById(ContactIds.avatarItem).performClick());
        StartHarness.settle();
        ListView menu = StartHarness.topRoot(card).findViewById(com.alibaba.cloudmail.R.id.list);
        menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 1080, 1920);
        int reset = -1;
        for (int i = 0; i < menu.getChildCount() && reset < 0; i++) {
            reset = StartHarness.shows(menu.getChildAt(i), card.getString(StringResIds.resetAvatar)) ? i : -1;
        }
        assertTrue(menu.performItemClick(menu.getChildAt(reset), reset, menu.getItemIdAtPosition(reset)));
        StartHarness.settle();
        assertTrue(StartHarness.clickText(StartHarness.topRoot(card), card.getString(StringResIds.confirmReset)));
        StartHarness.settle();
        // the app's toasts show a text view of their own
        assertTrue(StartHarness.shows(ShadowToast.getLatestToast().getView(), card.getString(StringResIds.resetAvatarSuccess)));
    }
}
