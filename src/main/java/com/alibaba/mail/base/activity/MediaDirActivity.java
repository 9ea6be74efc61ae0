/*
 * Lets the user pick media under one of three directory rows and returns the picks to the caller.
 * onCreate inflates the drawer layout and runs init, which reads the caller's limits, builds the
 * drawer list and shows a MediaDirFragment for the chosen row. The fragment reports selections
 * through onSelectionChanged into selectedPaths, and that set drives the right button's label and
 * enabled state. Choosing another row swaps in a new fragment seeded with the current selection.
 * The right button returns the selection as URIs and finishes.
 */
package com.alibaba.mail.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;

import com.alibaba.mail.base.activity.base.BaseActivity;
import com.alibaba.mail.base.fragment.media.AbsMediaFragment;
import com.alibaba.mail.base.fragment.media.MediaDirFragment;
import com.alibaba.mail.base.widget.IconFontTextView;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import app.adapter.SimpleAdapter;

import app.adapter.holder.ViewHolder;

import app.resource.IdRes;
import app.resource.LayoutIds;
import app.resource.StringRes2;

public class MediaDirActivity extends BaseActivity implements AbsMediaFragment.MediaFragmentListener, View.OnClickListener {
  /**
   * Same patch hook as in the other methods: a supported key sends the call to ipc$dispatch
   * instead of the local body.
   */
  private static transient IpChange $ipChange;
  private ListView listView;
  private DirAdapter dirAdapter;
  private DrawerLayout drawerLayout;
  /**
   * String URIs currently selected. onSelectionChanged replaces the whole set, and each new
   * fragment gets a copy, so picks survive a directory switch.
   */
  private HashSet<String> selectedPaths;
  /**
   * Defaults to Integer.MAX_VALUE when the caller sets no limit. Here it is only forwarded to the
   * fragment.
   */
  private int maxCount;
  private int action;
  /**
   * From the "only" extra. When true, no directory menu button is set and the drawer gets lock
   * mode 1.
   */
  private boolean singleMode;
  /**
   * Row of the current directory. It stays -1 until initDirList maps the intent action to a row,
   * so showMediaFragment must not run before that.
   */
  private int selectedIndex = -1;

  public MediaDirActivity() {}

  private void init() {
    IpChange change = $ipChange;
    if (AndroidInstantRuntime.support(change, "-1274010430")) {
      change.ipc$dispatch("-1274010430", new Object[]{this});
    } else {
      Intent intent = this.getIntent();
      this.selectedPaths = new HashSet();
      this.maxCount = intent.getIntExtra("maxCount", Integer.MAX_VALUE);
      this.action = intent.getIntExtra("action", 0);
      this.singleMode = intent.getBooleanExtra("only", false);
      // initDirList must run before the showMediaFragment call below, because it creates
      // dirAdapter and sets selectedIndex, and both are read there.
      this.initActionBar();
      this.initDirList();
      // Passes the row's own action (1, 2 or 3), not the intent action. For example, intent action
      // 29 gives selectedIndex 1 and fragment action 2.
      this.showMediaFragment(this.dirAdapter.getItem(this.selectedIndex).action);
    }
  }

  private void initActionBar() {
    IpChange change = $ipChange;
    if (AndroidInstantRuntime.support(change, "2047974859")) {
      change.ipc$dispatch("2047974859", new Object[]{this});
    } else {
      if (!this.singleMode) {
        this.setLeftButton(StringRes2.dirMenu);
      }

      this.showRightButton(true);
      // The right button starts disabled. The only place that enables it is onSelectionChanged,
      // once at least one item is chosen.
      this.enableRightButton(false);
      this.setRightButton(17039370);
      this.setLeftClickListener(this);
      this.setRightClickListener(this);
    }
  }

