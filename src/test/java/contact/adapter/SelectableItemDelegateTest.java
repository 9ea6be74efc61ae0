/*
 * Checks the row views that SelectableItemDelegate builds for the department chain. The adapter
 * gets the chain's models and the selected department's id. getView fills each row with the
 * department name and picks the text colour by whether the row's id matches the selected one. It
 * hides the divider on the last position. The test walks a three-level chain and compares each row
 * with expected arrays.
 */
package contact.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.alimei.contact.model.DepartmentChainInfoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import app.contact.res.ColorIds;
import app.contact.res.ContactIds;

/**
 * The department chain above the organisation directory: the current department is
 * highlighted, the others are not, and only the last entry has no divider after it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class)
public class SelectableItemDelegateTest {

    @Test
    public void marksCurrentDepartmentAndDropsLastDivider() {
        Application context = RuntimeEnvironment.getApplication();
        SelectableItemDelegate adapter = new SelectableItemDelegate(context);
        // Ordered from root to leaf: Company, Sales, Sales East.
        adapter.setItems(Arrays.asList(
                new DepartmentChainInfoModel("root", "Company"),
                new DepartmentChainInfoModel("d1", "Sales"),
                new DepartmentChainInfoModel("d2", "Sales East")));
        // Selecting the middle id d1 puts the highlight on row 1 only, so a mistake that
        // highlighted the first or last row would show.
        adapter.setSelectedId("d1");
        FrameLayout parent = new FrameLayout(context);

        int highlight = context.getResources().getColor(ColorIds.highlight_text);
        int normal = context.getResources().getColor(ColorIds.normal_text);
        int[] expectedColors = {normal, highlight, normal};
        // Dividers show on rows 0 and 1; row 2, the last of three, has it GONE.
        int[] expectedDividers = {View.VISIBLE, View.VISIBLE, View.GONE};
        String[] names = {"Company", "Sales", "Sales East"};
        for (int i = 0; i < 3; i++) {
            // Passing null as convertView asks for a new row for each position.
            View row = adapter.getView(i, null, parent);
            TextView name = row.findViewById(ContactIds.item_name);
            assertEquals(names[i], name.getText().toString());
            // The message names the row, so a failure tells which position is wrong.
            assertEquals("colour of row " + i, expectedColors[i], name.getCurrentTextColor());
            assertEquals("divider of row " + i, expectedDividers[i],
                    row.findViewById(ContactIds.item_divider).getVisibility());
        }
    }
}
