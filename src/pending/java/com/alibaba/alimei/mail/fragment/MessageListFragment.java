/*
 * Shows the mail snippets of one folder or label in a pinned-section list. Users can switch
 * between all and unread mail, open a mail, swipe rows for quick actions, or long-press to select
 * several mails for batch actions. Data comes from a per-account mail displayer: switchModel
 * points it at a folder or label, and its observer callbacks funnel into refreshListView, which
 * copies the displayer's list into the adapter and then updates the empty view and the load-more
 * footer. Edit mode is state shared with the adapter and is changed only through enterEditMode and
 * exitEditMode, which also swap the title bar and bottom action bar. The lifecycle order matters:
 * onCreate builds the adapter and registers listeners, onCreateView finds views and builds the
 * drop-down, onActivityCreated attaches the adapter and footer and queries the inbox, and
 * onDestroy undoes the registrations.
 */
package com.alibaba.alimei.mail.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.alimei.Email;
import com.alibaba.alimei.MessageListContext;
import com.alibaba.alimei.activity.MainActivity;
import com.alibaba.alimei.activity.TabRefreshManager;
import com.alibaba.alimei.activity.ViewHitTester;
import com.alibaba.alimei.activity.setup.settings.BaseModeDemoActivity;
import com.alibaba.alimei.attachment.AttachmentImageLoader;
import com.alibaba.alimei.attachment.AttachmentImageLoaderImpl;
import com.alibaba.alimei.attachment.AttachmentItemListener;
import com.alibaba.alimei.base.common.folder.FolderNameFormatter;
import com.alibaba.alimei.base.util.AlimeiLogger;
import com.alibaba.alimei.base.util.DensityUtil;
import com.alibaba.alimei.folder.MailboxMoveToActivity;
import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.eventcenter.EventData;
import com.alibaba.alimei.framework.eventcenter.EventListener;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.mail.activity.EmailActivity;
import com.alibaba.alimei.mail.activity.MailSearchActivity;
import com.alibaba.alimei.mail.activity.MessageComposeOpen;
import com.alibaba.alimei.mail.activity.MessageSessionActivity;
import com.alibaba.alimei.messagelist.MailListAdapter;
import com.alibaba.alimei.messagelist.MessageController;
import com.alibaba.alimei.messagelist.MessageController.MessageEvent;
import com.alibaba.alimei.messagelist.PinnedSectionMessageListView;
import com.alibaba.alimei.note.view.swipemenulistview.SwipeMenu;
import com.alibaba.alimei.note.view.swipemenulistview.SwipeMenuCreator;
import com.alibaba.alimei.note.view.swipemenulistview.SwipeMenuItem;
import com.alibaba.alimei.note.view.swipemenulistview.SwipeMenuItemView;
import com.alibaba.alimei.note.view.swipemenulistview.SwipeMenuListView;
import com.alibaba.alimei.pullrefresh.PullToRefreshAttacher;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.api.FolderApi;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.displayer.DisplayerObserver;
import com.alibaba.alimei.sdk.displayer.MailProxyDisplayer;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.LabelModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.sdk.threadpool.ThreadPoolManager;
import com.alibaba.alimei.sdk.threadpool.ThreadPriority;
import com.alibaba.alimei.util.DialogUtils;
import com.alibaba.alimei.view.CustomFastScrollView;
import com.alibaba.alimei.view.EmailMenuView;
import com.alibaba.alimei.view.SingleClickListener;
import com.alibaba.alimei.view.popdown.DropDownItem;
import com.alibaba.alimei.view.popdown.DropDownPopWindow;
import com.alibaba.alimei.view.popdown.FolderDropDownWindow;
import com.alibaba.alimei.widget.attachment.AttachmentHorizontalListPanel;
import com.alibaba.cloudmail.R;
import com.squareup.leakcanary.RefWatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One instance serves as click, touch, long-click, tab-refresh, pull-refresh, adapter callback,
 * controller event handler and fast-scroll listener. Each role is wired up separately:
 * TabRefreshManager in onCreate, the adapter constructor, the MessageController handler key 1000,
 * the pull-to-refresh attacher and the fast-scroll view.
 */
