/*
 * Shows a picker that lists the device's images from MediaStore grouped by bucket, with a grid of
 * square cells for one album and a list of all albums that slides in. A background AsyncTask
 * queries external images newest first, groups them by bucket display name into AlbumItem objects
 * and preselects the Camera bucket. It then binds both adapters on the UI thread. A layout
 * listener that runs once computes the cell size from screen width, column count and spacing, and
 * PhotoAdapter loads no thumbnails until that size is known. Tapping a photo opens
 * CorpImageActivity with its path, and a result for request code 10001 is passed back to the
 * caller before the picker finishes.
 */
package com.alibaba.alimei.crop.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.alimei.Email;
import com.alibaba.alimei.activity.BaseUserTrackActivity;
import com.alibaba.alimei.base.adapter.BaseListAdapter;
import com.alibaba.alimei.base.log.Logger2;
import com.alibaba.alimei.crop.model.AlbumItem;
import com.alibaba.alimei.crop.model.PhotoItem;
import com.alibaba.alimei.sdk.threadpool.ThreadPoolManager;
import com.alibaba.alimei.sdk.threadpool.ThreadPriority;
import com.alibaba.cloudmail.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class PhotoPickerActivity extends BaseUserTrackActivity implements View.OnClickListener {
    private PhotoAdapter photoAdapter;
    private GridView gridView;
    private AlbumAdapter albumAdapter;
    private ListView listView;
    private TextView folderName;
    private ImageView backButton;
    private TextView topTip;
    private LinearLayout defaultBg;
    /**
     * Kept as a field so the finally block in scanAlbums can close whichever cursor the query
     * returned, even when grouping throws.
     */
    private Cursor cursor = null;
    private RelativeLayout folderContainer;
    /**
     * Cleared and refilled by the background scan and read by the UI-thread listeners.
     * AlbumAdapter copies its elements, but the AlbumItem objects are shared, so selected flags
     * set on them show up in the list.
     */
    private ArrayList<AlbumItem> albums = null;
    private Animation showAnimation;
    private Animation hideAnimation;
    private int thumbnailWidth;
    private int thumbnailHeight;
    private String sdcardPath;
    /**
     * Set during the scan only when a Camera bucket exists, then shown in folderName after
     * loading; otherwise it stays null and the layout's text remains.
     */
    private String currentAlbumName;
    /**
     * Zero until the first global layout computes the cell width; while it is zero, PhotoAdapter
     * requests no thumbnails.
     */
    private int gridItemHeight;
    private static final String TAG = PhotoPickerActivity.class.getSimpleName();
    private int screenWidth;
    /**
     * Matched with case-sensitive equals against MediaStore bucket display names; any other name
     * is shown unchanged.
     */
    private String CAMERA_BUCKET = "Camera";
    private String SCREENSHOTS_BUCKET = "Screenshots";
    private String DOWNLOAD_BUCKET = "Download";

    /**
     * Launches the picker for a result under the caller's request code; the selection mode travels
     * only as the "selection_mode" extra.
     */
    public static void start(Activity activity, int selectionMode, int requestCode) {
        Intent intent = new Intent(activity, PhotoPickerActivity.class);
        intent.putExtra("selection_mode", selectionMode);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.alm_photo_picker);
        this.folderName = (TextView) this.findViewById(R.id.folder_name);
        this.gridView = (GridView) this.findViewById(R.id.gridview);
        this.listView = (ListView) this.findViewById(R.id.listview);
        this.defaultBg = (LinearLayout) this.findViewById(R.id.default_bg);
        this.defaultBg.setVisibility(View.INVISIBLE);
        this.gridView.setVisibility(View.VISIBLE);
        this.topTip = (TextView) this.findViewById(R.id.top_tip);
        this.topTip.setOnClickListener(this);
        this.folderContainer = (RelativeLayout) this.findViewById(R.id.folder_container);
        this.folderContainer.setOnClickListener(this);
        this.folderName.setOnClickListener(this);
        this.backButton = (ImageView) this.findViewById(R.id.back);
        this.backButton.setOnClickListener(this);
        this.sdcardPath = "sdcard" + File.separator;
        // Album-row covers are requested at thumbnailWidth for both dimensions, in pixels.
        this.thumbnailWidth = 75;
        this.thumbnailHeight = 75;
        this.albums = new ArrayList<AlbumItem>();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        listView.setOnItemClickListener(albumClickListener);
        gridView.setOnItemClickListener(photoClickListener);
        showAnimation = createShowAnimation();
        hideAnimation = createHideAnimation();
        // The cell formula subtracts only the grid's padding and spacing from this width, so the
        // cells fit exactly only when the grid spans the full screen width.
        screenWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        photoAdapter = new PhotoAdapter(this);
        // Registered before loading starts so it fires after the first layout, when padding and
        // column count are final.
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists from API 16, and older releases only have
                // removeGlobalOnLayoutListener. Removing the listener first keeps this block from
                // running again on every later layout pass.
                if (Build.VERSION.SDK_INT >= 16) {
                    gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                if (gridItemHeight <= 0) {
                    int columnCount = photoAdapter.getColumnCount();
                    int horizontalSpacing = photoAdapter.getHorizontalSpacing();

                    // Example: with a screen width of 1080, no padding, spacing of 6 and 4
                    // columns, (1080 - 6*3) / 4 = 1062 / 4 = 265 after integer division.
                    int itemWidth = (screenWidth - gridView.getPaddingLeft()
                        - gridView.getPaddingRight() - (horizontalSpacing * (columnCount - 1))) / columnCount;

                    // The width is also used as the height, so cells are square; setItemHeight
                    // refreshes the grid so visible cells start loading.
                    photoAdapter.setItemHeight(itemWidth);
                }
            }
        });
        enableFastScroll();
        // The grid and the album list have no adapters until the task's onPostExecute binds them.
        loadAlbums();
    }

    private void enableFastScroll() {
        gridView.setFastScrollEnabled(true);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void loadAlbums() {
        // From API 11, execute() runs tasks one at a time on a shared serial executor.
        // THREAD_POOL_EXECUTOR lets the scan start without waiting behind other queued tasks.
        if (Build.VERSION.SDK_INT >= 11) {
            new LoadAlbumsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sdcardPath);
        } else {
            new LoadAlbumsTask().execute(sdcardPath);
        }
    }

    /**
     * The position indexes the activity's albums list, which lines up with AlbumAdapter because
     * the adapter copied that list in the same order.
     */
    AdapterView.OnItemClickListener albumClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The panel closes on every tap, but tapping the album that is already selected
            // changes nothing else.
            hideFolderList();
            if (albums.get(position).selected == false) {
                String albumPath = albums.get(position).albumPath;
                String albumName = albums.get(position).name;
                ArrayList<PhotoItem> photos = albums.get(position).photos;
                folderName.setText(albumName);
                // Clearing every flag before setting one leaves exactly one check mark.
                // notifyDataSetChanged redraws it because the adapter holds these same AlbumItem
                // objects.
                for (AlbumItem album : albums) {
                    album.selected = false;
                }
                albums.get(position).selected = true;
                photoAdapter.setList(photos);
                albumAdapter.notifyDataSetChanged();
            }
        }
    };

    AdapterView.OnItemClickListener photoClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The cast depends on the grid's adapter being PhotoAdapter, which holds PhotoItem
            // elements.
            PhotoItem item = (PhotoItem) parent.getItemAtPosition(position);
            CorpImageActivity.start(PhotoPickerActivity.this, item.getPath());
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.back:
            this.onBackPressed();
            break;
        case R.id.folder_name:
        case R.id.folder_container:
            // The visibility of defaultBg is the panel's open or closed state. It becomes VISIBLE
            // in showFolderList and GONE only when the hide animation ends, so a tap during the
            // hide animation still counts as open.
            if (defaultBg.getVisibility() == View.VISIBLE) {
                this.hideFolderList();
            } else {
                this.showFolderList();
            }
            break;
        case R.id.top_tip:
            this.hideFolderList();
            break;
        default:
            break;
        }
    }

    /**
     * The views are made visible before the scale-in starts so the animation has something to
     * draw.
     */
    private void showFolderList() {
        listView.setVisibility(View.VISIBLE);
        topTip.setVisibility(View.VISIBLE);
        defaultBg.setVisibility(View.VISIBLE);
        defaultBg.startAnimation(showAnimation);
    }

    /**
     * Views are hidden only in the hide animation's end callback, so the panel stays visible while
     * it shrinks.
     */
    private void hideFolderList() {
        defaultBg.startAnimation(hideAnimation);
    }

    private void scanAlbums(String sdcardPath) {
        HashMap<String, ArrayList<PhotoItem>> albumMap;
        try {
            // A null projection returns all columns. Sorting by DATE_MODIFIED descending puts each
            // bucket's newest image first, and that image later becomes the album cover.
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null,
                    null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            // On a null cursor or any exception, the method returns before albums is cleared, so
            // the list keeps its previous contents, which are empty on the first load.
            if (cursor == null) {
                return;
            }
            albumMap = groupPhotosByAlbum(cursor);
        } catch (Exception e) {
            return;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        albums.clear();
        // Album order follows HashMap iteration, not date or name.
        for (Map.Entry<String, ArrayList<PhotoItem>> entry : albumMap.entrySet()) {
            ArrayList<PhotoItem> photoList = entry.getValue();
            if (photoList == null || photoList.size() <= 0) {
                continue;
            }
            AlbumItem album = new AlbumItem();
            String bucketName = entry.getKey();
            // The Camera bucket becomes the first selection and fills the grid. If no bucket is
            // named exactly "Camera", no album is selected and the grid stays empty until the user
            // picks one.
            if (CAMERA_BUCKET.equals(bucketName)) {
                this.currentAlbumName = localizeAlbumName(bucketName);
                album.name = this.currentAlbumName;
                this.photoAdapter.setList(photoList);
                album.selected = true;
            } else {
                // Images without a bucket name are grouped under the null key and get a null name.
                // localizeAlbumName is skipped for them because it calls equals on its argument.
                album.name = bucketName != null ? localizeAlbumName(bucketName) : null;
            }
            album.count = String.valueOf(photoList.size());
            // Because of the descending sort, element 0 is the bucket's most recently modified
            // image.
            String albumPath = photoList.get(0).getPath();
            if (Email.debugMode) {
                Log.d(TAG, "albumpath = " + albumPath);
            }
            album.albumPath = albumPath;
            album.photos = photoList;
            albums.add(album);
        }
    }

    /**
     * Builds one list per distinct BUCKET_DISPLAY_NAME and appends rows in cursor order, so each
     * list keeps the query's sort. An empty cursor yields an empty map. The cursor must contain
     * the _ID, DATA and bucket name columns, and closing it is left to the caller.
     */
    public static HashMap<String, ArrayList<PhotoItem>> groupPhotosByAlbum(Cursor cursor) {
        HashMap<String, ArrayList<PhotoItem>> albumMap = new HashMap<String, ArrayList<PhotoItem>>();
        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                String albumName = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
                if (albumMap.containsKey(albumName)) {
                    ArrayList<PhotoItem> photoList = albumMap.get(albumName);
                    photoList.add(new PhotoItem(id, path, albumName));
                } else {
                    ArrayList<PhotoItem> photoList = new ArrayList<PhotoItem>();
                    photoList.add(new PhotoItem(id, path, albumName));
                    albumMap.put(albumName, photoList);
                }
            } while (cursor.moveToNext());
        }
        return albumMap;
    }

    /**
     * scanAlbums runs in doInBackground. If it throws, the trace is printed and onPostExecute
     * still binds the adapters with whatever albums then holds.
     */
    private class LoadAlbumsTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... dataPaths) {
            try {
                scanAlbums(dataPaths[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            onAlbumsLoaded(result);
        }

        protected void onAlbumsLoaded(Void v) {
            super.onPostExecute(v);
            if (!TextUtils.isEmpty(currentAlbumName)) {
                folderName.setText(currentAlbumName);
            }
            // Each load creates a new AlbumAdapter from the albums list as it stands now.
            // photoAdapter already received the Camera photos during the scan.
            albumAdapter = new AlbumAdapter(PhotoPickerActivity.this, albums);
            listView.setAdapter(albumAdapter);
            gridView.setAdapter(photoAdapter);
        }
    }

    /**
     * Replaces the three known bucket names with localized strings and returns any other name as
     * it is; the argument must not be null.
     */
    private String localizeAlbumName(String albumName) {
        if (albumName.equals(CAMERA_BUCKET)) {
            albumName = this.getString(R.string.camera_string);
        } else if (albumName.equals(SCREENSHOTS_BUCKET)) {
            albumName = this.getString(R.string.screenshots);
        } else if (albumName.equals(DOWNLOAD_BUCKET)) {
            albumName = this.getString(R.string.download);
        }
        return albumName;
    }

    private class AlbumAdapter extends BaseAdapter {
        private LinkedList<AlbumItem> albums;
        private LayoutInflater inflater;

        /**
         * Copies the references from pAlbums into a private list, and a null argument gives an
         * empty list. Albums added or removed later in the activity's list are not seen here, but
         * changes made to the shared items are.
         */
        public AlbumAdapter(Context pContext, ArrayList<AlbumItem> pAlbums) {
            this.inflater = LayoutInflater.from(pContext);
            if (albums == null) {
                albums = new LinkedList<AlbumItem>();
            }
            albums.clear();
            if (pAlbums != null) {
                for (AlbumItem album : pAlbums) {
                    albums.add(album);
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
        public View getView(int position, View view, ViewGroup parent) {
            AlbumViewHolder holder = null;
            // A new row stores its child views in a holder tag, so a recycled row skips the
            // findViewById lookups.
            if (view == null) {
                view = this.inflater.inflate(R.layout.alm_photo_picker_item, null);
                holder = new AlbumViewHolder();
                holder.iconView = (ImageView) view.findViewById(R.id.icon);
                holder.nameView = (TextView) view.findViewById(R.id.name);
                holder.countView = (TextView) view.findViewById(R.id.picturecount);
                holder.checkedView = (ImageView) view.findViewById(R.id.checked);
                view.setTag(holder);
            } else {
                holder = (AlbumViewHolder) view.getTag();
            }
            if (albums != null && albums.get(position) != null) {
                AlbumItem album = albums.get(position);
                holder.nameView.setText(album.name);
                holder.countView.setText(String.valueOf(album.count));
                if (album.selected) {
                    holder.checkedView.setVisibility(View.VISIBLE);
                } else {
                    holder.checkedView.setVisibility(View.GONE);
                }

                // The cover is the album's newest photo path, with alm_default_photo and a size of
                // thumbnailWidth for both dimensions passed in the chain.
                Glide.a(PhotoPickerActivity.this)
                    .a(album.albumPath)
                    .a()
                    .a(DiskCacheStrategy.SOURCE)
                    .a(R.drawable.alm_default_photo)
                    .a(thumbnailWidth, thumbnailWidth)
                    .a(true)
                    .a(holder.iconView);
            }
            return view;
        }

        private class AlbumViewHolder {
            ImageView iconView;
            TextView nameView;
            TextView countView;
            ImageView checkedView;
        }
    }

    private class PhotoAdapter extends BaseListAdapter<PhotoItem> {
        Context context;
        private LayoutInflater inflater;
        /**
         * Starts with a MATCH_PARENT height and is replaced by a fixed-height instance in
         * setItemHeight; every cell shares the current instance.
         */
        private AbsListView.LayoutParams itemLayoutParams;

        public PhotoAdapter(Activity activity) {
            super(activity);
            this.inflater = LayoutInflater.from(activity);
            this.context = activity;
            itemLayoutParams = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.alm_photo_item, null);
                holder = new ViewHolder();
                convertView.setLayoutParams(itemLayoutParams);
                holder.imageView = (ImageView) convertView.findViewById(R.id.imageItem);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Cells inflated before the height was known keep the old params; when a recycled
            // cell's height differs, the current shared params are applied again.
            if (convertView.getLayoutParams().height != gridItemHeight) {
                convertView.setLayoutParams(itemLayoutParams);
            }
            PhotoItem photo = mList.get(position);
            String url = "file://" + new File(photo.getPath()).getAbsolutePath();
            if (Email.debugMode) {
                Log.v("PhotoPicker", "PhotoPicker=" + position + " url=" + photo.getPath());
            }

            // No request is made until the cell size is known, because the request uses
            // gridItemHeight for both dimensions.
            if (gridItemHeight > 0) {
                Glide.a(PhotoPickerActivity.this)
                    .a(url)
                    .a()
                    .a(DiskCacheStrategy.SOURCE)
                    .a(R.drawable.alm_default_photo)
                    .a(gridItemHeight, gridItemHeight)
                    .a(true)
                    .a(holder.imageView);
            }
            return convertView;
        }

        private class ViewHolder {
            ImageView imageView;
        }

        /**
         * columnCount starts at 1 so the width formula still divides by a nonzero count when
         * reading the private mNumColumns field fails on releases before API 11.
         */
        private int getColumnCount() {
            int columnCount = 1;
            if (Build.VERSION.SDK_INT >= 11) {
                columnCount = gridView.getNumColumns();
            } else {
                try {
                    Field mNumColumns = gridView.getClass().getDeclaredField(
                            "mNumColumns");
                    mNumColumns.setAccessible(true);
                    columnCount = mNumColumns.getInt(gridView);
                } catch (Exception e) {}
            }
            return columnCount;
        }

        /**
         * When reflection fails before API 16, the code falls back to 2 dp converted to pixels;
         * for example, a density of 3.0 gives 6.
         */
        private int getHorizontalSpacing() {
            int horizontalSpacing = 0;
            if (Build.VERSION.SDK_INT >= 16) {
                horizontalSpacing = gridView.getHorizontalSpacing();
            } else {
                try {
                    Field hSpacing = gridView.getClass().getDeclaredField(
                            "mHorizontalSpacing");
                    hSpacing.setAccessible(true);
                    horizontalSpacing = hSpacing.getInt(gridView);
                } catch (Exception e) {
                    Log.e(TAG, "exception", e);
                    horizontalSpacing = (int) (2 * getApplicationContext().getResources().getDisplayMetrics().density);
                }
            }
            return horizontalSpacing;
        }

        /**
         * An unchanged height returns early, so repeated layouts neither rebuild the params nor
         * refresh the grid.
         */
        public void setItemHeight(int height) {
            if (height == gridItemHeight) {
                return;
            }
            gridItemHeight = height;
            itemLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    gridItemHeight);
            notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10001 is handled here. A result other than RESULT_OK is reported as
        // canceled without data, and in both cases the picker finishes so the caller receives the
        // outcome directly.
        if (requestCode == 10001) {
            if (resultCode == RESULT_OK) {
                setResult(resultCode, data);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }

    private Animation createShowAnimation() {
        // Scales from zero to full size around a pivot at the left and bottom edges over 200 ms,
        // so the panel grows out of its bottom-left corner; fillAfter keeps the final frame.
        ScaleAnimation showAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.f, Animation.RELATIVE_TO_SELF, 1.f);
        showAnimation.setDuration(200);
        showAnimation.setFillAfter(true);
        showAnimation.setInterpolator(new LinearInterpolator());
        return showAnimation;
    }

    private Animation createHideAnimation() {
        // Mirrors the show animation. fillAfter holds the collapsed frame until the listener below
        // sets the views to GONE.
        ScaleAnimation hideAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.f, Animation.RELATIVE_TO_SELF, 1.f);
        hideAnimation.setDuration(200);
        hideAnimation.setFillAfter(true);
        hideAnimation.setInterpolator(new LinearInterpolator());
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.d(TAG, "animation start");
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                Log.d(TAG, "animation end");
                // Setting all three views to GONE here, rather than when hiding starts, lets the
                // shrink play. It also returns the toggle in onClick to its closed state.
                listView.setVisibility(View.GONE);
                defaultBg.setVisibility(View.GONE);
                topTip.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.d(TAG, "animation repeat");
            }
        });
        return hideAnimation;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    Glide.a((Context) PhotoPickerActivity.this).f();
                }
            };
            // One Glide call is posted to the NORMAL-priority pool, and the other runs right away
            // on the calling thread.
            ThreadPoolManager.getInstance(ThreadPriority.NORMAL).execute(r);
            Glide.a((Context) this).e();
            // Any failure in these steps is logged rather than thrown, so destruction is not
            // interrupted.
            if (albums != null) {
                albums.clear();
                albums = null;
            }
        } catch (Throwable t) {
            Logger2.error(TAG, "PhotoPickerActivity onDestroy fail", t);
        }
    }
}
