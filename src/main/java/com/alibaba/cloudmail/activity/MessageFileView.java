/*
 * Shows a single message file in a hosted MessageFileViewFragment, using the Uri carried as the
 * launching intent's data. The Uri goes to the fragment for display and to a background
 * TitleLoadTask, which looks up the file name and sets it as the activity title. Title tasks
 * register with a shared tracker that is cancelled when the activity is destroyed. The exit
 * animation used on back navigation depends on exitMode, which switches to the long slide when a
 * SlideView is dismissed.
 */
package com.alibaba.cloudmail.activity;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.alibaba.cloudmail.R;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.emailcommon.utility.Utility;

public class MessageFileView extends BaseUserTrackFragmentActivity implements
        MessageViewFragmentBase.Callback {

    private MessageFileViewFragment fragment;

    private final EmailAsyncTask.Tracker taskTracker = new EmailAsyncTask.Tracker();

    // 1: normal exit animation, 2: long slide exit animation
    private int exitMode = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createPage(MessageFileView.class.getSimpleName());
        this.setContentView(R.layout.message_file_view);
        // The fragment is declared in the layout, so it exists only after setContentView has run
        // on the line above.
        fragment = (MessageFileViewFragment) getSupportFragmentManager().findFragmentById(
                R.id.message_file_view_fragment);
        // Registering this activity as the callback lets the fragment close it through
        // onFragmentFinish.
        fragment.setCallback(this);

        Uri messageUri = getIntent().getData();

        // Without a data Uri there is nothing to show, so the activity closes at once and neither
        // the fragment nor the title task receives a Uri.
        if (messageUri == null) {
            Log.w("Email", "Insufficient intent parameter.  Closing...");
            finish();
        } else {
            fragment.setUri(messageUri);
            new TitleLoadTask(messageUri).executeParallel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every task registered with the tracker, so a title lookup still running does not
        // set a title on a destroyed activity.
        taskTracker.cancelAll();
    }

    @Override
    public final void onFragmentFinish() {
        finish();
    }

    @Override
    public void onBackPressed() {
        int r0 = R.anim.no_slide;
        int r1 = R.anim.slide_left_exit;
        // Mode 2 uses no enter animation (0) and the long slide-left exit in place of the default
        // pair.
        if (exitMode == 2) {
            r0 = 0;
            r1 = R.anim.slide_left_exit_long;
        }
        // The transition is overridden after super.onBackPressed so that it applies to the finish
        // that call starts.
        super.onBackPressed();
        overridePendingTransition(r0, r1);
    }

    public final void setSlideExit(int mode) {
        exitMode = 2;
    }

    public void onViewDissmissed(View view) {
        // Only a dismissed SlideView forces the long slide exit; other views are ignored.
        if (view instanceof com.alibaba.cloudmail.activity.SlideView) {
            exitMode = 2;
            onBackPressed();
        }
    }

    private final class TitleLoadTask extends EmailAsyncTask<Object, Void, Object> {

        private final Uri uri;

        @Override
        protected final Object doInBackground(Object... params) {
            return Utility.getFileName(MessageFileView.this, uri);
        }

        @Override
        protected final void onSuccess(Object result) {
            // A null file name leaves the current title unchanged.
            String title = (String) result;
            if (title != null) {
                MessageFileView.this.setTitle(title);
            }
        }

        public TitleLoadTask(Uri uri) {
            // Passing the outer tracker lets onDestroy cancel this task.
            super(taskTracker);
            this.uri = uri;
        }
    }
}
