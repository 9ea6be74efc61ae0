/*
 * Shows a grid of photo files taken from the fragment arguments, lets the user tick some of them,
 * and returns the ticked files as file Uris in an activity result. The cell size is computed once,
 * after the first layout pass, from screen width, column count and spacing. That size is handed to
 * PhotoAdapter, which starts no Glide load until it is known. Selection lives in two lists kept in
 * step: selectedPositions drives the tick icons, the limit check and the button label, while
 * selectedPaths is what the confirm button turns into Uris. On destroy the Glide caches are
 * cleared and the lists dropped.
 */
package com.alibaba.alimei.activity.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.alimei.fragment.AbsBaseFragment;
import com.alibaba.alimei.sdk.threadpool.ThreadPoolManager;
import com.alibaba.alimei.sdk.threadpool.ThreadPriority;
import com.alibaba.alimei.ui.library.R;
import com.alibaba.mail.base.widget.SlideView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as the click listener for both buttons and as the SlideView callback, so sliding the view
 * away behaves like pressing back.
 */
public class AttachmentPhotoGridFragment extends AbsBaseFragment
    implements View.OnClickListener, AbsListView.OnScrollListener, SlideView.SlideCallback {

  View cancelButton;
  TextView confirmButton;
  private GridView gridView;
  PhotoAdapter adapter;
  Activity activity;
  LinkedList<AlbumInfo> loadQueue = null;
  String[] photoPaths = null;
  String[] photoNames = null;
  /**
   * Paths ticked by the user, taken from the arguments; taps append and remove entries here, and
   * confirm turns them into the result Uris.
   */
  ArrayList<String> selectedPaths = null;
  ArrayList<Uri> selectedUris = null;
  /**
   * Edge length in pixels of each square cell; it stays 0 until the layout listener measures the
   * grid, and while it is 0 getView starts no image load.
   */
  private int imageSize;
  private int screenWidth;
  /**
   * Maximum number of photos; 0 or less means no limit, and exactly 1 makes a single tap confirm
   * at once.
   */
  int selectCount;
  boolean sendMode = false;
  /**
   * Grid indexes of the ticked photos, kept parallel to selectedPaths.
   */
  private List<Integer> selectedPositions;

  private SlideView slideView;

  /**
   * Only the limit and the send flag go in here; onCreateView also reads photo_data,
   * photo_dir_name and photo_selected_datat from the same arguments, so the caller adds those
   * before the view is created.
   */
  public static AttachmentPhotoGridFragment newInstance(int selectCount, boolean isSend) {
    Bundle args = new Bundle();
    args.putInt("select_count", selectCount);
    args.putBoolean("is_send", isSend);
    AttachmentPhotoGridFragment fragment = new AttachmentPhotoGridFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    this.activity = activity;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    selectedPositions = new ArrayList<Integer>();
    Bundle args = getArguments();
    // Without arguments there is nothing to show, so the host activity is closed.
    if (args == null && getActivity() != null) {
      getActivity().finish();
    } else {
      selectCount = args.getInt("select_count");
      sendMode = args.getBoolean("is_send");
    }
  }

  @Override
  public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
    View mainView = layoutInflater.inflate(R.layout.alm_attahment_photo_gridview, null);
    slideView = (SlideView) mainView.findViewById(R.id.slide_view);
    slideView.setCallback(this);
    slideView.setCanSlide(true);
    slideView.setExitMode(1);
    gridView = (GridView) mainView.findViewById(R.id.gridview);
    cancelButton = mainView.findViewById(R.id.btn_cancel);
    cancelButton.setOnClickListener(this);
    confirmButton = (TextView) mainView.findViewById(R.id.btn_close);
    confirmButton.setOnClickListener(this);
    // Stays disabled until at least one photo is ticked; onItemClick enables it.
    confirmButton.setEnabled(false);
    if (sendMode) {
      confirmButton.setText(R.string.send_action);
    } else {
      confirmButton.setText(R.string.okay_action);
    }
    loadQueue = new LinkedList();
    Bundle args = getArguments();
    String path = args.getString("photo_path");
    String dirName = args.getString("photo_dir_name");
    photoPaths = args.getStringArray("photo_data");
    selectedPaths = args.getStringArrayList("photo_selected_datat");
    // Maps preselected paths to grid indexes so those cells start with their tick shown; a path
    // not found in photo_data stays in selectedPaths but gets no index.
    for (int i = 0; i < photoPaths.length; i++) {
      if (selectedPaths != null && selectedPaths.contains(photoPaths[i])) {
        selectedPositions.add(i);
      }
    }
    TextView tv = (TextView) mainView.findViewById(R.id.title);
    tv.setText(dirName);
    // Runs after layout, when the grid's padding and column count are known.
    gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        // The adapter is only created in onActivityCreated; returning before the listener is
        // removed keeps it registered, so a later layout pass tries again.
        if (adapter == null) {
          return;
        }
        // removeGlobalOnLayoutListener is the older name of the same call, used before Jelly Bean.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
          gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
          gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        // The size is set only once; later layouts leave it unchanged.
        if (imageSize > 0) {
          return;
        }
        int columnCount = adapter.getColumnCount();
        int cacheSpacing = adapter.getSpacing();
        // Example: a 1080 px screen, no padding, 4 px spacing and 4 columns give (1080 - 0 - 4 *
        // 3) / 4 = 267 px per cell.
        int newImageSize = (screenWidth - (gridView.getPaddingLeft() + gridView.getPaddingRight()) - cacheSpacing * (columnCount - 1)) / columnCount;
        adapter.setImageSize(newImageSize);
      }
    });
    enableFastScroll();
    return mainView;
  }

  private void enableFastScroll() {
    gridView.setFastScrollEnabled(true);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Screen width, not grid width, is the base for the cell size computed in the layout listener.
    screenWidth = getActivity().getApplicationContext().getResources().getDisplayMetrics().widthPixels;
    if (activity == null) {
      activity = getActivity();
    }
    if (activity != null) {
      adapter = new PhotoAdapter(activity, photoPaths);
      gridView.setAdapter(adapter);
      gridView.setOnItemClickListener(adapter);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (adapter != null) {
      // Rebinds the visible cells so the tick icons match the current selection after returning to
      // this screen.
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Glide requires disk cache clearing off the main thread, so that work goes to the thread
    // pool, while the memory cache is cleared right here on the main thread.
    final Context appContext = getActivity().getApplicationContext();
    Runnable r = new Runnable() {
      @Override
      public void run() {
        Glide.get(appContext).clearDiskCache();
      }
    };
    ThreadPoolManager.getInstance(ThreadPriority.NORMAL).execute(r);
    Glide.get((Context) getActivity()).clearMemory();

    if (loadQueue != null && !loadQueue.isEmpty()) {
      loadQueue.clear();
      loadQueue = null;
    }
    if (selectedPaths != null) {
      selectedPaths.clear();
      selectedPaths = null;
    }
    if (selectedUris != null) {
      selectedUris.clear();
      selectedUris = null;
    }
    if (selectedPositions != null) {
      selectedPositions.clear();
      selectedPositions = null;
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  private int scrollState = 0;

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    this.scrollState = scrollState;
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
  }

  @Override
  public void onClick(View view) {
    if (view == cancelButton) {
      // Cancel sets no result and leaves through the activity's own back handling.
      activity.onBackPressed();
    } else if (view == confirmButton) {
      selectedUris = new ArrayList<Uri>();
      for (String path : selectedPaths) {
        Uri singleUri = Uri.fromFile(new File(path));
        selectedUris.add(singleUri);
      }
      Intent intent = new Intent();
      intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, selectedUris);
      activity.setResult(Activity.RESULT_OK, intent);
      activity.finish();
      // Called right after finish so the exit uses these animations.
      activity.overridePendingTransition(R.anim.no_slide, R.anim.exit_top);
    }
  }

  @Override
  public boolean canSlide(float v, float v1) {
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

  @Override
  public void onSlideFinished(View view) {
    // A completed slide closes the screen the same way a back press does.
    if (view instanceof SlideView && getActivity() != null) {
      getActivity().onBackPressed();
    }
  }

  /**
   * Binds photo paths to grid cells and handles taps; it reads and writes the fragment's
   * imageSize, selection lists and confirm button directly.
   */
  public class PhotoAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private LayoutInflater inflater;
    private AbsListView.LayoutParams layoutParams;
    Context context;
    private String[] paths;

    public PhotoAdapter(Context context, String[] paths) {
      inflater = LayoutInflater.from(context);
      this.context = context;
      this.paths = paths;
      // Starts as match_parent in both directions; setImageSize replaces it with params whose
      // height is the measured size.
      layoutParams = new AbsListView.LayoutParams(-1, -1);
    }

    private void removePath(ArrayList<String> list, String path) {
      // ArrayList.remove(Object) drops only the first equal path.
      list.remove(path);
    }

    private void addPath(ArrayList<String> list, String path) {
      list.add(path);
    }

    @Override
    public int getCount() {
      return paths.length;
    }

    @Override
    public Object getItem(int position) {
      return paths[position];
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
      ViewHolder holder;
      // A new cell caches its child views in a ViewHolder tag; a recycled cell reuses them.
      if (view == null) {
        view = inflater.inflate(R.layout.alm_attahment_photo_gridview_item, null);
        holder = new ViewHolder();
        holder.selectIcon = (ImageView) view.findViewById(R.id.selectStateView);
        holder.image = (RecyclingImageView) view.findViewById(R.id.imageItem);
        view.setLayoutParams(layoutParams);
        view.setTag(holder);
      } else {
        holder = (ViewHolder) view.getTag();
      }
      // Recycled cells built before the size was known still have the old height, so they are
      // given the current params.
      if (view.getLayoutParams().height != imageSize) {
        view.setLayoutParams(layoutParams);
      }
      String imageUrl = "file://" + paths[position];
      if (selectedPositions.contains(position)) {
        holder.selectIcon.setVisibility(View.VISIBLE);
      } else {
        holder.selectIcon.setVisibility(View.INVISIBLE);
      }

      // No load starts before a size exists. Each bitmap is center-cropped to an imageSize square,
      // kept in the disk cache as source data and kept out of the memory cache.
      if (imageSize > 0) {
        Glide.with(holder.image)
            .load(imageUrl)
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .placeholder(R.drawable.alm_default_photo)
            .override(imageSize, imageSize)
            .skipMemoryCache(true)
            .into(holder.image);
      }
      return view;
    }

    private int getColumnCount() {
      // getNumColumns is only used from Honeycomb on; older versions read the private mNumColumns
      // field by reflection, and fall back to 1 column if that fails.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        return gridView.getNumColumns();
      }
      try {
        Field declaredField = gridView.getClass().getDeclaredField("mNumColumns");
        declaredField.setAccessible(true);
        return declaredField.getInt(gridView);
      } catch (Exception e) {
        return 1;
      }
    }

    private int getSpacing() {
      // Same pattern for spacing, falling back to 2 dp in pixels, e.g. density 3.0 gives 6 px.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        return gridView.getHorizontalSpacing();
      }
      try {
        Field declaredField = gridView.getClass().getDeclaredField("mHorizontalSpacing");
        declaredField.setAccessible(true);
        return declaredField.getInt(gridView);
      } catch (Exception e) {
        return (int) (2.0f * getActivity().getApplicationContext().getResources().getDisplayMetrics().density);
      }
    }

    public void setImageSize(int imageSize) {
      // An unchanged size returns early and causes no rebind.
      if (imageSize == AttachmentPhotoGridFragment.this.imageSize) {
        return;
      }
      AttachmentPhotoGridFragment.this.imageSize = imageSize;
      // Writes the size into the fragment field, which getView and the layout listener both read.
      layoutParams = new AbsListView.LayoutParams(-1, AttachmentPhotoGridFragment.this.imageSize);
      // Rebinds the visible cells so they resize and, now that the size is known, start loading
      // images.
      notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
      ViewHolder holder = (ViewHolder) view.getTag();
      String path = paths[position];
      boolean preSelected = true;
      int preSize = selectedPositions.size();
      boolean selected = selectedPositions.contains(position);
      // A new tick is refused at the limit. E.g. with selectCount 9 and 9 photos ticked, tapping
      // an unticked cell shows a toast, while tapping a ticked one still unticks it.
      if (!selected && preSize >= selectCount && selectCount > 0) {
        String msg = "图片选择不能超过" + selectCount + "张";
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        return;
      }
      if (selected) {
        // The Integer cast selects remove(Object), so the entry equal to this index is removed
        // rather than the element at that list position.
        selectedPositions.remove((Integer) position);
        preSelected = false;
      } else {
        selectedPositions.add(position);
        preSelected = true;
      }
      // preSelected is true when this tap added the photo.
      if (preSelected) {
        addPath(selectedPaths, path);
        holder.selectIcon.setVisibility(View.VISIBLE);
      } else {
        removePath(selectedPaths, path);
        holder.selectIcon.setVisibility(View.INVISIBLE);
      }
      // With a limit of one, the first tap confirms at once through the button's own click path.
      if (1 == selectCount) {
          confirmButton.performClick();
      } else {
          // Otherwise the button is enabled only when something is ticked, and the count is added
          // to its label, e.g. three ticks show the send or okay text followed by (3).
          int size = selectedPositions.size();
          if (size == 0) {
              confirmButton.setEnabled(false);
              if (sendMode) {
                  confirmButton.setText(R.string.send_action);
              } else {
                  confirmButton.setText(R.string.okay_action);
              }
          } else {
              confirmButton.setEnabled(true);
              if (sendMode) {
                  confirmButton.setText(getResources().getString(R.string.send_action) + "(" + size + ")");
              } else {
                  confirmButton.setText(getResources().getString(R.string.okay_action) + "(" + size + ")");
              }
          }
      }
    }

    /**
     * Cached child views of one cell, stored in the cell's tag.
     */
    private class ViewHolder {
        ImageView selectIcon;
        RecyclingImageView image;
    }
  }
}
