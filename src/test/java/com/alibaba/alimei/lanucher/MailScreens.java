package com.alibaba.alimei.lanucher;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.alimei.lanucher.activity.MainActivity;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.activity.CMailSearchActivity;
import com.alibaba.alimei.ui.library.adapter.CMailRecyclerListAdapter;
import com.alibaba.alimei.ui.library.fragment.MailListFragmentEx;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the mail job tests look for on the main screen's mail tab. */
final class MailScreens {

    private MailScreens() {
    }

    /** The first added fragment of the type, looked for through the child fragments too. */
    static <T extends Fragment> T findFragment(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            if (fragment.isAdded()) {
                T inner = findFragment(fragment.getChildFragmentManager(), type);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /** The subjects of the mails the mail tab's list holds (time dividers left out). */
    static List<String> listedSubjects(MailListFragmentEx list) {
        CMailRecyclerListAdapter adapter = list.getActiveAdapter();
        List<String> subjects = new ArrayList<>();
        if (adapter == null || adapter.getDataList() == null) {
            return subjects;
        }
        for (MailSnippetModel mail : adapter.getDataList()) {
            if (!mail.isTimeDivider) {
                subjects.add(mail.subject);
            }
        }
        return subjects;
    }

    /** Swipes the mail's row of the mail tab across the list to the left or right, as a finger does. */
    static void swipe(MailListFragmentEx list, String subject, boolean left) {
        View row = scrollToRow(list, subject);
        if (row == null) {
            throw new AssertionError("no row of " + subject);
        }
        RecyclerView rows = (RecyclerView) row.getParent();
        float y = row.getTop() + row.getHeight() / 2f;
        float x = rows.getWidth() / 2f;
        float step = (left ? -1 : 1) * rows.getWidth() / 10f;
        long start = android.os.SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            rows.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start + i * 10,
                    android.view.MotionEvent.ACTION_MOVE, x + i * step, y, 0));
        }
        // a frame drawn mid-swipe, as the screen draws it: the swipe's action shows under the row
        rows.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(rows.getWidth(), rows.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888)));
        rows.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start + 90, android.view.MotionEvent.ACTION_UP,
                x + 8 * step, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StartHarness.settle();
    }

    /** The server id of the listed mail with this subject, or null. */
    static String serverId(MailListFragmentEx list, String subject) {
        for (MailSnippetModel mail : list.getActiveAdapter().getDataList()) {
            if (subject.equals(mail.subject)) {
                return mail.serverId;
            }
        }
        return null;
    }

    /** Scrolls the mail tab's list to the mail with this subject, as a user does, and returns its row (or null). */
    static View scrollToRow(MailListFragmentEx list, String subject) {
        CMailRecyclerListAdapter adapter = list.getActiveAdapter();
        RecyclerView view = recyclerIn(list.getView());
        if (adapter != null && view != null) {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                Object item = adapter.getItem(i);
                if (item instanceof MailSnippetModel && subject.equals(((MailSnippetModel) item).subject)) {
                    view.scrollToPosition(i);
                    StartHarness.settle();
                    break;
                }
            }
        }
        return rowShowing(list.getView(), subject);
    }

    private static RecyclerView recyclerIn(View root) {
        if (root instanceof RecyclerView) {
            return (RecyclerView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = recyclerIn(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row (a RecyclerView's child) that shows the text, or null. */
    static View rowShowing(View root, String text) {
        if (root instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) root;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (StartHarness.shows(list.getChildAt(i), text)) {
                    return list.getChildAt(i);
                }
            }
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View row = rowShowing(group.getChildAt(i), text);
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }

    /** Opens the search screen with the mail tab's search button and types the word into its field. */
    static CMailSearchActivity search(StartHarness harness, MainActivity main, String word) throws Exception {
        MailListFragmentEx list = findFragment(main.getSupportFragmentManager(), MailListFragmentEx.class);
        if (!list.getView().findViewById(ResourceIds.composeButton).performClick()) {
            throw new AssertionError("no search button");
        }
        StartHarness.settle();
        CMailSearchActivity search = harness.followTo(main, CMailSearchActivity.class);
        EditText input = shownEditText(search.getWindow().getDecorView());
        if (input == null) {
            throw new AssertionError("no search field");
        }
        input.setText(word);
        settleSearch();
        return search;
    }

    /** Settles past the search screen's waits (500 ms after typing; results shown together after 100 ms). */
    static void settleSearch() {
        StartHarness.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StartHarness.settle();
    }

    static EditText shownEditText(View root) {
        if (root instanceof EditText && root.isShown()) {
            return (EditText) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = shownEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the row of a shown list (ListView) that shows the text; false when there is none. */
    static boolean tapListRow(View root, String text) {
        return tapRowIn(root, text, false);
    }

    /** Taps the row of a list that shows this text, as a finger on the row does. */
    static boolean clickRow(View root, String text) {
        return tapRowIn(root, text, true);
    }

    /**
     * The walk of both: the first list under the root with a row child that shows the text gets the
     * tap. Only shown ListViews count, unless anyList: then every AdapterView does, and one that
     * does not show the text is laid out tall first.
     */
    private static boolean tapRowIn(View root, String text, boolean anyList) {
        if (anyList ? root instanceof AdapterView : root instanceof ListView && root.isShown()) {
            AdapterView<?> list = (AdapterView<?>) root;
            if (anyList && !StartHarness.shows(list, text)) {
                // rows below the fold (or in a popup not laid out yet): as if scrolled into view
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 20000);
            }
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (StartHarness.shows(row, text)) {
                    int position = list.getPositionForView(row);
                    return list.performItemClick(row, position, list.getItemIdAtPosition(position));
                }
            }
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (tapRowIn(group.getChildAt(i), text, anyList)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps the list's row (made by its adapter) that shows this text. */
    static boolean tapRow(ListView list, String text) {
        int position = positionShowing(list, text);
        return position >= 0 && tapPosition(list, position);
    }

    /** The position of the list's first row (made by its adapter) that shows the text, or -1. */
    static int positionShowing(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (StartHarness.shows(list.getAdapter().getView(i, null, list), text)) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the list's row at this position (the view its adapter makes), as a finger on it does. */
    static boolean tapPosition(ListView list, int position) {
        return list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getItemIdAtPosition(position));
    }

    /** The texts of the shown text views under the root, in layout order. */
    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        if (root instanceof android.widget.TextView && root.getVisibility() == View.VISIBLE) {
            texts.add(((android.widget.TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The first view of the type under the root (the root itself included), or null. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
