/*
 * Shows one mail attachment full screen. It loads the attachment record in the background, then
 * does one of three things: pages through the message's image attachments, offers a view button
 * for a downloaded non-image file, or downloads the file while showing progress. Every screen
 * change goes through one Handler whose numbered messages (101 to 109) switch layouts, start
 * downloads, open viewers and show toasts, so background tasks and callbacks only post message
 * codes. The Save button and the view action copy the file into the public Downloads folder and
 * remember that path in a static map, so later views open the saved copy. When no attachment id is
 * given, the screen instead pages through image URIs passed in a bundle.
 */
package com.alibaba.cloudmail.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.alimei.SController;
import com.alibaba.alimei.service.AttachmentDownloadService;
import com.alibaba.cloudmail.AccountObserverHub;
import com.alibaba.cloudmail.IntentExtras;
import com.alibaba.cloudmail.ObserverAdapter;
import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.widget.attchmetview.AttachmentViewPagerAdapter;
import com.alibaba.cloudmail.widget.attchmetview.BitmapLoader;
import com.alibaba.cloudmail.widget.attchmetview.ImageCache;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.EmailContent.Attachment;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.emailcommon.utility.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * Serves as the click listener for the view and cancel buttons; onClick turns them into handler
 * messages 107 and 102.
 */
