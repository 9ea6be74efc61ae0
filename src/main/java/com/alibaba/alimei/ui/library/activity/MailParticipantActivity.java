/*
 * Shows who took part in one mail for one account and, when that account sent it, a revoke control
 * whose label follows the server-side revoke status. After onCreate reads the extras and builds
 * the list, loading runs as a chain: loadMailDetail, loadAccountAliases,
 * loadParticipantsFromCache, loadMailParticipants, then loadMailStatus, each usually started from
 * the previous step's callback whether that step succeeded or failed. Participant maps from the
 * cache, the network and the mail-info query all go through showParticipants into one adapter, so
 * each later result replaces the earlier one. Revoke status is polled through a Handler that
 * onDestroy clears, and the last status decides what a tap on the revoke area does.
 */
package com.alibaba.alimei.ui.library.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.account.util.MailUtils;

import com.alibaba.alimei.contactinterface.library.AliMailContactInterface;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.sdk.api.MailAdditionalApi;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.MailDetailModel;
import com.alibaba.alimei.sdk.model.MailParticipantsModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.sdk.model.RevokeStatusModel;
import com.alibaba.alimei.ui.library.ColorRes2;
import com.alibaba.alimei.ui.library.LayoutIds2;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.alimei.ui.library.adapter.MailParticipantsAdapter;
import com.alibaba.alimei.ui.library.utils.TrialDialogUtils;
import com.alibaba.mail.base.activity.base.BaseActivity;