  private void initDirList() {
    IpChange change = $ipChange;
    if (AndroidInstantRuntime.support(change, "1060980835")) {
      change.ipc$dispatch("1060980835", new Object[]{this});
    } else {
      DirItem allMedia = new DirItem(1, StringRes2.allMediaTitle, StringRes2.allMediaIcon);
      DirItem image = new DirItem(2, StringRes2.imageTitle, StringRes2.mediaIcon);
      DirItem video = new DirItem(3, StringRes2.videoTitle, StringRes2.mediaIcon);
      ArrayList<DirItem> dirItems = new ArrayList();
      dirItems.add(allMedia);
      dirItems.add(image);
      dirItems.add(video);
      this.dirAdapter = new DirAdapter(this, LayoutIds.itemMediaDir);
      this.dirAdapter.setItems(dirItems);
      this.listView.setAdapter(this.dirAdapter);
      // Maps the caller's action to a row: 27 to 0, 29 to 1, 38 to 2. Anything else, including the
      // default 0, goes to row 0.
      switch(this.action) {
      case 27:
        this.selectedIndex = 0;
        break;
      case 29:
        this.selectedIndex = 1;
        break;
      case 38:
        this.selectedIndex = 2;
        break;
      default:
        this.selectedIndex = 0;
      }

      this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        private static transient IpChange $ipChange;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          IpChange change = $ipChange;
          if (AndroidInstantRuntime.support(change, "-315156066")) {
            change.ipc$dispatch("-315156066", new Object[]{this, parent, view, position, id});
          } else {
            int clickAction = MediaDirActivity.this.dirAdapter.getItem(position).action;
            // The drawer closes so the new list is visible. selectedIndex must be set before
            // showMediaFragment because that method reads the title from it. notifyDataSetChanged
            // rebinds the rows so the highlight moves.
            if (MediaDirActivity.this.drawerLayout.isDrawerOpen(8388611)) {
              MediaDirActivity.this.drawerLayout.closeDrawer(8388611);
            }

            MediaDirActivity.this.selectedIndex = position;
            MediaDirActivity.this.dirAdapter.notifyDataSetChanged();
            MediaDirActivity.this.showMediaFragment(clickAction);
          }
        }
      });
      if (this.singleMode) {
        this.drawerLayout.setDrawerLockMode(1);
      }

    }
  }

  private void showMediaFragment(int mediaAction) {
    IpChange change = $ipChange;
    if (AndroidInstantRuntime.support(change, "-968896995")) {
      change.ipc$dispatch("-968896995", new Object[]{this, mediaAction});
    } else {
      // Every directory switch builds a fresh fragment. Its arguments hold maxCount, the row's
      // action, the title of the row at selectedIndex and a copy of the current selection under
      // "string_string".
      MediaDirFragment fragment = new MediaDirFragment();
      Bundle bundle = new Bundle();
      bundle.putInt("maxCount", this.maxCount);
      bundle.putInt("action", mediaAction);
      String title = this.getResources().getString(this.dirAdapter.getItemAt(this.selectedIndex).titleRes);
      bundle.putString("title", title);
      bundle.putStringArrayList("string_string", new ArrayList(this.selectedPaths));
      fragment.setArguments(bundle);
      // The activity receives selection and title callbacks from the fragment.
      fragment.setListener(this);
      this.getSupportFragmentManager().beginTransaction().replace(IdRes.fragmentContainer, fragment).commitAllowingStateLoss();
    }
  }

  @Override
  public void onSelectionChanged(Set<String> uris) {
    IpChange change = $ipChange;
    if (AndroidInstantRuntime.support(change, "920285952")) {
      change.ipc$dispatch("920285952", new Object[]{this, uris});
    } else {
      // The incoming set replaces the old one rather than merging, and null leaves the selection
      // empty.
      this.selectedPaths.clear();
      if (uris != null) {
        this.selectedPaths.addAll(uris);
      }

      int selectCount = this.selectedPaths.size();
      // With 3 selected, the label becomes the resource string followed by "(3)". At zero the
      // plain label returns and the button is disabled.
      if (selectCount > 0) {
        this.enableRightButton(true);
        this.setRightButton(this.getResources().getString(17039370) + "(" + selectCount + ")");
      } else {
        this.enableRightButton(false);
        this.setRightButton(17039370);
      }

    }
  }

  @Override
  public void onBackPressed() {
    IpChange change = $ipChange;
    if (AndroidInstantRuntime.support(change, "2102265948")) {
      change.ipc$dispatch("2102265948", new Object[]{this});
    } else if (this.drawerLayout.isDrawerOpen(8388611)) {
      this.drawerLayout.closeDrawer(8388611);
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void onClick(View v) {
    IpChange change = $ipChange;
    if (AndroidInstantRuntime.support(change, "1685078531")) {
      change.ipc$dispatch("1685078531", new Object[]{this, v});
    } else {
      int id = v.getId();
      if (IdRes.leftButton == id) {
        if (this.drawerLayout.isDrawerOpen(8388611)) {
          this.drawerLayout.closeDrawer(8388611);
        } else {
          this.drawerLayout.openDrawer(8388611);
        }
      } else if (IdRes.rightButton == id) {
        // Each stored path goes through Uri.parse. The list follows HashSet iteration order, not
        // the order of selection.
        ArrayList<Uri> uris = new ArrayList(this.selectedPaths.size());
        Iterator iterator = this.selectedPaths.iterator();

        while(iterator.hasNext()) {
          String path = (String)iterator.next();
          uris.add(Uri.parse(path));
        }

        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
        // Results go under Intent.EXTRA_STREAM.
        this.setResult(Activity.RESULT_OK, intent);
        this.finish();
      }

    }
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    IpChange change = $ipChange;
    if (AndroidInstantRuntime.support(change, "1620585405")) {
      change.ipc$dispatch("1620585405", new Object[]{this, savedInstanceState});
    } else {
      super.onCreate(savedInstanceState);
      // The layout must be inflated, and drawerLayout and listView looked up, before init, which
      // uses both.
      this.setContentView(View.inflate(this, LayoutIds.activityMediaDir, null), new ViewGroup.LayoutParams(-1, -1));
      this.drawerLayout = (DrawerLayout)this.retrieveView(IdRes.drawerLayout);
      this.listView = (ListView)this.retrieveView(IdRes.dirList);
      this.init();
      // Registered here and removed again in onDestroy.
      this.getSupportFragmentManager().addOnBackStackChangedListener(this);
    }
  }

  @Override
  protected void onDestroy() {
    IpChange change = $ipChange;
    if (AndroidInstantRuntime.support(change, "1669564989")) {
      change.ipc$dispatch("1669564989", new Object[]{this});
    } else {
      super.onDestroy();
      this.getSupportFragmentManager().removeOnBackStackChangedListener(this);
    }
  }

  @Override
  protected boolean isEnableActionBar() {
    IpChange change = $ipChange;
    return AndroidInstantRuntime.support(change, "1072169740") ? (Boolean)change.ipc$dispatch("1072169740", new Object[]{this}) : true;
  }

  @Override
  protected boolean isFixedOrientation() {
    IpChange change = $ipChange;
    return AndroidInstantRuntime.support(change, "1119409232") ? (Boolean)change.ipc$dispatch("1119409232", new Object[]{this}) : true;
  }

  @Override
  public void onTitleChanged(String title) {
    IpChange change = $ipChange;
    if (AndroidInstantRuntime.support(change, "1107771137")) {
      change.ipc$dispatch("1107771137", new Object[]{this, title});
    } else {
      this.setTitle(title);
    }
  }

  @Override
  public boolean canSlide(float x, float y) {
    IpChange change = $ipChange;
    if (AndroidInstantRuntime.support(change, "1015306677")) {
      return (Boolean)change.ipc$dispatch("1015306677", new Object[]{this, x, y});
    } else {
      // The superclass answer is discarded, so sliding is refused whenever the local body runs.
      super.canSlide(x, y);
      return false;
    }
  }

  /**
   * One drawer row. action is what the fragment receives, titleRes is both the row text and the
   * fragment title, and labelRes is the text for the icon-font view.
   */
  private static class DirItem {
    int action;
    int titleRes;
    int labelRes;

    public DirItem(int action, int title, int label) {
      this.action = action;
      this.titleRes = title;
      this.labelRes = label;
    }
  }

  public class DirAdapter extends SimpleAdapter<DirItem> {
    private static transient IpChange $ipChange;

    public DirAdapter(Context context, int resId) {
      super(context, resId);
    }

    @Override
    protected void bindViewHolder(ViewHolder holder, DirItem value) {
      IpChange change = $ipChange;
      if (AndroidInstantRuntime.support(change, "916914608")) {
        change.ipc$dispatch("916914608", new Object[]{this, holder, value});
      } else {
        IconFontTextView label = (IconFontTextView)holder.getView(IdRes.dirIcon);
        TextView title = (TextView)holder.getView(IdRes.dirTitle);
        label.setText(value.labelRes);
        title.setText(value.titleRes);
        // Only the row at selectedIndex is marked activated. Clicks rebind all rows through
        // notifyDataSetChanged, so the mark follows the selection.
        if (holder.getPosition() == MediaDirActivity.this.selectedIndex) {
          holder.getItemView().setActivated(true);
        } else {
          holder.getItemView().setActivated(false);
        }

      }
    }
  }
}