public class AttachmentDetailActivity extends FragmentActivity implements
		OnClickListener {

	private AccountObserverHub controller;
	/**
	 * Registered with the hub in onCreate and removed in onDestroy, or earlier once a download
	 * reaches 100 percent.
	 */
	private ObserverAdapter<AttachmentDownloadListener> downloadObserver;
	private Context appContext;
	private ImageView previewImage;
	private TextView attachmentNameView;
	private TextView downloadProgressText;
	private TextView attachmentSizeView;
	private ProgressBar downloadProgressBar;
	private ViewGroup previewLayout;
	private View downloadLayout;
	private View viewActionButton;
	private View cancelActionButton;
	private ViewPager viewPager;
	/**
	 * Stays -1 when the intent carries no attachment id, which selects the image-bundle mode in
	 * onCreate.
	 */
	private long attachmentId;
	private long messageId;
	/**
	 * Boxed from the intent's long extra; used to build the attachment content URIs handed to the
	 * pager.
	 */
	private Long accountId;
	/**
	 * Pager position of the opened attachment among the message's images; keeps its previous value
	 * (0 at first) if that attachment is not among them.
	 */
	private int currentIndex;
	/**
	 * URI strings shown by the pager; cleared and refilled by both load tasks and by the download
	 * callback, including from the list task's background thread.
	 */
	private List<String> imageUris = new ArrayList<String>();
	/**
	 * Null until AttachmentLoadTask finds the record; the handler cases and the download callback
	 * read it afterwards.
	 */
	AttachmentProgressTracker attachmentTracker;
	/**
	 * Set by a successful save and read by message 104 for its toast text.
	 */
	private String savedFileName;

	private AttachmentViewPagerAdapter pagerAdapter;
	private final EmailAsyncTask.Tracker executor = new EmailAsyncTask.Tracker();
	/**
	 * Icon shown in place of a preview; falls back to a default drawable when the intent gives -1.
	 */
	private int defaultIconRes;

	/**
	 * Created on the UI thread in onCreate, so every case below runs there, even when the message
	 * was posted from a worker thread.
	 */
	Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attachment_deatil);
		downloadObserver = new ObserverAdapter<AttachmentDownloadListener>(
				new Handler(), new AttachmentDownloadListener());
		controller = AccountObserverHub.getInstance(this);
		controller.addObserver(downloadObserver);
		appContext = getApplication();
		Intent intent = getIntent();
		attachmentId = intent.getLongExtra(IntentExtras.ATTACHMENT_ID, -1);
		defaultIconRes = intent.getIntExtra(IntentExtras.ICON_RES_ID, -1);
		messageId = intent.getLongExtra(IntentExtras.MESSAGE_ID, -1);
		accountId = intent.getLongExtra(IntentExtras.ACCOUNT_ID, -1);
		if (defaultIconRes == -1) {
			defaultIconRes = R.drawable.new_ic_attachment_big_preview_default;
		}
		downloadProgressBar = (ProgressBar) findViewById(R.id.attachment_download_progress);
		previewLayout = (ViewGroup) findViewById(R.id.preview_layout);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		downloadLayout = findViewById(R.id.downlaod_attachement_layout);
		attachmentNameView = (TextView) findViewById(R.id.attachment_name);
		downloadProgressText = (TextView) findViewById(R.id.attachment_download_progress_display);
		previewImage = (ImageView) findViewById(R.id.attachment_view);
		viewActionButton = findViewById(R.id.attachement_view_action_button);
		cancelActionButton = findViewById(R.id.attachement_cancel_action_button);
		attachmentSizeView = (TextView) findViewById(R.id.attachment_size);
		viewActionButton.setOnClickListener(this);
		cancelActionButton.setOnClickListener(this);
		handler = new Handler() {

			@Override
			public final void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				switch (msg.what) {
				// 101: the image is on the device, so the pager replaces the download panel.
				case 101: {
					if (previewLayout.getVisibility() != View.VISIBLE) {
						previewLayout.setVisibility(android.view.View.VISIBLE);
					}
					if (downloadLayout.getVisibility() != View.GONE) {
						downloadLayout
								.setVisibility(android.view.View.GONE);
					}
					break;
				}

				// 102: cancel stops the running download of this attachment, hides its progress
				// bar and closes the screen.
				case 102: {
					AttachmentDownloadService.cancelDownload(
							attachmentTracker.attachmentId);
					attachmentTracker.hideProgress();
					finish();
					break;
				}
				// 103: the file is not on the device. The download panel appears with progress and
				// the download is requested, but only when an active network reports itself
				// available; otherwise only a toast appears.
				case 103: {
					if (downloadLayout.getVisibility() != View.VISIBLE) {
						downloadLayout
								.setVisibility(android.view.View.VISIBLE);
					}
					if (previewLayout.getVisibility() != View.GONE) {
						previewLayout.setVisibility(android.view.View.GONE);
					}
					if (downloadProgressText.getVisibility() != View.VISIBLE) {
						downloadProgressText.setVisibility(View.VISIBLE);
					}
					if (downloadProgressBar.getVisibility() != View.VISIBLE) {
						downloadProgressBar.setVisibility(View.VISIBLE);
					}
					if (attachmentSizeView.getVisibility() != View.GONE) {
						attachmentSizeView.setVisibility(View.GONE);
					}
					if (viewActionButton.getVisibility() != View.GONE) {
						viewActionButton.setVisibility(View.GONE);
					}
					previewImage.setImageResource(defaultIconRes);
					attachmentNameView.setText(attachmentTracker.name);
					ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo networkInfo = connectivityManager
							.getActiveNetworkInfo();

					// A null NetworkInfo means there is no active network and is treated as
					// offline.
					boolean isConnected = networkInfo != null ? networkInfo
							.isAvailable() : false;
					if (!isConnected) {
						Utility.showToast(AttachmentDetailActivity.this,
								R.string.connectivity_error);
					} else {
						controller.loadAttachment(attachmentTracker.attachmentId,
								attachmentTracker.messageKey, attachmentTracker.accountKey);
					}
					break;
				}
				// 104: the background save succeeded; saveAttachmentToDownloads set savedFileName
				// before this message was posted.
				case 104: {
					Utility.showToast(
							AttachmentDetailActivity.this,
							String.format(
									appContext
											.getString(R.string.message_view_status_attachment_saved),
									savedFileName));
					break;
				}
				case 105: {
					Utility.showToast(AttachmentDetailActivity.this,
							R.string.message_view_status_attachment_not_saved);
					break;
				}
				case 106: {
					Utility.showToast(AttachmentDetailActivity.this,
							R.string.no_space);
					break;
				}
				// 107: opens the attachment in another app when allowed.
				case 107: {

					final AttachmentProgressTracker tracker = attachmentTracker;
					// When viewing is refused, a dialog built from denyFlags explains why, instead
					// of opening anything.
					if (tracker.allowView) {
						// When viewing needs a saved copy, one is made first unless a cached path
						// still points at an existing file. A -1 or 0 result stops here; a 0
						// result reports lack of space.
						if (tracker.mustSaveToView) {
							if (tracker.allowSave == false || !Utility.isExternalStorageMounted()) {
								Utility.showToast(
										AttachmentDetailActivity.this,
										R.string.message_view_status_attachment_not_saved);
								return;
							}
							if (tracker.hasLocalFile() == false) {
								// The copy runs synchronously inside this handler case, unlike the
								// Save button, which copies on a worker thread.
								int saveResult = saveAttachmentToDownloads(tracker);
								if (saveResult == -1) {
									Utility.showToast(
											AttachmentDetailActivity.this,
											R.string.message_view_status_attachment_not_saved);
									return;
								} else if (saveResult == 0) {
									Utility.showToast(
											AttachmentDetailActivity.this,
											R.string.no_space);
									return;
								}

							}

						}
						// If no installed app can handle the view intent, the user gets a toast
						// instead of a crash.
						try {
							startActivity(tracker.getViewIntent(appContext,
									tracker.accountKey));
						} catch (ActivityNotFoundException e) {
							Utility.showToast(AttachmentDetailActivity.this,
									R.string.message_view_display_attachment_toast);
						}

					} else {
						AttachmentInfoDialog.newInstance(AttachmentDetailActivity.this,
								tracker.denyFlags).show(
								getSupportFragmentManager(), null);
					}
					break;
				}
				// 108: the error text built by the download callback arrives in msg.obj.
				case 108: {
					String message = (String) msg.obj;
					Utility.showToast(AttachmentDetailActivity.this,
							message);
					break;
				}

				// 109: a downloaded non-image file shows its size and the view button, with
				// progress and cancel hidden.
				case 109: {
					if (downloadLayout.getVisibility() != View.VISIBLE) {
						downloadLayout
								.setVisibility(android.view.View.VISIBLE);
					}
					if (previewLayout.getVisibility() != View.GONE) {
						previewLayout.setVisibility(android.view.View.GONE);
					}
					if (cancelActionButton.getVisibility() != View.GONE) {
						cancelActionButton.setVisibility(View.GONE);
					}
					if (downloadProgressText.getVisibility() != View.GONE) {
						downloadProgressText.setVisibility(View.GONE);
					}
					if (downloadProgressBar.getVisibility() != View.GONE) {
						downloadProgressBar.setVisibility(View.GONE);
					}
					if (attachmentSizeView.getVisibility() != View.VISIBLE) {
						attachmentSizeView.setVisibility(View.VISIBLE);
					}
					if (viewActionButton.getVisibility() != View.VISIBLE) {
						viewActionButton.setVisibility(View.VISIBLE);
					}
					previewImage.setImageResource(defaultIconRes);
					attachmentNameView.setText(attachmentTracker.name);
					break;
				}
				default: {
					break;
				}
				}

			}

		};

		pagerAdapter = new AttachmentViewPagerAdapter(this);
		viewPager.setAdapter(pagerAdapter);
		// -1 means the caller passed a list of image URIs rather than one attachment; without that
		// bundle there is nothing to show, so the activity closes.
		if (attachmentId == -1) {
			Bundle bundle = intent.getBundleExtra(IntentExtras.IMAGE_BUNDLE);
			if (bundle != null) {
				
				ArrayList<String> uris = bundle
						.getStringArrayList(IntentExtras.IMAGE_LIST);
				int position = bundle.getInt(IntentExtras.CURRENT_POSITION, 0);
				pagerAdapter.setImageList(uris);
				viewPager.setCurrentItem(position, false);
			}else {
				finish();
			}
		} else {
			// Reads the attachment row off the UI thread; its onSuccess chooses which message
			// (101, 103 or 109) sets up the screen.
			new AttachmentLoadTask().executeParallel(new Long[] { attachmentId });
		}

		View actionBar = findViewById(R.id.title_bar);
		TextView back = (TextView) actionBar.findViewById(R.id.title_back);
		back.setText(" ");
		back.setVisibility(View.VISIBLE);
		TextView title = (TextView) actionBar.findViewById(R.id.title_text);
		title.setText(R.string.attachment);
		title.setVisibility(View.VISIBLE);
		TextView next = (TextView) actionBar.findViewById(R.id.title_next);
		next.setVisibility(View.VISIBLE);
		next.setText(R.string.save_action);
		next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final AttachmentProgressTracker tracker = attachmentTracker;
				if (!Utility.isExternalStorageMounted()) {
					Utility.showToast(AttachmentDetailActivity.this,
							R.string.message_view_status_attachment_not_saved);
					return;
				}
				// Nothing happens when no attachment was loaded or a saved copy still exists.
				// Otherwise the copy runs on a new thread and reports 104 (saved), 106 (no space)
				// or 105 (failed) through the handler.
				if (tracker != null && tracker.hasLocalFile() == false) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							int ret = saveAttachmentToDownloads(tracker);
							if (ret == 1) {
								handler.sendEmptyMessage(104);
							} else if (ret == 0) {
								handler.sendEmptyMessage(106);
							} else {
								handler.sendEmptyMessage(105);
							}

						}

					}).start();

				}
			}
		});
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});
		back.setOnTouchListener(new OnTouchListener() {

			@SuppressLint("ResourceAsColor")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Swaps the back button's colour and icon to a pressed look on touch down, and
				// restores them on up, cancel or outside.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((TextView) v).setTextColor(getResources().getColor(
							R.color.new_clickable_text_color_light));
					((TextView) v)
							.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.alm_action_bar_back_hover, 0, 0,
									0);
				} else if ((event.getAction() == MotionEvent.ACTION_UP)
						|| (event.getAction() == MotionEvent.ACTION_CANCEL)
						|| (event.getAction() == MotionEvent.ACTION_OUTSIDE)) {
					((TextView) v).setTextColor(getResources().getColor(
							R.color.new_clickable_text_color));
					((TextView) v)
							.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.alm_action_bar_back, 0, 0, 0);
				}
				// Returning false leaves the touch event unconsumed, so the click listener above
				// still fires.
				return false;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);

	}

	// Returns 1 when saved, 0 when the storage is too small, -1 on failure.
	final int saveAttachmentToDownloads(final AttachmentProgressTracker tracker) {
		// Save the attachment
		int result = -1;
		// Rereads the attachment row by id to get its account, id and file name for the copy.
		final EmailContent.Attachment attachment = EmailContent.Attachment
				.restoreAttachmentWithId(appContext, tracker.attachmentId);
		final Uri attachmentUri = AttachmentUtilities.getAttachmentUri(attachment.mAccountKey,
				attachment.mId);
		try {
			// Free space is checked only when external storage is mounted. For example, 1000 free
			// blocks of 4096 bytes give 4,096,000 bytes, so a 5,000,000-byte attachment returns 0
			// without writing anything.
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				File extSDCrad = Environment.getExternalStorageDirectory();
				StatFs sf = new StatFs(extSDCrad.getPath());
				long blockSize = sf.getBlockSize();
				long availCount = sf.getAvailableBlocks();
				long availSize = availCount * blockSize;
				if (tracker.size > availSize) {
					return 0;
				}
			}
			// mkdirs creates the Downloads folder if needed; the target file comes from
			// Utility.createUniqueFile with the attachment's file name.
			File downloads = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			downloads.mkdirs();
			final File file = Utility.createUniqueFile(downloads, attachment.mFileName);
			final Uri fileUri = AttachmentUtilities.resolveAttachmentIdToContentUri(
					appContext.getContentResolver(), attachmentUri);
			// The bytes are read through the content URI resolved from the attachment URI.
			final InputStream in = appContext.getContentResolver()
					.openInputStream(fileUri);
			try {
				final OutputStream out = new FileOutputStream(file);
				try {
					// The streams are closed explicitly on success and again quietly in the
					// finally blocks, so a failed copy still releases both.
					IOUtils.copy(in, out);
					out.flush();
					out.close();
				} finally {
					IOUtils.closeQuietly(out);
				}
				in.close();
			} finally {
				IOUtils.closeQuietly(in);
			}
			// Caching the path lets hasLocalFile skip later saves and makes getViewUri return this
			// file.
			tracker.setCachedPath(file.getAbsolutePath());
			savedFileName = file.getName();
			result = 1;
		} catch (IOException ioe) {
			result = -1;

		}
		// Only IOException maps to -1; other exceptions are not caught here.
		return result;
	}

	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops download callbacks from reaching a destroyed screen.
		controller.removeObserver(downloadObserver);
		handler.removeMessages(101);
		viewPager.removeAllViews();
		viewPager = null;
		pagerAdapter.release();
		pagerAdapter = null;
		// Drops the bitmaps that AttachmentListLoadTask preloaded into the shared cache.
		ImageCache.clear();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.attachement_view_action_button: {
			handler.sendEmptyMessage(107);
			break;
		}
		case R.id.attachement_cancel_action_button: {
			handler.sendEmptyMessage(102);
			break;
		}
		default:
			break;
		}

	}

	/**
	 * Loads one attachment row by id on the executor, then decides on the UI thread how the screen
	 * starts.
	 */
	private final class AttachmentLoadTask extends EmailAsyncTask<Long, Void, Attachment> {

		public AttachmentLoadTask() {
			super(executor);
		}

		@Override
		protected final Attachment doInBackground(Long... params) {
			return Attachment.restoreAttachmentWithId(appContext, params[0]);
		}

		@Override
		protected final void onSuccess(Attachment t) {
			final Attachment attachment = t;
			// A null record leaves the screen as laid out, with no tracker created.
			if (attachment != null) {
				imageUris.clear();
				attachmentTracker = new AttachmentProgressTracker(appContext,
						attachment, downloadProgressBar, downloadProgressText);
				attachmentSizeView.setText(ViewFinder.formatSize(attachmentTracker.size, true));
				// With a local copy, an image opens in the pager and starts loading the message's
				// other images, while other types show the view button; without one, message 103
				// starts the download.
				if (Utility.attachmentExists(appContext, attachment)) {
					attachmentTracker.downloaded = true;
					if (attachmentTracker.isImage) {
						Uri imageUri = AttachmentUtilities
								.getAttachmentUri(accountId,
										attachmentTracker.attachmentId);
						imageUris.add(imageUri.toString());
						new AttachmentListLoadTask().executeParallel(messageId);
						handler.sendEmptyMessage(101);
					} else {
						imageUris.clear();
						handler.sendEmptyMessage(109);
					}

				} else {
					handler.sendEmptyMessage(103);
				}
			}
		}
	}

	/**
	 * Collects every image attachment of the message for the pager and preloads the bitmaps around
	 * the opened one.
	 */
	private final class AttachmentListLoadTask extends EmailAsyncTask<Long, Void, Attachment[]> {

		public AttachmentListLoadTask() {
			super(executor);
		}

		@Override
		protected final Attachment[] doInBackground(Long... params) {
			Attachment[] attachments = Attachment.restoreAttachmentsWithMessageId(appContext,
					params[0]);
			imageUris.clear();
			// Only attachments that have a content URI and an image MIME type enter the pager
			// list; the opened attachment's position becomes currentIndex.
			for (int i = 0, count = attachments.length; i < count; i++) {
				final Attachment attachment = attachments[i];
				if (attachment.mContentUri != null && attachment.mMimeType.startsWith("image/")) {
					Uri imageUri = AttachmentUtilities.getAttachmentUri(accountId,
							attachments[i].mId);
					imageUris.add(imageUri.toString());
					if (attachment.mId == attachmentId) {
						currentIndex = imageUris.size() - 1;
					}
				}
			}
			// Preload the current image and its neighbours
			int size = imageUris.size();
			// Preloads at most three bitmaps. For example, currentIndex 0 with 3 images gives from
			// 0 and end 1; with no images end is -1 and the loop does not run.
			int from = Math.max(currentIndex - 1, 0);
			int end = Math.min(currentIndex + 1, size - 1);
			for (int i = from; i <= end; i++) {
				Uri imageUri = Uri.parse(imageUris.get(i));
				Bitmap bitmap = BitmapLoader.load(
						AttachmentDetailActivity.this, imageUri);
				ImageCache.put(imageUri.toString(), bitmap);
			}
			return attachments;
		}

		@Override
		protected final void onSuccess(Attachment[] t) {
			final Attachment[] attachments = t;
			// pagerAdapter is null after onDestroy, so a result that arrives late is dropped.
			if (attachments != null && pagerAdapter != null) {
				pagerAdapter.setImageList(imageUris);
				viewPager.setCurrentItem(currentIndex, false);
			}
		}

	}

	/**
	 * Receives download progress and errors from the controller and turns them into tracker
	 * updates and handler messages.
	 */
	private final class AttachmentDownloadListener extends SController.Callback {

		@Override
		public final void loadAttachmentCallback(MessagingException result, long messageId, long attachmentId, long accountId, int progress) {
			// Ignores callbacks for other attachments, and any that arrive before the tracker
			// exists.
			if (attachmentTracker == null || attachmentId != attachmentTracker.attachmentId) {
				return;
			}
			if (result != null) {
				String errMsg = null;
				// An IOException cause is reported as a connectivity problem; any other failure
				// names the attachment.
				if (result.getCause() instanceof IOException) {
					errMsg = appContext.getString(R.string.connectivity_error);
				} else {
					errMsg = appContext.getString(
							R.string.message_view_load_attachment_failed_toast,
							attachmentTracker.name);
				}
				Message message = Message.obtain();
				message.what = 108;
				message.obj = errMsg;
				// Sent as message 108, so the handler shows the toast.
				handler.sendMessage(message);
			} else {
				if (attachmentTracker != null) {
					attachmentTracker.updateProgress(progress);
				}
				switch (progress) {
				// At 100 percent the file is marked downloaded and result 1 goes back to the
				// caller. The screen then switches through 101 or 109, and the observer is removed
				// so no further callbacks arrive.
				case 100: {
					attachmentTracker.downloaded = true;
					setResult(1);
					if (attachmentTracker.isImage) {
						Uri imageUri = AttachmentUtilities
								.getAttachmentUri(AttachmentDetailActivity.this.accountId,
										attachmentTracker.attachmentId);
						// imageUris was cleared when the tracker was created, so the pager shows
						// just this image.
						imageUris.add(imageUri.toString());
						if (pagerAdapter != null) {
							pagerAdapter.setImageList(imageUris);
						}
						handler.sendEmptyMessage(101);
					} else {
						handler.sendEmptyMessage(109);
					}
					controller.removeObserver(downloadObserver);
					break;
				}
				default: {
					break;
				}
				}
			}
		}

	}

	/**
	 * The "load attachment" view is built from the combination of a View and a
	 * tracker that is used to keep track of dynamic state (download/progress).
	 */
	static final class AttachmentProgressTracker extends IntentExtras {

		/**
		 * Static and shared by all trackers, mapping each tracker to the file saved for it;
		 * entries outlive the activity.
		 */
		private static final Map<IntentExtras, String> pathCache = new java.util.HashMap<IntentExtras, String>();
		private final ProgressBar progressBar;
		TextView progressText;
		View containerView;
		private boolean downloaded;

		/**
		 * progressText is looked up by id under the given container view, not taken from the
		 * parameter directly.
		 */
		private AttachmentProgressTracker(
				Context context,
				Attachment attachment,
				ProgressBar progressBar,
				View container) {
			super(context, attachment);
			this.progressBar = progressBar;
			this.containerView = container;
			progressText = (TextView) ViewFinder.findView(containerView, R.id.attachment_download_progress_display);
		}

		/**
		 * INVISIBLE keeps the bar's space in the layout.
		 */
		public final void hideProgress() {
			if (progressBar.getVisibility() != View.INVISIBLE) {
				progressBar.setVisibility(android.view.View.INVISIBLE);
			}
		}

		/**
		 * Shows done/total sizes: with size 1000 and progress 33, size * progress / 100 is 330,
		 * which is formatted before the slash.
		 */
		public final void updateProgress(int progress) {

			if (progressBar.getVisibility() != View.VISIBLE) {
				progressBar.setVisibility(android.view.View.VISIBLE);
			}
			if (progressBar.isIndeterminate()) {
				progressBar.setIndeterminate(false);
			}
			progressBar.setProgress(progress);
			StringBuilder builder = new StringBuilder();
			String allString = ViewFinder.formatSize(size, false);
			builder.append(ViewFinder.formatSize((size * progress / 100), false)).append("/")
					.append(allString);
			progressText.setText(builder.toString());
		}

		/**
		 * A cached path whose file has been deleted is dropped, so the next save writes a fresh
		 * copy.
		 */
		public final boolean hasLocalFile() {
			final String cachedPath = getCachedPath();
			if (cachedPath == null) {
				return false;
			}
			boolean exists = new File(cachedPath).exists();
			if (!exists) {
				setCachedPath(null);
			}
			return exists;
		}

		private void setCachedPath(String filePath) {
			if (filePath == null) {
				pathCache.remove(this);
			} else {
				pathCache.put(this, filePath);
			}
		}

		private String getCachedPath() {
			return pathCache.get(this);
		}

		@Override
		protected Uri getViewUri(Context context, long preferredAccountId) {
			final String cachedPath = getCachedPath();
			return cachedPath != null ? Uri.parse("file://" + cachedPath)
					: super.getViewUri(context, preferredAccountId);
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Set after super so the slide animation applies to the closing transition.
		overridePendingTransition(R.anim.slide_right_enter, R.anim.slide_left_exit);
	}

}
