/*
 * Shows a swipeable full-screen pager of images, either the image attachments of one message or a
 * list of image URIs passed in a bundle, with an action bar that can be toggled and offers back
 * and save buttons. onCreate picks one of two background loaders. Each loader fills the shared
 * imagePaths list and currentPosition and puts bitmaps into ImageCache, then on the UI thread
 * hands the list to the pager adapter and jumps to currentPosition. Page changes keep
 * currentPosition in step, and the save button writes the cached image at that position to a
 * timestamped file under the save directory.
 */
package com.alibaba.cloudmail.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.cloudmail.IntentExtras;
import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.util.FileUtils;
import com.alibaba.cloudmail.view.ActionBarView;
import com.alibaba.cloudmail.view.CustomDialog;
import com.alibaba.cloudmail.widget.attchmetview.AttachmentViewPagerAdapter;
import com.alibaba.cloudmail.widget.attchmetview.BitmapLoader;
import com.alibaba.cloudmail.widget.attchmetview.ImageCache;
import com.android.emailcommon.provider.EmailContent.Attachment;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.android.emailcommon.utility.EmailAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageAttachmentActivity extends BaseUserTrackActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, AttachmentViewPagerAdapter.OnImageTapListener {
	private ViewPager viewPager;
	private AttachmentViewPagerAdapter pagerAdapter;
	/**
	 * Tracks the loader tasks so onDestroy can cancel them together.
	 */
	private final EmailAsyncTask.Tracker taskExecutor = new EmailAsyncTask.Tracker();
	/**
	 * Filled in the background by whichever loader runs, then read by the adapter and, through
	 * currentPosition, by the save handler.
	 */
	private List<String> imagePaths = new ArrayList<String>();
	private long attachmentId;
	private long messageId;
	private long accountId;
	private ActionBarView actionBar;
	private TextView backButton;
	private TextView titleView;
	private TextView saveButton;
	/**
	 * Stays -1 until a loader or the bundle sets it; an attachment id that matches no image
	 * attachment leaves it at -1.
	 */
	private int currentPosition = -1;
	private String savePath;
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		createPage(ImageAttachmentActivity.class.getSimpleName());
		setContentView(R.layout.alm_image_attachment_layout);
		actionBar = (ActionBarView) findViewById(R.id.alm_action_bar_container);
		actionBar.setBackgroundResource(R.drawable.edu_preview_actionbar_background);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		Intent intent = getIntent();
		attachmentId = intent.getLongExtra(IntentExtras.ATTACHMENT_ID, -1);
		messageId = intent.getLongExtra(IntentExtras.MESSAGE_ID, -1);
		accountId = intent.getLongExtra(IntentExtras.ACCOUNT_ID, -1);
		Bundle imageBundle = intent.getBundleExtra(IntentExtras.IMAGE_BUNDLE);
		// An attachment id takes precedence, so the bundle is ignored and the whole message's
		// attachments are scanned so the tapped one opens among its siblings.
		if (attachmentId != -1) {
			new LoadAttachmentsTask().executeParallel(messageId);
		} else {
			if (imageBundle != null) {
				ArrayList<String> imageUris = imageBundle.getStringArrayList(IntentExtras.IMAGE_LIST);
				currentPosition = imageBundle.getInt(IntentExtras.CURRENT_POSITION, 0);
				new LoadImagesTask().executeParallel(imageUris);
			} else {
				// finish() only schedules closing, so the setup below still runs.
				finish();
			}
		}
		savePath = FileUtils.getSavePath(this);
		pagerAdapter = new AttachmentViewPagerAdapter(this);
		viewPager.setAdapter(pagerAdapter);
		pagerAdapter.setOnImageTapListener(this);
		viewPager.setOnPageChangeListener(this);
		// Starts hidden; tapping the image shows it through onImageTap.
		actionBar.hide();
		
		backButton = (TextView) actionBar.findViewById(R.id.title_back);
		backButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_action_bar_back_selector, 0, 0, 0);
		backButton.setOnClickListener(this);
		backButton.setTextColor(Color.WHITE);
		backButton.setVisibility(View.VISIBLE);
		
		titleView = (TextView) actionBar.findViewById(R.id.title_text);
		titleView.setTextColor(Color.WHITE);
		titleView.setVisibility(View.VISIBLE);

		saveButton = (TextView) actionBar.findViewById(R.id.title_next);
		saveButton.setOnClickListener(this);
		saveButton.setTextColor(Color.WHITE);
		saveButton.setText(getResources().getString(R.string.save_action));
		saveButton.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		taskExecutor.cancelAll();
		super.onDestroy();
	}

	@Override
	public final void onImageTap(View v, float x, float y) {
		if (actionBar.isShown()) {
			actionBar.hide();
		} else {
			actionBar.show();
		}
	}
	
	private final class LoadAttachmentsTask extends EmailAsyncTask<Long, Void, Attachment[]> {
        public LoadAttachmentsTask() {
            super(taskExecutor);
        }
        @Override
        protected final Attachment[] doInBackground(final Long[] messageIds) {
            // Keeps only attachments that have a content URI and an image MIME type, turning each
            // into an account-scoped attachment URI; the tapped attachment's index in this
            // filtered list becomes currentPosition.
            Attachment[] attachments = Attachment.restoreAttachmentsWithMessageId(ImageAttachmentActivity.this, messageIds[0]);
            imagePaths.clear();
            for (int i = 0, count = attachments.length; i < count; i++) {
            	if (attachments[i].mContentUri != null
            			&& attachments[i].mMimeType.startsWith("image/")) {
            		Uri uri = AttachmentUtilities.getAttachmentUri(accountId, attachments[i].mId);
            		imagePaths.add(uri.toString());
            		if (attachments[i].mId == attachmentId) {
            			currentPosition = imagePaths.size() - 1;
            		}
            	}
            }
            
            // Preload the current image and its neighbours
            int size = imagePaths.size();
            // Window of at most three indexes around currentPosition, clamped to the list. With 5
            // images and currentPosition 0, start is 0 and end is 1; with currentPosition -1 and
            // an empty list, end is -1 and nothing is loaded.
            int start = Math.max(currentPosition - 1, 0);
            int end = Math.min(currentPosition + 1, size - 1);
            for (int i = start; i <= end; i++) {
            	Uri uri = Uri.parse(imagePaths.get(i));
            	Bitmap bitmap = BitmapLoader.load(ImageAttachmentActivity.this, uri);
            	ImageCache.put(uri.toString(), bitmap);
            }
            return attachments;
        }
        @Override
        protected final void onSuccess(final Attachment[] attachments) {
            if (attachments != null) {
        		// The adapter is fed only after loading, so the preloaded bitmaps are already in
        		// ImageCache when the pages bind.
        		pagerAdapter.setImageList(imagePaths);
        		viewPager.setCurrentItem(currentPosition, false);
        		// Called directly so the title counter is set for the opening page; position 2 of
        		// 5 shows 3/5.
        		onPageSelected(currentPosition);
            }
        }
    }

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// The save button reads this index, so it must follow the visible page.
		currentPosition = position;
		titleView.setText((position + 1) + "/" + pagerAdapter.getCount());
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	private void saveImage(String path, String savePath) {
		// From Honeycomb on, plain execute runs tasks one at a time, so the thread pool is
		// requested explicitly to let saves run in parallel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new SaveImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path, savePath);
		} else {
			new SaveImageTask().execute(path, savePath);
		}
	}
	
    final class SaveImageTask extends AsyncTask<String, Void, String> {
    	
        @Override
        protected final String doInBackground(String... params) {
        	String path = params[0];
        	String savePath = params[1];
        	// An empty or null result is treated as failure in onPostExecute; otherwise it is the
        	// path shown to the user.
        	return FileUtils.saveAttachmentImage(ImageAttachmentActivity.this, path, savePath, true);
        }

        @Override
        protected final void onPostExecute(String filePath) {
            super.onPostExecute(filePath);
        	if (TextUtils.isEmpty(filePath)) {
				Toast.makeText(getApplicationContext(), "保存失败", Toast.LENGTH_SHORT).show();
        	} else {
				Toast.makeText(getApplicationContext(), "已保存至" + filePath, Toast.LENGTH_SHORT).show();
        	}
        }
    }
	
    private final class LoadImagesTask extends EmailAsyncTask<List<String>, Void, Void> {
        public LoadImagesTask() {
            super(taskExecutor);
        }
        @Override
        protected final Void doInBackground(final List<String>[] imagePaths) {
        	if (imagePaths[0] != null && imagePaths[0].size() > 0) {
        		ImageAttachmentActivity.this.imagePaths.clear();
        		int size = imagePaths[0].size();
        		int requested = currentPosition;
        		for (int i = 0; i < size; i++) {
        			Bitmap bitmap = BitmapLoader.load(ImageAttachmentActivity.this, Uri.parse(imagePaths[0].get(i)));
        			if (bitmap != null) {
        				ImageCache.put(imagePaths[0].get(i), bitmap);
        				ImageAttachmentActivity.this.imagePaths.add(imagePaths[0].get(i));
        			} else if (i < requested) {
        				currentPosition--;
        			}
        		}
        		// If the requested image itself or everything after it failed, the index can run
        		// past the end, so it is clamped to the last kept image; when nothing was kept it
        		// is left as it was.
        		int kept = ImageAttachmentActivity.this.imagePaths.size();
        		if (kept > 0 && currentPosition >= kept) {
        			currentPosition = kept - 1;
        		}
        	}
            return null;
        }
        @Override
        protected final void onSuccess(final Void result) {
    		pagerAdapter.setImageList(ImageAttachmentActivity.this.imagePaths);
    		viewPager.setCurrentItem(currentPosition, false);
    		onPageSelected(currentPosition);
        }
    }

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_back:
			onBackPressed();
			break;
		case R.id.title_next:
			Log.d("ImageAttachmentActivity", "save path = " + savePath);
			// An empty save path means no storage directory is available, so nothing is written.
			if (TextUtils.isEmpty(savePath)) {
				Toast.makeText(this, "SD未准备好", Toast.LENGTH_SHORT).show();
				break;
			}
			final File dir = new File(savePath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Relies on currentPosition being an index into imagePaths, as kept by the loaders and
			// onPageSelected.
			final String imagePath = imagePaths.get(currentPosition);
			// Saving works from the bitmap cached during loading, so a page whose bitmap is not in
			// the cache cannot be saved.
			Bitmap bitmap = ImageCache.get(imagePath);
			if (bitmap == null) {
				Toast.makeText(getApplicationContext(), "保存失败", Toast.LENGTH_SHORT).show();
				break;
			}
			// Shadows the field; the file name is the current time in milliseconds with a png
			// extension.
			final String savePath = dir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".png";
			// If that file already exists, the user must confirm replacing it before the save
			// starts; otherwise the save begins at once.
			if (new File(savePath).exists()) {
			    final CustomDialog dialog = new CustomDialog(this, true);
			    dialog.setTitle("保存图片");
			    dialog.setMessage("文件已存在，是否替换?");
			    dialog.setNegativeButton("否", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
			    });
			    dialog.setPositiveButton("替换", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						saveImage(imagePath, savePath);
						dialog.dismiss();
					}
			    });
			    dialog.show();
			} else {
				saveImage(imagePath, savePath);
			}
			break;
		}
	}
}
