package com.alibaba.alimei.biz.base.ui.library.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.alibaba.mail.base.widget.RichEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The toolbar mirrors the style the editor reports at the caret; a report must not write back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class)
public class RichEditToolBarTest {

    private static final class RecordingEditor extends RichEditor {
        final List<String> scripts = new ArrayList<>();

        RecordingEditor(Context context) {
            super(context, null);
        }

        /**
         * Scripts are only recorded here and never run.
         */
        @Override
        protected void executeJs(String js) {
            scripts.add(js);
        }
    }

    @Test
    public void caretInMediumPlainTextLeavesEditorContentAlone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RichEditToolBar toolBar = new RichEditToolBar(activity, null);
        RecordingEditor editor = new RecordingEditor(activity);
        toolBar.setRichEditor(editor);
        // Clears the scripts sent while the toolbar was wired to the editor, so only those caused
        // by the report below are counted.
        editor.scripts.clear();

        editor.stateCheck("state://italic?fontSize=18");
        // Runs any work the report posted to the main looper before the scripts are inspected.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> sent = new ArrayList<>();
        for (String js : editor.scripts) {
            // Only bold and font-size commands count; any other script the toolbar sends is
            // ignored.
            if (js.contains("setBold") || js.contains("setFontSize")) {
                sent.add(js);
            }
        }
        assertEquals(new ArrayList<String>(), sent);
    }
}
