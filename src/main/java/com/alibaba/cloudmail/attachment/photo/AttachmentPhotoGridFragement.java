/*
 * Shows the photos of one media-store bucket as a grid, lets the user tick photos, and returns the
 * ticked files as file URIs to the host activity. onCreateView reads the folder and the
 * already-selected paths from the arguments and starts PhotoQueryTask in the background; that task
 * fills photoPaths, marks the pre-selected positions and installs the adapter on the UI thread.
 * The adapter serves thumbnails from a shared BitmapCache and queues ThumbnailTask decodes only
 * while the grid is idle. Selection is kept twice, as grid positions and as file paths, and
 * onItemClick updates both.
 */
package com.alibaba.cloudmail.attachment.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.BackgroundTasks;
import com.alibaba.mail.base.widget.SlideView;
import com.alibaba.cloudmail.util.BitmapCache;
import com.alibaba.cloudmail.util.ThumbnailDecoder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AttachmentPhotoGridFragement extends Fragment implements OnClickListener, OnScrollListener, SlideView.SlideCallback {

	Activity activity;

	GridView gridView;
	View cancelButton;
	View closeButton;
	TextView addToMailButton;
	String addToMailLabel;
	PhotoGridAdapter adapter;

	LinkedList<AlbumInfo> attachments = null;
	String[] displayNames = null;
	/**
	 * Stays null until PhotoQueryTask finishes; getCount dereferences it, so the adapter is only
	 * created after it is filled.
	 */
	String[] photoPaths = null;
	/**
	 * Taken from the arguments and grown or shrunk by onItemClick; it is the list turned into URIs
	 * by the add-to-mail button.
	 */
	ArrayList<String> selectedPaths = null;
	ArrayList<Uri> selectedUris = null;

	/**
	 * onDestroy calls notifyAll on this lock so any thread waiting on it is released when the
	 * fragment goes away.
	 */
	private Object loadLock = new Object();
	/**
	 * Thumbnail target size in pixels, read in onCreate and passed to ThumbnailDecoder by every
	 * ThumbnailTask.
	 */
	private int itemWidth, itemHeight;
	/**
	 * Ticked grid indexes, read by getView to draw the tick on recycled cells.
	 */
	private List<Integer> selectedPositions;
	private SlideView slideView;
	BitmapCache photoCache;

	public AttachmentPhotoGridFragement(Activity activity) {
		super();
		this.activity = activity;
	}

	public AttachmentPhotoGridFragement() {
		super();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Replaces any activity given to the constructor, so later calls use the activity the
		// fragment is really attached to.
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		itemWidth = getResources().getDimensionPixelSize(R.dimen.alm_attachment_preview_grid_item_width);
		itemHeight = getResources().getDimensionPixelSize(R.dimen.alm_attachment_preview_grid_item_height);

		selectedPositions = new ArrayList<Integer>();

		photoCache = BitmapCache.getInstance(getActivity());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.alm_attahment_photo_gridview, null);

		slideView = (SlideView) rootView.findViewById(R.id.slide_view);

		gridView = (GridView) rootView.findViewById(R.id.gridview);
		cancelButton = rootView.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);
		closeButton = rootView.findViewById(R.id.btn_close);
		closeButton.setOnClickListener(this);
		// Only the cancel button is offered here; close stays hidden but keeps its click handler.
		closeButton.setVisibility(View.INVISIBLE);
		addToMailButton = (TextView) rootView.findViewById(R.id.btn_add_to_mail);
		addToMailButton.setOnClickListener(this);

		addToMailLabel = getResources().getString(R.string.alm_btn_attachmet_to_mail);

		slideView.setCallback(this);

		attachments = new LinkedList<AlbumInfo>();
		Bundle bundle = getArguments();
		// These keys must match the ones the caller put into the arguments; a missing key yields
		// null.
		String direPath = bundle.getString("photo_path");
		String dirName = bundle.getString("photo_dir_name");
		String bucketDisplayName = bundle.getString("bucket_display_name");
		selectedPaths = bundle.getStringArrayList("photo_selected_datat");

		TextView titleView = (TextView) rootView.findViewById(R.id.title);
		titleView.setText(dirName);

		// The media-store query runs off the main thread; its result reaches the grid through
		// runOnUiThread.
		BackgroundTasks.getInstance(activity).execute(new PhotoQueryTask(bucketDisplayName, direPath));
		return rootView;
	}

	@Override
	public void onDestroy() {

		synchronized (loadLock) {
			loadLock.notifyAll();
		}
		BitmapCache.release(activity);
		// Nulling the activity makes a ThumbnailTask that finishes later skip its UI post.
		activity = null;
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		selectedPaths.clear();
		super.onDetach();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			activity.onBackPressed();
			break;
		case R.id.btn_close:
			activity.onBackPressed();
			break;
		case R.id.btn_add_to_mail:
			// Each selected path becomes a file URI in selection order, sent as the EXTRA_STREAM
			// list with RESULT_OK before the activity closes.
			selectedUris = new ArrayList<Uri>();
			for (String url : selectedPaths) {
				Uri uri = Uri.fromFile(new File(url));
				selectedUris.add(uri);
			}

			Intent _data = new Intent();
			_data.putParcelableArrayListExtra(Intent.EXTRA_STREAM, selectedUris);

			activity.setResult(Activity.RESULT_OK, _data);
			activity.finish();
			break;
		}
	}

	/**
	 * The constructor ignores its title and items; count and data come from the outer photoPaths,
	 * and an item's position is also its item and id.
	 */
	public final class PhotoGridAdapter extends BaseAdapter implements OnItemClickListener {

		Context context;
		private String[] items;
		private LayoutInflater inflater;
		String title;

		final class ViewHolder {
			ImageView stateView;
			ImageView imageView;

		}

		public PhotoGridAdapter(Context context, String title, String[] items) {
			this.inflater = LayoutInflater.from(context);
			this.context = context;
			this.items = null;
			this.title = null;

		}

		@Override
		public int getCount() {
			return photoPaths.length;
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.alm_attahment_photo_gridview_item, null);
				holder = new ViewHolder();
				holder.stateView = (ImageView) convertView.findViewById(R.id.selectStateView);
				holder.imageView = (ImageView) convertView.findViewById(R.id.imageItem);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The absolute path tags the image view so a finishing ThumbnailTask can tell whether
			// the cell still shows the same photo.
			final String url = new File(photoPaths[position]).getAbsolutePath();

			holder.imageView.setTag(url);
			if (selectedPositions.contains(position)) {
				holder.stateView.setImageResource(R.drawable.alm_attahcment_photo_ticker);
			} else {
				holder.stateView.setImageBitmap(null);
			}

			Bitmap bm = photoCache.get(photoPaths[position]);

			// Only decode thumbnails while the grid is not scrolling
			if (bm == null && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {

				// Cells bound while scrolling get no decode; onScrollStateChanged rebinds them
				// when scrolling stops, and they queue one then.
				BackgroundTasks.getInstance(getActivity()).execute(new ThumbnailTask(url, convertView));

			}

			// A null bitmap clears the image a recycled cell showed for its earlier photo.
			holder.imageView.setImageBitmap(bm);

			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
			final ViewHolder holder = (ViewHolder) view.getTag();
			Log.d("AttachmentPhotoGridFragement", "onClick");
			String url = new File(photoPaths[itemPosition]).getAbsolutePath();
			int orginalSize = selectedPositions.size();

			boolean selected = false;
			if (selectedPositions.contains(itemPosition)) {
				// Integer.valueOf forces remove by value; remove(int) would delete the entry at
				// that index instead.
				selectedPositions.remove(Integer.valueOf(itemPosition));
			} else {
				selected = true;
				selectedPositions.add(Integer.valueOf(itemPosition));
			}

			if (selected) {
				selectedPaths.add(url);
				holder.stateView.setImageResource(R.drawable.alm_attahcment_photo_ticker);
			} else {
				selectedPaths.remove(url);
				holder.stateView.setImageResource(0);
			}

			int currentSize = selectedPaths.size();
			// With no selection the plain label is shown; with three photos it reads label
			// followed by "(3)".
			if (currentSize == 0) {
				addToMailButton.setText(addToMailLabel);
			} else {
				addToMailButton.setText(addToMailLabel + "(" + currentSize + ")");
			}

		}

	}

	final class PhotoQueryTask implements Runnable {

		/**
		 * Only the file path column is fetched, so getString(0) in run is the path.
		 */
		private final String[] projection = {Images.Media.DATA};

		/** 查询目录名 */
		private String bucketName;

		/** 查询目录路径 */
		private String dirPath;

		List<String> paths = new ArrayList<String>();

		public PhotoQueryTask(String bucketName, String dirPath) {
			super();
			this.bucketName = bucketName;
			this.dirPath = dirPath;
		}

		@Override
		public void run() {
			Cursor cursor = null;
			try {
				// Matches rows whose bucket name equals bucketName and whose path starts with
				// dirPath, newest modification first; with dirPath "/sdcard/DCIM" the pattern is
				// "/sdcard/DCIM%".
				cursor =
						activity.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI, projection, Images.Media.BUCKET_DISPLAY_NAME + "=? AND " +
								Images.Media.DATA + " like ?", new String[] {bucketName, dirPath + "%"}, Images.Media.DATE_MODIFIED + " DESC");
				// An empty cursor leaves paths empty, giving a zero-length photoPaths and an empty
				// grid.
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						String avatarFile = cursor.getString(0);
						paths.add(avatarFile);
						cursor.moveToNext();
					}

				}

			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			int size = paths.size();
			photoPaths = new String[size];

			for (int j = 0; j < size; j++) {
				photoPaths[j] = paths.get(j);
			}

			// getActivity returns null once the fragment is detached; the result is then dropped.
			final Activity host = getActivity();
			if (host == null) {
				return;
			}
			host.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Pre-selected paths are mapped to positions by comparing absolute paths; this
					// runs on the UI thread like every other change to selectedPositions.
					for (int j = 0; j < photoPaths.length; j++) {
						if (selectedPaths.contains(new File(photoPaths[j]).getAbsolutePath())) {
							selectedPositions.add(Integer.valueOf(j));
						}
					}
					adapter = new PhotoGridAdapter(host, null, null);
					gridView.setAdapter(adapter);
					gridView.setOnItemClickListener(adapter);
					gridView.setOnScrollListener(AttachmentPhotoGridFragement.this);
				}
			});

		}

	}

	/**
	 * Decodes one thumbnail in the background; the view is held weakly so a pending task does not
	 * keep a discarded cell alive.
	 */
	final class ThumbnailTask implements Runnable {

		String path;
		WeakReference<View> viewRef;

		public ThumbnailTask(String path, View convertView) {
			this.path = path;
			viewRef = new WeakReference<View>(convertView);
		}

		@Override
		public void run() {
			Bitmap bitmap = ThumbnailDecoder.decode(path, itemWidth, itemHeight);

			// A failed decode is not cached, so the next getView for that photo queues a new
			// attempt.
			if (bitmap != null) {
				photoCache.put(path, bitmap);
			}

			// Reads the field rather than getActivity; it is null after onDestroy and the UI post
			// is skipped.
			final Activity host = activity;
			if (host == null) {
				return;
			}
			host.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					View convertView = null;
					if (viewRef != null) {
						convertView = viewRef.get();
						if (convertView != null) {
							PhotoGridAdapter.ViewHolder holder = (PhotoGridAdapter.ViewHolder) convertView.getTag();
							// The view may have been recycled for another photo meanwhile
							if (((String) holder.imageView.getTag()).equals(path)) {
								// Reads back from the cache rather than using the local bitmap, so
								// a failed decode sets null.
								holder.imageView.setImageBitmap(photoCache.get(path));
							}
						}
					}

				}
			});

		}
	}

	@Override
	public boolean canSlide(float start, float up) {
		// Sliding is always allowed, never as a full slide, and progress and start are not acted
		// on.
		return true;
	}

	@Override
	public boolean fullSlide() {
		return false;
	}

	@Override
	public void onSlideProgress(float percent) {
	}

	@Override
	public void onSlideStart() {

	}

	/**
	 * Read by getView; it starts idle so the first layout queues decodes.
	 */
	private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

	@Override
	public void onSlideFinished(View view) {
		// A finished slide of the SlideView closes the screen the same way as the back key.
		if (view instanceof SlideView) {
			activity.onBackPressed();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		if (this.scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			// Rebinding the visible cells on idle queues decodes for those bound during the
			// scroll.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
