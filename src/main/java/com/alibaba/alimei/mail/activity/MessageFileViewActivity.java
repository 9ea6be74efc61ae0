/*
 * Shows a mail file opened through the intent's data URI. onCreate hides the footer and finishes
 * at once when there is no URI. Otherwise it shows the title bar, puts a MailDetailFragment for
 * that URI into message_content, and starts a background task that looks up the file's display
 * name for the title. The fragment's listener acts only on attachment previews and back.
 * exitStyle, changed only by onSlideFinished, decides which exit animation onBackPressed plays,
 * and onDestroy releases the fragment's resources.
 */
package com.alibaba.alimei.mail.activity;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;

import com.alibaba.alimei.activity.AlimeiActionBarBaseActivity;
import com.alibaba.alimei.biz.base.ui.library.activity.AttachmentPreviewActivity;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.utils.EmailDataFormat;
import com.alibaba.alimei.ui.library.fragment.MailBaseDetailFragment;
import com.alibaba.alimei.ui.library.fragment.MailDetailFragment;
import com.alibaba.mail.base.widget.SlideView;
import com.alibaba.cloudmail.R;

import java.util.List;

public class MessageFileViewActivity extends AlimeiActionBarBaseActivity {
    /**
     * Starts at FLAG_EXIT_DEFAULT and becomes FLAG_EXIT_SUCCESS only in onSlideFinished;
     * onBackPressed reads it to pick the animations.
     */
    private int exitStyle = FLAG_EXIT_DEFAULT;
    /**
     * Stays null when the intent had no URI, because loadMailDetail is then never called;
     * onDestroy checks for that.
     */
    private MailDetailFragment mailDetailFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_session_layout);
        // The footer is hidden in every case, before the URI is checked.
        findViewById(R.id.messageViewFooter).setVisibility(View.GONE);
		Uri uri = getIntent().getData();
		// With no data URI there is nothing to show, so the activity finishes without a title bar
		// or fragment.
		if (uri == null) {
			finish();
		} else {
			showTitleBar();
			loadMailDetail(uri);
			// The name lookup runs off the main thread; the title changes only once onPostExecute
			// delivers the result.
			FileNameLoader loader = new FileNameLoader(uri);
			loader.execute();
		}
	}
	
	/**
	 * Looks up the display name of the URI in doInBackground through EmailDataFormat, then sets it
	 * as the activity title on the main thread.
	 */
	private class FileNameLoader extends AsyncTask<Void, Void, String> {
		private final Uri uri;

		public FileNameLoader(Uri uri) {
			this.uri = uri;
		}

		@Override
		protected String doInBackground(Void... params) {
			return queryDisplayName(params);
		}
		
		protected String queryDisplayName(Void... params) {
			return EmailDataFormat.queryDisplayName(MessageFileViewActivity.this, uri);
		}
		
		protected void applyTitle(String name) {
			// A null name leaves the current title as it is.
			if (name == null) {
				return;
			}
			setTitle(name);
			super.onPostExecute(name);
		}

		@Override
		protected void onPostExecute(String result) {
			applyTitle(result);
		}
	}
	
	public void loadMailDetail(Uri uri) {
		mailDetailFragment = MailDetailFragment.newInstanceFromUri(uri);
        // Only an attachment tap does something: it opens the attachment preview at that index.
        mailDetailFragment.setListener(new MailBaseDetailFragment.MailDetailActionListener() {

            @Override
            public void onDeleteMail(String mailId) {
            }

            @Override
            public boolean isStandalone() {
                return true;
            }

            @Override
            public void onReply(String mailId) {
            }

            @Override
            public void onPreviewAttachment(String mailId, String serverId, List<AttachmentModel> attachmentModels, int curIndex, int index, boolean saveEnable, Object object1) {
                // Only the attachment list and the tapped index are passed on; mailId, serverId,
                // curIndex, saveEnable and object1 are not used.
                AttachmentPreviewActivity.startForActivity(MessageFileViewActivity.this, 0, null, attachmentModels, index, false);
            }

            @Override
            public void onCloseMail(String mailId) {
            }

            @Override
            public void onContactClick(View itemView, String contactEmail, String contactName) {
            }

            @Override
            public void onForward(String mailId) {
            }

            @Override
            public void onForwardAttachment(String mailId, String attachmentId) {
            }

            @Override
            public void onReplyAll(String mailId, boolean isGroup) {
            }

            @Override
            public void onAddressClick(View view, AddressModel address) {
            }

            @Override
            public void onBack() {
                // Going through onBackPressed makes the fragment's back action play the same exit
                // animation as the system back key.
                onBackPressed();
            }
        });
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.message_content, mailDetailFragment);
        // commitAllowingStateLoss lets the replace go through even after the activity state has
        // been saved; the change may then be lost on restore.
        ft.commitAllowingStateLoss();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
        if (mailDetailFragment != null) {
            mailDetailFragment.releaseResources();
        }
	}
	
	@Override
	public void onBackPressed() {
		// By default the exit uses no_slide in and slide_left_exit out; after a slide-to-close, no
		// enter animation (0) and the longer exit are used.
		int enter = R.anim.no_slide, exit = R.anim.slide_left_exit;
		if (exitStyle == FLAG_EXIT_SUCCESS) {
			enter = 0;
			exit = R.anim.slide_left_exit_long;
		}
		super.onBackPressed();
		// overridePendingTransition has to follow the finish done by super.onBackPressed, or the
		// transition is not applied.
		overridePendingTransition(enter, exit);
	}
	
	private static final int FLAG_EXIT_DEFAULT = 1;
	private static final int FLAG_EXIT_SUCCESS = 2;

	@Override
	public void onSlideFinished(View scrollView) {
		// Only a finished slide on a SlideView closes the activity, and it marks the exit so the
		// long animation is used.
		if (scrollView instanceof SlideView) {
			exitStyle = FLAG_EXIT_SUCCESS;
			onBackPressed();
		}
	}
}
