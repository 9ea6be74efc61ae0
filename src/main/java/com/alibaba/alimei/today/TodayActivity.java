/*
 * Shows one list that merges mail, calendar, IM and a second mail section for the default account,
 * fed by a per-account TodayDataLoader. onCreate builds the list, then initData picks the account,
 * sets the adapter and calls loadData, which registers a single observer and starts a load. Each
 * loader callback replaces the adapter data unless the screen is destroyed. Swiping a row removes
 * it from its source and from the adapter. Tapping opens the item itself, or for a "more" row
 * switches the home screen's tab through a local broadcast. The edit screen's change broadcast
 * triggers a fresh load.
 */
package com.alibaba.alimei.today;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.alibaba.alimei.ui.library.activity.base.BaseUserTrackFragmentActivity;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.exception.SdkException;
import app.account.api.Callback2;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.im.activity.SingleChatActivity;
import com.alibaba.alimei.ui.calendar.library.activity.EventInfoActivity;
import com.alibaba.alimei.ui.library.activity.MessageComposeOpen;
import com.alibaba.alimei.ui.library.activity.MessageSessionActivity;
import app.account4.MailFacade;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.displayer.DisplayerObserver;
import com.alibaba.alimei.sdk.model.EventInstanceModel;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.view.swipelistview.SwipeDismissListViewTouchListener;
import com.alibaba.cloudmail.R;
import com.alibaba.openim.demo.displayer.IMDisplayer;
import com.alibaba.openim.demo.imkit.session.model.Session;
import com.alibaba.wukong.im.Conversation;

public class TodayActivity extends BaseUserTrackFragmentActivity {

    ListView listView;
    private Button editButton;

    UserAccountModel userAccount;

    TodayDataLoader dataLoader;
    private DisplayerObserver observer;
    /**
     * Set in onDestroy; loader and folder-query callbacks can arrive after the screen is gone, so
     * each one that touches the adapter or opens a screen checks this first.
     */
    boolean destroyed;

    TodayAdapter adapter;
    private View footerView;

    /**
     * Registered in onCreate for the edit screen's change action; the null check skips the reload
     * when no loader has been fetched.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (dataLoader != null) {
                dataLoader.executeLoad();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alm_today);
        initViews();
        initData();
        registerReceiver(receiver, new IntentFilter(TodayEditAcitivty.TODAY_EDIT_CHANGED_ACTION));
    }

    /**
     * The index comes from the swipe callback. Mail rows are removed through the loader by server
     * id, and IM rows through the account's IMDisplayer. Calendar rows have their event id stored
     * through TodayConfig.addDismissedId, followed by a full reload. The adapter row is then
     * removed for every type, including a type no branch matches.
     */
    private void removeItem(int index) {
        TodayItem todayItem = adapter.getTodayItem(index);
        if (todayItem.getType() == TodayItem.ItemType.Email) {
            MailSnippetModel mailSnippetModel = (MailSnippetModel) todayItem.getData();
            dataLoader.removeMailByServerId(mailSnippetModel.serverId);
        } else if (todayItem.getType() == TodayItem.ItemType.Im) {
            Session session = (Session)todayItem.getData();
            IMDisplayer displayer = IMDisplayer.getInstance(userAccount.accountName);
            displayer.removeSession(session.getId());
        } else if (todayItem.getType() == TodayItem.ItemType.Calender) {
            EventInstanceModel event = (EventInstanceModel) todayItem.getData();
            TodayConfig.addDismissedId(this, String.valueOf(event.id));
            loadData();
        } else if (todayItem.getType() == TodayItem.ItemType.BeeboxEmail) {
            MailSnippetModel mailSnippetModel = (MailSnippetModel) todayItem.getData();
            dataLoader.removeMailByServerId(mailSnippetModel.serverId);
        }
        adapter.removeItem(index);
    }

