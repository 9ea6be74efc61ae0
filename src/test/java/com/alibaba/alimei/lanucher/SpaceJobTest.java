package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.cloudmail.R;
import com.alibaba.space.activity.HomePageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.mailserver.SpaceBook;

/**
 * J45: alice opens her cloud space from the mail drawer's space entry; the home page lists the
 * folder her space holds on the stand-in server, and a folder made with "New folder" is created
 * there and listed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
public class SpaceJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void spaceHomeListsFoldersAndCreatesOne() throws Exception {
        SpaceBook book = SpaceBook.of(harness.server);
        book.mkdir(StartHarness.ALICE, null, SpaceBook.ROOT, "Reports");

        MainActivity main = harness.logInAsAlice();
        View entry = main.getWindow().getDecorView().findViewById(ResourceIds.resIdLowerJ0);
        assertNotNull("space entry", entry);
        assertTrue(entry.performClick());
        StartHarness.settle();
        HomePageActivity home = harness.followTo(main, HomePageActivity.class);
        StartHarness.settle();
        assertTrue(StartHarness.shows(StartHarness.topRoot(home), "Reports"));

        assertTrue(home.findViewById(R.id.space_menu_button).performClick());
        PopupWindow menu = shadowOf(harness.app).getLatestPopupWindow();
        ListView items = menu.getContentView().findViewById(R.id.space_content_lv);
        int createDir = position(items, home.getString(R.string.space_create_dir));
        items.performItemClick(items.getChildAt(createDir), createDir, createDir);
        StartHarness.settle();

        View dialog = StartHarness.topRoot(home);
        firstEditText(dialog).setText("Budget");
        assertTrue(StartHarness.clickText(dialog, home.getString(android.R.string.ok)));
        StartHarness.settle();

        assertTrue(StartHarness.shows(StartHarness.topRoot(home), "Budget"));
    }

    private static int position(ListView list, String text) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (StartHarness.shows(list.getChildAt(i), text)) {
                return i;
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    private static EditText firstEditText(View root) {
        if (root instanceof EditText) {
            return (EditText) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
