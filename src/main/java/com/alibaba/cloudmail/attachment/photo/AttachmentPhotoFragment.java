/*
 * Lists the device's image albums and opens one on tap. A background task queries MediaStore
 * images newest-modified first, groups them by bucket display name and rebuilds the shared albums
 * list. Each finished task copies that list into a fresh adapter while holding the list's lock.
 * Each row's cover thumbnail comes from a small soft-reference LRU cache, or is decoded on the
 * BackgroundTasks pool and posted to the UI thread. Media mount, unmount, eject and scanner
 * broadcasts start a rescan, and tapping an album adds a grid fragment on top.
 */
package com.alibaba.cloudmail.attachment.photo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.cloudmail.BackgroundTasks;
import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.util.ThumbnailDecoder;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 相机相册选择界面 相册列表界面
 * 
 */
public class AttachmentPhotoFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private ListView listView;

    private Activity activity = null;
    String sdcardPath = null;

    private String cameraAlbumName = "Camera";
    private String screenshotAlbumName = "Screenshots";
    private String downloadAlbumName = "Download";
    /**
     * Raw bucket names that scanAlbums replaces with localized album titles.
     */
    private List<String> reservedAlbumNames;

    private BroadcastReceiver mediaReceiver = null;
    private ArrayList<String> selectedPhotoPaths = new ArrayList<String>(); // 目前选中的图片

    /**
     * Target size in pixels that ThumbnailDecoder decodes cover thumbnails to.
     */
    private int thumbWidth;
    private int thumbHeight;
    private BitmapCache bitmapCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        sdcardPath = "sdcard" + File.separator;
        // These media broadcasts carry file: URIs, so the filter needs the file scheme to match
        // them.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addDataScheme("file");
        bitmapCache = new BitmapCache();
        activity = getActivity();
        mediaReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadAlbums();
            }
        };
        // Registered here and unregistered in onDestroy, so it lives for the fragment's whole
        // lifetime and not only while its view exists.
        getActivity().registerReceiver(mediaReceiver, filter);
        thumbWidth = getResources().getDimensionPixelSize(
                R.dimen.alm_attachment_preview_listview_item_width);
        thumbHeight = getResources().getDimensionPixelSize(
                R.dimen.alm_attachment_preview_listview_item_height);
    }
    
    View cancelButton;
    View closeButton;
    /**
     * Shared by the scan thread, which rebuilds it, and the UI thread, which copies it; both sides
     * lock on the list itself.
     */
    LinkedList<AlbumInfo> albums = null; 
    Cursor cursor = null;


    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view =  inflater.inflate(R.layout.alm_attahment_photo_listview,
				null);

		cancelButton = view.findViewById(R.id.btn_cancel);
		cancelButton.setVisibility(View.INVISIBLE);
		closeButton = view.findViewById(R.id.btn_close);
		closeButton.setOnClickListener(this);
		albums = new LinkedList<AlbumInfo>();

		
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(getResources().getString(R.string.alm_attachment_photo_title));
		
		reservedAlbumNames = new ArrayList<String>();
		reservedAlbumNames.add(cameraAlbumName);
		reservedAlbumNames.add(screenshotAlbumName);
		reservedAlbumNames.add(downloadAlbumName);
		
		listView = (ListView) view.findViewById(R.id.photo_list_view);
        // Runs after albums and reservedAlbumNames are set, since the background scan reads both;
        // rows appear only once the task finishes.
        loadAlbums();
        
        listView.setOnItemClickListener(this);
        
		return view;
	}

    private void loadAlbums() {
        // 扫描本地图片文件,并显示
        // 应用线程池,更新ui
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Uses the thread-pool executor from API 11 on, and plain execute before that.
            new AlbumQueryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new String[]{sdcardPath});
        }
        else {
            new AlbumQueryTask().execute(new String[]{sdcardPath});
        }
    }

    final class BitmapCache {

    	private LinkedHashMap<String, SoftReference<Bitmap>> cache = 
            new LinkedHashMap<String, SoftReference<Bitmap>>(0,0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> eldest) {
                    return size() > 10; 
                }
            };
        
        public void putBitmap(String key, Bitmap bitmap){
            // Locked because loader threads put while the UI thread reads, and in access order
            // even get changes the map.
            synchronized (cache) {
                cache.put(key, new SoftReference<Bitmap>(bitmap));
            }         
        }
        
        public Bitmap getBitmap(String key){
            synchronized (cache) {
                SoftReference<Bitmap> reference =  cache.get(key);
                return reference != null ? reference.get() : null;
            }
            
        }
    }
    
    final class ThumbnailLoader implements Runnable {
        /**
         * A weak reference lets a row view that the list drops be collected while its decode is
         * still running.
         */
        private WeakReference<View> viewRef;
        private String photoPath;

        public ThumbnailLoader(View v, String path) {
            viewRef = new WeakReference<View>(v);
            this.photoPath = path;
        }

        @Override
        public void run() {

           final Bitmap b = ThumbnailDecoder.decode(photoPath, thumbWidth, thumbHeight);
            // Nothing is cached when decoding fails or the row has been collected.
            if (b == null || viewRef.get() == null) {
                return;
            }
            View v = viewRef.get();
           
            if (b != null) {
               bitmapCache.putBitmap(photoPath, b);
            }
            
            // A detached fragment has no activity; the bitmap stays cached but no row is updated.
            Activity host = getActivity();
            if (host == null) {
                return;
            }
            host
                    .runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ImageView thumbView = (ImageView) viewRef.get()
                                    .findViewById(R.id.icon);
                            // Rows are recycled, so the icon's tag, set to the cover path in
                            // getView, may now name another album; the bitmap is shown only when
                            // the tag still matches.
                            String tag = (String) thumbView.getTag();
                            if (photoPath.equals(tag)) {
                                thumbView.setImageBitmap(b);
                            }
                        }
                    });
        }
    }

    /**
     * Synchronized on the fragment, so rescans started by several broadcasts run one at a time. A
     * null cursor or any query error returns early and leaves albums unchanged.
     */
    private synchronized void scanAlbums(String sdcardPath) {
        
        HashMap<String, LinkedList<String>> resultMap;
        Cursor cursor = null;
    	try {
			// Sorted by modification date descending, so each bucket's list starts with its newest
			// image, which becomes the album cover.
			cursor = activity
					.getContentResolver()
					.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							null,
							null,
							null,
							MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC");
			if (cursor == null) {
				return;
			}
			resultMap = new HashMap<String, LinkedList<String>>();
			if (cursor.moveToFirst()) {
				do {
					int imageId = cursor.getInt(cursor
							.getColumnIndex(MediaStore.Images.Media._ID));
					String imagePath = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));

					String bucketName = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));

					// Entries are stored as "id&path". Grouping is by display name alone, so
					// images with the same bucket name share one album even when they sit in
					// different folders.
					if (resultMap.containsKey(bucketName)) {
						resultMap.get(bucketName).add(imageId + "&" + imagePath);
					} else {
						LinkedList<String> images = new LinkedList<String>();
						images.add(imageId + "&" + imagePath);
						resultMap.put(bucketName, images);
					}
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			return;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

        synchronized (albums) {
        albums.clear();
        // HashMap iteration order is unspecified, so albums come out in no set order.
        for (Map.Entry<String, LinkedList<String>> entry : resultMap.entrySet()) {
            LinkedList<String> images = entry.getValue();
            if (images != null && images.size() > 0) {
                AlbumInfo album = new AlbumInfo();
                String albumName = entry.getKey();
                album.bucketName = albumName;
                // Camera, Screenshots and Download get localized titles, while bucketName keeps
                // the raw name for the grid fragment.
                if (reservedAlbumNames.contains(albumName)) {
                    if (albumName.equals(cameraAlbumName)) {
                        albumName = getString(R.string.camera_string);
                    }
                    else if (albumName.equals(screenshotAlbumName)) {
                        albumName = getString(R.string.screenshots);
                    }
                    else if (albumName.equals(downloadAlbumName)) {
                        albumName = getString(R.string.download);
                    }
                }
                album.name = albumName;
                album.count = String.valueOf(images.size());
                String imageInfo = images.get(0);
                String[] imageInfos = imageInfo.split("&");
                // The id is an int, so the first '&' is always the separator even if the path
                // holds one: "42&/x/Camera/a.jpg" gives coverPath /x/Camera/a.jpg and dirPath
                // /x/Camera.
                String albumPath = imageInfo.substring(imageInfo.indexOf('&') + 1);
                album.coverPath = albumPath;
                String fileName = albumPath.substring(albumPath.lastIndexOf(File.separator) + 1);
                Log.d("AttachmentPhotoFragment", "albumpath = " + albumPath);
                album.dirPath = albumPath.substring(0, albumPath.lastIndexOf(File.separator));
                albums.add(album);
            }
        }
        }
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        if (mediaReceiver != null) {
            // Balances the registration in onCreate. Setting activity to null afterwards lets
            // onPostExecute skip a result that arrives late.
            getActivity().unregisterReceiver(mediaReceiver);
            mediaReceiver = null;
        }
        activity = null;

	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_close:
			// The close button acts like the back key.
			activity.onBackPressed();
			break;
		}
	}

    private final class AlbumQueryTask extends com.android.emailcommon.utility.AsyncTask<String, Integer, Void> {

        @Override
        protected Void doInBackground(String... sdcardPath) {
            String path = sdcardPath[0];
            try {
                scanAlbums(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A task that finishes after onDestroy finds activity null and leaves the list alone.
            if (activity == null) {
                return;
            }
            synchronized (albums) {
                // Built under the lock because the adapter copies the list, so later scans that
                // clear albums do not change the rows on screen.
                listView.setAdapter(new PhotoAlbumAdapter(activity, albums));
            }
        }
    }
	
    private final class PhotoAlbumAdapter extends BaseAdapter {

        private final class AlbumViewHolder {
            ImageView iconView;
            TextView nameView;
            TextView countView;
        }

        private LinkedList<AlbumInfo> albums;
        private LayoutInflater inflater;

        public PhotoAlbumAdapter(Context context, LinkedList<AlbumInfo> list) {
            inflater = LayoutInflater.from(context);
            // Copies the given list into its own, so the shared list can be rebuilt without
            // touching this adapter's data.
            if(albums == null){
               albums = new LinkedList<AlbumInfo>();
            }
            albums.clear();
            if (list != null) {
                for (AlbumInfo photoalbum : list) {
                    albums.add(photoalbum);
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
            AlbumViewHolder holder;
            View v;
            if (convertView == null) {
                v = inflater.inflate(
                        R.layout.alm_attahment_photo_listview_item, null);
                holder = new AlbumViewHolder();
                holder.iconView = (ImageView) v.findViewById(R.id.icon);
                holder.nameView = (TextView) v.findViewById(R.id.name);
                holder.countView = (TextView) v.findViewById(R.id.picturecount);
                v.setTag(holder);
            }
            else {
                v = convertView;
                holder = (AlbumViewHolder) v.getTag();
            }
            if (albums == null || albums.get(position) == null) {
                return v;
            }
            AlbumInfo photoAlbum = albums.get(position);
            holder.nameView.setText(photoAlbum.name);
            holder.countView.setText(String.valueOf(photoAlbum.count));
            String photoPath = photoAlbum.coverPath;
            holder.iconView.setTag(photoAlbum.coverPath); // 解决每次快速滚动时缩略图加载时图片显示会不对应的问题
            // A cache hit shows the cover at once; a miss hands a ThumbnailLoader to
            // BackgroundTasks, which fills the icon later if its tag still matches.
            if (bitmapCache.getBitmap(photoPath) != null) {
               holder.iconView.setImageBitmap(bitmapCache.getBitmap(photoPath));
            }
            else {
                BackgroundTasks.getInstance(getActivity()).execute(
                        new ThumbnailLoader(v, photoPath));
            }
            return v;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
		// The adapter's item is the AlbumInfo for the tapped row.
		AlbumInfo album = (AlbumInfo) parent.getItemAtPosition(position);
		String dirName = album.name;
		String photoPath = album.dirPath;
		String bucketName = album.bucketName;
		AttachmentPhotoGridFragement photoGridFragment = new AttachmentPhotoGridFragement(getActivity());
		FragmentManager fragmentManager =  getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// The grid slides in on enter and slides out on pop, with no animation for the other two
		// transitions.
		fragmentTransaction.setCustomAnimations(R.anim.slide_left_in, 0, 0, R.anim.slide_left_exit);
		Bundle b = new Bundle();
		b.putString("photo_dir_name",dirName);
		b.putString("photo_path",photoPath);
		b.putString("bucket_display_name", bucketName);
		b.putStringArrayList("photo_selected_datat", selectedPhotoPaths);
		photoGridFragment.setArguments(b);
		// Added rather than replaced, so this list stays beneath the grid; with addToBackStack,
		// the back key removes the grid and shows this list again.
		fragmentTransaction.add(R.id.alm_attachment_photo_holder, photoGridFragment);
        fragmentTransaction.addToBackStack(null);  
		fragmentTransaction.commit();
    }
}