    private void initViews() {
        destroyed = false;
        footerView = getLayoutInflater().inflate(R.layout.alm_today_item_footer, listView, false);
        editButton = (Button) footerView.findViewById(R.id.editBtn);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditPage();
            }
        });
        listView = (ListView) findViewById(R.id.listView);
        // The footer carries the edit button; it is added here, before initData calls setAdapter,
        // which older ListView versions require.
        listView.addFooterView(footerView);
        listView.setFooterDividersEnabled(false);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        // onDismiss receives positions in descending order, so removing the highest first leaves
        // the lower indices pointing at the same rows. For example, with [5, 2] row 5 goes first
        // and index 2 is unaffected. The list is redrawn once after the loop.
        SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(listView, new SwipeDismissListViewTouchListener.DismissCallbacks() {
            @Override
            public boolean canDismiss(int position) {
                return adapter.isDismissable(position);
            }

            @Override
            public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                for (int position : reverseSortedPositions) {
                    removeItem(position);
                }
                adapter.notifyDataSetChanged();
            }
        });
        listView.setOnTouchListener(touchListener);

        // A null item from the adapter is ignored. A "more" row opens its whole section; any other
        // row opens its item only when it carries data.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TodayItem item = adapter.getTodayItem(position);
                if (item != null && item.getType() == TodayItem.ItemType.Email) {
                    if (item.isMore) {
                        openInbox(item);
                    } else if (item.getData() != null) {
                        openMail(item);
                    }
                } else if (item != null && item.getType() == TodayItem.ItemType.Calender) {
                    if (item.isMore) {
                        openCalendar(item);
                    } else if (item.getData() != null) {
                        openCalendarEvent(item, view);
                    }
                } else if (item != null && item.getType() == TodayItem.ItemType.Im) {
                    if (item.isMore) {
                        openImTab(item);
                    } else if (item.getData() != null) {
                        openChat(item);
                    }
                } else if (item != null && item.getType() == TodayItem.ItemType.BeeboxEmail) {
                    if (item.isMore) {
                        openBeeboxEmail(item);
                    } else if (item.getData() != null) {
                        openBeeboxItem(item);
                    }
                }
            }
        });
    }

    /**
     * Needs a default account: its name keys both the adapter and the loader.
     */
    private void initData() {
        userAccount = MailFacade.getAccountApi().getDefaultUserAccount();
        adapter = new TodayAdapter(this, userAccount.accountName);
        listView.setAdapter(adapter);
        loadData();
    }

    /**
     * The first call fetches the loader for the account and registers one observer; later calls,
     * such as after a calendar dismiss, only call executeLoad again. Preload, load success and
     * data change all reload the adapter from getAllDatas. Start and error are ignored, so after
     * an error the list keeps its previous contents.
     */
    private void loadData() {

        if (dataLoader == null) {
            dataLoader = TodayDataLoader.getInstance(userAccount.accountName);
            observer = new DisplayerObserver() {
                @Override
                public void onLoadStarted() {
                }

                @Override
                public void onDataChanged() {
                    if (!destroyed) {
                        adapter.setData(dataLoader.getAllDatas());
                    }
                }

                @Override
                public void onLoadError(SdkException error) {
                }

                @Override
                public void onPreloadSuccess() {
                    if (!destroyed) {
                        adapter.setData(dataLoader.getAllDatas());
                    }
                }

                @Override
                public void onLoadSuccess() {
                    if (!destroyed) {
                        adapter.setData(dataLoader.getAllDatas());
                    }
                }

            };
            dataLoader.registerObserver(observer);
        }
        dataLoader.executeLoad();
    }

    /**
     * The loader observer is unregistered; the destroyed flag turns any late callbacks into no-ops.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if (dataLoader != null && observer != null) {
            dataLoader.unregisterObserver(observer);
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; it is swallowed so destroy always completes.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Time-divider rows open nothing. The folder is looked up asynchronously. A draft folder opens
     * the compose screen with the draft; any other result, including null, opens the session
     * screen. An unread, non-conversation mail is then marked read on the snippet, and its read
     * status and read timestamp are sent through MailApi when one is available.
     */
    private void openMail(TodayItem item) {
        final MailSnippetModel MailSnippetModel = (MailSnippetModel) item.getData();
        if (!MailSnippetModel.isTimeDivider) {
            MailFacade.getFolderApi(userAccount.accountName).queryFolderById(MailSnippetModel.folderId, new Callback2<FolderModel>() {
                @Override
                public void onSuccess(FolderModel result) {
                    handleFolder(result);
                }

                public void handleFolder(final FolderModel folder) {
                    if (!destroyed) {
                        if (folder != null && folder.isDraftFolder()) {
                            MessageComposeOpen.openDraft(TodayActivity.this, MailSnippetModel.getId());
                        } else {
                            MessageSessionActivity.launchWithModel(TodayActivity.this, MailSnippetModel, folder);
                            if (!MailSnippetModel.isConversation && !MailSnippetModel.isRead) {
                                MailSnippetModel.isRead = true;
                                MailApi api = MailFacade.getMailApi(userAccount.accountName);
                                if (api != null) {
                                    api.changeMailReadStatus(true, null, MailSnippetModel.serverId);
                                    api.changeMailReadTimestamp(null, MailSnippetModel.serverId, System.currentTimeMillis());
                                }
                            }
                        }
                    }
                }

                @Override
                public void onException(AlimeiSdkException sdkException) {

                }
            });
        }
    }

    /**
     * Nothing happens without an account. The inbox folder is fetched first so it can travel with
     * the tab-0 switch broadcast; query errors are ignored.
     */
    private void openInbox(TodayItem item) {
        if (userAccount != null) {
            MailFacade.getFolderApi(userAccount.accountName).queryInboxFolder(new Callback2<FolderModel>() {
                @Override
                public void onSuccess(FolderModel result) {
                    handleFolder(result);
                }

                public void handleFolder(FolderModel folder) {
                    if (!destroyed) {
                        Intent i = new Intent("action.com.alibaba.tab.setcurrent");
                        i.putExtra("extra.current.tab.index", 0);
                        i.putExtra("extra.current.tab.model.data", folder);
                        LocalBroadcastManager.getInstance(TodayActivity.this)
                                .sendBroadcast(i);
                    }
                }

                @Override
                public void onException(AlimeiSdkException sdkException) {}
            });
        }
    }

    private void openCalendarEvent(TodayItem item, View view) {
        EventInstanceModel event = (EventInstanceModel) item.getData();
        // The event detail screen shows plain events and events linked to a mail alike.
        Intent intent = new Intent(this, EventInfoActivity.class);
        intent.putExtra("eventId", event.id);
        intent.putExtra("beginTime", event.startMillis);
        intent.putExtra("endTime", event.endMillis);
        startActivity(intent);
    }

    private void openCalendar(TodayItem item) {
        // The home screen's calendar tab (index 1), through the same tab-switch broadcast.
        Intent i = new Intent("action.com.alibaba.tab.setcurrent");
        i.putExtra("extra.current.tab.index", 1);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    /**
     * Unread count is reset on the conversation before it is handed to the chat screen under
     * "session_conversation".
     */
    private void openChat(TodayItem item) {
        Conversation conversation = (Conversation) item.getData();
        conversation.resetUnreadCount();
        Intent intent = new Intent(this, SingleChatActivity.class);
        intent.putExtra("session_conversation", conversation);
        startActivity(intent);
    }

    /**
     * Same tab-1 switch broadcast as openCalendar, with 0 as the model data extra.
     */
    private void openImTab(TodayItem item) {
        Intent i = new Intent("action.com.alibaba.tab.setcurrent");
        i.putExtra("extra.current.tab.index", 1);
        i.putExtra("extra.current.tab.model.data", 0);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    private void openEditPage() {
        TodayEditAcitivty.start(this);
    }

    private void openBeeboxEmail(TodayItem item) {
    }

    /**
     * Second-mail rows open exactly as ordinary mail rows do.
     */
    private void openBeeboxItem(TodayItem item) {
        openMail(item);
    }
}
