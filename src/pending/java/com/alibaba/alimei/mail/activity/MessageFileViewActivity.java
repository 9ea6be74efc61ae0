package com.alibaba.alimei.mail.activity;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.alibaba.alimei.activity.AlimeiActionBarBaseActivity;
import com.alibaba.alimei.activity.attachment.AttachmentPreviewActivity;
import com.alibaba.alimei.activity.readmail.MailDetailFragment;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.LabelModel;
import com.alibaba.alimei.sdk.utils.EmailDataFormat;
import com.alibaba.alimei.widget.SlideView;
import com.alibaba.cloudmail.R;

import java.util.List;

/**
 * Shows one mail loaded from the intent's data URI and titles the screen with that URI's display
 * name. The reply footer stays hidden.
 */
public class MessageFileViewActivity extends AlimeiActionBarBaseActivity {
    /**
     * Set to FLAG_EXIT_SUCCESS only by onViewDissmissed, which changes the back animation.
     */
    private int exitStyle = FLAG_EXIT_DEFAULT;
    private MailDetailFragment mailDetailFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_session_layout);
        findViewById(R.id.messageViewFooter).setVisibility(View.GONE);
		Uri uri = getIntent().getData();
		// Without a data URI there is nothing to show, so the activity closes at once.
		if (uri == null) {
			finish();
		} else {
			showTitleBar();
			loadMailDetail(uri);
			FileNameLoader loader = new FileNameLoader(uri);
			loader.execute();
		}
	}
	
	/**
	 * Looks up the display name off the main thread and sets the title back on it.
	 */
	private class FileNameLoader extends AsyncTask<Void, Void, String> {
		private final Uri uri;

		public FileNameLoader(Uri uri) {
			this.uri = uri;
		}

		@Override
		protected String doInBackground(Void... params) {
			String name = queryDisplayName(params);
			return name;
		}
		
		protected String queryDisplayName(Void... params) {
			return EmailDataFormat.queryDisplayName(MessageFileViewActivity.this, uri);
		}
		
		protected void applyTitle(String name) {
			// A null name keeps the current title.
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
		mailDetailFragment = MailDetailFragment.newInstance(uri);
        mailDetailFragment.setListener(new MailDetailFragment.OnMailDetailFragmentListener() {

            @Override
            public void onMailAction(String action, String mailId) {
            }

            @Override
            public void onAttachmentListClick(List<AttachmentModel> attachmentModels, int currentIndex, int total) {
                AttachmentPreviewActivity.startPreviewForResult(MessageFileViewActivity.this, currentIndex, attachmentModels, total);
            }

            @Override
            public void onAttachmentClick(AttachmentModel attachmentModel) {
            }

            @Override
            public void onReminderChanged(boolean isReminderId) {
            }

            @Override
            public void onFavoriteChanged(boolean isFavorite) {
            }

            @Override
            public void onAddressClick(View view, AddressModel address) {
            }

            @Override
            public void onLabelClick(LabelModel label) {
            }

            @Override
            public void notifyFolder(FolderModel folderModel) {
            }

            @Override
            public void onContactClick2(View view, String displayName, String emailAddress) {
            }

            @Override
            public void onMailDeleted(String mailId) {
            }
        });
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.message_content, mailDetailFragment);
        // Allowing state loss avoids an IllegalStateException if the state was already saved, at
        // the risk of dropping this transaction.
        ft.commitAllowingStateLoss();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
        // The fragment exists only when a URI was given, so this can be null here.
        if (mailDetailFragment != null) {
            mailDetailFragment.unregisterDownloadListener();
        }
	}
	
	@Override
	public void onBackPressed() {
		// The default exit uses no_slide and slide_left_exit. After a slide dismissal there is no
		// enter animation and the longer exit animation plays instead.
		int enter = R.anim.no_slide, exit = R.anim.slide_left_exit;
		if (exitStyle == FLAG_EXIT_SUCCESS) {
			enter = 0;
			exit = R.anim.slide_left_exit_long;
		}
		super.onBackPressed();
		// This must run after super.onBackPressed, which finishes the activity, for the transition
		// to take effect.
		overridePendingTransition(enter, exit);
	}
	
	private static final int FLAG_EXIT_DEFAULT = 1;
	private static final int FLAG_EXIT_SUCCESS = 2;

	/**
	 * Only a SlideView dismissal counts as a swipe-out. It switches to the success exit style and
	 * then leaves as a back press would.
	 */
	@Override
	public void onViewDissmissed(View scrollView) {
		if (scrollView instanceof SlideView) {
			exitStyle = FLAG_EXIT_SUCCESS;
			onBackPressed();
		}
	}
}
