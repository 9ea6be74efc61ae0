/*
 * Shows the device's photo albums as a list in a grid and opens a per-album picker when one is
 * tapped. onCreate reads the selection limit and send flag and registers a media broadcast
 * receiver. onCreateView and every media broadcast queue an AlbumLoadTask, which queries
 * MediaStore on a worker thread, rebuilds the shared albums list under albumsLock, then binds a
 * new PhotoAlbumAdapter on the UI thread. The adapter shows cached cover thumbnails or queues
 * ThumbnailLoadTask to decode them into bitmapCache. onDestroy clears the cache, placeholder
 * bitmap and albums, and nulls activity, so tasks still running find nothing to fill.
 */
package com.alibaba.alimei.activity.photo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.alimei.base.cache.BitmapCache;
import com.alibaba.alimei.base.utils.BitmapUtils;
import com.alibaba.alimei.fragment.AbsBaseFragment;
import com.alibaba.alimei.library.resources.R;
import com.alibaba.alimei.sdk.threadpool.ThreadPoolManager;
import com.alibaba.alimei.sdk.threadpool.ThreadPriority;
import com.alibaba.alimei.widget.PhotoImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AttachmentPhotoFragment extends AbsBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Activity activity;
	String sdcardPath;
	
	private String cameraAlbumName = "Camera";
	private String screenshotsAlbumName = "Screenshots";
	private String downloadAlbumName = "Download";
	private List<String> builtinAlbumNames;

	View cancelButton;
	TextView closeButton;
	/**
	 * Filled by scanAlbums on a worker thread and read on the UI thread when an adapter is built,
	 * so every access holds albumsLock; null after onDestroy tells a running scan to stop.
	 */
	LinkedList<AlbumInfo> albums = null;
	private final Object albumsLock = new Object();
	Cursor cursor = null;
	private BroadcastReceiver mediaReceiver = null;
	private GridView gridView;
	private int itemWidth;
	private int itemHeight;
	BitmapCache bitmapCache;
	/**
	 * Placeholder shown while a cover thumbnail is decoding; decoded during each scan and recycled
	 * in onDestroy.
	 */
	private Bitmap defaultBitmap;
	/**
	 * Stays 0 when the argument is missing.
	 */
	private int maxSelectCount;
	/**
	 * Passed in the bundle of every album grid fragment under the key "photo_selected_datat".
	 */
	private ArrayList<String> selectedPaths = new ArrayList<String>();
	private boolean sendPic = false;
	
	public static AttachmentPhotoFragment newInstance(int maxSelectCount,boolean sendPic) {
		AttachmentPhotoFragment f = new AttachmentPhotoFragment();
		Bundle args = new Bundle();
		args.putInt("maxSelectCount", maxSelectCount);
		args.putBoolean("send", sendPic);
		f.setArguments(args);
		return f;
	}
	
	/**
	 * A missing bundle finishes the host activity; a missing key leaves its field at the default
	 * (0 or false).
	 */
	private void readArguments() {
        Bundle args = getArguments();
        if (args == null) {
        	if(getActivity() != null){
        		getActivity().finish();
        	}
            return;
        }
        if (args.containsKey("maxSelectCount")) {
        	maxSelectCount= args.getInt("maxSelectCount");
        }
        if(args.containsKey("send")){
        	sendPic = args.getBoolean("send");
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sdcardPath = "sdcard" + File.separator;
		readArguments();
		
		IntentFilter mediaFilter = new IntentFilter(
				Intent.ACTION_MEDIA_MOUNTED);

		mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		mediaFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		mediaFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		mediaFilter.addAction(Intent.ACTION_MEDIA_EJECT);

		// Media broadcasts carry a file: URI as data, and an intent with data matches only a
		// filter that lists its scheme, so without this line the receiver would never fire.
		mediaFilter.addDataScheme("file");

		bitmapCache = new BitmapCache();
		activity = getActivity();
		
		// Any of the five media events rebuilds the whole album list.
		mediaReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				loadAlbums();
			}
		};

		// Registered on the activity and paired with unregisterReceiver in onDestroy.
		getActivity().registerReceiver(mediaReceiver, mediaFilter);
		
		// Target size for thumbnail decoding in ThumbnailLoadTask.
		itemWidth = getResources().getDimensionPixelSize(R.dimen.alm_attachment_preview_listview_item_width);
		itemHeight = getResources().getDimensionPixelSize(R.dimen.alm_attachment_preview_listview_item_height);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.alm_attahment_photo_listview,
				null);

		cancelButton = view.findViewById(R.id.btn_cancel);
		cancelButton.setVisibility(View.GONE);
		cancelButton.setOnClickListener(this);

		closeButton = (TextView) view.findViewById(R.id.btn_close);
		closeButton.setText(R.string.cancel_action);
		closeButton.setOnClickListener(this);

		// Created before loadAlbums because scanAlbums returns early while albums is null.
		albums = new LinkedList<AlbumInfo>();
		TextView titleView = (TextView)view.findViewById(R.id.title);
		titleView.setText(getResources().getString(R.string.alm_attachment_photo_title));
		
		builtinAlbumNames = new ArrayList<String>();
		builtinAlbumNames.add(cameraAlbumName);
		builtinAlbumNames.add(screenshotsAlbumName);
		builtinAlbumNames.add(downloadAlbumName);
		
		gridView = (GridView) view.findViewById(R.id.gridview);
		// Loading is asynchronous; the grid gets its adapter later from AlbumLoadTask.
		loadAlbums();
		
		gridView.setOnItemClickListener(this);
		
		return view;
	}

	/**
	 * Each call queues a new task; because scanAlbums is synchronized on the fragment, overlapping
	 * scans run one after another.
	 */
	private void loadAlbums() {
		ThreadPoolManager.getInstance(ThreadPriority.NORMAL).execute((new AlbumLoadTask(sdcardPath)));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	// Replaces the built-in album folder names with their localized titles.
	private String translateAlbumName(String name){
		// Any other name is returned unchanged, so "Pictures" stays "Pictures" while "Camera"
		// becomes the camera_string text.
		if(builtinAlbumNames.contains(name)){
			if(name.equals(cameraAlbumName)){
				name = getString(R.string.camera_string);
			}else if(name.equals(screenshotsAlbumName)){
				name = getString(R.string.screenshots);
			}else if(name.equals(downloadAlbumName)){
				name = getString(R.string.download);
			}
		}
		return name;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mediaReceiver != null) {
			getActivity().unregisterReceiver(mediaReceiver);
			mediaReceiver = null;
		}
		
		if (bitmapCache != null) {
			bitmapCache.clear();
			bitmapCache = null;
		}
		
		if (defaultBitmap != null) {
			defaultBitmap.recycle();
			defaultBitmap = null;
		}
		
		// Held under the lock so a scan in progress either finishes first or then sees null and
		// stops.
		synchronized (albumsLock) {
			if (albums != null) {
				albums.clear();
				albums = null;
			}
		}
		// With activity null, later scans return at once, AlbumLoadTask posts nothing and
		// updateViewOnUi returns.
		activity = null;
	}

	/**
	 * Queries every external image with no projection or filter, newest modification first, and
	 * groups the rows by album; a null cursor or any query exception returns before albums is
	 * touched.
	 */
	private synchronized void scanAlbums(String dirPath) {
		
		if (activity == null) {
			return;
		}
		
		HashMap<String, LinkedList<String>> dataMap;
        try {
            cursor = activity.getContentResolver().
                             query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                   null,
                                   null,
                                   null,SORT_ORDER);
            
            if (cursor == null) {
            	return;
            }

            // Keys become album names and each value holds that album's image paths.
            dataMap = AlbumLoader.groupByAlbum(cursor);
        } catch(Exception e) {
        	return;
        } finally {
        	if (cursor != null) {
        		cursor.close();
        	}
        }
        
        synchronized (albumsLock) {
        if (albums == null) {
        	return;
        }
        albums.clear();
        // Decoded on the worker thread before any adapter built from this scan can use it.
        defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.alm_default_photo);
        
        Iterator<Map.Entry<String, LinkedList<String>>> it = dataMap.entrySet().iterator();
        
        while (it.hasNext()) {
        	Map.Entry<String, LinkedList<String>> entry = it.next();
        	LinkedList<String> data = entry.getValue();
        	
        	// Empty or null groups are skipped, so every album listed has a cover and a count of
        	// at least 1.
        	if (data != null && data.size() > 0) {
        		AlbumInfo info = new AlbumInfo();
        		info.name = translateAlbumName(entry.getKey());
        		info.count = data.size();
        		
        		String albumPath = data.get(0);
        		info.coverPath = albumPath;
        		Log.d("AttachmentPhotoFragment", "albumpath = " + albumPath); 
        		// The folder is the cover path up to its last separator, e.g.
        		// "/sdcard/DCIM/Camera/a.jpg" gives "/sdcard/DCIM/Camera".
        		info.dirPath = albumPath.substring(0,
        				albumPath.lastIndexOf(File.separator));
        		// Copied into an ArrayList that belongs to this album alone.
        		List<String> paths = new ArrayList<String>();
        		for (String path : data) {
        			paths.add(path);
        		}
        		info.paths = paths;
        		albums.add(info);
        	}
        }
        }
	}

	 @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item comes from the adapter's own copy of the list.
		AlbumInfo album = (AlbumInfo) parent.getItemAtPosition(position);
		String folderName = album.name;
		String path = album.dirPath;
		 AttachmentPhotoGridFragment fragment = AttachmentPhotoGridFragment.newInstance(maxSelectCount,sendPic);
		 FragmentTransaction transaction = getFragmentManager().beginTransaction();
	        transaction.setCustomAnimations(
	                R.anim.slide_left_in, R.anim.no_slide, 0, R.anim.slide_left_exit);
	        Bundle bundle = new Bundle();
	        bundle.putString("photo_dir_name", folderName);
	        bundle.putString("photo_path",path);
	        List<String> photoDatas = album.paths;
	        bundle.putStringArray("photo_data", photoDatas.toArray(new String[photoDatas.size()]));
	        bundle.putStringArrayList("photo_selected_datat", selectedPaths);
	        fragment.setArguments(bundle);
	        // Added over android.R.id.content on top of this fragment and put on the back stack,
	        // so Back returns to the album list.
	        transaction.add(android.R.id.content, fragment);
	        transaction.addToBackStack(null);
	        transaction.commitAllowingStateLoss();
	    }
	 
	@Override
	public void onClick(View v) {

		// Clicks are ignored once the fragment is no longer valid.
		if (!isFragmentValid()) {
			return;
		}

		if (v == cancelButton) {
			activity.onBackPressed();
		}else if(v == closeButton){
			activity.onBackPressed();
			// The close button also plays an exit animation that slides the screen off toward the
			// top.
			activity.overridePendingTransition(0, R.anim.exit_top);
		}
	}

	/**
	 * Runs a scan on a pool thread, then builds a new adapter from the result on the UI thread.
	 */
	private class AlbumLoadTask implements Runnable {

		private String dirPath;

		public AlbumLoadTask(String dirPath) {
			this.dirPath = dirPath;
		}

		@Override
		public void run() {
			scanAlbums(dirPath);

			// onDestroy may already have nulled activity while the scan ran.
			if (activity != null) {

				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if(isFragmentValid()){
							synchronized (albumsLock) {
								// The adapter copies albums while the lock is held, so a later
								// scan that clears the shared list does not change what the grid
								// shows.
								gridView.setAdapter(new PhotoAlbumAdapter(activity, albums));
							}
						}
					}
				});
			}
		}
	}
	
	/**
	 * Newest images first.
	 */
	private static final String SORT_ORDER = MediaStore.Files.FileColumns.DATE_MODIFIED
			+ " DESC";

	private class PhotoAlbumAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private LinkedList<AlbumInfo> albums;

		public PhotoAlbumAdapter(Context context, LinkedList<AlbumInfo> albums) {
			inflater = LayoutInflater.from(context);
			// Copies the given albums into its own list, so later scans cannot change it under the
			// grid; a null list gives an empty adapter.
			if (this.albums == null) {
				this.albums = new LinkedList<AlbumInfo>();
			}
			this.albums.clear();
			if (albums != null ) {
				for (AlbumInfo album : albums) {
					this.albums.add(album);
				}
			}
		}

		@Override
		public int getCount() {
			return albums.size();
		}

		@Override
		public Object getItem(int position) {
			return albums.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			// A new row keeps its views in a ViewHolder tag; recycled rows reuse it.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.alm_attachment_photo_list_item, null);
				holder = new ViewHolder();
				holder.iconView = (PhotoImageView) convertView.findViewById(R.id.icon);
				holder.nameView = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			if (albums == null || albums.get(position) == null) {
				return convertView;
			}
			
			AlbumInfo albumInfo = albums.get(position);
			holder.nameView.setText(albumInfo.name + "(" + albumInfo.count + ")");
			
			Bitmap icon = bitmapCache.get(albumInfo.coverPath);
			
			// The tag records which cover this row now wants; ThumbnailLoadTask compares against
			// it, so a late result for a row recycled to another album is ignored.
			holder.iconView.setTag(albumInfo.coverPath);
			
			if (icon == null) {
				// The placeholder shows until the decode finishes; binding the row again before
				// then queues another task for the same path.
				ThreadPoolManager.getInstance(ThreadPriority.NORMAL).execute(new ThumbnailLoadTask(albumInfo.coverPath, convertView));
				holder.iconView.setImageBitmap(defaultBitmap);
			} else {
				holder.iconView.setImageBitmap(icon);
			}

			return convertView;
		}
		private class ViewHolder {
			PhotoImageView iconView;
			TextView nameView;
		}
	}
	class ThumbnailLoadTask implements Runnable {

		/**
		 * Weak, so a queued task does not keep a discarded row alive.
		 */
		private WeakReference<View> viewRef;
		private String imagePath;

		public ThumbnailLoadTask(String imagePath,View view) {
			this.imagePath = imagePath;
			this.viewRef = new WeakReference<View>(view);
		}

		@Override
		public void run() {

			Bitmap bitmap = BitmapUtils.decodeBitmap(imagePath, itemWidth,
					itemHeight);
			
			// Read into a local once, since onDestroy may null the field while this task runs.
			BitmapCache cache = bitmapCache;
			if (bitmap != null && cache != null) {
				cache.put(imagePath, bitmap);
			}

			// Called even when decoding failed; the UI step then finds nothing in the cache and
			// leaves the placeholder.
			updateViewOnUi();
		}

		private void updateViewOnUi() {
			if (activity == null || !isFragmentValid()) {
				return;
			}
			
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (viewRef == null) {
						return;
					}
					View convertView = viewRef.get();
					if (convertView == null) {
						return;
					}
					
					// Only update if the recycled view still shows this image.
					PhotoAlbumAdapter.ViewHolder holder = (PhotoAlbumAdapter.ViewHolder)convertView.getTag();
					PhotoImageView imageView = holder.iconView;
					if ((imageView.getTag()).equals(imagePath)) {
						// The bitmap is read back from the cache rather than taken from the decode
						// result.
						Bitmap cached = bitmapCache.get(imagePath);
						if (cached != null) {
							imageView.setImageBitmap(cached);
						}
					}
				}

			});
		}
	}
}
