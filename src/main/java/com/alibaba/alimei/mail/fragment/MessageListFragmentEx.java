/*
 * Runs the mail list screen. It shows the snippets of the selected folder or label, lets the user
 * switch folder, account or an unread-only view, and applies bulk actions to selected mails. Data
 * comes from the account's mail proxy displayer, fetched again from MailFacade by account name on
 * every access, and a DisplayerObserver passes it to refreshMailData, which fills the
 * MailListAdapter and sets the empty view and the load-more footer. Selection happens in an edit
 * mode that a long press enters and reset() leaves; reset() also runs after most actions. onCreate
 * must find a current account, onCreateView builds the views, and onActivityCreated selects the
 * first folder; async success callbacks check isFragmentReady before touching views.
 */
package com.alibaba.alimei.mail.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.alimei.MessageListContext;
import com.alibaba.alimei.activity.ActivityUtils;
import com.alibaba.alimei.activity.TabRefreshManager;
import com.alibaba.alimei.activity.actionbar.ITitleBar;
import com.alibaba.alimei.settinginterface.library.impl.activity.BaseModeDemoActivity;
import com.alibaba.alimei.analytics.ActionTracker;
import com.alibaba.alimei.statistics.SpmConstants;
import com.alibaba.alimei.biz.base.ui.library.attachment.AttachmentImageLoader;
import com.alibaba.alimei.biz.base.ui.library.attachment.GlideAttachmentImageLoader;
import com.alibaba.alimei.biz.base.ui.library.attachment.AttachmentPreviewListener;
import app.log2.Logger2;
import com.alibaba.alimei.ui.library.mail.FolderNameFormatter;
import com.alibaba.alimei.folder.MailboxMoveToActivity;
import app.account.api.Callback2;
import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.displayer.DisplayerObserver;
import app.event.EventListener;
import app.event.EventMessage;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.framework.log.DebugLog;
import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.listener.ClickListenerBase;
import com.alibaba.alimei.ui.library.activity.MailSearchActivity;
import com.alibaba.alimei.ui.library.adapter.MailListAdapter;
import com.alibaba.alimei.messagelist.MessageController;
import com.alibaba.alimei.messagelist.PinnedSectionMessageListView;
import com.alibaba.alimei.pullrefresh.PullToRefreshAttacher;
import app.account4.MailFacade;
import com.alibaba.alimei.sdk.api.FolderApi;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.displayer.AbsMailProxyDisplayer;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.LabelModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.sdk.threadpool.ThreadPoolManager;
import com.alibaba.alimei.sdk.threadpool.ThreadPriority;
import com.alibaba.alimei.util.DialogUtils;
import com.alibaba.mail.base.widget.CustomFastScrollView;
import com.alibaba.alimei.view.EmailMenuView;
import com.alibaba.alimei.view.OnScrollDirectionListener;
import com.alibaba.alimei.view.popdown.CheckBoxPopDownWindow;
import com.alibaba.alimei.view.popdown.DropDownItem;
import com.alibaba.alimei.view.popdown.DropDownPopWindow;
import com.alibaba.alimei.widget.MorePopupWindowV2;
import com.alibaba.alimei.biz.base.ui.library.attachment.AttachmentHorizontalListPanel;
import com.alibaba.cloudmail.R;
import com.alibaba.alimei.leak.LeakCanaryHelper;
import com.squareup.leakcanary.RefWatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment is its own listener for view clicks, long clicks, tab refresh requests, the title
 * bar contract, adapter selection callbacks, MessageController events, pull-to-refresh and the
 * fast scroll view. The TabRefreshManager and MessageController registrations are undone in
 * onDestroy and the pull-to-refresh one in onDestroyView, so any new registration needs a matching
 * removal there.
 */