@Deprecated
public class MessageListFragment extends ListFragment
        implements View.OnClickListener,
        View.OnTouchListener, AdapterView.OnItemLongClickListener, TabRefreshManager.OnRefreshListener,
        MailListAdapter.Callback, MessageController.EventHandler, PullToRefreshAttacher.OnRefreshListener,
        CustomFastScrollView.OnCustomFastScrollListener {

    private static final java.lang.String LOG_TAG = "MessageListFragment";

    /**
     * Message code that scheduleRefresh posts to handler with a 200 ms delay.
     * cancelScheduledRefresh removes it again by the same code.
     */
    private static int MSG_REFRESH = 0;

    /**
     * Static, so it is shared by every instance. setSlideDrawer assigns it, findDrawerLayout
     * prefers it over walking the view parents, and onDestroy sets it back to null.
     */
    private static DrawerLayout slideDrawer;

    /**
     * Process-wide loader created at most once by initAttachmentLoader and handed to
     * AttachmentHorizontalListPanel. releaseAttachmentLoader clears both the field and the panel's
     * reference.
     */
    private static AttachmentImageLoader sAttachmentImageLoader = null;

    /*底部操作栏button以及icon、text等*/
    private View starButton;
    private TextView starText;
    private ImageView starIcon;

    private View moveButton;
    private TextView moveText;
    private ImageView moveIcon;

    private View alarmButton;
    private TextView alarmText;
    private ImageView alarmIcon;

    private View deleteButton;
    private TextView deleteText;
    private ImageView deleteIcon;

    private TextView emptyView;

    private View selectAllView;
    private View exitEditView;

    private ImageView composeIcon;
    private ImageView scaneIcon;

    /**
     * Written by onScroll. onScrollStateChanged adds it to firstVisibleItem to decide whether the
     * last row is on screen.
     */
    private int visibleItemCount;

    private int firstVisibleItem;

    private FolderDropDownWindow dropDownWindow;

    private UserAccountModel currentAccount;

    private MailProxyDisplayer mailDisplayer;

    private DisplayerObserver displayerObserver;

    private AbsBaseModel currentModel;

    private DrawerLayout drawerLayout;

    private EmailMenuView menuView;

    private EmailActivity activity;

    private View progressContainer;

    private TextView progressText;

    private View listContainer;

    private View footerView;

    private TextView footerText;

    private View footerProgress;

    private MailListAdapter adapter;

    private boolean visible;

    private CustomFastScrollView fastScrollView;

    private PinnedSectionMessageListView listView;

    private ImageView menuSwitch;

    private ImageView pointIcon;

    private TextView titleText;

    private TextView selectedCountText;

    /**
     * 点击列表标题显示收件箱，未读邮箱等控件的布局
     */
    private LinearLayout titleBackground;

    private String currentTitle;

    /**
     * Index 0 holds the folder or label name and index 1 the unread title. updatePointVisibility
     * hides the drop-down arrow when the array has a single entry.
     */
    private String[] titles;
    private View footerRoot;


    /*底部操作栏按钮以及icon，text等*/
    private View readButton;
    private TextView readText;
    private ImageView readIcon;

    /**
     * Chooses which displayer list refreshListView shows. The drop-down sets it, and switchModel
     * resets it to false for each new folder or label.
     */
    private boolean unreadOnly = false;
    /**
     * Mirrors the adapter's edit mode. Only enterEditMode and exitEditMode flip it, so the view
     * changes and the adapter stay in step.
     */
    private boolean editMode = false;
    /**
     * Passed to MailboxMoveToActivity. switchModel sets it to false for draft, recent-read,
     * all-favorite, outgoing, trash and sent folders.
     */
    private boolean moveAllowed = true;
    /**
     * Stays null while a label rather than a FolderModel is shown. Many checks below rely on that
     * to tell labels from folders.
     */
    private FolderModel currentFolder = null;

    /**
     * Shared by the five bottom action buttons and dispatched on view id. With nothing selected, a
     * tap only leaves edit mode. Otherwise the selected server ids are copied into an array for
     * the mail API.
     */
    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Defaults that the star and read cases flip depending on what is currently selected.
            boolean read = true;
            boolean favorite = false;
            ArrayList<String> selectedIds = adapter.getSelectedServerIds();
            if (selectedIds.size() == 0) {
                exitEditMode();
            } else {
                String[] serverIds = selectedIds.toArray(new String[selectedIds.size()]);
                // Refreshes the list and empty state only if the fragment is still attached when
                // the API answers. Failures are ignored.
                SDKListener<SDKListener.EmptyResult> listener = new SDKListener<SDKListener.EmptyResult>() {
                    @Override
                    public void onSuccess(SDKListener.EmptyResult result) {
                        if (isFragmentActive()) {
                            adapter.notifyDataSetChanged();
                            updateEmptyState(adapter.getCount());
                        }
                    }

                    @Override
                    public void onException(SdkException exception) {

                    }
                };
                // The API is looked up per call for the current account. Each action case skips
                // its call when the lookup returns null.
                MailApi messageApi = AlimeiSdk.getMailApi(currentAccount.accountName);
                int id = view.getId();
                switch (id) {
                    case R.id.move_to_folder:
                        // Request code 2 is the one onActivityResult checks. It leaves edit mode
                        // there on RESULT_OK, which is why this case is excluded below.
                        MailboxMoveToActivity.startForResult(activity, 2, moveAllowed, serverIds);
                        break;
                    case R.id.set_alarm: {
                        // getSelectedMail may return null, in which case nothing is shown.
                        // updateActionButtons hides this button whenever more than one mail is
                        // selected.
                        MailSnippetModel model = adapter.getSelectedMail();
                        if (model != null) {
                            MessageEvent event = new MessageEvent();
                            event.actions = 256L;
                            event.conversation = false;
                            event.type = 2;
                            event.model = model;
                            event.serverId = model.serverId;
                            event.reminder = model.isReminder;
                            DialogUtils.showReminderDialog(getActivity(), event);
                        }
                        break;
                    }
                    case R.id.delete_message:
                        if (messageApi != null) {
                            messageApi.deleteMailByServerId(listener, serverIds);
                        }
                        break;
                    // Behaves as a toggle over the whole selection. If every selected mail is
                    // already a favorite, favorite stays false and all are unstarred. With 3
                    // selected and 2 starred, favorite becomes true and all 3 are starred.
                    case R.id.token_star:
                        if (!adapter.isAllFavoriteSelected()) {
                            favorite = true;
                        }
                        if (messageApi != null) {
                            messageApi.changeMailFavorite(favorite, listener, serverIds);
                        }
                        break;
                    // If any selected mail is unread, all are marked read. Only when none are
                    // unread is read set to false, marking the whole selection unread.
                    case R.id.token_read:
                        if (!adapter.hasUnreadSelected()) {
                            read = false;
                        }
                        if (messageApi != null) {
                            messageApi.changeMailReadStatus(read, listener, serverIds);
                        }
                        break;
                    default:
                        break;
                }
                // moving finishes edit mode from onActivityResult
                if (id != R.id.move_to_folder) {
                    exitEditMode();
                }
            }
        }
    };

    /**
     * Paired with loadMoreHistory, which sets loadingMore before calling the displayer. Both
     * outcomes clear the flag and return the footer to its load-more text, so a later scroll can
     * try again.
     */
    final SDKListener<SDKListener.EmptyResult> loadMoreListener = new SDKListener<SDKListener.EmptyResult>() {
        @Override
        public void onSuccess(SDKListener.EmptyResult result) {
            if (isFragmentActive()) {
                loadingMore = false;
                showLoadingFooter(false);
            }
        }

        @Override
        public void onException(SdkException exception) {
            if (isFragmentActive()) {
                loadingMore = false;
                showLoadingFooter(false);
                exception.printStackTrace();
                AlimeiLogger.error(LOG_TAG, "loadmore exception", exception);
            }
        }
    };

    /**
     * Hides the adapter until setListAdapter has reached the superclass in onActivityCreated.
     * Callers therefore see null before that point.
     */
    @Override
    public ListAdapter getListAdapter() {
        return getAdapterOrNull();
    }

    /**
     * Builds the fragment with the list context stored under the argument key listContext.
     */
    public static MessageListFragment newInstance(MessageListContext context) {
        MessageListFragment fragment = new MessageListFragment();
        Bundle args = new Bundle();
        args.putParcelable("listContext", context);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Idempotent: a second call while a loader exists does nothing. The matching release happens
     * in onDestroy.
     */
    public static void initAttachmentLoader() {
        if (sAttachmentImageLoader == null) {
            sAttachmentImageLoader = new AttachmentImageLoaderImpl();
            AttachmentHorizontalListPanel.setAttachmentImageLoader(sAttachmentImageLoader);
        }
    }

    public static void releaseAttachmentLoader() {
        if (sAttachmentImageLoader != null) {
            sAttachmentImageLoader = null;
            AttachmentHorizontalListPanel.setAttachmentImageLoader(null);
        }
    }

    public static void setAttachmentListener() {
        AttachmentHorizontalListPanel.setOnListAttachmentItemListener(new AttachmentItemListener());
    }

    public static void clearAttachmentListener() {
        AttachmentHorizontalListPanel.setOnListAttachmentItemListener(null);
    }

    /**
     * Reads the default account first. When there is none, the host activity is finished and the
     * method returns before the adapter, listeners or controller handler are set up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentAccount = AlimeiSdk.getAccountApi().getDefaultUserAccount();
        // Casting requires the host to be an EmailActivity; any other host fails here with a
        // ClassCastException.
        activity = (EmailActivity) getActivity();
        if (currentAccount == null && getActivity() != null) {
            getActivity().finish();
            return;
        }

        TabRefreshManager.getInstance().addListener(this);
        adapter = new MailListAdapter(activity, this);

        initAttachmentLoader();
        setAttachmentListener();

        // editMode is still false here, so only the final adapter.setEditMode(false) in
        // exitEditMode takes effect.
        exitEditMode();

        // Registered under key 1000. onDestroy unregisters the same key, so the two numbers must
        // stay equal.
        MessageController.getInstance(activity).registerHandler(1000, this);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, hence the InflateParams suppression. Layout parameters from
        // the XML root are not applied against a container.
        View v = inflater.inflate(R.layout.message_list_fragment, null);
        fastScrollView = (CustomFastScrollView) v.findViewById(R.id.fast_scroll_view);
        listView = (PinnedSectionMessageListView) v.findViewById(android.R.id.list);
        listView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        listView.setLongClickable(true);
        listView.setFastScrollEnabled(false);
        listView.setScrollingCacheEnabled(true);
        listView.setVerticalScrollBarEnabled(false);
        listView.setHorizontalScrollBarEnabled(false);
        listView.setAnimationDurationFactor(0.5f);
        progressContainer = v.findViewById(R.id.progressContainer);
        progressText = (TextView) v.findViewById(R.id.progress_text);
        listContainer = v.findViewById(R.id.listContainer);
        selectAllView = v.findViewById(R.id.alm_edit_select_all);
        exitEditView = v.findViewById(R.id.alm_edit_exit);
        selectAllView.setOnClickListener(this);
        exitEditView.setOnClickListener(this);

        scaneIcon = (ImageView) v.findViewById(R.id.scane);
        // The scan icon is shown only in debug mode. applyEditModeViews repeats this check when
        // edit mode ends.
        if (Email.debugMode) {
            scaneIcon.setVisibility(View.VISIBLE);
        } else {
            scaneIcon.setVisibility(View.GONE);
        }
        scaneIcon.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent message = new Intent(getActivity(), BaseModeDemoActivity.class);
                startActivity(message);
            }
        });
        composeIcon = (ImageView) v.findViewById(R.id.compose);
        // Despite the field name, this icon opens MailSearchActivity.
        composeIcon.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                MailSearchActivity.start(activity);
            }
        });
        menuSwitch = (ImageView) v.findViewById(R.id.iv_msg_list_slider_menu_switch);
        menuSwitch.setOnClickListener(this);

        // Fills in defaults only when titles is unset. Titles kept in the instance survive a
        // rebuilt view, and updateTitleForFolder later overwrites index 0.
        if (titles == null || titles.length == 0) {
            titles = new String[] {
                activity.getString(R.string.mailbox_name_display_inbox),
                activity.getString(R.string.group_unread)
            };
        }
        titleText = (TextView) v.findViewById(R.id.tv_msg_list_title);
        titleBackground = (LinearLayout) v.findViewById(R.id.ll_msg_list_title_background);
        // Toggles the drop-down. dropDownWindow is assigned further down this method, before any
        // click can arrive.
        titleBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dropDownWindow.isShowing()) {
                    dropDownWindow.dismiss();
                } else {
                    dropDownWindow.show();
                }
            }
        });
        pointIcon = (ImageView) v.findViewById(R.id.iv_point);

        // forceDefault is false, so if currentTitle is already non-empty from an earlier view, the
        // unread title at index 1 is shown instead of index 0.
        updateTitle(titles, false);

        selectedCountText = (TextView) v.findViewById(R.id.tv_selected_count);
        emptyView = (TextView) v.findViewById(R.id.no_content_view);
        footerRoot = v.findViewById(R.id.footer_root);

        // Must run after footerRoot is found, because the buttons are looked up inside it.
        bindActionButtons();

        View actionBar = v.findViewById(R.id.alm_messsageList_actionbar);
        // When neither menuView nor currentModel exists yet, titles is left as is and only index 0
        // is shown.
        updateTitleForFolder();

        ArrayList<DropDownItem> dropDownItemList = new ArrayList<>();
        dropDownItemList.add(DropDownItem.create(getString(R.string.group_all), null));
        dropDownItemList.add(DropDownItem.create(getString(R.string.group_unread), null));

        // Anchored to the action bar, with pointIcon as its indicator. The two items built above
        // map to positions 0 (all) and 1 (unread).
        dropDownWindow = new FolderDropDownWindow(getActivity(), actionBar, pointIcon, new DropDownPopWindow.DropDownPopWindowListener() {
            @Override
            public void onVisibilityChanged(boolean isVisible) {
            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id, Object obj) {
                // Ignored while a label is shown, because the unread view only applies to folders.
                if (currentFolder != null) {
                    switch (position) {
                        case 0:
                            // The title is updated before unreadOnly changes. refreshListView then
                            // reads the new flag to pick the list.
                            updateTitleForFolder();
                            unreadOnly = false;
                            refreshListView();
                            updatePointVisibility();
                            break;
                        case 1:
                            updateTitleUnread();
                            unreadOnly = true;
                            refreshListView();
                            updatePointVisibility();
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onDismiss() {
            }
        });
        dropDownWindow.setItems(dropDownItemList);

        return v;
    }

    /**
     * Resolves the drawer in this order: the cached field, then the static slideDrawer, then a
     * walk up the parents of the given view. The result is cached, so later calls return
     * immediately.
     */
    private DrawerLayout findDrawerLayout(View view) {
        if (this.drawerLayout != null) {
            return drawerLayout;
        }

        if (MessageListFragment.slideDrawer != null) {
            this.drawerLayout = MessageListFragment.slideDrawer;
            return this.drawerLayout;
        }

        if (view == null) {
            return null;
        }

        ViewGroup viewGroup = (ViewGroup) view;
        // Climbs until it meets a DrawerLayout. It returns null as soon as a parent is not a
        // ViewGroup, for example at the view root, so nothing is cached in that case.
        while (!(viewGroup instanceof DrawerLayout) && viewGroup != null) {
            if (!(viewGroup.getParent() instanceof ViewGroup)) {
                return null;
            }
            viewGroup = (ViewGroup) viewGroup.getParent();
        }
        this.drawerLayout = (DrawerLayout) viewGroup;
        return this.drawerLayout;
    }

    /**
     * Rebuilt on every switchModel because the menu depends on currentFolder. Drafts and outbox
     * get menu type 0 with a single delete item; every other folder and all labels get type 1 with
     * two items.
     */
    private void setupSwipeMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // The first item is skipped only for draft and outgoing folders. A null
                // currentFolder (a label) still gets it.
                if (currentFolder == null || (currentFolder != null && !currentFolder.isDraftFolder() && !currentFolder.isOutgoingFolder())) {
                    // first item, not shown in drafts and outbox
                    SwipeMenuItem addItem = new SwipeMenuItem(
                            getActivity().getApplicationContext());
                    // Each item is 90 dp wide, converted to pixels for the current screen density.
                    addItem.setWidth(DensityUtil.dpToPx(getActivity(), 90));
                    addItem.setIcon(R.drawable.alm_left_slide_short_icon);
                    addItem.setBackground(R.color.action_slide_long_color);
                    menu.addMenuItem(addItem);
                }

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity().getApplicationContext());
                deleteItem.setWidth(DensityUtil.dpToPx(getActivity(), 90));
                deleteItem.setBackground(R.color.action_slide_short_color);
                deleteItem.setIcon(R.drawable.trash_white);
                menu.addMenuItem(deleteItem);
            }

            @Override
            public int getMenuType() {
                // Returns 0 only for a non-null draft or outgoing folder, matching the one-item
                // menu built in create.
                if (currentFolder != null && (currentFolder == null || currentFolder.isDraftFolder() || currentFolder.isOutgoingFolder())) {
                    return 0;
                }
                return 1;
            }
        };

        // 设置创建器
        listView.setMenuCreator(creator);

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Drafts and outbox have only the delete item, so any index deletes. The open menu
                // is closed before the event is dispatched.
                if (currentFolder != null &&  (currentFolder == null || (currentFolder.isDraftFolder() || currentFolder.isOutgoingFolder()))) {
                    if (null != listView && listView.isMenuOpen()) {
                        listView.closeMenu();
                    }
                    MessageEvent event = new MessageEvent();
                    MailSnippetModel model = (MailSnippetModel) adapter.getItem(position);
                    // The controller fills the event from the snippet. Actions 1024 (bit 0x400) is
                    // the same bit onMessageEvent handles by deleting the server ids.
                    MessageController.fillEventFromSnippet(event, model);
                    event.model = model;
                    event.actions = 1024L;
                    MessageController.getInstance(getActivity()).dispatchEvent(event);
                } else { // 不是草稿箱时，支持滑动删除等
                    // Index 0 is the first item and shows the action dialog with actions 128.
                    // Index 1 is the delete item, which goes through the controller the same way
                    // as in drafts.
                    if (index == 0) {
                        MessageEvent event = new MessageEvent();
                        event.actions = 128L;
                        MailSnippetModel model = (MailSnippetModel) adapter.getItem(position);
                        // type follows the conversation flag: 1 for a conversation, 2 for a single
                        // mail.
                        event.conversation = model.isConversation;
                        event.type = model.isConversation ? 1 : 2;
                        event.model = model;
                        DialogUtils.showMailActionDialog(getActivity(), event);
                    } else if (index == 1) {
                        MessageEvent event = new MessageEvent();
                        MailSnippetModel model = (MailSnippetModel) adapter.getItem(position);
                        MessageController.fillEventFromSnippet(event, model);
                        event.model = model;
                        event.actions = 1024L;
                        MessageController.getInstance(getActivity()).dispatchEvent(event);
                        if (null != listView && listView.isMenuOpen()) {
                            listView.closeMenu();
                        }
                    }
                }

                // Returning false lets the swipe list apply its default handling after the click.
                return false;
            }
        });
    }

    /**
     * Every action button shares actionClickListener, which tells them apart by view id.
     */
    private void bindActionButtons() {
        readButton = footerRoot.findViewById(R.id.token_read);
        starButton = footerRoot.findViewById(R.id.token_star);
        moveButton = footerRoot.findViewById(R.id.move_to_folder);
        alarmButton = footerRoot.findViewById(R.id.set_alarm);
        deleteButton = footerRoot.findViewById(R.id.delete_message);
        readButton.setOnClickListener(actionClickListener);
        starButton.setOnClickListener(actionClickListener);
        moveButton.setOnClickListener(actionClickListener);
        alarmButton.setOnClickListener(actionClickListener);
        deleteButton.setOnClickListener(actionClickListener);
    }

    /**
     * Labels show what the next tap will do. When every selected mail is starred, the button
     * offers unfavorite; when any is unread, it offers read. Called from onSelectionChanged after
     * each selection change.
     */
    private void updateActionButtons() {
        if (adapter.isAllFavoriteSelected()) {
            starIcon.setBackgroundResource(R.drawable.alm_flag_normal);
            starText.setText(getString(R.string.unfavorite_action));
        } else {
            starIcon.setBackgroundResource(R.drawable.alm_flag_selected);
            starText.setText(getString(R.string.favorite_action));
        }
        if (adapter.hasUnreadSelected()) {
            readIcon.setBackgroundResource(R.drawable.alm_read_normal);
            readText.setText(getString(R.string.read_action));
        } else {
            readIcon.setBackgroundResource(R.drawable.alm_unread_normal);
            readText.setText(getString(R.string.unread_action));
        }

        // 此处imageview和text只需要设置一次，逻辑处理时只需要关注可见或者不可见即可
        moveIcon.setBackgroundResource(R.drawable.alm_move_normal);
        moveText.setText(getString(R.string.move_action));

        // The reminder action only works on one mail, so the button is hidden as soon as two or
        // more are selected.
        if (adapter.getSelectedCount() > 1) { // 多选时，隐藏提醒按钮
            alarmButton.setVisibility(View.GONE);
        } else {
            alarmButton.setVisibility(View.VISIBLE);
            alarmIcon.setBackgroundResource(R.drawable.alm_reminder_normal);
            alarmText.setText(getString(R.string.reminder_action));
        }

        deleteIcon.setBackgroundResource(R.drawable.alm_delete_normal);
        deleteText.setText(getString(R.string.delete_action));
    }

    /**
     * 切换文件夹、或者未读、所有邮件时调用此函数更新顶部标题栏。
     */
    private void updateTitle(String[] names, boolean forceDefault) {
        // Replaces the stored array, then picks which entry to show. An empty currentTitle or
        // forceDefault selects titles[0]; otherwise titles[1] is chosen. For example,
        // updateTitleForFolder forces index 0, while updateTitleUnread after a first title selects
        // index 1.
        titles = names;
        if (!TextUtils.isEmpty(currentTitle) && (!forceDefault)) {
            currentTitle = titles[1];
        } else {
            currentTitle = titles[0];
        }
        titleText.setText(currentTitle);
        updatePointVisibility();
    }

    /**
     * Returns true only for a FolderModel whose server id is none of 5, 1, 6 or 3 and that is not
     * recent-read, all-favorite or outgoing. Labels and null always give false. switchModel uses
     * this to decide whether the title opens the drop-down.
     */
    public boolean isNormalFolder(AbsBaseModel folderModel) {
        if (folderModel != null && !(folderModel instanceof LabelModel)) {
            FolderModel folder = (FolderModel)folderModel;
            if (!"5".equals(folder.serverId)
                    && !"1".equals(folder.serverId)
                    && !"6".equals(folder.serverId)
                    && !"3".equals(folder.serverId)
                    && !folder.isRecentReadFolder()
                    && !folder.isAllFavoriteFolder()
                    && !folder.isOutgoingFolder()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handles the drawer toggle, select-all and exit-edit views. The toggle does nothing until a
     * drawer has been resolved.
     */
    @Override
    public void onClick(View v) {
        if (v == menuSwitch) {
            if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
            } else if (drawerLayout != null) {
                drawerLayout.openDrawer(Gravity.START);
            }
        } else if (v == selectAllView) {
            adapter.selectAll();
        } else if (v == exitEditView) {
            exitEditMode();
        }
    }

    /**
     * The arrow appears only when there is a second (unread) title to switch to and the list is
     * not in edit mode.
     */
    private void updatePointVisibility() {
        if (titles.length == 1 || editMode) {
            pointIcon.setVisibility(View.GONE);
        } else {
            pointIcon.setVisibility(View.VISIBLE);
        }
    }

    @TargetApi(9)
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView.setOnItemLongClickListener(this);
        listView.setOnTouchListener(this);
        listView.setItemsCanFocus(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        listView.setDividerHeight(0);
        // From here on getAdapterOrNull, and so getListAdapter, return the adapter.
        setListAdapter(this.adapter);

        ensureSlideMenu();
        fastScrollView.setOnCustomFastScrollListener(this);
        // The footer is inflated against listView without attaching it. addFooterView then places
        // it after all adapter rows, and onListItemClick recognizes it by identity.
        footerView = activity.getLayoutInflater().inflate(
                R.layout.message_list_item_footer, listView, false);
        footerProgress = footerView.findViewById(R.id.progress);
        footerText = (TextView) footerView.findViewById(R.id.main_text);
        listView.addFooterView(footerView);
        listView.setFooterDividersEnabled(false);
        // Only registers when the activity provides an attacher. onDestroyView removes the same
        // list view again.
        if (activity.getPullToRefreshAttacher() != null) {
            activity.getPullToRefreshAttacher().addRefreshableView(listView, this);
        }

        // Starts the first load: the inbox is queried, its name replaced by the localized display
        // name, and switchModel shows it. A failure shows the folder-load error, whose tap retries
        // the folder sync.
        FolderApi folderApi = AlimeiSdk.getFolderApi(currentAccount.accountName);
        if (folderApi != null) {
            folderApi.queryInboxFolder(new SDKListener<FolderModel>() {
                @Override
                public void onSuccess(FolderModel result) {
                    if (isFragmentActive() && result != null) {
                        Log.d("MailLoader", "load inbox success time = " + System.currentTimeMillis());
                        result.name = FolderNameFormatter.getDisplayName(getActivity().getApplicationContext(), result.type, result.name);
                        switchModel(result);
                    }
                }

                @Override
                public void onException(SdkException exception) {
                    if (isFragmentActive()) {
                        showLoadError(false, exception);
                    }
                }
            });

        }
    }

    /**
     * A non-null selectedServerId means a row was highlighted by a click before leaving. The
     * highlight is cleared 200 ms after coming back.
     */
    @Override
    public void onResume() {
        super.onResume();
        visible = true;
        ensureSlideMenu();

        if (adapter.selectedServerId != null) {
            scheduleRefresh();
        }
    }

    public static void setSlideDrawer(DrawerLayout myDrawerLayout) {
        MessageListFragment.slideDrawer = myDrawerLayout;
    }

    /**
     * The menu is (re)installed when the drawer's menu container has no first child, when menuView
     * does not exist, or when that child is some other view. Any exception is logged rather than
     * thrown.
     */
    private void ensureSlideMenu() {
        try {
            if (drawerLayout == null) {
                findDrawerLayout(listView);
            }
            if (drawerLayout != null) {
                View content = ((ViewGroup)drawerLayout.findViewById(R.id.menu)).getChildAt(0);
                if (content == null) {
                    setupSlideMenu();
                } else if (menuView == null) {
                    setupSlideMenu();
                } else if (content != menuView) {
                    setupSlideMenu();
                }
            }
        } catch (Throwable e) {
            AlimeiLogger.error(LOG_TAG, "initSlideMenu failed", e);
        }
    }

    /**
     * Reuses one EmailMenuView and replaces whatever the container holds. Each time the drawer
     * opens, the menu resets and the folder and label data are reloaded in the background.
     */
    private void setupSlideMenu() {
        if (menuView == null) {
            menuView = new EmailMenuView(getActivity());
        }
        ViewGroup viewGroup = (ViewGroup)drawerLayout.findViewById(R.id.menu);
        viewGroup.removeAllViews();
        viewGroup.addView(menuView);
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                menuView.resetState();
                refreshFolders();
                if (menuView != null) {
                    menuView.notifyOpened();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        if (menuView != null) {
            menuView.setEmailMenuListener(menuListener);
            menuView.resetState();
            // Loads the folder list for the current account, with currentModel marked as the
            // current selection.
            menuView.loadFolders(true, currentAccount.accountName, currentModel);
        }
    }

    /**
     * The force reloads run on the NORMAL priority pool, off the UI thread.
     */
    private void refreshFolders() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                AlimeiSdk.getFolderDisplayer(currentAccount.accountName).forceReload();
                AlimeiSdk.getLabelDisplayer(currentAccount.accountName).forceReload();
            }
        };
        ThreadPoolManager.getInstance(ThreadPriority.NORMAL)
                .execute(runnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        visible = false;
    }

    @Override
    public void onStop() {
        // Cancels only the pending HideTimerTask; the Timer itself is cancelled in onDestroy.
        cancelHideTimer();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        if (activity.getPullToRefreshAttacher() != null) {
            activity.getPullToRefreshAttacher().removeRefreshableView(listView);
        }
        super.onDestroyView();
    }

    /**
     * Undoes the registrations in teardown order: timer, menu and its listener, handler messages,
     * drawer children and listener, static drawer, tab and sync listeners, mail displayer,
     * controller handler, adapter, then the static attachment loader and listener. LeakCanary's
     * RefWatcher then watches this instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // A cancelled java.util.Timer cannot schedule again, so nothing may post HideTimerTask
        // after this point.
        timer.cancel();

        if (menuView != null) {
            menuView.release();
            menuView.setEmailMenuListener(null);
            menuListener = null;
            menuView = null;
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            // With handler set to null, scheduleRefresh and cancelScheduledRefresh become no-ops.
            handler = null;
        }

        if (drawerLayout != null) {
            drawerLayout.setDrawerListener(null);
            drawerLayout.removeAllViews();
            drawerLayout = null;
        }

        if (slideDrawer != null) {
            slideDrawer = null;
        }

        TabRefreshManager.getInstance().removeListener(this);
        unregisterSyncListener();

        releaseMailDisplayer();
        MessageController.getInstance(activity).unregisterHandler(1000);

        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }

        if (listView != null) {
            listView = null;
        }

        releaseAttachmentLoader();
        clearAttachmentListener();

        RefWatcher refWatcher = Email.getRefWatcher(Email.application);
        if (refWatcher != null) {
            refWatcher.watch(this);
        }
    }

    /**
     * The observer is removed before release so no callback reaches this fragment during teardown.
     * Setting the field to null makes a later getDisplayer fetch a new displayer.
     */
    private void releaseMailDisplayer() {
        if (mailDisplayer != null) {
            mailDisplayer.unregisterObserver(displayerObserver);
            AlimeiLogger.log(LOG_TAG, "----------release mail data-----------");
            mailDisplayer.release();
            mailDisplayer = null;
        }
    }

    private void scheduleRefresh() {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(MSG_REFRESH, 200);
        }
    }

    private void cancelScheduledRefresh() {
        if (handler != null) {
            handler.removeMessages(MSG_REFRESH);
        }
    }

    /**
     * On MSG_REFRESH, clears the row highlighted by the last click and redraws the list.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH) {
                adapter.selectedServerId = null;
                adapter.notifyDataSetChanged();
                updateEmptyState(adapter.getCount());
            }
        }
    };

    /**
     * Request code 2 comes from both move launches. A successful move ends edit mode here, since
     * the action listener skips that step for moves.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                if (Activity.RESULT_OK == resultCode) {
                    exitEditMode();
                }
                break;
        }
    }

    /**
     * Either the fast-scroll list or the empty view is shown. The empty case also removes any
     * retry listener that showLoadError installed.
     */
    private void updateEmptyState(int messageCount) {
        if (messageCount > 0) {
            fastScrollView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            fastScrollView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setOnClickListener(null);
        }
    }

    /**
     * Back first closes an open drawer, then leaves edit mode. Only when neither applies does it
     * return true, telling the caller to handle back itself.
     */
    public boolean handleBackPress() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else if (editMode) {
            exitEditMode();
        } else {
            return true;
        }
        return false;
    }

    /**
     * The full transition runs only when in edit mode: selection is cleared, the new-mail button
     * is shown again and the views are swapped. The adapter is told false in every case.
     */
    private void exitEditMode() {
        if (editMode) {
            adapter.clearSelection();
            editMode = false;
            adapter.setEditMode(editMode);
            MainActivity.sendNewButtonVisibility(getActivity(), !editMode);
            applyEditModeViews();
        }

        adapter.setEditMode(false);
    }

    /**
     * Mirror of exitEditMode. The views are swapped before the new-mail button is hidden, and the
     * adapter is set to true even if edit mode was already on.
     */
    private void enterEditMode() {
        if (!editMode) {
            editMode = true;
            adapter.setEditMode(editMode);
            applyEditModeViews();
            MainActivity.sendNewButtonVisibility(getActivity(), !editMode);
        }

        adapter.setEditMode(true);
    }

    /**
     * Swaps the title bar and bottom bar between normal and edit layouts, and disables row swiping
     * in edit mode. Leaving edit mode also clears the selection. A controller event with actions 8
     * is dispatched after each switch.
     */
    private void applyEditModeViews() {
        if (editMode) {
            menuSwitch.setVisibility(View.INVISIBLE);
            footerRoot.setVisibility(View.VISIBLE);
            titleBackground.setVisibility(View.GONE);
            selectedCountText.setVisibility(View.VISIBLE);
            composeIcon.setVisibility(View.GONE);
            scaneIcon.setVisibility(View.GONE);
            menuSwitch.setVisibility(View.GONE);
            selectAllView.setVisibility(View.VISIBLE);
            exitEditView.setVisibility(View.VISIBLE);
            listView.setSwipeEnabled(false);
        } else {
            menuSwitch.setVisibility(View.VISIBLE);
            footerRoot.setVisibility(View.GONE);
            titleBackground.setVisibility(View.VISIBLE);
            selectedCountText.setVisibility(View.GONE);
            adapter.clearSelection();
            composeIcon.setVisibility(View.VISIBLE);
            scaneIcon.setVisibility(Email.debugMode ? View.VISIBLE : View.GONE);
            menuSwitch.setVisibility(View.VISIBLE);
            selectAllView.setVisibility(View.GONE);
            exitEditView.setVisibility(View.GONE);
            listView.setSwipeEnabled(true);
        }
        updatePointVisibility();
        adapter.notifyDataSetChanged();
        updateEmptyState(adapter.getCount());
        MessageEvent mEvent = new MessageEvent();
        mEvent.actions = 8L;
        MessageController.getInstance(activity).dispatchEvent(mEvent);
    }

    /**
     * Positions include header views, so the header count is subtracted before reading the
     * adapter. With one header, position 3 is adapter item 2. Time-divider rows ignore clicks in
     * both modes.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Tapping the footer loads more only outside edit mode; loadMoreHistory checks this again.
        if (v == footerView) {
            if (!editMode) {
                loadMoreHistory();
            }
        } else {
            int headerViewNum = listView.getHeaderViewsCount();
            if (editMode) {
                if (!((MailSnippetModel) adapter.getItem(position - headerViewNum)).isTimeDivider) {
                    adapter.toggleSelection(position - headerViewNum);
                }
            } else {
                MailSnippetModel mailSnippet = (MailSnippetModel) adapter.getItem(position - headerViewNum);
                if(!mailSnippet.isTimeDivider) {
                    // Drafts open in the composer; every other folder or label opens the mail
                    // session view.
                    if (currentFolder != null && currentFolder.isDraftFolder()) {
                        MessageComposeOpen.openDraft(activity, mailSnippet.getId());
                    } else {
                        MessageSessionActivity.start(this.activity, mailSnippet, this.currentFolder);
                        // Only single unread mails are marked read, both locally (so the row
                        // updates at once) and through the API with no listener. Conversations are
                        // left to the session view.
                        if(!mailSnippet.isConversation && !mailSnippet.isRead) {
                            mailSnippet.isRead = true;
                            MailApi messageApi = AlimeiSdk.getMailApi(currentAccount.accountName);
                            if (messageApi != null) {
                                messageApi.changeMailReadStatus(true, null, mailSnippet.serverId);
                            }
                        }
                    }
                    // Any pending highlight reset is cancelled first, so the newly clicked row
                    // stays highlighted until onResume schedules its reset.
                    cancelScheduledRefresh();
                    adapter.selectedServerId = mailSnippet.serverId;
                    adapter.notifyDataSetChanged();
                    updateEmptyState(adapter.getCount());
                }
            }
        }
    }

    /**
     * A long press starts edit mode and selects the row, but only outside drafts and outbox and
     * only on SwipeMenuItemView rows, which excludes the footer. Returning true consumes the press
     * so no click follows.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (!editMode && (currentFolder == null || (!currentFolder.isDraftFolder() && !currentFolder.isOutgoingFolder()))) {
            int headerViewNum = listView.getHeaderViewsCount();

            if (view instanceof SwipeMenuItemView) {
                enterEditMode();
                adapter.toggleSelection(position - headerViewNum);
                return true;
            }
        }
        return false;
    }

    private HideTimerTask hideTimerTask = new HideTimerTask();
    /**
     * One Timer thread for the lifetime of the fragment, cancelled in onDestroy.
     */
    private final Timer timer = new Timer();
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    private int lastScrollY = 0;

    /**
     * Watches the rightmost eighth of the screen. On a 1080 px wide screen the strip starts after
     * x = 945. A move there cancels the pending hide task, and lifting the finger there schedules
     * a new one after 2000 ms. Returning false leaves normal list touch handling intact.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        DisplayMetrics d = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(d);
        int screenWidth = d.widthPixels;
        int screenSliderWidth = screenWidth / 8;

        int currX = (int)event.getX();
        if (event.getAction() == MotionEvent.ACTION_MOVE && currX > screenWidth - screenSliderWidth) {
            cancelHideTimer();
        }

        if (event.getAction() == MotionEvent.ACTION_UP && currX > screenWidth - screenSliderWidth){
            // A new task is created each time because a TimerTask can be scheduled only once.
            hideTimerTask = new HideTimerTask();
            timer.schedule(hideTimerTask, 2000);
        }

        return false;
    }

    /**
     * At most one listener exists at a time. On a basic_SyncFolder event with status 1, the menu
     * reloads its folders and the listener removes itself. Status 2 shows the folder-load error
     * and leaves it registered for the next attempt.
     */
    public void registerSyncListener() {
        if (syncEventListener == null) {
            syncEventListener = new EventListener() {
                @Override
                public void onEvent(EventData event) {
                    if ("basic_SyncFolder".equals(event.name)) {
                        if (event.status == 1) {
                            if (null != menuView) {
                                menuView.loadFolders(false, currentAccount.accountName, currentModel);
                            }
                            unregisterSyncListener();
                        } else if (event.status == 2) {
                            showLoadError(false, event.exception);
                        }
                    }
                }
            };
            AlimeiSdk.getEventCenter().registerListener(syncEventListener, "basic_SyncFolder");
        }
    }

    public void unregisterSyncListener() {
        if (syncEventListener != null) {
            AlimeiSdk.getEventCenter().unregisterListener(syncEventListener);
            syncEventListener = null;
        }
    }

    /**
     * Asks the displayer to refresh. The pull-to-refresh indicator is stopped after 5000 ms even
     * if no data callback arrives; refreshListView may stop it earlier.
     */
    public void refreshMailList(boolean display) {
        getDisplayer().refreshMail();
        if (listView != null) {
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopPullRefresh();
                }
            }, 5000);
        }
    }

    /**
     * Skipped in edit mode or while a load is running. A label is recognized only when
     * currentFolder is null. The API is first asked whether more history exists, and only a true
     * answer sets loadingMore and starts the displayer load.
     */
    private void loadMoreHistory() {
        if (!editMode && !loadingMore) {
            // 是否是标签
            boolean isLabel = false;
            if (this.currentFolder == null) {
                if (this.currentModel != null && this.currentModel instanceof LabelModel) {
                    isLabel = true;
                }
            }
            // 是否是文件夹
            boolean isFolder = this.currentModel instanceof FolderModel;

            final SDKListener<Boolean> isMoreListener = new SDKListener<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    if(isFragmentActive()) {
                        if (result != null && result) {
                            loadingMore = true;
                            showLoadingFooter(true);
                            getDisplayer().loadMoreHistoryMail(loadMoreListener);
                        } else {
                            updateLoadMoreFooter(false);
                        }
                    }
                }

                @Override
                public void onException(SdkException exception) {

                }
            };

            if (isLabel) {
                LabelModel labelModel = (LabelModel) this.currentModel;
                AlimeiSdk.getLabelApi(this.currentAccount.accountName).hasMoreHistoryMail(labelModel.getId(), labelModel.mLabelId, isMoreListener);
            } else if (isFolder) {
                // Outgoing and recent-read folders have no older history to page in, so the footer
                // is hidden instead of asking the API.
                if (this.currentFolder.isOutgoingFolder() || this.currentFolder.isRecentReadFolder()) {
                    updateLoadMoreFooter(false);
                } else {
                    AlimeiSdk.getMailApi(this.currentAccount.accountName).hasMoreHistoryMails(this.currentFolder.getId(), this.currentFolder.type, isMoreListener);
                }
            }
        }
    }

    /**
     * show is the caller's wish. The footer stays visible only when show is true and the API
     * reports more history. While a load is running, the loading text set by showLoadingFooter is
     * kept.
     */
    private void updateLoadMoreFooter(final boolean show) {
        boolean isLabel = false;
        // Same label test as loadMoreHistory. When the model is neither a label nor a folder, the
        // footer is left untouched.
        if (this.currentFolder == null && (this.currentModel != null && this.currentModel instanceof LabelModel)) {
            isLabel = true;
        }
        final SDKListener<Boolean> isMoreListener = new SDKListener<Boolean>() {
            @Override
            public void onSuccess(Boolean hasMore) {
                if(isFragmentActive()) {
                    if (show && hasMore) {
                        footerView.setVisibility(View.VISIBLE);
                        if (!loadingMore) {
                            footerText.setText(R.string.message_list_load_more_messages_action);
                        }
                    } else {
                        footerView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onException(SdkException exception) {

            }
        };
        if (isLabel) {
            LabelModel labelModel = (LabelModel) this.currentModel;
            AlimeiSdk.getLabelApi(this.currentAccount.accountName).hasMoreHistoryMail(labelModel.getId(), labelModel.mLabelId, isMoreListener);
        } else if (this.currentModel instanceof FolderModel) {
            if (this.currentFolder.isOutgoingFolder() || this.currentFolder.isRecentReadFolder()) {
                this.footerView.setVisibility(View.GONE);
            } else {
                AlimeiSdk.getMailApi(this.currentAccount.accountName).hasMoreHistoryMails(this.currentFolder.getId(), this.currentFolder.type, isMoreListener);
            }

        }

    }

    /**
     * Set only when a history load actually starts; both outcomes of loadMoreListener clear it.
     */
    private boolean loadingMore = false;

    /**
     * The parameter shadows the field and only selects the spinner and text. The field itself is
     * managed by loadMoreHistory and loadMoreListener.
     */
    private void showLoadingFooter(boolean loadingMore) {
        footerView.setVisibility(View.VISIBLE);
        footerProgress
                .setVisibility(loadingMore ? View.VISIBLE : View.GONE);
        int textRes = loadingMore ? R.string.status_loading_messages
                : R.string.message_list_load_more_messages_action;
        footerText.setText(textRes);
    }

    /**
     * Prefers the menu's current selection over this fragment's model, writes its name into
     * titles[0], then forces that entry to be shown. A folder uses name, and a label uses
     * mDisplayName.
     */
    private void updateTitleForFolder() {
        AbsBaseModel currentModel = null;
        if (null != menuView) {
            currentModel = menuView.getCurrentFolderModel();
        } else {
            if (null != this.currentModel) {
                currentModel = this.currentModel;
            }
        }

        if (currentModel != null && titles!= null) {
            if (currentModel instanceof FolderModel) {
                FolderModel folder = (FolderModel) currentModel;
                titles[0] = folder.name;
            } else if(currentModel instanceof LabelModel) {
                LabelModel label = (LabelModel) currentModel;
                titles[0] = label.mDisplayName;
            }
        }

        this.updateTitle(titles, true);
    }

    /**
     * Builds titles[1] as the folder name, a middle dot and the unread label. The title is only
     * rebuilt when the menu's selection is a folder.
     */
    private void updateTitleUnread() {
        if (null != menuView) {
            AbsBaseModel absBaseModel = menuView.getCurrentFolderModel();
            if (absBaseModel instanceof FolderModel) {
                FolderModel folderModel = (FolderModel) absBaseModel;
                if (titles != null && folderModel != null) {
                    titles[1] = folderModel.name + "·" + getString(R.string.group_unread);
                }
            }
        }
        this.updateTitle(titles, false);
    }

    public void setCurrentSelect(AbsBaseModel model) {
        if (null != menuView) {
            menuView.setCurrentSelect(model);
        }
    }

    /**
     * Closes the drawer and drop-down even when the model is unchanged. The same instance returns
     * early, because the models are compared by identity. For a new model, the observer is
     * registered once, the folder and swipe menu are rebuilt, title clickability, the unread flag
     * and moveAllowed are reset, and the displayer switches and scrolls to the top.
     */
    public void switchModel(AbsBaseModel model) {

        if (model != null) {
            if (drawerLayout != null) {
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                }
            }
            if (dropDownWindow.isShowing()) {
                dropDownWindow.dismiss();
            }
            if (currentModel != null) {
                if (currentModel == model) {
                    return;
                }
            }

            // Resetting the drop-down keeps it in step with unreadOnly, which is set back to false
            // below.
            dropDownWindow.resetSelection();
            currentModel = model;

            setCurrentSelect(currentModel);
            updateTitleForFolder();

            // Created and registered once per fragment, on the first switch. Load success, data
            // changes and preloads all refresh the list and bring it into view.
            if (displayerObserver == null) {
                displayerObserver = new DisplayerObserver() {

                    @Override
                    public void onLoadSuccess() {
                        refreshListView();
                        showListView();
                    }

                    @Override
                    public void onLoadStarted() {
                        showLoading(true);
                    }

                    @Override
                    public void onLoadError(SdkException exception) {
                        showLoadError(true, exception);
                    }

                    @Override
                    public void onDataChanged() {
                        refreshListView();
                        showListView();
                    }

                    @Override
                    public void onPreloadSuccess() {
                        refreshListView();
                        showListView();
                    }
                };
                getDisplayer().registerObserver(displayerObserver);
            }
            if (model instanceof FolderModel) {
                currentFolder = (FolderModel)model;
            } else {
                currentFolder = null;
            }
            setupSwipeMenu();

            // Only normal folders can switch to the unread view, so every other folder and all
            // labels get a plain title with no arrow.
            if (isNormalFolder(model)) {
                setTitleClickable(true);
            } else {
                setTitleClickable(false);
            }
            unreadOnly = false;
            // The adapter receives null for labels, the same value as currentFolder.
            adapter.setFolder(currentFolder);
            if (currentFolder != null &&(currentFolder.isDraftFolder() || currentFolder.isRecentReadFolder() || currentFolder.isAllFavoriteFolder()
                    || currentFolder.isOutgoingFolder() || currentFolder.isTrashFolder() || currentFolder.isSendFolder())) {
                moveAllowed = false;
            } else {
                moveAllowed = true;
            }

            getDisplayer().switchToFolder(model);
            this.listView.setSelection(0);
        }
    }

    private void setTitleClickable(boolean clickable) {
        if (clickable) {
            pointIcon.setVisibility(View.VISIBLE);
            titleBackground.setClickable(true);
        } else {
            pointIcon.setVisibility(View.GONE);
            titleBackground.setClickable(false);
        }
    }

    /**
     * Fetched lazily for the current account and cached until releaseMailDisplayer.
     */
    private MailProxyDisplayer getDisplayer() {
        if (mailDisplayer == null) {
            mailDisplayer =  AlimeiSdk.getMailDisplayer(currentAccount.accountName);
        }
        return mailDisplayer;
    }


    /**
     * Choosing a folder re-enables the menu switch that a folder-load error had disabled, then
     * shows the chosen folder or label.
     */
    private EmailMenuView.EmailMenuListener menuListener = new EmailMenuView.EmailMenuListener() {

        @Override
        public void onFolderSelected(AbsBaseModel model) {
            menuSwitch.setClickable(true);
            menuSwitch.setEnabled(true);

            switchModel(model);
        }

        @Override
        public void onCloseMenu() {
            if (drawerLayout != null) {
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                }
            }
        }

        @Override
        public void onLoadFolderError(SdkException msg) {
            menuSwitch.setClickable(false);
            menuSwitch.setEnabled(false);
        }

        @Override
        public void onAccountSelected(UserAccountModel model) {

        }
    };

    /**
     * Does nothing once the fragment is detached. Reattaches the adapter if the superclass lost
     * it, fills it from the unread or full list, enables select-all only when there are mails, and
     * stops pull-to-refresh. The load-more footer is offered only in the all view with at least
     * one row.
     */
    private void refreshListView() {
        Log.d("MailLoader", "notifyRefreshMailListView = " + System.currentTimeMillis());
        if (isFragmentActive()) {
            List<MailSnippetModel> snippets;
            if (unreadOnly) {
                snippets = getDisplayer().getUnreadMailList();
            } else {
                snippets = getDisplayer().getAllDatas();
            }
            if (null == getAdapterOrNull()) {
                setListAdapter(adapter);
            }

            adapter.setList(snippets);
            if(snippets != null && snippets.size() > 0) {
                selectAllView.setEnabled(true);
            } else {
                selectAllView.setEnabled(false);
            }
            stopPullRefresh();
            int messageCount = adapter.getCount();
            updateEmptyState(messageCount);
            if (unreadOnly) {
                updateLoadMoreFooter(false);
            } else if (messageCount > 0){
                updateLoadMoreFooter(true);
            } else {
                updateLoadMoreFooter(false);
            }
        }
    }

    /**
     * Fades only when the view is attached to a window. Otherwise pending animations are cleared
     * so the visibility change takes effect at once. loadMessage chooses between the message and
     * folder progress texts.
     */
    private void showLoading(boolean loadMessage) {
        if (isFragmentActive()) {
            boolean animate = getView() != null && getView().getWindowToken() != null;
            if (animate) {
                progressContainer.startAnimation(
                        AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
                listContainer.startAnimation(
                        AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
            } else {
                progressContainer.clearAnimation();
                listContainer.clearAnimation();
            }
            if (loadMessage) {
                progressText.setText(R.string.status_loading_messages);
            } else {
                progressText.setText(R.string.status_loading_folders);
            }
            progressContainer.setVisibility(View.VISIBLE);
            listContainer.setVisibility(View.GONE);

            updateLoadMoreFooter(false);
        }
    }

    private void showListView() {
        if (isFragmentActive()) {
            // Skips the fade when the list is already visible, because several observer callbacks
            // may arrive in a row.
            if (listContainer.getVisibility() != View.VISIBLE) {
                boolean animate = getView() != null && getView().getWindowToken() != null;
                if (animate) {
                    progressContainer.startAnimation(
                            AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
                    listContainer.startAnimation(
                            AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
                } else {
                    progressContainer.clearAnimation();
                    listContainer.clearAnimation();
                }
                progressContainer.setVisibility(View.GONE);
                listContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The sync listener is registered before the sync starts, so its completion event cannot be
     * missed.
     */
    private void retryLoadFolders() {
        registerSyncListener();
        showLoading(false);
        AlimeiSdk.getFolderApi(currentAccount.accountName)
                .startSyncFolder(true);
    }

    /**
     * Shows the error in the empty view with the SDK's message on a second line. Only folder-load
     * errors make it tappable for a retry; updateEmptyState removes that listener the next time
     * the list is empty.
     */
    private void showLoadError(boolean isLoadMessage, SdkException e) {
        progressContainer.setVisibility(View.GONE);
        listContainer.setVisibility(View.VISIBLE);
        fastScrollView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        if (isLoadMessage) {
            emptyView.setText(R.string.status_loading_messages_error);
        } else {
            emptyView.setText(R.string.status_loading_folders_error);
        }
        emptyView.append("\n");
        emptyView.append(e.getErrorMessage());
        if (!isLoadMessage) {
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryLoadFolders();
                }
            });
        }
    }

    /**
     * Runs on the Timer thread, so its work is passed to the UI thread through runOnUiThread.
     */
    private class HideTimerTask extends TimerTask {
        @Override
        public void run() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        refreshMailList(true);
    }

    /**
     * Completes the pull-to-refresh only if one is in progress, so it is safe to call after every
     * list refresh.
     */
    public void stopPullRefresh() {
        if (activity.getPullToRefreshAttacher() != null && activity.getPullToRefreshAttacher().isRefreshing()) {
            activity.getPullToRefreshAttacher().setRefreshComplete();
        }
    }

    /**
     * When scrolling stops with the last row on screen, more history is requested. With
     * firstVisibleItem 10, visibleItemCount 8 and a count of 18 (footer included), the sum equals
     * the count and loading starts.
     */
    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        this.scrollState = scrollState;

        if(adapter != null) {
            adapter.onScrollStateChanged(absListView, scrollState);
        }
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && this.listView != null) {
            int count = this.listView.getCount();
            if (this.firstVisibleItem + this.visibleItemCount == count) {
                this.loadMoreHistory();
            }
        }
    }

    /**
     * Records the visible range for onScrollStateChanged. lastScrollY follows firstVisibleItem
     * only while the list is not flinging. Both scroll events are also passed on to the adapter.
     */
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.visibleItemCount = visibleItemCount;
        this.firstVisibleItem = firstVisibleItem;
        if (!(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING && Math.abs(
                firstVisibleItem - lastScrollY) > 3)
                && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            lastScrollY = firstVisibleItem;
        }
        if (adapter != null) {
            adapter.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * Cancelling a task that has already run or been cancelled does nothing. The field is set to
     * null so the next touch creates a new task.
     */
    private void cancelHideTimer() {
        if (hideTimerTask != null) {
            hideTimerTask.cancel();
            hideTimerTask = null;
        }
    }

    /**
     * Returns the adapter only after the superclass holds one, so it is null before
     * onActivityCreated.
     */
    public MailListAdapter getAdapterOrNull() {
        if (super.getListAdapter() != null) {
            return adapter;
        } else {
            return null;
        }
    }

    private EventListener syncEventListener = null;

    /**
     * The bottom action bar stays disabled with nothing selected. The count text uses the plural
     * resource, so 1 and 3 selected get their own forms.
     */
    @Override
    public void onSelectionChanged(int msgCount) {
        updateActionButtons();
        if (msgCount > 0) {
            ViewHitTester.setChildrenEnabled((ViewGroup) footerRoot, true);
        } else {
            ViewHitTester.setChildrenEnabled((ViewGroup) footerRoot, false);
        }

        selectedCountText.setText(activity.getResources().getQuantityString(R.plurals.message_view_selected_message_count, msgCount, msgCount));
    }

    @Override
    public int getListHeaderCount() {
        // Returns 0 before the view exists or after onDestroy has cleared listView.
        return listView == null ? 0 : listView.getHeaderViewsCount();
    }

    @Override
    public void cancelRefresh() {
        cancelScheduledRefresh();
    }

    @Override
    public void openMailSession(MailSnippetModel model, FolderModel folder) {
        MessageSessionActivity.start(getActivity(), model, folder);
    }

    @Override
    public long getEventTarget() {
        return 1555L;
    }

    /**
     * Ignored unless the fragment is resumed. The reminder bit 0x10 is checked independently.
     * Then, for a snippet, a conversation expands to the server ids of all its mails and a single
     * mail gives one id.
     */
    @Override
    public void onMessageEvent(MessageEvent event) {
        if (!isResumed()) {
            return;
        }

        final SDKListener<SDKListener.EmptyResult> listener = new SDKListener<SDKListener.EmptyResult>() {
            @Override
            public void onSuccess(SDKListener.EmptyResult result) {
                if(isFragmentActive()) {
                    refreshListView();
                }
            }

            @Override
            public void onException(SdkException exception) {

            }
        };

        // Checked apart from the chain below, so a reminder change can come together with one of
        // the other actions.
        if ((event.actions & 0x10L) != 0) {
            MailApi messageApi = AlimeiSdk.getMailApi(this.currentAccount.accountName);
            if (messageApi != null) {
                messageApi.changeMailReminder(event.reminder, listener, event.serverId);
            }
        }

        if (event.model instanceof MailSnippetModel) {
            MailSnippetModel snippet = (MailSnippetModel) event.model;
            String[] serverIds;
            if (snippet.isConversation) {
                List<MailSnippetModel> cSnippets = getDisplayer().getConversationMailList(snippet.conversationId);
                serverIds = new String[cSnippets.size()];
                for (int i = 0; i < serverIds.length; i++) {
                    serverIds[i] = cSnippets.get(i).serverId;
                }
            } else {
                serverIds = new String[1];
                serverIds[0] = snippet.serverId;
            }

            MailApi messageApi = AlimeiSdk.getMailApi(this.currentAccount.accountName);
            // The else-if chain applies only the first matching bit. Actions 3 (bits 1 and 2)
            // toggles read status and ignores the favorite bit.
            if ((event.actions & 1L) != 0) {
                if (messageApi != null) {
                    // event.read is the current state, so the call sets the opposite.
                    messageApi.changeMailReadStatus(
                            !event.read, listener, serverIds);
                }
            } else if ((event.actions & 2L) != 0){
                if (messageApi != null) {
                    // Also a toggle: a starred mail is unstarred and an unstarred one starred.
                    messageApi.changeMailFavorite(
                            event.favorite ? false : true, listener, serverIds);
                }
            } else if ((event.actions & 0x200L) != 0) {
                // Uses request code 2, the same as the bottom move button, so onActivityResult
                // handles both.
                MailboxMoveToActivity.startForResult(activity, 2, moveAllowed, serverIds);
            } else if ((event.actions & 0x400L) != 0) {
                if (messageApi != null) {
                    messageApi.deleteMailByServerId(listener, serverIds);
                }
            }
        }
    }

    @Override
    public void onTabRefresh(long mailboxId) {
        // A local copy of the field, so a concurrent onDestroy clearing it cannot cause a null
        // dereference mid-method. At the top, the pull-to-refresh starts; otherwise the list only
        // scrolls back to the top.
        final ListView listView = this.listView;
        if (listView != null) {
            if (listView.getFirstVisiblePosition() == 0 &&
                    this.activity.getPullToRefreshAttacher() != null) {
                this.activity.getPullToRefreshAttacher().setRefreshing(listView, true);
            } else {
                listView.setSelection(0);
            }
        }
    }

    /**
     * The async listeners check this before touching views, because answers can arrive after the
     * fragment is detached.
     */
    private boolean isFragmentActive() {
        return isAdded() && getActivity() != null;
    }
}