import app.account.api.Callback2;
import app.util2.ToastUtils2;
import app.util2.ViewUtils2;
import app.log4.Logger2;
import app.ui.longclick.ItemLongClickHandler;
import app.account4.AlimeiSdkProxy;
import app.account4.MailFacade;
import app.bodyscale.MailTracker;
import app.util4.StringUtils2;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class MailParticipantActivity extends BaseActivity implements View.OnClickListener {
    private String accountName;
    private String mailId;
    private ListView listView;
    private MailParticipantsAdapter adapter;
    /**
     * Seeded with the account itself each time loadAccountAliases runs, then extended with its
     * aliases; handed to the adapter as the set of addresses that count as "me".
     */
    private HashSet<String> accountAliases = new HashSet<>();
    /**
     * Created when the activity instance is built, so it posts to the main thread; every delayed
     * revoke-status query goes through it, which lets onDestroy cancel them all at once.
     */
    private Handler handler = new Handler();
    /**
     * Filled from the mail detail and read only for its timeStamp when confirming a revoke; while
     * it is null, showRevokeConfirm returns without showing anything.
     */
    private MailSnippetModel mailSnippet;
    /**
     * Last status returned by queryRevokeStatus; it starts at 0, so a tap before any query
     * finishes takes the same path as status 0 and goes to the revoke confirmation.
     */
    private int revokeStatus = 0;
    private View progressView;
    private TextView revokeStatusText;
    private View revokeContainer;
    /**
     * Set in onDestroy and checked by the participant-loading callbacks, which can arrive after
     * the activity is gone.
     */
    private boolean destroyed = false;

    /**
     * Writes the account, mail server id and meeting flag under the extra keys that readIntentArgs
     * reads back; the meeting flag is not read anywhere in this class.
     */
    public static void launch(Context context, String account, String mailServerId, boolean isMeeting) {
        Intent intent = new Intent();
        intent.setClass(context, MailParticipantActivity.class);
        intent.putExtra("account_name", account);
        intent.putExtra("intent.mail.id", mailServerId);
        intent.putExtra("intent.key.mail.meeting", isMeeting);
        context.startActivity(intent);
    }

    /**
     * Asks the server for the revoke state of this mail and maps it onto the revoke container;
     * accounts rejected by MailUtils.isValidAccount are skipped entirely.
     */
    private void queryRevokeStatus() {
        if (!MailUtils.isValidAccount(this.accountName)) {
            return;
        }
        Callback2<RevokeStatusModel> callback = new Callback2<RevokeStatusModel>() {
            @Override
            public void onSuccess(RevokeStatusModel model) {
                if (ViewUtils2.isActivityFinished(MailParticipantActivity.this)) {
                    return;
                }
                if (model == null) {
                    ViewUtils2.setVisibilityRecursive(MailParticipantActivity.this.revokeContainer, false);
                    return;
                }
                // Status mapping: 1 or 2 means still running and polls again; 3 means finished,
                // with or without failures; 0, 4 or 5 offers the revoke action; any other value
                // hides the container.
                boolean hasFailedSet = model.mFailedItemList != null && !model.mFailedItemList.isEmpty();
                int status = model.mStatus;
                // Stored before the UI is updated so onClick always acts on the most recent
                // status.
                MailParticipantActivity.this.revokeStatus = status;
                if (status != 1 && status != 2) {
                    if (status != 3) {
                        if (status != 0 && status != 4 && status != 5) {
                            ViewUtils2.setVisibilityRecursive(MailParticipantActivity.this.revokeContainer, false);
                        } else {
                            MailParticipantActivity.this.revokeContainer.setVisibility(View.VISIBLE);
                            MailParticipantActivity.this.revokeStatusText.setText(UiResourceIds.revokeAction);
                            MailParticipantActivity.this.revokeStatusText.setVisibility(View.VISIBLE);
                            MailParticipantActivity.this.progressView.setVisibility(View.GONE);
                            MailParticipantActivity.this.revokeStatusText.setTextColor(MailParticipantActivity.this.getResources().getColor(ColorRes2.accentColor));
                            // Clickable so onClick can open the revoke confirmation for statuses
                            // 0, 4 and 5.
                            MailParticipantActivity.this.revokeContainer.setClickable(true);
                        }
                    } else {
                        MailParticipantActivity.this.revokeContainer.setVisibility(View.VISIBLE);
                        MailParticipantActivity.this.revokeStatusText.setVisibility(View.VISIBLE);
                        MailParticipantActivity.this.progressView.setVisibility(View.GONE);
                        String successed;
                        if (hasFailedSet) {
                            // The failure count is formatted into the message, for example a
                            // failed list of 2 entries gives "2" in the revokeFailedCount text.
                            successed = "" + model.mFailedItemList.size();
                            MailParticipantActivity.this.revokeStatusText.setText(String.format(MailParticipantActivity.this.getString(UiResourceIds.revokeFailedCount), successed));
                            MailParticipantActivity.this.revokeStatusText.setTextColor(MailParticipantActivity.this.getResources().getColor(ColorRes2.accentColor));
                            // Left clickable so onClick can open the failure details page for
                            // status 3.
                            MailParticipantActivity.this.revokeContainer.setClickable(true);
                        } else {
                            MailParticipantActivity.this.revokeStatusText.setText(UiResourceIds.revokeSucceeded);
                            MailParticipantActivity.this.revokeStatusText.setTextColor(MailParticipantActivity.this.getResources().getColor(ColorRes2.doneColor));
                            // A complete success needs no further action, so the container stops
                            // taking taps.
                            MailParticipantActivity.this.revokeContainer.setClickable(false);
                        }
                    }
                } else {
                    // Revoke still running: show progress and poll again
                    MailParticipantActivity.this.revokeContainer.setVisibility(View.VISIBLE);
                    MailParticipantActivity.this.revokeStatusText.setText(UiResourceIds.revokeInProgress);
                    MailParticipantActivity.this.revokeStatusText.setVisibility(View.VISIBLE);
                    MailParticipantActivity.this.revokeStatusText.setTextColor(MailParticipantActivity.this.getResources().getColor(ColorRes2.accentColor));
                    MailParticipantActivity.this.progressView.setVisibility(View.VISIBLE);
                    MailParticipantActivity.this.revokeContainer.setClickable(false);
                    // The loop repeats every 5 seconds until the status leaves 1 and 2 or the
                    // activity finishes, because scheduleRevokeStatusQuery and its runnable both
                    // check for a finished activity.
                    MailParticipantActivity.this.scheduleRevokeStatusQuery(5000L);
                }
            }

            @Override
            public void onException(AlimeiSdkException e) {
                if (ViewUtils2.isActivityFinished(MailParticipantActivity.this)) {
                    return;
                }

                // A null exception shows no toast but still hides the revoke container below.
                if (e != null) {
                    if (e.isNetworkError()) {
                        ToastUtils2.showShortToast(MailParticipantActivity.this, UiResourceIds.networkError);
                    } else {
                        ToastUtils2.showShortToast(MailParticipantActivity.this, e.getErrorMsg());
                    }
                }
                ViewUtils2.setVisibilityRecursive(MailParticipantActivity.this.revokeContainer, false);
            }
        };
        MailAdditionalApi mailAdditionalApi = AlimeiSdkProxy.getMailAdditionalApi(this.accountName);
        if (mailAdditionalApi != null) {
            mailAdditionalApi.queryRevokeMailStatus(this.mailId, callback);
        } else {
            Logger2.verbose("MailParticipantActivity", "queryRevokeStatus fail for obtain mailAdditionalApi fail");
        }
    }

    /**
     * On success an immediate status query follows, so the label switches to the in-progress
     * state; on failure the container that showRevokeConfirm disabled becomes clickable again and
     * the error is shown.
     */
    private void doRevoke() {
        Callback2<Boolean> callback2 = new Callback2<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                if (MailParticipantActivity.this.isFinished()) {
                    return;
                }
                scheduleRevokeStatusQuery(0L);
            }

            @Override
            public void onException(AlimeiSdkException alimeiSdkException) {
                if (MailParticipantActivity.this.isFinished()) {
                    return;
                }
                MailParticipantActivity.this.revokeContainer.setClickable(true);
                ToastUtils2.showShortToast(MailParticipantActivity.this, alimeiSdkException.getErrorMsg());
            }
        };
        MailAdditionalApi mailAdditionalApi = AlimeiSdkProxy.getMailAdditionalApi(this.accountName);
        if (mailAdditionalApi != null) {
            mailAdditionalApi.revokeMail(this.mailId, callback2);
        } else {
            Logger2.verbose("MailParticipantActivity", "doRevoke fail for obtain mailAdditionalApi fail");
        }
    }

    /**
     * Returns true only when both the mail id and the account name extras are non-empty; onCreate
     * and onNewIntent finish the activity otherwise.
     */
    private boolean readIntentArgs() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        this.accountName = intent.getStringExtra("account_name");
        this.mailId = intent.getStringExtra("intent.mail.id");
        if (!TextUtils.isEmpty(this.mailId) && !TextUtils.isEmpty(this.accountName)) {
            return true;
        }
        return false;
    }

    /**
     * Creates the adapter on first use, then refreshes the current address and replaces the
     * recipient groups with the given map, so the newest caller's data wins.
     */
    private void showParticipants(Map<String, List<MailParticipantsModel>> data) {
        if (this.adapter == null) {
            this.adapter = new MailParticipantsAdapter(this);
            this.listView.setAdapter(this.adapter);
        }
        this.adapter.setCurrentAddress(this.accountName);
        this.adapter.setRecipientGroups(data);
    }

    /**
     * The set always holds at least the account itself. Whether the alias lookup succeeds or
     * fails, the chain continues to loadParticipantsFromCache; only on success are the aliases
     * passed to the adapter.
     */
    private void loadAccountAliases() {
        if (TextUtils.isEmpty(this.accountName)) {
            return;
        }
        // Captured so the lookup uses the account that was current when it started.
        final String account = this.accountName;
        this.accountAliases.clear();
        this.accountAliases.add(account);
        MailUtils.getAliasMails(account, new Callback2<List<String>>() {
            @Override
            public void onSuccess(List<String> data) {
                if (MailParticipantActivity.this.isFinished()) {
                    return;
                }
                if (data != null) {
                    MailParticipantActivity.this.accountAliases.addAll(data);
                }
                if (MailParticipantActivity.this.adapter != null) {
                    MailParticipantActivity.this.adapter.setSelfAddresses(MailParticipantActivity.this.accountAliases);
                }
                if (data == null) {
                    Logger2.verbose("MailParticipantActivity", "account alias: null");
                } else {
                    Logger2.verbose("MailParticipantActivity", StringUtils2.concatStrings("account alias: ", data.toString()));
                }
                MailParticipantActivity.this.loadParticipantsFromCache();
            }

            @Override
            public void onException(AlimeiSdkException alimeiSdkException) {
                // Logged before the finished check so the error is recorded even for a closed
                // screen.
                Logger2.errorWithThrowable("MailParticipantActivity", alimeiSdkException);
                if (MailParticipantActivity.this.isFinished()) {
                    return;
                }
                MailParticipantActivity.this.loadParticipantsFromCache();
            }
        });
    }

    private void initViews() {
        initActionBar();
        this.listView = (ListView) this.findViewById(ResourceIds.participantList);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same-organisation addresses of type 2 open MailListParticipantActivity for that
                // address; every other row opens the contact detail page with request code 101.
                MailParticipantsModel model = MailParticipantActivity.this.adapter.getItem(position);
                if (MailUtils.isSameOrg(MailParticipantActivity.this.accountName, model.recipientAddress) && 2 == model.recipientAddressType) {
                    MailListParticipantActivity.launch(MailParticipantActivity.this, MailParticipantActivity.this.accountName, model.mailServerId, model.recipientAddress);
                } else {
                    AliMailContactInterface.getInterfaceImpl().navContactDetail(MailParticipantActivity.this, MailParticipantActivity.this.accountName, model.recipientName, model.recipientAddress, 101);
                }
            }

        });
        this.listView.setOnItemLongClickListener(new ItemLongClickHandler() {
            @Override
            @Nullable
            public CharSequence getLabel(int pos) {
                // The long-press label is the row's email address, or null when there is no item
                // at that position.
                MailParticipantsModel model = MailParticipantActivity.this.adapter.getItem(pos);
                if (model == null) {
                    return null;
                }
                return model.recipientAddress;
            }
        });
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Avatars are flagged on while the list is moving (state not 0, where 0 is the
                // idle state); on returning to idle the adapter is told to redraw.
                MailParticipantActivity.this.adapter.setShowAvatar(scrollState != 0);
                if (scrollState == 0) {
                    MailParticipantActivity.this.adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        this.revokeContainer = (View) this.retrieveView(ResourceIds.revokeLayout);
        this.revokeStatusText = (TextView) this.retrieveView(ResourceIds.revokeStatus);
        this.progressView = (View) this.retrieveView(android.R.id.progress);
        // Taps on the revoke area are handled in onClick together with the back button.
        this.revokeContainer.setOnClickListener(this);
    }

    /**
     * Runs the network participant query only when the adapter reports the mail was sent by this
     * account; in every case the chain ends in loadMailStatus, which is also called when the
     * network query fails.
     */
    private void loadMailParticipants() {
        if (this.adapter != null && this.adapter.isSentByMe()) {
            Callback2<Map<String, List<MailParticipantsModel>>> callback2 =
                    new Callback2<Map<String, List<MailParticipantsModel>>>() {
                @Override
                public void onSuccess(Map<String, List<MailParticipantsModel>> participantsModelMap) {
                    // A destroyed activity stops the chain here without calling loadMailStatus.
                    if (destroyed) {
                        return;
                    }
                    showParticipants(participantsModelMap);
                    loadMailStatus();
                }

                @Override
                public void onException(AlimeiSdkException exception) {
                    Logger2.error("MailParticipantActivity", "loadMailParticipants exception", exception);
                    loadMailStatus();
                }
            };
            MailFacade.getMailAdditionalApi(this.accountName).queryMailParticipantsMap(this.mailId, true, callback2);
        } else {
            this.loadMailStatus();
        }

    }

    /**
     * Reads participants from the local cache first so the list fills quickly, then always moves
     * on to loadMailParticipants. If the adapter says the mail was not sent by this account the
     * revoke area is hidden; otherwise a status query is scheduled at once, and the area is hidden
     * for accounts that are not valid.
     */
    private void loadParticipantsFromCache() {
        Callback2<Map<String, List<MailParticipantsModel>>> callback2 =
                new Callback2<Map<String, List<MailParticipantsModel>>>() {
            @Override
            public void onSuccess(Map<String, List<MailParticipantsModel>> participantsModelMap) {
                if (destroyed) {
                    return;
                }
                showParticipants(participantsModelMap);
                loadMailParticipants();
                // Checked after showParticipants so the sent-by-me answer reflects the cached data
                // just applied.
                if (adapter != null && !adapter.isSentByMe()) {
                    revokeContainer.setVisibility(View.GONE);
                } else {
                    scheduleRevokeStatusQuery(0);
                    if (!MailUtils.isValidAccount(accountName)) {
                        revokeContainer.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                if (destroyed) {
                    return;
                }
                // On a cache failure the same branching applies, using whatever the adapter
                // already holds.
                if (adapter != null && !adapter.isSentByMe()) {
                    loadMailParticipants();
                    revokeContainer.setVisibility(View.GONE);
                } else {
                    loadMailParticipants();
                    scheduleRevokeStatusQuery(0);
                    if (!MailUtils.isValidAccount(accountName)) {
                        revokeContainer.setVisibility(View.GONE);
                    }
                }
            }
        };
        MailFacade.getMailAdditionalApi(this.accountName).queryMailParticipantsMapFromCache(this.mailId, true, callback2);
    }

    /**
     * Fetches the mail info for this mail and shows its participant map; null data is only logged,
     * so the list keeps its previous content.
     */
    private void loadMailStatus() {
        if (!MailUtils.isValidAccount(this.accountName)) {
            return;
        }

        Callback2<Map<String, List<MailParticipantsModel>>> callback = new Callback2<Map<String, List<MailParticipantsModel>>>() {
            @Override
            public void onSuccess(Map<String, List<MailParticipantsModel>> data) {
                if (data == null) {
                    Logger2.verbose("MailParticipantActivity", "loadMailStatus fail for data is null");
                    return;
                }
                MailParticipantActivity.this.showParticipants(data);
            }

            @Override
            public void onException(AlimeiSdkException e) {
                Logger2.error("MailParticipantActivity", "loadMailStatus exception", e);
            }
        };
        MailAdditionalApi mailAdditionalApi = AlimeiSdkProxy.getMailAdditionalApi(this.accountName);
        if (mailAdditionalApi != null) {
            mailAdditionalApi.getMailInfoByMail(this.mailId, callback);
        } else {
            Logger2.verbose("MailParticipantActivity", "loadMailStatus fail for mailAdditionalApi is null");
        }
    }

    /**
     * Loads the mail detail to learn its folder and timestamp, then starts the alias step. When
     * the mail API is unavailable or the mail id is empty, the chain stops here and nothing else
     * loads.
     */
    private void loadMailDetail() {
        MailApi mailApi = AlimeiSdkProxy.getMailApi(this.accountName);
        if (mailApi == null) {
            Logger2.verbose("MailParticipantActivity", "queryMailDetail fail for mailApi is null");
            return;
        }
        if (!TextUtils.isEmpty(this.mailId)) {
            mailApi.queryMailDetail(this.mailId, false, new Callback2<MailDetailModel>() {
                @Override
                public void onSuccess(MailDetailModel mailDetailModel) {
                    if (MailParticipantActivity.this.isFinished()) {
                        return;
                    }
                    // Stored even when null, which leaves the revoke confirmation disabled.
                    MailParticipantActivity.this.mailSnippet = mailDetailModel;
                    if (mailDetailModel != null) {
                        // Body and calendar are cleared because only metadata such as timeStamp is
                        // read later.
                        mailDetailModel.htmlContent = null;
                        mailDetailModel.textContent = null;
                        mailDetailModel.calendar = null;
                    }
                    if (MailParticipantActivity.this.adapter != null && mailDetailModel != null) {
                        // Highlighting is turned on only for mails in a send folder.
                        MailParticipantActivity.this.adapter.setHighlightEnabled(FolderModel.isSendFolder(mailDetailModel.folderType));
                    }
                    MailParticipantActivity.this.loadAccountAliases();
                }

                @Override
                public void onException(AlimeiSdkException alimeiSdkException) {
                    Logger2.errorWithThrowable("MailParticipantActivity", alimeiSdkException);
                    MailParticipantActivity.this.loadAccountAliases();
                }
            });
        }
    }

    /**
     * Posts queryRevokeStatus after the given delay; 0 runs it on the next loop pass. The finished
     * check is repeated inside the runnable because the activity can finish during the delay.
     */
    private void scheduleRevokeStatusQuery(long delayMillis) {
        if (ViewUtils2.isActivityFinished(this)) {
            return;
        }
        if (!MailUtils.isValidAccount(this.accountName)) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (ViewUtils2.isActivityFinished(MailParticipantActivity.this)) {
                    return;
                }
                MailParticipantActivity.this.queryRevokeStatus();
            }
        };
        this.handler.postDelayed(runnable, delayMillis);
    }

    /**
     * Shows a confirmation dialog built from the mail's timestamp; confirming makes the container
     * unclickable so repeated taps cannot start a second revoke, then calls doRevoke. No listener
     * is passed for the other button.
     */
    private void showRevokeConfirm() {
        if (this.mailSnippet == null) {
            return;
        }
        TrialDialogUtils.showExpiredDialog(this, this.mailSnippet.timeStamp, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MailParticipantActivity.this.revokeContainer.setClickable(false);
                MailParticipantActivity.this.doRevoke();
            }
        }, null);
    }

    private void initActionBar() {
        setLeftButton(UiResourceIds.backButton);
        setTitle(UiResourceIds.participantsTitle);
    }

    /**
     * The back button finishes the screen. For the revoke area, statuses 0, 4 and 5 fall through
     * to the revoke confirmation, status 3 opens the "/mailrevokefail" page with the account and
     * mail id, and every other status, including the in-progress values 1 and 2, does nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (ResourceIds.leftButton == id) {
            this.finish();
        } else if (ResourceIds.revokeLayout == id) {
            MailTracker.onMailPartiRevokeClick();

            switch (this.revokeStatus) {
                case 0:
                case 4:
                case 5:
                    break;
                case 3:
                    Bundle bundle = new Bundle();
                    bundle.putString("account_name", this.accountName);
                    bundle.putString("mail_server_id", this.mailId);
                    this.startActivity("/mailrevokefail", bundle);
                    return;
                default:
                    return;
            }

            // Reached only from the 0, 4 and 5 cases, since all other cases return.
            this.showRevokeConfirm();
        }

    }

    /**
     * The layout is set before the extras are checked, and the adapter is created here so list
     * listeners and the sent-by-me checks find it already in place before any load completes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutIds2.mailParticipantLayout);
        if (!this.readIntentArgs()) {
            this.finish();
        } else {
            this.initViews();
            if (this.adapter == null) {
                this.adapter = new MailParticipantsAdapter(this);
                this.listView.setAdapter(this.adapter);
            }

            this.setupLeftClick();
            // Starts the loading chain; everything after it runs from callbacks.
            this.loadMailDetail();
        }
    }

    /**
     * Removing all queued runnables stops the revoke polling loop; the destroyed flag then stops
     * the participant callbacks that are still in flight.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }

        this.destroyed = true;
    }

    /**
     * Replaces the stored intent so readIntentArgs sees the new extras, then restarts the chain
     * from loadMailDetail, reusing the existing views and adapter.
     */
    @Override
    protected void onNewIntent(@Nullable Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
        if (!this.readIntentArgs()) {
            this.finish();
        } else {
            this.loadMailDetail();
        }
    }

    private void setupLeftClick() {
        this.setLeftClickListener(this);
    }

    @Override
    public boolean canSlide(float x, float y) {
        // Returns the superclass answer unchanged.
        return !super.canSlide(x, y) ? false : true;
    }

    @Override
    protected boolean isEnableActionBar() {
        // Enables the action bar that initActionBar fills with the back button and the
        // participants title.
        return true;
    }
}