public class MessageListFragmentEx extends ListFragment
        implements View.OnClickListener,
        AdapterView.OnItemLongClickListener,
        TabRefreshManager.OnRefreshListener,
        ITitleBar,
        MailListAdapter.Callback,
        MessageController.EventHandler,
        PullToRefreshAttacher.OnRefreshListener, CustomFastScrollView.OnCustomScrollListener {
    private static final String TAG = "MessageListFragment";

    private LinearLayout titleBackground;
    /**
     * Built lazily by getMenuViews; later calls return the same list.
     */
    private List<View> actionViews;
    private TextView deleteView;
    private TextView almTokenView;
    private TextView moveToFolderView;
    private TextView setAlarmView;
    private MorePopupWindowV2 morePopupWindow;
    private TextView footerText;
    private View footerProgress;
    private View footerView;

    /**
     * Contract for the hosting screen. The fragment calls onMailSelected for a tapped non-divider
     * row outside edit mode, setToolbarVisible from scroll and touch tracking, onEditModeChanged
     * on each edit-mode view update, and getTitleBackgroundView once, to anchor the folder
     * drop-down. getPullToRefreshAttacher may return null, and each use of it in this class checks
     * for that.
     */
    public static interface MessageListFragmentListener {
        public void onMailSelected(MailSnippetModel model, FolderModel folderModel, UserAccountModel accountModel);

        public PullToRefreshAttacher getPullToRefreshAttacher();

        public void onEditModeChanged(boolean flag);

        public void setToolbarVisible(boolean flag);

        public void onScrollDirectionChanged(boolean flag);

        public void onFragmentStarted();

        public View getTitleBackgroundView();
    }

    /**
     * Remembers if onStart() was completed. 标志Fragment是否启动完成
     */
    private boolean startNotified;

    /**
     * MessagelistFragmentListener回调
     */
    private MessageListFragmentListener fragmentListener;

    /**
     * showLoading, hideLoading and showLoadError switch visibility between these two containers,
     * so any new loading state should go through those methods.
     */
    private View progressContainer, listContainer;
    private TextView progressText;

    /**
     * 邮件信息列表
     */
    private PinnedSectionMessageListView listView;
    /**
     * Wraps the list; updateEmptyState hides it in favour of noContentView when the adapter has no
     * rows.
     */
    private CustomFastScrollView fastScrollView;

    /**
     * 邮件列表适配器
     */
    private MailListAdapter listAdapter;
    /**
     * 邮件主界面右上角的按钮
     */
    private ImageView composeView, scanView;

    /**
     * 邮件主界面左上角的按钮
     */
    private ImageView menuSwitch;
    private TextView titleText;
    private View titleBackgroundView, menuSwitchView;
    /**
     * Two entries: index 0 is the folder or label name shown for the whole list, index 1 the
     * unread-only title. updateTitle chooses between them, and updateFolderTitle and
     * selectUnreadTitle rewrite the array in place.
     */
    private String[] titles;

    /**
     * The text last shown; while it is empty, updateTitle falls back to titles[0] whatever flag it
     * gets.
     */
    private String currentTitle;


    @Override
    public ListAdapter getListAdapter() {
        // Returns null until refreshMailData has given listAdapter to the ListFragment, even
        // though listAdapter exists from onCreate onward.
        return getAdapterIfSet();
    }

    private TextView selectedCountText, noContentView;
    private View exitEditView, selectAllView;

    private ImageView pointIcon;
    /**
     * 是否显示仅未读邮件
     */
    private boolean showUnreadOnly = false;

    /**
     * bottomBarLayout holds the edit-mode action buttons and actionbarLayout is the edit-mode top
     * bar; updateEditModeViews shows both in edit mode and hides both outside it.
     */
    private View bottomBarLayout, actionbarLayout;
    private boolean resumed;
    private boolean editMode = false;
    /**
     * Passed to MailboxMoveToActivity; selectFolder sets it false for draft, recent-read,
     * all-favorite, outgoing, trash and sent folders and true otherwise.
     */
    private boolean canMove = true;
    private FragmentActivity homeActivity;
    // 抽屉菜单view
    private static DrawerLayout sDrawerLayout;
    /**
     * Found by walking up from the list view in findDrawerLayout and cached; onDestroy empties and
     * clears it.
     */
    private DrawerLayout drawerLayout;
    private EmailMenuView emailMenuView;
    /**
     * Static, so one loader serves every instance in the process until
     * uninstallAttachmentImageLoader clears it.
     */
    private static AttachmentImageLoader sAttachmentImageLoader = null;

    /**
     * Equals currentModel when that is a FolderModel and is null when a label is selected; several
     * methods tell labels apart by this null.
     */
    private FolderModel currentFolder = null;
    // 下拉框
    private CheckBoxPopDownWindow dropDownWindow;
    /**
     * The displayer last returned by getMailDisplayer; displayerObserver is registered with it.
     */
    private AbsMailProxyDisplayer mailDisplayer;
    private DisplayerObserver displayerObserver;
    private AbsBaseModel currentModel;
    /**
     * Read from the account API in onCreate and replaced in onAccountSelected; every MailFacade
     * lookup here uses its accountName.
     */
    private UserAccountModel currentUserAccount;
    /**
     * One-shot flag set through setNeedsSync and consumed by the next onResume.
     */
    private boolean needsSync;

    /**
     * Both toolbar helpers do nothing when no host listener is set.
     */
    private void hideToolbar() {
        if (fragmentListener != null) {
            fragmentListener.setToolbarVisible(false);
        }
    }

    private void showToolbar() {
        if (fragmentListener != null) {
            fragmentListener.setToolbarVisible(true);
        }
    }

    public void setFragmentListener(
            MessageListFragmentListener fragmentListener) {
        this.fragmentListener = fragmentListener;
    }


    /**
     * The list context is only stored in the arguments under "listContext"; callers get a fragment
     * with no listener set.
     */
    public static MessageListFragmentEx newInstance(MessageListContext messageListContext) {
        MessageListFragmentEx instance = new MessageListFragmentEx();
        Bundle args = new Bundle();
        args.putParcelable("listContext", messageListContext);
        instance.setArguments(args);

        return instance;
    }

    /**
     * Installs a process-wide Glide loader into AttachmentHorizontalListPanel. onCreate calls this
     * on every creation, but the null check means only the first call after an uninstall installs
     * anything.
     */
    public static void installAttachmentImageLoader() {
        if (sAttachmentImageLoader == null) {
            sAttachmentImageLoader = GlideAttachmentImageLoader.getInstance();
            AttachmentHorizontalListPanel.setAttachmentImageLoader(sAttachmentImageLoader);
        }
    }

    public static void uninstallAttachmentImageLoader() {
        if (sAttachmentImageLoader != null) {
            sAttachmentImageLoader = null;
            AttachmentHorizontalListPanel.setAttachmentImageLoader(null);
        }
    }

    /**
     * Each call replaces the panel's item listener with a new AttachmentPreviewListener.
     */
    public static void installAttachmentItemListener() {
        AttachmentHorizontalListPanel.setOnListAttachmentItemListener(new AttachmentPreviewListener());
    }

    public static void uninstallAttachmentItemListener() {
        AttachmentHorizontalListPanel.setOnListAttachmentItemListener(null);
    }

    /**
     * Without a current account the host is finished and setup stops, so nothing else here is
     * initialised.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentUserAccount = MailFacade.getAccountApi().getCurrentUserAccount();
        if (null == currentUserAccount && null != getActivity()) {
            getActivity().finish();
            return;
        }

        homeActivity = getActivity();
        // Paired with removeListener in onDestroy; tab refreshes then arrive in onRefresh.
        TabRefreshManager.getInstance().addListener(this);
        // Created with a null list; refreshMailData attaches it to the ListFragment and fills it.
        listAdapter = new MailListAdapter(homeActivity, null);
        listAdapter.setCallback(this);

        installAttachmentImageLoader();
        installAttachmentItemListener();

        // editMode is still false here, so reset only switches selection reporting off.
        reset();

        // 1000 is the handler id, and onDestroy unregisters under the same id. Events reach
        // handle() as filtered by getEventMask.
        MessageController.getInstance(homeActivity).registerHandler(1000, this);

        ViewConfiguration configuration = ViewConfiguration.get(getActivity().getApplicationContext());
        touchSlop = configuration.getScaledTouchSlop();
        // The compound assignment truncates to int, so a slop of 24 px becomes 21.6 and then 21.
        // TouchListener uses it as the minimum vertical finger travel before the toolbar toggles.
        touchSlop *= 0.9;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        DebugLog.log(TAG, " MessagelistFragmentEx onAttach");
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Inflated with a null parent; the containers and the list are located by id in the
        // returned tree.
        View view = inflater.inflate(R.layout.message_list_fragment_ex, null);
        this.fastScrollView = (CustomFastScrollView) view.findViewById(R.id.fast_scroll_view);
        this.listView = (PinnedSectionMessageListView) view.findViewById(android.R.id.list);
        // A transparent header as tall as the home page action bar pushes the first mail row below
        // that height. This one header is why click positions subtract getHeaderViewsCount before
        // indexing the adapter.
        View header = new View(parent.getContext());
        header.setLayoutParams(new AbsListView.LayoutParams(
                ListView.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.home_page_action_bar_height)));
        header.setBackgroundColor(Color.parseColor("#00000000"));
        this.listView.addHeaderView(header);
        this.listView.setScrollBarStyle(ListView.SCROLLBARS_INSIDE_OVERLAY);
        this.listView.setLongClickable(true);
        this.listView.setFastScrollEnabled(false);
        this.listView.setScrollingCacheEnabled(true);
        this.listView.setVerticalScrollBarEnabled(false);
        this.listView.setHorizontalScrollBarEnabled(false);
        this.progressContainer = view.findViewById(R.id.progressContainer);
        this.progressText = (TextView) view.findViewById(R.id.progress_text);
        this.listContainer = view.findViewById(R.id.listContainer);
        this.selectAllView = view.findViewById(R.id.alm_edit_select_all);
        this.exitEditView = view.findViewById(R.id.alm_edit_exit);

        this.selectAllView.setOnClickListener(this);
        this.exitEditView.setOnClickListener(this);

        this.scanView = (ImageView) view.findViewById(R.id.scane);
        // A boolean resource sets the scan button's visibility; updateEditModeViews applies the
        // same rule again when edit mode ends.
        if (getResources().getBoolean(R.bool.scaneEnable)) {
            scanView.setVisibility(View.VISIBLE);
        } else {
            scanView.setVisibility(View.GONE);
        }
        scanView.setOnClickListener(new ClickListenerBase() {
            @Override
            public void onViewClick(View v) {
                Intent intent = new Intent(MessageListFragmentEx.this.getActivity(), BaseModeDemoActivity.class);
                MessageListFragmentEx.this.startActivity(intent);
            }
        });
        this.composeView = (ImageView) view.findViewById(R.id.compose);
        // The compose button opens MailSearchActivity with homeActivity as context.
        this.composeView.setOnClickListener(new ClickListenerBase() {
            public void onViewClick(View v) {
                MailSearchActivity.start(MessageListFragmentEx.this.homeActivity);
            }
        });
        this.menuSwitch = (ImageView) view.findViewById(R.id.iv_msg_list_slider_menu_switch);
        this.menuSwitch.setOnClickListener(this);

        // Defaults are set only when titles is unset, so a recreated view keeps titles already
        // rewritten for the current folder.
        if (this.titles == null || this.titles.length == 0) {
            this.titles = new String[]{homeActivity.getString(R.string.mailbox_name_display_inbox), homeActivity.getString(R.string.group_unread)};
        }
        this.titleText = (TextView) view.findViewById(R.id.tv_msg_list_title);
        this.titleBackground = (LinearLayout) view.findViewById(R.id.ll_msg_list_title_background);
        // The first click builds the drop-down; every click then toggles it between shown and
        // dismissed.
        this.titleBackground.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showFolderDropDown();

                if (dropDownWindow.isShowing()) {
                    dropDownWindow.dismiss();
                } else {
                    dropDownWindow.show();
                }
            }
        });
        this.pointIcon = (ImageView) view.findViewById(R.id.iv_point);
        // currentTitle is still empty on the first call, so titles[0] is shown; updateFolderTitle
        // below replaces it with the folder name once one is known.
        updateTitle(titles, false);
        this.selectedCountText = (TextView) view.findViewById(R.id.tv_selected_count);
        this.noContentView = (TextView) view.findViewById(R.id.no_content_view);
        this.actionbarLayout = view.findViewById(R.id.alm_messsageList_edit_actionbar);
        this.bottomBarLayout = view.findViewById(R.id.footer_root);
        initEditActionViews();

        // The plain action bar in this layout stays hidden; title bar views are handed to the host
        // through the ITitleBar getters.
        View actionbar = view.findViewById(R.id.alm_messsageList_actionbar);
        actionbar.setVisibility(View.GONE);
        updateFolderTitle();

        return view;
    }

    /**
     * Builds the popup only once, anchored on the host's title background view, which needs
     * fragmentListener to be set by then. Item 0 shows all mails and item 1 only unread ones;
     * clicks do nothing while a label is selected, because currentFolder is null then.
     */
    private void showFolderDropDown() {
        if (dropDownWindow == null) {
            View mAnchorView = this.fragmentListener.getTitleBackgroundView();
            ArrayList<DropDownItem> mDropDownList = new ArrayList<DropDownItem>();
            mDropDownList.add(DropDownItem.create(getString(R.string.group_all), null));
            mDropDownList.add(DropDownItem.create(getString(R.string.group_unread), null));

            dropDownWindow = new CheckBoxPopDownWindow(getActivity(), mAnchorView, pointIcon,
                    new DropDownPopWindow.DropDownPopWindowListener() {

                        public void onVisibilityChanged(boolean hidden) {
                        }

                        public void onDismiss() {
                        }

                        @Override
                        public void onItemClick(AdapterView<?> gridView, View view, int position,
                                      long id, Object item) {
                            // 当前的Folder为空，不做任何操作
                            if (null != currentFolder) {
                                // showUnreadOnly must change before refreshMailData, which reads
                                // it to pick getUnreadList or getAllDatas. Example: picking
                                // position 1 sets the unread title, sets the flag to true, and
                                // reloads from the unread list.
                                switch (position) {
                                    case 0:
                                        updateFolderTitle();
                                        showUnreadOnly = false;
                                        refreshMailData();
                                        updatePointIcon();
                                        break;

                                    case 1:
                                        selectUnreadTitle();
                                        showUnreadOnly = true;
                                        refreshMailData();
                                        updatePointIcon();
                                        break;
                                    default:
                                        return;
                                }
                            }
                        }
                    }
            );
            dropDownWindow.setItems(mDropDownList);
            // Starts the popup with no item checked; selectFolder resets it again on every folder
            // change.
            this.dropDownWindow.resetSelection();
        }
    }

    /**
     * Only logs; nothing is restored from the bundle.
     */
    public void restoreInstanceState(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        DebugLog.log(TAG, " MessagelistFragmentEx restoreInstanceState");
    }

    /**
     * Walks up the parents of view until it reaches a DrawerLayout, and caches the result in
     * drawerLayout. A non-ViewGroup parent, such as the view root, ends the search with null and
     * leaves the cache empty, so a later call searches again. A null view throws
     * IllegalArgumentException.
     */
    private DrawerLayout findDrawerLayout(View view) {
        ViewGroup ancestor;
        if (drawerLayout == null) {
            if (view == null) {
                throw new IllegalArgumentException("获取SlideMenu的参数不能为空");
            }
            ancestor = (ViewGroup) view;
            while (!(ancestor instanceof DrawerLayout)) {
                if (ancestor == null) break;
                if (ancestor.getParent() instanceof ViewGroup) {
                    ancestor = (ViewGroup) ancestor.getParent();
                } else {
                    return null;
                }
            }
            drawerLayout = (DrawerLayout) ancestor;
            return drawerLayout;
        } else {
            return drawerLayout;
        }

    }

    /**
     * Opens the "more" popup anchored on almTokenView with three operations on the given server
     * ids. Every operation tracks the action, calls reset() to leave edit mode and hides the
     * popup. That is why actionClickListener does not reset after alm_token.
     */
    private void showMoreOperations(final String[] serverIds) {
        final Resources res = getActivity().getApplicationContext().getResources();
        this.morePopupWindow = new MorePopupWindowV2(getActivity(), almTokenView);
        morePopupWindow.showCancel(false);
        int title;
        int ico;
        // The label reflects the adapter at open time, and the click handler reads hasUnreadMail
        // again when clicked. Example: with no unread mail the entry offers "unread", and the
        // click passes read=false.
        if (!this.listAdapter.hasUnreadMail()) {
            title = R.string.unread_action;
            ico = R.drawable.alm_unread_normal;
        } else {
            title = R.string.read_action;
            ico = R.drawable.alm_read_normal;
        }
        // getMailApi may return null; each operation below checks it before calling.
        final MailApi api = MailFacade.getMailApi(currentUserAccount.accountName);
        this.morePopupWindow.addOperate(res.getString(title),
                ico, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean read = true;
                        if (MessageListFragmentEx.this.listAdapter.hasUnreadMail()) {
                            read = true;
                        } else {
                            read = false;
                        }
                        if (null != api)
                            api.changeMailReadStatus(read, null, serverIds);
                        ActionTracker.track(SpmConstants.MAIL_MARK_READ);
                        reset();
                        MessageListFragmentEx.this.morePopupWindow.hide();
                    }
                }
        );

        this.morePopupWindow.addOperate(
                res.getString(R.string.alm_token_allread),
                R.drawable.alm_read_normal,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Marks every mail of the displayer's current view as read, not just
                        // serverIds, through the displayer rather than MailApi.
                        getMailDisplayer().changeAllReadStatus(true, null);

                        ActionTracker.track(SpmConstants.MAIL_MARK_ALL_READ);
                        reset();
                        MessageListFragmentEx.this.morePopupWindow.hide();
                    }
                }
        );

        // Works like the read entry: with no favorite mail the entry offers "favorite", and the
        // click passes favorite=true.
        int title_favorite;
        int ico_favorite;
        if (!this.listAdapter.hasFavoriteMail()) {
            title_favorite = R.string.favorite_action;
            ico_favorite = R.drawable.alm_flag_selected;
        } else {
            title_favorite = R.string.unfavorite_action;
            ico_favorite = R.drawable.alm_flag_normal;
        }
        this.morePopupWindow.addOperate(
                res.getString(title_favorite),
                ico_favorite,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActionTracker.track(SpmConstants.MAIL_FAVORITE);
                        boolean favorite = true;
                        if (MessageListFragmentEx.this.listAdapter.hasFavoriteMail()) {
                            favorite = false;
                        }
                        else {
                            favorite = true;
                        }
                        if (null != api)
                            api.changeMailFavorite(favorite, null, serverIds);

                        reset();
                        MessageListFragmentEx.this.morePopupWindow.hide();
                    }
                });
        this.morePopupWindow.show();
    }

    /**
     * The four bottom bar buttons share actionClickListener, which chooses the action by view id.
     */
    private void initEditActionViews() {
        this.almTokenView = (TextView) this.bottomBarLayout.findViewById(R.id.alm_token);
        this.moveToFolderView = (TextView) this.bottomBarLayout.findViewById(R.id.move_to_folder);
        this.setAlarmView = (TextView) this.bottomBarLayout.findViewById(R.id.set_alarm);
        this.deleteView = (TextView) this.bottomBarLayout.findViewById(R.id.delete_message);

        almTokenView.setOnClickListener(actionClickListener);
        moveToFolderView.setOnClickListener(actionClickListener);
        setAlarmView.setOnClickListener(actionClickListener);
        deleteView.setOnClickListener(actionClickListener);
    }

    /**
     * Called on each selection change. The reminder button is hidden when more than one mail is
     * selected, or in outgoing and draft folders. Example: selecting a second mail in the inbox
     * hides it, and deselecting back to one shows it again.
     */
    private void updateEditActionBar() {
        this.moveToFolderView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.alm_move_normal, 0, 0);
        this.moveToFolderView.setText(getString(R.string.move_action));

        if (this.listAdapter.getSelectedCount() > 1) {
            this.setAlarmView.setVisibility(View.GONE);
        } else if ((null != this.currentFolder && (this.currentFolder.isOutgoingFolder() || this.currentFolder.isDraftFolder()))) {
            this.setAlarmView.setVisibility(View.GONE);
        } else {
            this.setAlarmView.setVisibility(View.VISIBLE);
            this.setAlarmView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.alm_reminder_normal, 0, 0);
            this.setAlarmView.setText(getString(R.string.reminder_action));
        }

        this.deleteView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.alm_delete_normal, 0, 0);
        this.deleteView.setText(getString(R.string.delete_action));
    }

    @Override
    public void setListAdapter(ListAdapter adapter) {
        super.setListAdapter(adapter);
    }

    /**
     * Stores the array and picks the title: titles[0] when currentTitle is empty or hasCountDetail
     * is true, otherwise titles[1]. Example: after the folder title is shown, selectUnreadTitle
     * passes false, so titles[1] appears.
     */
    private void updateTitle(String[] titles, boolean hasCountDetail) {
        this.titles = titles;
        if (TextUtils.isEmpty(currentTitle)
                || hasCountDetail) {
            currentTitle = this.titles[0];
        } else {
            currentTitle = this.titles[1];
        }
        this.titleText.setText(currentTitle);
        updatePointIcon();
    }


    /**
     * True only for a non-label model whose serverId is none of the four listed values and which
     * is not the recent-read, all-favorite or outgoing folder; null gives false. Any non-label
     * model is cast to FolderModel, so callers must pass only FolderModel or LabelModel.
     * selectFolder uses the result to enable the title drop-down.
     */
    public boolean isUserFolder(AbsBaseModel model) {
        if (model != null && !(model instanceof LabelModel)) {
            FolderModel folder = (FolderModel) model;
            if (!"5".equals(folder.serverId) && !"1".equals(folder.serverId)
                    && !"6".equals(folder.serverId) && !"3".equals(folder.serverId)
                    && !folder.isRecentReadFolder() && !folder.isAllFavoriteFolder()
                    && !folder.isOutgoingFolder()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The menu button toggles the drawer's start side and does nothing if no DrawerLayout was
     * found. Select-all and exit-edit act only in edit mode, where those views are visible.
     */
    @Override
    public void onClick(View v) {
        if (v == this.menuSwitch) {
            if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
            } else {
                if (drawerLayout != null) {
                    drawerLayout.openDrawer(Gravity.START);
                }
            }
        } else if (v == selectAllView) {
            listAdapter.selectAll();
        } else if (v == exitEditView) {
            reset();
        }
    }

    /**
     * The drop-down indicator is hidden in edit mode or when there is only one title to choose
     * from.
     */
    private void updatePointIcon() {
        if (this.titles.length == 1 || editMode) {
            this.pointIcon.setVisibility(View.GONE);
        } else {
            this.pointIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wires list behaviour, adds the load-more footer, registers pull-to-refresh and selects the
     * first folder. It runs after onCreateView, so listView and homeActivity are already set.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The touch listener returns false, so the list still handles every gesture itself.
        this.listView.setOnItemLongClickListener(this);
        this.listView.setOnTouchListener(this.listTouchListener);
        this.listView.setItemsCanFocus(false);
        this.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        this.listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        this.listView.setDividerHeight(0);
        this.listView.setOnScrollDirectionListener(new OnScrollDirectionListener() {

            @Override
            public void onDirectionChanged(boolean up) {
                if (MessageListFragmentEx.this.fragmentListener != null) {
                    fragmentListener.onScrollDirectionChanged(up);
                }
            }

        });
        this.fastScrollView.setOnCustomFastScrollListener(this);

        //init footer view
        this.footerView = this.homeActivity.getLayoutInflater().inflate(R.layout.message_list_item_footer, this.listView, false);
        this.footerProgress = this.footerView.findViewById(R.id.progress);
        this.footerText = (TextView) this.footerView.findViewById(R.id.main_text);

        listView.addFooterView(footerView);
        listView.setFooterDividersEnabled(false);

        // Registration pairs with removeRefreshableView in onDestroyView.
        if (this.fragmentListener != null && this.fragmentListener.getPullToRefreshAttacher() != null) {
            this.fragmentListener.getPullToRefreshAttacher().addRefreshableView(this.listView, this);
        }
        // The displayer may already have a current folder. Its name is replaced by the localized
        // display name before selectFolder, so the title shows that form.
        FolderModel folder = this.getMailDisplayer().getCurrentFolder();
        if (null != folder) {
            folder.name = FolderNameFormatter.getDisplayName(getActivity().getApplicationContext(), folder.type, folder.name);
            selectFolder(folder);
            this.initSlideMenu();
        } else {
            FolderApi folderApi = MailFacade.getFolderApi(currentUserAccount.accountName);
            if (null != folderApi) {
                // With no current folder the inbox is queried asynchronously; the slide menu is
                // built in every outcome, so the drawer works even without a folder.
                folderApi.queryInboxFolder(new Callback2<FolderModel>() {
                    @Override
                    public void onSuccess(FolderModel result) {
                        // The fragment may have been detached while the query ran; the result is
                        // dropped then.
                        if (!MessageListFragmentEx.this.isFragmentReady()) {
                            return;
                        }

                        if (null != result) {
                            result.name = FolderNameFormatter.getDisplayName(MessageListFragmentEx.this.getActivity().getApplicationContext(), result.type, result.name);
                            MessageListFragmentEx.this.selectFolder(result);
                            MessageListFragmentEx.this.initSlideMenu();
                        } else if(MessageListFragmentEx.this.isFragmentReady()) {
                            MessageListFragmentEx.this.ensureSlideMenu();
                        }
                    }

                    @Override
                    public void onException(AlimeiSdkException exception) {
                        // A failed query still builds the slide menu so the user can pick a folder
                        // from it.
                        MessageListFragmentEx.this.ensureSlideMenu();
                    }
                });
            }
        }
    }

    @Override
    public void onStart() {

        // startNotified is never reset, so the host hears onFragmentStarted once per fragment
        // instance, before the super call.
        if (!this.startNotified) {
            this.startNotified = true;
            if (fragmentListener != null) {
                this.fragmentListener.onFragmentStarted();
            }
        }
        super.onStart();
    }

    public void ensureSlideMenu() {
        this.initSlideMenu();
    }

    public void setNeedsSync(boolean needsSync) {
        this.needsSync = needsSync;
    }

    /**
     * Each resume posts a delayed list reload, resets the tracked scroll state to idle, and runs
     * one forced sync of the current folder if setNeedsSync(true) was called since the last
     * resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.resumed = true;
        this.refreshListIfNotEmpty();
        this.scrollState = 0;

        // The flag is cleared before the sync starts, so one request leads to one sync; without a
        // current folder the request is dropped.
        if (this.needsSync) {
            this.needsSync = false;
            String accountId = currentUserAccount.accountName;
            if (null != currentFolder) {
                final MailApi api = MailFacade.getMailApi(accountId);
                api.startSyncMails(currentFolder.getId(), currentFolder.type, true);
            }
        }
    }

    /**
     * Does nothing with no adapter or no rows. Otherwise it redraws now and again after the 200 ms
     * reload message, which also clears the adapter's selected mail id.
     */
    public void refreshListIfNotEmpty() {
        if (this.listAdapter == null
                || this.listAdapter.getCount() <= 0) {
            return;
        }
        this.postDelayedRefresh();
        this.listAdapter.notifyDataSetChanged();
    }

    /**
     * Static setter; onDestroy clears the static field again.
     */
    public static void setDrawerLayout(DrawerLayout drawerLayout) {
        sDrawerLayout = drawerLayout;
    }

    /**
     * Attaches the menu when the drawer's menu container has no first child, no menu view exists
     * yet, or the first child is a different view; it leaves the menu alone when emailMenuView is
     * already that child. Any Throwable is caught and logged, so a failing lookup or cast never
     * reaches the lifecycle caller.
     */
    private void initSlideMenu() {
        try {
            if (drawerLayout == null) {
                this.findDrawerLayout(listView);
            }

            if (drawerLayout != null) {
                View v = ((ViewGroup) drawerLayout.findViewById(R.id.menu)).getChildAt(0);
                if (null == v) {
                    this.attachSlideMenu();
                } else if (emailMenuView == null) {
                    this.attachSlideMenu();
                } else {
                    if (v != emailMenuView) {
                        this.attachSlideMenu();
                    }
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Logger2.error(TAG, "initSlideMenu failed", throwable);
        }

    }

    /**
     * Reuses one EmailMenuView per fragment and replaces whatever the menu container held.
     * setDrawerListener keeps a single listener, so each attach replaces the previous one.
     */
    private void attachSlideMenu() {
        if (this.emailMenuView == null) {
            this.emailMenuView = new EmailMenuView(getActivity());
        }
        ViewGroup parent = (ViewGroup) drawerLayout.findViewById(R.id.menu);
        parent.removeAllViews();
        parent.addView(this.emailMenuView);

        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {


            @Override
            public void onDrawerStateChanged(int newState) {

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Opening the drawer reloads the folder and tag displayers off the UI thread and
                // asks the menu to query folder message counts.
                MessageListFragmentEx.this.forceReloadAccountData();
                emailMenuView.queryFolderMsgCount();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }
        });
        if (this.emailMenuView != null) {
            emailMenuView.setEmailMenuListener(emailMenuListener);
            emailMenuView.refresh();
            // Passing currentModel lets the menu mark the selected folder or label.
            emailMenuView.loadFolders(true, currentUserAccount.accountName, currentModel);
        }
    }

    /**
     * Receives menu choices; onDestroy clears it so the menu no longer holds the fragment.
     */
    EmailMenuView.EmailMenuListener emailMenuListener = new EmailMenuView.EmailMenuListener() {

        @Override
        public void onFolderSelected(AbsBaseModel folder) {
            // A folder choice enables the menu button again, after onLoadError2 may have disabled
            // it.
            menuSwitch.setClickable(true);
            menuSwitch.setEnabled(true);
            Log.d(TAG, "onFolderSelected time = " + System.currentTimeMillis());
            MessageListFragmentEx.this.selectFolder(folder);
        }

        @Override
        public void onAccountSelected(UserAccountModel account) {
            // Choosing the account already shown only closes the drawer.
            if (account != null && MessageListFragmentEx.this.currentUserAccount.accountName.equals(account.accountName)) {
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                }
            } else {
                // For another account the old displayer observer is detached and cleared first, so
                // the next selectFolder registers a fresh observer on the new account's displayer.
                // Folders are loaded with no preselected model.
                MessageListFragmentEx.this.unregisterMailDisplayer();
                MessageListFragmentEx.this.currentUserAccount = account;
                if (null != account) {
                    MessageListFragmentEx.this.emailMenuView.loadFolders(true, account.accountName, null);
                }

            }
        }

        @Override
        public void onLoginRequested() {
            if (MessageListFragmentEx.this.drawerLayout != null && MessageListFragmentEx.this.drawerLayout.isDrawerOpen(Gravity.START)) {
                MessageListFragmentEx.this.drawerLayout.closeDrawer(Gravity.START);
            }
        }

        @Override
        public void onLoadError2(SdkException exception) {
            // After a menu load error the menu button stays disabled until a folder is selected.
            menuSwitch.setClickable(false);
            menuSwitch.setEnabled(false);
        }
    };

    public EmailMenuView getEmailMenuView() {
        return emailMenuView;
    }

    /**
     * Runs on a NORMAL priority pool thread so reloading both displayers does not block the UI; it
     * reads currentUserAccount when the task runs, not when it is queued.
     */
    private void forceReloadAccountData() {
        ThreadPoolManager
                .getInstance(ThreadPriority.NORMAL)
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        MailFacade
                                .getFolderDisplayer(currentUserAccount.accountName)
                                .forceReload();
                        MailFacade.getTagDisplayer(currentUserAccount.accountName).forceReload();
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        this.resumed = false;
    }

    @Override
    public void onStop() {
        // Cancels the pending scroll-end task before stopping.
        this.cancelScrollTask();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Unregisters the list before the view is torn down; this mirrors the registration in
        // onActivityCreated.
        if (this.fragmentListener != null
                && this.fragmentListener.getPullToRefreshAttacher() != null) {
            this.fragmentListener.getPullToRefreshAttacher().removeRefreshableView(this.listView);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer cannot schedule tasks after cancel(), so later touch events must not arrive
        // once the fragment is destroyed.
        this.timer.cancel();

        if (this.emailMenuView != null) {
            this.emailMenuView.destroy();
            this.emailMenuView.setEmailMenuListener(null);
            this.emailMenuListener = null;
            this.emailMenuView = null;
        }
        // Pending reload messages are removed and the handler is nulled, so postDelayedRefresh and
        // cancelDelayedRefresh do nothing from here on.
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
        if (this.drawerLayout != null) {
            this.drawerLayout.removeAllViews();
            this.drawerLayout = null;
        }
        // Clears the static drawer reference so it does not outlive this fragment.
        if (sDrawerLayout != null) {
            sDrawerLayout = null;
        }
        TabRefreshManager.getInstance().removeListener(this);
        this.unregisterSyncListener();
        // Releases the displayer after the observer is detached; see releaseMailDisplayer.
        this.releaseMailDisplayer();
        MessageController.getInstance(this.homeActivity).unregisterHandler(1000);

        if (this.listAdapter != null) {
            listAdapter.clear();
            listAdapter = null;
        }
        if (this.listView != null) {
            listView = null;
        }
        // These loader and listener uninstalls are process-wide, so other instances lose them as
        // well.
        uninstallAttachmentImageLoader();
        uninstallAttachmentItemListener();
        // Asks LeakCanary, when its watcher is available, to report this fragment if it is not
        // collected.
        RefWatcher watcher = LeakCanaryHelper.getRefWatcher();
        if (watcher != null) {
            watcher.watch(this);
        }
    }

    /**
     * Unlike unregisterMailDisplayer, this also calls release() and keeps displayerObserver; it is
     * used only when the fragment is destroyed.
     */
    private void releaseMailDisplayer() {
        if (mailDisplayer != null) {
            mailDisplayer.unregisterObserver(displayerObserver);
            Logger2.info(TAG, "----------release mail data-----------");

            mailDisplayer.release();
            mailDisplayer = null;
        }
    }

    /**
     * Detaches and clears both fields without releasing the displayer; clearing displayerObserver
     * makes the next selectFolder register a new observer.
     */
    private void unregisterMailDisplayer() {
        if (mailDisplayer != null) {
            mailDisplayer.unregisterObserver(displayerObserver);
            Logger2.info(TAG, "----------unregisterMailDisplayer-----------");
            displayerObserver = null;
            mailDisplayer = null;
        }
    }

    /**
     * The reload runs 200 ms later on the main thread through handler.
     */
    private void postDelayedRefresh() {
        if (null != this.handler) {
            handler.sendEmptyMessageDelayed(MSG_RELOAD_LIST, 200);
        }
    }

    private void cancelDelayedRefresh() {
        if (null != this.handler)
            handler.removeMessages(MSG_RELOAD_LIST);
    }

    /**
     * The only message id handled by handler.
     */
    private static int MSG_RELOAD_LIST = 0;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_RELOAD_LIST) {
                MessageListFragmentEx.this.listAdapter.selectedMailId = null;
                MessageListFragmentEx.this.listAdapter.notifyDataSetChanged();
                MessageListFragmentEx.this.updateEmptyState(MessageListFragmentEx.this.listAdapter.getCount());
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 2 is the value passed to MailboxMoveToActivity.start for moves; the selection is cleared
        // only when the move returns RESULT_OK, so a cancelled move keeps it.
        switch (requestCode) {
            case 2:
                if (Activity.RESULT_OK == resultCode) {
                    // 移动邮件成功后清除列表的选择项
                    this.reset();
                }
                break;
        }
    }

    private void updateEmptyState(int paramInt) {
        // Any positive count shows the list. Zero shows the empty text and clears any retry
        // listener that showLoadError set on it.
        if (paramInt > 0) {
            this.fastScrollView.setVisibility(View.VISIBLE);
            this.noContentView.setVisibility(View.GONE);
        } else {
            this.fastScrollView.setVisibility(View.GONE);
            this.noContentView.setVisibility(View.VISIBLE);
            this.noContentView.setOnClickListener(null);
        }
    }

    /**
     * 进入编辑模式
     */
    private void enterEditMode() {
        // Views are updated only on the first entry, but selection reporting is switched on in
        // every call, even when edit mode is already on.
        if (!this.editMode) {
            this.editMode = true;
            this.listAdapter.setReportSelection(this.editMode);
            this.updateEditModeViews();
        }

        listAdapter.setReportSelection(true);
    }

    /**
     * 更新编辑模式下的view
     */
    private void updateEditModeViews() {
        // Sets every view for the current editMode and tells the host. Leaving edit mode also
        // clears the adapter selection and reapplies the scan button resource rule.
        if (this.editMode) {
            if (fragmentListener != null) {
                fragmentListener.onEditModeChanged(true);
            }
            this.menuSwitch.setVisibility(View.INVISIBLE);
            this.bottomBarLayout.setVisibility(View.VISIBLE);
            this.actionbarLayout.setVisibility(View.VISIBLE);
            this.titleBackground.setVisibility(View.GONE);
            this.selectedCountText.setVisibility(View.VISIBLE);

            this.composeView.setVisibility(View.GONE);
            this.scanView.setVisibility(View.GONE);
            this.menuSwitch.setVisibility(View.GONE);
            this.selectAllView.setVisibility(View.VISIBLE);
            this.exitEditView.setVisibility(View.VISIBLE);
        } else {
            if (fragmentListener != null) {
                fragmentListener.onEditModeChanged(false);
            }
            this.menuSwitch.setVisibility(View.VISIBLE);
            this.bottomBarLayout.setVisibility(View.GONE);
            this.actionbarLayout.setVisibility(View.GONE);
            this.titleBackground.setVisibility(View.VISIBLE);
            this.selectedCountText.setVisibility(View.GONE);
            this.listAdapter.clearSelection();

            this.composeView.setVisibility(View.VISIBLE);
            this.scanView.setVisibility(getResources().getBoolean(R.bool.scaneEnable) ? View.VISIBLE : View.GONE);
            this.menuSwitch.setVisibility(View.VISIBLE);
            this.selectAllView.setVisibility(View.GONE);
            this.exitEditView.setVisibility(View.GONE);
        }
        // These steps run in both modes: indicator, redraw, empty state, and then a
        // MessageController broadcast with mask 8.
        updatePointIcon();
        listAdapter.notifyDataSetChanged();
        updateEmptyState(this.listAdapter.getCount());

        MessageController.MessageEvent event = new MessageController.MessageEvent();
        event.eventMask = 8L;
        MessageController.getInstance(this.homeActivity).dispatch(event);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The footer loads more history only outside edit mode; row positions include the header.
        if (v == this.footerView) {
            if (!this.editMode) {
                loadMoreHistory();
            }
        } else {
            // Example: with one header, position 1 is adapter index 0, and position 0 (the header)
            // fails the check and is ignored.
            int headerCount = listView.getHeaderViewsCount();
            if (position - headerCount >= 0) {
                if (this.editMode) {
                    // Time divider rows are never selected or opened.
                    if (!this.listAdapter.getItem(position - headerCount).isTimeDivider) {
                        this.listAdapter.toggleSelection(position - headerCount);
                    }
                } else {
                    MailSnippetModel item = this.listAdapter.getItem(position - headerCount);
                    if (!item.isTimeDivider) {
                        if (null != this.fragmentListener)
                            fragmentListener.onMailSelected(item, currentFolder, currentUserAccount);
                    }
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> l, View v, int position, long id) {
        boolean result = false;
        // A long press outside edit mode starts selection on a real row. Inside edit mode the
        // press is not consumed, and result stays false.
        if (!this.editMode) {
            // 减去HeadView的count数
            int headerCount = listView.getHeaderViewsCount();

            // 判断position - headerCount是否是日期的item
            if (position - headerCount >= 0 && position - headerCount < this.listAdapter.getCount()
                    && this.listAdapter.getItemViewType(position - headerCount)
                    != 0) {
                // enterEditMode switches selection reporting on before the first toggle, so the
                // initial selection is reported.
                this.enterEditMode();
                this.listAdapter.toggleSelection(position - headerCount);
                result = true;
            }
        }
        return result;
    }

    private TouchListener listTouchListener = new TouchListener();

    /**
     * Tracks vertical finger movement on the list to show or hide the host toolbar, and handles
     * touches in the right-hand eighth of the screen separately.
     */
    private class TouchListener implements View.OnTouchListener {
        float mLastChange = 0;
        float mCurrentChange = 0;
        int touchCount = 0;
        int delta = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            DisplayMetrics metrics = new DisplayMetrics();
            MessageListFragmentEx.this.homeActivity.getWindowManager()
                    .getDefaultDisplay().getMetrics(metrics);

            final int action = event.getAction();
            // Example: on a 1080 px wide screen xMin is 1080 - 135 = 945, so only x above 945
            // counts as the right edge.
            int xMin = metrics.widthPixels - metrics.widthPixels / 8;
            int moveX = (int) event.getX();

            if (action == MotionEvent.ACTION_MOVE) {
                // Moving on the right edge cancels a pending scroll-end task, and lifting there
                // schedules a new one 2000 ms later on the shared timer.
                if (moveX > xMin) {
                    cancelScrollTask();
                }
            }

            if (action == MotionEvent.ACTION_UP) {
                if (moveX > xMin) {
                    scrollEndTask = new DelayedRefreshTask();
                    timer.schedule(scrollEndTask, 2000);
                }
            }

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mLastChange = event.getY();
                    mCurrentChange = event.getY();
                    delta = 0;
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Toggling happens only once the list has scrolled past its first position, so
                    // at the top the toolbar follows onScroll instead.
                    if (listView.getFirstVisiblePosition() > 0) {
                        float moveY = event.getY();
                        // The anchor moves only after the finger passes the slop, so slow drags
                        // add up. Example: with a slop of 21, moves of 10 px toggle on the third
                        // event, at 30 px. A negative delta (finger up) hides the toolbar.
                        if (Math.abs(moveY - mLastChange) > touchSlop) {
                            mCurrentChange = moveY;

                            delta = (int) (mCurrentChange - mLastChange);
                            if (delta < 0) {
                                hideToolbar();
                            } else {
                                showToolbar();
                            }
                            mLastChange = mCurrentChange;
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    delta = 0;
                    break;
            }

            // Returns false so the list still scrolls and receives clicks.
            return false;
        }
    }

    /**
     * Registers at most one listener for folder sync events. Status 1 reloads the menu folders and
     * unregisters the listener; status 2 shows the folder error again with its retry click.
     */
    public void registerSyncListener() {
        if(null == syncEventListener) {
            syncEventListener = new EventListener() {
                @Override
                public void onEvent(EventMessage msg) {
                    if ("basic_SyncFolder".equals(msg.action)) {
                        if (msg.status == 1) {
                            if (null != MessageListFragmentEx.this.emailMenuView) {
                                MessageListFragmentEx.this.emailMenuView.loadFolders(
                                        false,
                                        MessageListFragmentEx.this.currentUserAccount.accountName,
                                        MessageListFragmentEx.this.currentModel);
                            }
                            MessageListFragmentEx.this.unregisterSyncListener();
                        } else if (msg.status == 2) {
                            MessageListFragmentEx.this.showLoadError(false, msg.exception);
                        }
                    }
                }
            };
            MailFacade.getStorage().registerEventListener(syncEventListener, "basic_SyncFolder");
        }
    }

    /**
     * Safe to call repeatedly; it does nothing once the listener is gone.
     */
    public void unregisterSyncListener() {
        if (null != syncEventListener) {
            MailFacade.getStorage().unregisterEventListener(syncEventListener);
            syncEventListener = null;
        }
    }

    /**
     * Non-null only between registerSyncListener and the status 1 event or onDestroy.
     */
    private EventListener syncEventListener = null;

    /**
     * Asks the displayer to refresh from the server and stops the pull indicator after 5000 ms in
     * any case. Fresh data also stops it through refreshMailData, and completePullRefresh ignores
     * the second call.
     */
    public void refreshMailFromServer(boolean bTimer) {
        getMailDisplayer().refreshMail();
        if (this.listView != null) {
            this.listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    completePullRefresh();
                }
            }, 5000);
        }
    }

    /**
     * Completion of a history page: the loading flag and the footer are reset whatever the
     * outcome, and a null result hides the footer through checkHasMoreHistory(false).
     */
    final Callback2<ResultCallback.Singleton> loadMoreListener = new Callback2<ResultCallback.Singleton>() {
        @Override
        public void onSuccess(ResultCallback.Singleton result) {
            if (!MessageListFragmentEx.this.isFragmentReady()) {
                return;
            }

            MessageListFragmentEx.this.loadingMore = false;
            MessageListFragmentEx.this.setLoadingFooter(false);

            if (null == result) {
                MessageListFragmentEx.this.checkHasMoreHistory(false);
            }
        }

        @Override
        public void onException(AlimeiSdkException exception) {
            if (!MessageListFragmentEx.this.isFragmentReady()) {
                return;
            }

            MessageListFragmentEx.this.loadingMore = false;
            MessageListFragmentEx.this.setLoadingFooter(false);
            exception.printStackTrace();
            Logger2.error(TAG, "loadmore exception", exception);
        }
    };
    /**
     * Set while a history page loads, so the footer click and the scroll-to-end trigger cannot
     * start a second load.
     */
    private boolean loadingMore = false;

    /**
     * Loads older mail when not in edit mode, not already loading, and the footer is visible. It
     * first asks the SDK whether more history exists and starts the load only on a true answer.
     */
    private void loadMoreHistory() {

        if (!this.editMode && !this.loadingMore && this.footerView.getVisibility() == View.VISIBLE) {
            // Labels are detected only when no folder is set and the model is a LabelModel;
            // otherwise the folder branch applies.
            boolean islabelModel = null == currentFolder && currentModel instanceof LabelModel;
            boolean isFolderModel = currentModel instanceof FolderModel;

            Callback2<Boolean> listener = new Callback2<Boolean>() {

                @Override
                public void onException(AlimeiSdkException exception) {
                }

                @Override
                public void onSuccess(Boolean result) {
                    if (!MessageListFragmentEx.this.isFragmentReady()) {
                        return;
                    }

                    if (null != result && result) {
                        MessageListFragmentEx.this.loadingMore = true;
                        MessageListFragmentEx.this.setLoadingFooter(true);
                        MessageListFragmentEx.this.getMailDisplayer().loadMoreHistoryMail(loadMoreListener);
                    } else {
                        MessageListFragmentEx.this.checkHasMoreHistory(false);
                    }
                }
            };
            if (islabelModel) {
                LabelModel labelModel = (LabelModel) currentModel;
                MailFacade.getTagApi(currentUserAccount.accountName)
                        .hasMoreHistoryMail(labelModel.getId(), labelModel.mLabelId, listener);
            } else if(isFolderModel) {
                // Outgoing and recent-read folders never page, so the footer is hidden instead.
                if (!currentFolder.isOutgoingFolder() && !currentFolder.isRecentReadFolder()) {
                    MailFacade
                            .getMailApi(currentUserAccount.accountName)
                            .hasMoreHistoryMails(currentFolder.getId(), currentFolder.type, listener);
                } else {
                    this.checkHasMoreHistory(false);
                }
            }
        }
    }

    /**
     * Sets footer visibility from the SDK's has-more answer. The footer shows only when showFooter
     * is true and more history exists; showFooter false always hides it once the answer arrives.
     * Outgoing and recent-read folders hide it at once without asking.
     */
    private void checkHasMoreHistory(final boolean showFooter) {
        boolean islabelModel = null == currentFolder && currentModel instanceof LabelModel;
        boolean isFolderModel = currentModel instanceof FolderModel;

        Callback2<Boolean> listener = new Callback2<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (!MessageListFragmentEx.this.isFragmentReady()) {
                    return;
                }

                if (showFooter && result) {
                    MessageListFragmentEx.this.footerView.setVisibility(View.VISIBLE);
                    // A load already in progress keeps its "loading" text.
                    if (!MessageListFragmentEx.this.loadingMore) {
                        MessageListFragmentEx.this.footerText.setText(R.string.message_list_load_more_messages_action);
                    }
                } else {
                    MessageListFragmentEx.this.footerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onException(AlimeiSdkException exception) {
            }
        };

        if (islabelModel) {
            LabelModel labelModel = (LabelModel) currentModel;
            MailFacade.getTagApi(currentUserAccount.accountName)
                    .hasMoreHistoryMail(labelModel.getId(), labelModel.mLabelId, listener);
        } else if (isFolderModel) {
            if (currentFolder.isOutgoingFolder() || currentFolder.isRecentReadFolder()) {
                this.footerView.setVisibility(View.GONE);
            } else {
                MailFacade
                        .getMailApi(currentUserAccount.accountName)
                        .hasMoreHistoryMails(currentFolder.getId(), currentFolder.type, listener);

            }
        }
    }

    /**
     * Always shows the footer. The spinner and the "loading" text appear while loading; otherwise
     * the footer shows the "load more" text again.
     */
    private void setLoadingFooter(boolean loading) {
        this.footerView.setVisibility(View.VISIBLE);
        int visiblilty = View.GONE;
        if (loading) {
            visiblilty = View.VISIBLE;
        } else {
            visiblilty = View.GONE;
        }

        this.footerProgress.setVisibility(visiblilty);
        int text_res_id = 0;
        if (loading) {
            text_res_id = R.string.status_loading_messages;
        } else {
            text_res_id = R.string.message_list_load_more_messages_action;
        }

        this.footerText.setText(text_res_id);
    }

    /**
     * Takes the name from the menu's current model when the menu exists, otherwise from
     * currentModel. It writes that name into titles[0] and shows it, because hasCountDetail=true
     * makes updateTitle choose index 0.
     */
    private void updateFolderTitle() {
        AbsBaseModel targetFolder = null;
        if (emailMenuView != null) {
            targetFolder = emailMenuView.getCurrentFolderModel();
        } else if (currentModel != null) {
            targetFolder = currentModel;
        }
        if (targetFolder != null && this.titles != null) {
            if (targetFolder instanceof FolderModel) {
                FolderModel folder = (FolderModel) targetFolder;
                this.titles[0] = folder.name;
            } else if (targetFolder instanceof LabelModel) {
                LabelModel labelModel = (LabelModel) targetFolder;
                this.titles[0] = labelModel.mDisplayName;
            }
        }
        this.updateTitle(this.titles, true);
    }

    /**
     * Example: for a folder whose name is "Work", titles[1] becomes "Work·" followed by the unread
     * string. Without a menu or for a label, the previous titles[1] is shown unchanged.
     */
    private void selectUnreadTitle() {
        if (emailMenuView != null) {
            AbsBaseModel targetFolder = emailMenuView.getCurrentFolderModel();
            if (targetFolder instanceof FolderModel) {
                FolderModel folder = (FolderModel) targetFolder;
                if (this.titles != null && null != folder) {
                    titles[1] = folder.name + "·" + getString(R.string.group_unread);
                }
            }
        }

        this.updateTitle(this.titles, false);
    }

    /**
     * Only forwards to the menu when it exists.
     */
    public void syncMenuSelection(AbsBaseModel model) {
        if (emailMenuView != null) {
            emailMenuView.setCurrentSelect(model);
        }
    }

    /**
     * Switches the list to a folder or label. The drawer and the drop-down close even when the
     * same model is chosen again.
     */
    public void selectFolder(AbsBaseModel folder) {
        if (null == folder) {
            return;
        }
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
        if (dropDownWindow != null && dropDownWindow.isShowing()) {
            dropDownWindow.dismiss();
        }

        // The same instance (reference equality) causes no reload; an equal but different object
        // reloads.
        if (null != currentModel && currentModel == folder) {
            return;
        }

        if (dropDownWindow != null) {
            dropDownWindow.resetSelection();
        }
        // currentModel must be set before syncMenuSelection and updateFolderTitle, which read it.
        this.currentModel = folder;
        this.syncMenuSelection(currentModel);

        this.updateFolderTitle();

        // The observer is created and registered only when none exists, which is after first use
        // or after unregisterMailDisplayer. Loading shows the folder spinner, errors show the
        // message error without a retry click, and other callbacks reload the list.
        if (displayerObserver == null) {
            displayerObserver = new DisplayerObserver() {

                @Override
                public void onLoadSuccess() {
                    refreshMailData();
                    hideLoading();
                }

                @Override
                public void onLoadStarted() {
                    showLoading(false);
                }

                @Override
                public void onLoadError(AlimeiSdkException exception) {
                    showLoadError(true, exception);
                }

                @Override
                public void onDataChanged() {
                    refreshMailData();
                    hideLoading();
                }

                @Override
                public void onPreloadSuccess() {
                    refreshMailData();
                    hideLoading();
                }
            };
            this.getMailDisplayer().registerObserver(displayerObserver);
        }
        if (folder instanceof FolderModel) {
            this.currentFolder = (FolderModel) folder;
        } else {
            this.currentFolder = null;
        }
        // The title drop-down is offered only for user folders; system folders and labels disable
        // it.
        if (this.isUserFolder(folder)) {
            setTitleEnabled(true);
        } else {
            setTitleEnabled(false);
        }
        // A folder change always returns to the full list, and the adapter learns the new folder,
        // or null for labels.
        this.showUnreadOnly = false;
        this.listAdapter.updateFolderAndAccount(this.currentFolder);
        if (this.currentFolder != null && (
                this.currentFolder.isDraftFolder()
                        || this.currentFolder.isRecentReadFolder()
                        || this.currentFolder.isAllFavoriteFolder()
                        || this.currentFolder.isOutgoingFolder()
                        || this.currentFolder.isTrashFolder()
                        || this.currentFolder.isSendFolder()
        )) {
            this.canMove = false;
        } else {
            this.canMove = true;
        }
        // The displayer loads the new folder and reports back through the observer; the list jumps
        // to the top at once.
        this.getMailDisplayer().switchToFolder(folder);
        this.listView.setSelection(0);
    }

    private void setTitleEnabled(boolean enabled) {
        if (enabled) {
            this.pointIcon.setVisibility(View.VISIBLE);
            this.titleBackground.setClickable(true);
        } else {
            this.pointIcon.setVisibility(View.GONE);
            this.titleBackground.setClickable(false);
        }
    }

    /**
     * Looks up the displayer by the current account on every call and stores it in mailDisplayer,
     * so after an account switch it returns the new account's displayer.
     */
    private AbsMailProxyDisplayer getMailDisplayer() {
        mailDisplayer = MailFacade
                .getMailProxyDisplayer(currentUserAccount.accountName);
        return mailDisplayer;
    }

    /**
     * Reloads rows from the displayer for the current mode. It attaches the adapter on first use,
     * enables select-all only when rows exist, stops the pull indicator, and updates the empty
     * view and footer.
     */
    private void refreshMailData() {
        if (!this.isFragmentReady()) {
            return;
        }

        List<MailSnippetModel> mailList = null;
        if (showUnreadOnly) {
            mailList = getMailDisplayer().getUnreadList();
        } else {
            mailList = getMailDisplayer().getAllDatas();
        }
        if (getAdapterIfSet() == null) {
            this.setListAdapter(listAdapter);
        }

        listAdapter.setList(mailList);
        if (null != mailList && mailList.size() > 0) {
            selectAllView.setEnabled(true);
        } else {
            selectAllView.setEnabled(false);
        }

        completePullRefresh();

        int count = listAdapter.getCount();
        updateEmptyState(count);

        // The footer is offered only in the full list and only when it has rows; the unread view
        // and an empty list hide it.
        if (showUnreadOnly) {
            checkHasMoreHistory(false);
        } else {
            if (count > 0) {
                checkHasMoreHistory(true);
            } else {
                checkHasMoreHistory(false);
            }
        }
    }

    /**
     * Shows the spinner instead of the list; messages picks the message-loading text, false picks
     * the folder text. It also hides the footer once the has-more query answers.
     */
    private void showLoading(final boolean messages) {
        if (!isFragmentReady()) {
            return;
        }

        // Fades run only when the view is attached to a window; otherwise any running animation is
        // cleared.
        boolean animate = getView() != null && getView().getWindowToken() != null;

        if (animate) {
            progressContainer.startAnimation(AnimationUtils.loadAnimation(
                    homeActivity, android.R.anim.fade_in));
            listContainer.startAnimation(AnimationUtils.loadAnimation(
                    homeActivity, android.R.anim.fade_out));
        } else {
            progressContainer.clearAnimation();
            listContainer.clearAnimation();
        }
        if (messages) {
            progressText.setText(R.string.status_loading_messages);
        } else {
            progressText.setText(R.string.status_loading_folders);
        }
        progressContainer.setVisibility(View.VISIBLE);
        listContainer.setVisibility(View.GONE);

        checkHasMoreHistory(false);
    }

    private void hideLoading() {
        // Does nothing when the list is already visible, so repeated data callbacks do not restart
        // the fade.
        if (!isFragmentReady() || (listContainer.getVisibility() == View.VISIBLE)) {
            return;
        }

        boolean animate = getView() != null && getView().getWindowToken() != null;
        if (animate) {
            progressContainer.startAnimation(AnimationUtils.loadAnimation(
                    homeActivity, android.R.anim.fade_out));
            listContainer.startAnimation(AnimationUtils.loadAnimation(
                    homeActivity, android.R.anim.fade_in));
        } else {
            progressContainer.clearAnimation();
            listContainer.clearAnimation();
        }
        progressContainer.setVisibility(View.GONE);
        listContainer.setVisibility(View.VISIBLE);

    }

    /**
     * The sync listener is registered before the sync starts, so its result events reach the
     * listener; the spinner shows the folder-loading text meanwhile.
     */
    private void retryLoadFolders() {
        this.registerSyncListener();
        this.showLoading(false);
        FolderApi folderApi = MailFacade.getFolderApi(currentUserAccount.accountName);
        folderApi.startSyncFolder(true);
    }

    /**
     * Shows the error text with the exception's message on a second line. Only folder errors
     * (messages=false) make the text clickable to retry; updateEmptyState removes that click once
     * an empty list is shown.
     */
    private void showLoadError(boolean messages, SdkException exception) {
        progressContainer.setVisibility(View.GONE);
        listContainer.setVisibility(View.VISIBLE);
        fastScrollView.setVisibility(View.GONE);
        noContentView.setVisibility(View.VISIBLE);
        if (messages) {
            noContentView.setText(R.string.status_loading_messages_error);
        } else {
            noContentView.setText(R.string.status_loading_folders_error);
        }
        this.noContentView.append("\n");
        this.noContentView.append(exception.getErrorMsg());

        if (!messages) {
            noContentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryLoadFolders();
                }
            });
        }
    }

    @Override
    public void onRefreshStarted(View refreshView) {
        // A pull gesture starts the same server refresh as a tab refresh.
        MessageListFragmentEx.this.refreshMailFromServer(true);
    }

    /** A refresh asked for by the tab bar syncs the list from the server, as a pull does. */
    @Override
    public void onRefresh(long refreshType) {
        refreshMailFromServer(true);
    }

    public void completePullRefresh() {
        // Acts only while the attacher reports a refresh, so repeated calls end it once.
        if (this.fragmentListener != null
                && this.fragmentListener.getPullToRefreshAttacher() != null
                && this.fragmentListener.getPullToRefreshAttacher().isRefreshing()) {
            this.fragmentListener.getPullToRefreshAttacher().setRefreshComplete();
        }
    }

    private int scrollState = 0;

    /**
     * Passes the state to the adapter. When the list becomes idle (0) with its last position
     * visible, it starts a history load. Example: 1 header, 20 rows and 1 footer give a count of
     * 22; first 14 plus 8 visible reach it.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        if (listAdapter != null) {
            listAdapter.onScrollStateChanged(view, scrollState);
        }

        if (this.scrollState == 0 && listView != null
                && this.firstVisibleItem + this.visibleItemCount == listView.getCount()) {
            loadMoreHistory();
        }
    }

    private int visibleItemCount;
    private int firstVisibleItem;
    private int touchSlop;
    private DelayedRefreshTask scrollEndTask = new DelayedRefreshTask();

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
        // At the top the toolbar always shows. Further down, a larger first visible position than
        // last time hides it and a smaller one shows it. Example: from 5 to 7 it hides.
        if (firstVisibleItem == 0) {
            this.showToolbar();
        }

        if (firstVisibleItem > 0) {
            if (firstVisibleItem > this.lastFirstVisible) {
                this.hideToolbar();
            } else if (firstVisibleItem < this.lastFirstVisible) {
                this.showToolbar();
            }
        }
        this.lastFirstVisible = firstVisibleItem;

        this.visibleItemCount = visibleItemCount;
        this.firstVisibleItem = firstVisibleItem;

        // The combined condition holds exactly when the state is not FLING, so
        // lastFirstVisibleItem follows the list except during flings.
        if ((this.scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING
                || Math.abs(firstVisibleItem - this.lastFirstVisibleItem) <= 3)
                && this.scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            lastFirstVisibleItem = firstVisibleItem;
        }

        if (listAdapter != null) {
            listAdapter.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * Nulls the field after cancelling, so each new task is scheduled from a fresh TimerTask
     * instance.
     */
    private void cancelScrollTask() {
        if (this.scrollEndTask != null) {
            this.scrollEndTask.cancel();
            this.scrollEndTask = null;
        }
    }

    /**
     * Returns the typed adapter only once the ListFragment holds one.
     */
    public MailListAdapter getAdapterIfSet() {
        return super.getListAdapter() != null ? listAdapter : null;
    }

    @Override
    public void onSelectionChanged(int messageCount) {
        onSelectionCountChanged(messageCount);
    }

    /**
     * Refreshes the edit bar, enables the bottom buttons only when something is selected, and sets
     * the plural count text. Example: a size of 3 uses the plural form for 3 with 3 substituted.
     */
    public void onSelectionCountChanged(int size) {
        this.updateEditActionBar();

        if (size > 0) {
            ActivityUtils.setChildrenEnabled((ViewGroup) this.bottomBarLayout, true);
        } else {
            ActivityUtils.setChildrenEnabled((ViewGroup) this.bottomBarLayout, false);
        }

        this.selectedCountText.setText(this.homeActivity.getResources()
                .getQuantityString(R.plurals.message_view_selected_message_count, size, size));
    }

    /**
     * Reports 0 once listView is cleared in onDestroy.
     */
    public int getHeaderViewCount() {
        return listView == null ? 0 : listView.getHeaderViewsCount();
    }

    public void cancelPendingReload() {
        this.cancelDelayedRefresh();
    }

    /**
     * Forwards to the host with the current account, as a row tap does.
     */
    public void onMailClicked(MailSnippetModel item, FolderModel currentFolder) {
        if (null != fragmentListener) {
            fragmentListener.onMailSelected(item, currentFolder, currentUserAccount);
        }
    }

    @Override
    public long getEventMask() {
        // read, favorite, reminder, move and delete events
        return 1555L;
    }

    @Override
    public void handle(final MessageController.MessageEvent event) {
        // Events are ignored while the fragment is not resumed; the list is reloaded from the
        // displayer when it next resumes.
        if (!this.isResumed()) {
            return;
        }

        // Shared completion: on success the list is reloaded if the fragment is still attached.
        final Callback2<ResultCallback.Singleton> listener = new Callback2<ResultCallback.Singleton>() {

            @Override
            public void onSuccess(ResultCallback.Singleton result) {
                if (!MessageListFragmentEx.this.isFragmentReady()) {
                    return;
                }

                MessageListFragmentEx.this.refreshMailData();
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                exception.printStackTrace();
            }
        };

        // The reminder bit acts on event.summary alone and runs before the payload check, so it
        // works even without a snippet payload.
        if ((event.eventMask & 0x10L) != 0) {
            MailApi mailApi = MailFacade.getMailApi(currentUserAccount.accountName);
            if (null != mailApi)
                mailApi.changeMailReminder(event.isUpdate, listener, event.summary);
        }

        if (!(event.payload instanceof MailSnippetModel)) {
            return;
        }

        MailSnippetModel mailSnippetModel = (MailSnippetModel) event.payload;
        String[] serverIds = null;
        // A conversation expands to the server ids of every mail the displayer lists for its
        // conversation id, so actions cover the whole thread.
        if(mailSnippetModel.isConversation) {
            List<MailSnippetModel> mailSnippetModels =
                    this.getMailDisplayer().getConversationMailList(mailSnippetModel.conversationId);
            int length = mailSnippetModels.size();
            serverIds = new String[length];
            for(int i=0; i<length; i++) {
                serverIds[i] = mailSnippetModels.get(i).serverId;
            }
        } else {
            serverIds = new String[]{mailSnippetModel.serverId};
        }
        MailApi mailApi = MailFacade.getMailApi(currentUserAccount.accountName);
        // Only the first matching bit among read, favorite, move and delete acts. Example: mask
        // 0x201 only changes the read status. Read and favorite invert the event's flags, isRead
        // and recurring.
        if ((event.eventMask & 1L) != 0) { // mark as read

            if (null != mailApi) {
                mailApi.changeMailReadStatus(!event.isRead, listener, serverIds);
            }
            return;
        } else if ((event.eventMask & 2L) != 0) { // mark as favorite

            if (null != mailApi)
                mailApi.changeMailFavorite(event.recurring ? false : true, listener, serverIds);
            return;

        } else if ((event.eventMask & 0x200L) != 0) { // move to folder
            // Uses request code 2 so onActivityResult can reset after a completed move.
            MailboxMoveToActivity.start(this.homeActivity, 2, canMove, serverIds);
        } else if ((event.eventMask & 0x400L) != 0) { // delete item
            if (null != mailApi) {
                mailApi.deleteMailByServerId(listener, serverIds);
            }
        }
    }

    /**
     * At the top with an attacher, it starts a pull refresh on the list; otherwise it jumps to the
     * first position.
     */
    public void scrollToTop(long delayMS) {
        final ListView listViewHost = this.listView;
        int position = listViewHost.getFirstVisiblePosition();
        if (position == 0 && this.fragmentListener != null && this.fragmentListener.getPullToRefreshAttacher() != null) {
            this.fragmentListener.getPullToRefreshAttacher().setRefreshing(listViewHost, true);
        } else {
            listViewHost.setSelection(0);
        }
    }

    /* -----------------------------------------Start ITitleBar Interface---------------------------------------*/
    int lastFirstVisible = 0;

    @Override
    public View getLeftView() {
        // Returns the menu button, cached on first call.
        if (this.menuSwitchView == null) {
            this.menuSwitchView = this.menuSwitch;
        }
        return this.menuSwitchView;
    }

    @Override
    public View getTitleView() {
        if (titleBackgroundView == null) {
            titleBackgroundView = titleBackground;
        }

        return titleBackgroundView;
    }

    @Override
    public List<View> getMenuViews() {
        // Built once, holding only the compose button.
        if (actionViews == null) {
            actionViews = new ArrayList<View>() {{
                add(composeView);
            }};
        }

        return actionViews;
    }

    @Override
    public View getRightView() {
        return this.actionbarLayout;
    }

    /**
     * Leaves edit mode: it clears the selection and restores the normal views. Selection reporting
     * is switched off in every case, even when not in edit mode.
     */
    @Override
    public void reset() {
        if (this.editMode) {
            this.listAdapter.clearSelection();
            this.editMode = false;
            this.listAdapter.setReportSelection(this.editMode);

            this.updateEditModeViews();
        }
        this.listAdapter.setReportSelection(false);
    }

    @Override
    public View getCustomView() {
        // Outgoing and draft folders hide the token, move and reminder buttons, leaving delete.
        if ((null != currentFolder) && (currentFolder.isOutgoingFolder() || currentFolder.isDraftFolder())) {
            almTokenView.setVisibility(View.GONE);
            moveToFolderView.setVisibility(View.GONE);
            setAlarmView.setVisibility(View.GONE);
        } else {
            almTokenView.setVisibility(View.VISIBLE);
            moveToFolderView.setVisibility(View.VISIBLE);
            setAlarmView.setVisibility(View.VISIBLE);
        }
        return bottomBarLayout;
    }

    /**
     * Async callbacks use this to drop results once the fragment is detached from its activity.
     */
    private boolean isFragmentReady() {
        return isAdded() && getActivity() != null;
    }

    private class DelayedRefreshTask extends TimerTask {
        @Override
        public void run() {
            homeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    private int lastFirstVisibleItem = 0;

    /**
     * One timer per fragment for scroll-end tasks, cancelled in onDestroy.
     */
    private final Timer timer = new Timer();

    /**
     * Runs a bulk action on the selected mails by view id. Most actions end by leaving edit mode,
     * and the server calls refresh the list on success.
     */
    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final ArrayList<String> serverIdList = MessageListFragmentEx.this.listAdapter.getSelectedIds();
            // An empty selection only leaves edit mode.
            if (serverIdList.size() == 0) {
                reset();
                return;
            }

            final String[] serverIds = serverIdList.toArray(new String[serverIdList.size()]);

            Callback2<ResultCallback.Singleton> actionCallback = new Callback2<ResultCallback.Singleton>() {
                @Override
                public void onSuccess(ResultCallback.Singleton result) {
                    if (!MessageListFragmentEx.this.isFragmentReady()) {
                        return;
                    }

                    MessageListFragmentEx.this.listAdapter.notifyDataSetChanged();
                    MessageListFragmentEx.this.updateEmptyState(MessageListFragmentEx.this.listAdapter.getCount());
                }

                @Override
                public void onException(AlimeiSdkException exception) {
                }
            };
            final MailApi api = MailFacade.getMailApi(currentUserAccount.accountName);
            int id = v.getId();
            switch (id) {
                case R.id.token_read:
                    ActionTracker.track(SpmConstants.MAIL_MARK_READ);
                    boolean read = true;
                    if (listAdapter.hasUnreadMail()) {
                        read = true;

                    } else {
                        read = false;
                    }
                    if (null != api)
                        api.changeMailReadStatus(read, actionCallback, serverIds);

                    break;
                case R.id.token_star:
                    ActionTracker.track(SpmConstants.MAIL_FAVORITE);
                    boolean favorite = true;
                    if (MessageListFragmentEx.this.listAdapter.hasFavoriteMail()) {
                        favorite = false;
                    }
                    else {
                        favorite = true;
                    }
                    if (null != api)
                        api.changeMailFavorite(favorite, actionCallback, serverIds);
                    break;
                case R.id.alm_token:
                    // 显示更多操作的浮层
                    showMoreOperations(serverIds);
                    break;

                case R.id.move_to_folder:
                    ActionTracker.track(SpmConstants.MAIL_MOVE);
                    MailboxMoveToActivity.start(homeActivity, 2, canMove, serverIds);
                    break;

                case R.id.set_alarm:
                    ActionTracker.track(SpmConstants.MAIL_REMINDER);
                    // The reminder dialog covers only the first selected mail; updateEditActionBar
                    // hides this button when more are selected.
                    MailSnippetModel mailSnippetModel = MessageListFragmentEx.this.listAdapter.getFirstSelected();
                    if (null != mailSnippetModel) {
                        MessageController.MessageEvent event = new MessageController.MessageEvent();
                        event.eventMask = 256L;
                        event.handled = false;
                        event.priority = 2;
                        event.payload = mailSnippetModel;
                        event.summary = mailSnippetModel.serverId;
                        event.isUpdate = mailSnippetModel.isReminder;
                        event.location = mailSnippetModel.subject;
                        event.organizer = mailSnippetModel.snippet;
                        event.startTime = mailSnippetModel.folderId;
                        event.endTime = mailSnippetModel.accountId;
                    DialogUtils.showReminderDialog(MessageListFragmentEx.this.getActivity(), event);
                    }
                    break;

                case R.id.delete_message:
                    ActionTracker.track(SpmConstants.MAIL_DELETE);
                    if (null != api) {
                        api.deleteMailByServerId(actionCallback, serverIds);
                    }
                    break;
            }

            // Move keeps the selection until onActivityResult reports success, and the "more"
            // popup resets after its own action, so neither resets here.
            if (id != R.id.move_to_folder
                    && id != R.id.alm_token) {
                reset();
            }
        }
    };
}
