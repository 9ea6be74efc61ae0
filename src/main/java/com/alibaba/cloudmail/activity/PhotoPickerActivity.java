/*
 * Lets the user browse the device's images grouped into albums and open one for cropping. onCreate
 * wires the views and starts LoadImagesTask, which queries MediaStore images newest-modified
 * first, groups them by bucket display name and preselects the "Camera" bucket by building the
 * grid adapter for it. onPostExecute then sets the album list and grid adapters on the views.
 * Tapping the folder name opens or closes an animated album overlay, choosing an album rebuilds
 * the grid, and tapping a photo starts CorpImageActivity with its path. A result for request 10001
 * is passed on to this activity's caller, and then it finishes.
 */
package com.alibaba.cloudmail.activity;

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
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.cloudmail.ListBaseAdapter;
import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.photo.PhotoAlbum;
import com.alibaba.cloudmail.photo.PhotoItem;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class PhotoPickerActivity extends BaseUserTrackActivity implements View.OnClickListener {
    /**
     * The intent always carries selection_mode 1 and uses request code 106, whatever mode and
     * flags are passed.
     */
    public static void launchForResult(Activity context, int mode, int flags) {
        Intent intent = new Intent(context, PhotoPickerActivity.class);
        intent.putExtra("selection_mode", 1);
        context.startActivityForResult(intent, 106);
    }

    /**
     * Thumbnail grid for one album's photos; one is built per album choice rather than having its
     * data changed.
     */
    private final class PhotoGridAdapter extends ListBaseAdapter<PhotoItem> {

        private LayoutInflater inflater;
        private ArrayList<PhotoItem> photos;
        Context context;
        String albumName;

        public PhotoGridAdapter(Activity context, String albumName, ArrayList<PhotoItem> photos) {
            super(context, photos);
            this.inflater = LayoutInflater.from(context);
            this.context = context;
            this.photos = photos;
            this.albumName = albumName;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageHolder holder = null;
            // Standard view-holder reuse: a new cell is inflated only when there is no recycled
            // view, and the holder travels in its tag.
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.alm_photo_item, null);
                holder = new ImageHolder();
                holder.thumb = (ImageView) convertView.findViewById(R.id.imageItem);
                convertView.setTag(holder);
            } else {
                holder = (ImageHolder) convertView.getTag();
            }

            final PhotoItem item = photos.get(position);

            File file = new File(item.getPath());
            String url = file.getAbsolutePath();
            holder.thumb.setTag(url);

            if (Log.isLoggable("PhotoPicker", Log.VERBOSE)) {
                Log.v("PhotoPicker", "PhotoPicker=" + position + " url=" + item.getPath());
            }

            // Loads the file itself at 85 px, center-cropped; Glide swaps out any earlier request
            // on a recycled ImageView, so fast scrolling doesn't show stale images.
            Glide.with(PhotoPickerActivity.this).load(new File(item.getPath())).override(85).centerCrop().into(holder.thumb);

            return convertView;
        }

        private final class ImageHolder {
            ImageView thumb;
        }
    }

    /**
     * Album rows for the overlay. The constructor copies the list, so later adds or removes in the
     * activity's list are not seen. The PhotoAlbum objects are shared, though, so changes to their
     * selected flag show after notifyDataSetChanged.
     */
    private final class AlbumListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private LinkedList<PhotoAlbum> albums;

        public AlbumListAdapter(Context context, ArrayList<PhotoAlbum> albums) {
            this.inflater = LayoutInflater.from(context);
            // Leaves albums holding the input's entries in the same order; a null input gives an
            // empty list.
            if (this.albums == null) {
                this.albums = new LinkedList<PhotoAlbum>();
            }
            this.albums.clear();
            if (albums != null) {
                for (PhotoAlbum item : albums) {
                    this.albums.add(item);
                }
            }
        }

        @Override
        public final int getCount() {
            return albums.size();
        }

        @Override
        public final Object getItem(int position) {
            return albums.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // The row position doubles as the id, and albumClickListener indexes the activity's
            // albums list by the same position.
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            AlbumHolder holder = null;
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.alm_photo_picker_item, null);
                holder = new AlbumHolder();
                holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.countView = (TextView) convertView.findViewById(R.id.picturecount);
                holder.checkedView = (ImageView) convertView.findViewById(R.id.checked);
                convertView.setTag(holder);

            } else {
                holder = (AlbumHolder) convertView.getTag();
            }
            // A null entry leaves the row as it was inflated or recycled, with no data bound.
            if (albums == null || albums.get(position) == null) {
                return convertView;
            }
            final PhotoAlbum item = albums.get(position);

            holder.nameView.setText(item.name);

            holder.countView.setText(String.valueOf(item.count));

            if (item.selected) {
                holder.checkedView.setVisibility(View.VISIBLE);
            } else {
                holder.checkedView.setVisibility(View.GONE);
            }
            // The cover is the album's first photo, which is its most recently modified one
            // because of the query order.
            Glide.with(PhotoPickerActivity.this).load(new File(item.coverPath)).override(thumbWidth)
                    .centerCrop().into(holder.iconView);

            return convertView;
        }

        private final class AlbumHolder {
            TextView nameView;
            TextView countView;
            ImageView iconView;
            ImageView checkedView;

        }
    }

    private final class LoadImagesTask extends AsyncTask {

        /**
         * Always returns null; its real output is the albums, currentAlbumName, photoAdapter and
         * currentPhotos fields, which onPostExecute reads afterward.
         */
        private Void loadAlbums(String... params) {
            try {
                HashMap<String, ArrayList<PhotoItem>> albummap;
                try {
                    // Sorting by DATE_MODIFIED descending puts each album's newest image first,
                    // both in the grid and as the cover.
                    cursor = getContentResolver().query(
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                            null, null, android.provider.MediaStore.Images.Media.DATE_MODIFIED
                                    + " DESC");
                    // A null cursor or any query error returns before albums is cleared, so the
                    // list stays as it was (empty on the first run) and photoAdapter stays null.
                    if (cursor == null) {
                        return null;
                    }
                    albummap = new HashMap<String, ArrayList<PhotoItem>>();
                    if (cursor.moveToFirst()) {
                        do {
                            int imageid = cursor.getInt(cursor
                                    .getColumnIndex(android.provider.MediaStore.Images.Media._ID));
                            String imagepath = cursor
                                    .getString(cursor
                                            .getColumnIndex(android.provider.MediaStore.Images.Media.DATA));
                            String bucketDisplayName = cursor
                                    .getString(cursor
                                            .getColumnIndex(android.provider.MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                            // Groups rows by bucket name. For example, rows Camera, Download,
                            // Camera give Camera with items 1 and 3, and Download with item 2. A
                            // null bucket name is grouped under the HashMap's null key.
                            if (albummap.containsKey(bucketDisplayName)) {
                                ArrayList<PhotoItem> photos = albummap.get(bucketDisplayName);
                                photos.add(new PhotoItem(imageid, imagepath, bucketDisplayName));
                            } else {
                                ArrayList<PhotoItem> itemlist = new ArrayList<PhotoItem>();
                                itemlist.add(new PhotoItem(imageid, imagepath, bucketDisplayName));
                                albummap.put(bucketDisplayName, itemlist);
                            }
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    return null;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                albums.clear();

                // HashMap order is unspecified, so the album order in the overlay is not fixed
                // between runs.
                Set<Map.Entry<String, ArrayList<PhotoItem>>> entrys = albummap.entrySet();
                for (Map.Entry<String, ArrayList<PhotoItem>> entry : entrys) {
                    ArrayList<PhotoItem> es = entry.getValue();
                    if (es != null && es.size() > 0) {
                        PhotoAlbum album = new PhotoAlbum();

                        String name = entry.getKey();
                        String localizedName;
                        // Only the "Camera" bucket is preselected. If there is none,
                        // currentAlbumName and photoAdapter stay unset and the grid is empty until
                        // the user picks an album. equals on the constant also copes with a null
                        // name.
                        if (cameraBucket.equals(name)) {
                            localizedName = localizeAlbumName(name);
                            currentAlbumName = localizedName;
                            photoAdapter = new PhotoGridAdapter(PhotoPickerActivity.this,
                                    localizedName, es);
                            currentPhotos = es;
                            album.selected = true;
                        } else {
                            // The null check is needed because localizeAlbumName calls equals on
                            // its argument.
                            localizedName = name != null ? localizeAlbumName(name) : name;
                        }
                        album.name = localizedName;
                        album.count = String.valueOf(es.size());
                        String albumpath = es.get(0).getPath();
                        if (Log.isLoggable("PhotoPicker", Log.VERBOSE)) {
                            Log.d(TAG, "albumpath = " + albumpath);
                        }
                        album.coverPath = albumpath;
                        album.photos = es;
                        albums.add(album);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return loadAlbums((String[]) params);
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute((Void) result);
            // The title only changes when a Camera album was found, since that is the only place
            // currentAlbumName is set.
            if (!TextUtils.isEmpty(currentAlbumName)) {
                folderName.setText(currentAlbumName);
            }
            // A new album adapter is built over the freshly filled list; the grid gets whatever
            // adapter the task left, which may be null.
            albumAdapter = new AlbumListAdapter(PhotoPickerActivity.this, albums);
            albumList.setAdapter(albumAdapter);
            photoGrid.setAdapter(photoAdapter);

        }

    }

    static final String TAG = PhotoPickerActivity.class.getSimpleName();
    private TextView folderName;
    TextView topTip;
    LinearLayout defaultBg;

    ListView albumList;
    private GridView photoGrid;

    private Animation showAnimation;
    private Animation hideAnimation;
    private ImageView backButton;

    private Cursor cursor = null;
    private String rootPath;

    private int thumbWidth;
    private int thumbHeight;
    private ArrayList<PhotoAlbum> albums = null;

    private AlbumListAdapter albumAdapter;

    private PhotoGridAdapter photoAdapter;

    private ArrayList<PhotoItem> currentPhotos;

    private String currentAlbumName;

    /**
     * Matched exactly, case included, against MediaStore's BUCKET_DISPLAY_NAME values.
     */
    private String cameraBucket = "Camera";
    private String screenshotsBucket = "Screenshots";
    private String downloadBucket = "Download";

    private RelativeLayout folderContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.alm_photo_picker);

        folderName = (TextView) findViewById(R.id.folder_name);
        photoGrid = (GridView) findViewById(R.id.gridview);
        albumList = (ListView) findViewById(R.id.listview);

        defaultBg = (LinearLayout) findViewById(R.id.default_bg);
        // The album overlay starts hidden with the grid showing; defaultBg's visibility later acts
        // as the overlay's open/closed flag.
        defaultBg.setVisibility(View.INVISIBLE);
        photoGrid.setVisibility(View.VISIBLE);
        topTip = (TextView) findViewById(R.id.top_tip);
        topTip.setOnClickListener(this);
        folderContainer = (RelativeLayout) findViewById(R.id.folder_container);

        folderContainer.setOnClickListener(this);
        folderName.setOnClickListener(this);
        backButton = (ImageView) findViewById(R.id.back);

        backButton.setOnClickListener(this);
        rootPath = "sdcard" + File.separator;
        // Album cover size in pixels, used when loading images for the overlay rows.
        thumbWidth = 75;
        thumbHeight = 75;
        albums = new ArrayList<PhotoAlbum>();

        getSystemService(Context.WINDOW_SERVICE);

        albumList.setOnItemClickListener(albumClickListener);
        photoGrid.setOnItemClickListener(photoClickListener);

        // Grows from zero to full size around the view's bottom-left corner in 200 ms; fill-after
        // keeps the end state.
        Animation showAnimation2 = new ScaleAnimation(0, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        showAnimation2.setDuration(200);
        showAnimation2.setFillAfter(true);
        showAnimation2.setInterpolator(new LinearInterpolator());
        showAnimation = showAnimation2;

        // The reverse shrink. The overlay views only become GONE in onAnimationEnd, so they stay
        // laid out until it finishes.
        Animation hideAnimation2 = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1);
        hideAnimation2.setDuration(200);
        hideAnimation2.setFillAfter(true);
        hideAnimation2.setInterpolator(new LinearInterpolator());
        hideAnimation2.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public final void onAnimationStart(Animation animation) {
                Log.d(TAG, "animation start");

            }

            @Override
            public final void onAnimationRepeat(Animation animation) {
                Log.d(TAG, "animation repeat");

            }

            @Override
            public final void onAnimationEnd(Animation animation) {
                Log.d(TAG, "animation end");
                albumList.setVisibility(View.GONE);
                defaultBg.setVisibility(View.GONE);
                topTip.setVisibility(View.GONE);
            }
        });
        hideAnimation = hideAnimation2;

        // From Honeycomb on, plain execute runs tasks one at a time, so the thread pool is asked
        // for explicitly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new LoadImagesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{rootPath});
        } else {
            new LoadImagesTask().execute(new String[]{rootPath});
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.folder_name:
            case R.id.folder_container:
                // defaultBg only becomes GONE when the hide animation ends. A tap during those 200
                // ms still sees it as VISIBLE and starts the hide again.
                if (defaultBg.getVisibility() == View.VISIBLE) {
                    hideFolderList();

                } else {
                    albumList.setVisibility(View.VISIBLE);
                    topTip.setVisibility(View.VISIBLE);
                    defaultBg.setVisibility(View.VISIBLE);
                    defaultBg.startAnimation(showAnimation);
                }
                break;
            case R.id.top_tip:
                hideFolderList();
                break;
            default:
                break;
        }
    }

    private void hideFolderList() {
        defaultBg.startAnimation(hideAnimation);
    }

    AdapterView.OnItemClickListener photoClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Relies on the grid adapter's getItem returning the PhotoItem at that position.
            PhotoItem item = (PhotoItem) parent.getItemAtPosition(position);
            CorpImageActivity.start(PhotoPickerActivity.this, item.getPath());
        }
    };

    AdapterView.OnItemClickListener albumClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The overlay closes on every choice; picking the album already selected changes
            // nothing else.
            hideFolderList();
            if (!albums.get(position).selected) {
                String albumPath = albums.get(position).coverPath;
                String name = albums.get(position).name;
                ArrayList<PhotoItem> photos = albums.get(position).photos;
                folderName.setText(name);
                // Clears every flag first so exactly one album shows the check mark after
                // notifyDataSetChanged.
                for (PhotoAlbum a : albums) {
                    a.selected = false;
                }
                albums.get(position).selected = true;
                photoAdapter = new PhotoGridAdapter(PhotoPickerActivity.this, name, photos);
                currentPhotos = photos;
                photoGrid.setAdapter(photoAdapter);
                albumAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Maps the three known bucket names to localized string resources and returns any other name
     * as is; name must not be null.
     */
    private String localizeAlbumName(String name) {
        if (name.equals(cameraBucket)) {
            return getString(R.string.camera_string);
        } else if (name.equals(screenshotsBucket)) {
            return getString(R.string.screenshots);
        } else if (name.equals(downloadBucket)) {
            return getString(R.string.download);
        }
        return name;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 10001 is handled: an OK result and its data are passed on to the caller,
        // any other code becomes RESULT_CANCELED, and the activity finishes either way.
        if (requestCode == 10001) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(resultCode, data);
            } else {
                setResult(Activity.RESULT_CANCELED);
            }
            PhotoPickerActivity.this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
