/*
 * Shows one mail item, either as a conversation list or as a single message page. onCreate reads
 * the server id, list context and flags from the launching intent, looks the item up through the
 * mail item model and passes it to showMessage, which puts a MessageSessionFragment (more than one
 * message) or a MessageViewFragment into R.id.message_content. A cursor loader with id 1 over the
 * list context is started in onStart and destroyed in onStop. The attached MessageSessionFragment
 * is remembered so that back presses and activity results reach it first, and any exception during
 * setup finishes the activity.
 */
package com.alibaba.cloudmail.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;

import com.alibaba.alimei.model.ModelManager;
import com.alibaba.alimei.model.ShortMessage;
import com.alibaba.cloudmail.AccountObserverHub;
import com.alibaba.cloudmail.MessageListContext;
import com.alibaba.cloudmail.R;

public class MessageSessionActivity extends BaseUserTrackFragmentActivity
                                    implements LoaderManager.LoaderCallbacks {
    /**
     * Read from the intent in onCreate and passed on to every fragment that showMessage creates;
     * onCreate and the loader both read its mailboxId and sort settings from it.
     */
    private MessageListContext listContext;
    private MessageSessionFragment fragment;
    /**
     * Set from the intent, then overwritten by showMessage with the conversation id of the item
     * actually shown.
     */
    private String conversationId;
    private String serverId;
    private boolean sessionLoaded = false;
    /**
     * Defaults to true when the extra is absent, so a session mailbox opens the whole conversation
     * unless the launcher passed false.
     */
    private boolean firstLevelDetail = true;
    /**
     * 0 gives the normal back animation and 1 the long one; setBackAnimLong sets 1, and the value
     * is never reset afterwards.
     */
    private int backAnimMode = 0;
    private boolean fromSession;

    /**
     * Puts is_from_session=true and no first_level_detail extra, so onCreate falls back to true
     * and tries the conversation lookup for session mailboxes.
     */
    public static void launchSession(Activity activity, MessageListContext listContext, String serverId, boolean fromSearchResult, boolean shouldNavigation) {
        Intent intent = new Intent();
        intent.setClass(activity, MessageSessionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("server_id", serverId);
        bundle.putParcelable("listContext", listContext);
        bundle.putBoolean("is_from_session", true);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * The fromSearchResult argument is stored as first_level_detail. MessageSessionFragment passes
     * false, so the new activity skips the conversation lookup and shows the single message.
     */
    public static void launchDetail(Activity activity, MessageListContext listContext, String serverId, boolean fromSearchResult, boolean fromSession) {
        Intent intent = new Intent();
        intent.setClass(activity, MessageSessionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("listContext", listContext);
        bundle.putString("server_id", serverId);
        bundle.putBoolean("first_level_detail", fromSearchResult);
        bundle.putBoolean("is_from_session", fromSession);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 returning OK with a session_detail_count of 0 closes this page. The -1 default
        // keeps the page open when the extra is missing.
        if(requestCode == 1 && resultCode == Activity.RESULT_OK){
            int conversationCount = data.getIntExtra("session_detail_count",-1);
            if(conversationCount == 0){
                //close this session page
                finish();
            }
        }
        // All results, including ones meant for the fragment such as the move request 2, are
        // forwarded to the remembered session fragment.
        if(fragment!=null && fragment instanceof MessageSessionFragment) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onStart() {
        // Loader 1 is created before super.onStart and torn down in onStop, so it exists only
        // while the activity is started; initLoader reuses an existing loader with the same id.
        getSupportLoaderManager().initLoader(1, null, this);
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        getSupportLoaderManager().destroyLoader(1);
        super.onStop();
    }

    @Override
    public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Rows are ordered newest first by timeStamp. The 500 ms throttle limits reloads after
        // content changes to at most one every half second.
        CursorLoader cl = new MessagesAdapter.MessagesCursorLoader(this,  listContext, null,
                null, "timeStamp DESC");
        cl.setUpdateThrottle(500L);
        return cl;
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader loader) {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createPage(MessageSessionActivity.class.getSimpleName());
        try {
            // The new page slides in from the left while the old one stays still; onBackPressed
            // plays the matching exit.
            overridePendingTransition(R.anim.slide_left_enter, R.anim.no_slide);
            setContentView(R.layout.message_session_layout);
            listContext = getIntent().getParcelableExtra("listContext");
            conversationId = getIntent().getStringExtra("conversation_id");
            serverId = getIntent().getStringExtra("server_id");
            firstLevelDetail = getIntent().getBooleanExtra("first_level_detail",true);
            fromSession = getIntent().getBooleanExtra("is_from_session", false);


            // A missing listContext extra throws here, and the catch below finishes the activity.
            boolean isSessionOn = ModelManager.getInstance(getApplicationContext()).getMailItemModel().isSessionMailbox(listContext.mailboxId);

            ShortMessage twpMailItem = ModelManager.getInstance(getApplicationContext()).getMailItemModel().getMailItemByServerId(serverId);

            // In a session mailbox on a first-level open, the single item is replaced by its
            // conversation, looked up with the first item's mConversationId. A null first lookup
            // makes this dereference throw, which ends in the catch.
            if(isSessionOn && firstLevelDetail){
                twpMailItem = ModelManager.getInstance(getApplicationContext()).getMailItemModel().getMailItemConversationByServerId(serverId,listContext.mailboxId,twpMailItem.mConversationId);
            }

            if (twpMailItem == null) {
                finish();
                return;
            }
            showMessage(twpMailItem,listContext.mailboxId);
        } catch (Exception e){
            finish();
        }
    }

    private void showFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.message_content, fragment);
        // commitAllowingStateLoss lets showMessage replace the fragment even after state was
        // saved, for example after a page-up or page-down click. The change may then be missing
        // after a restore.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        // Only session fragments are stored. Attaching a MessageViewFragment leaves the field
        // pointing at the previous session fragment, if there was one.
        if (fragment instanceof MessageSessionFragment) {
            this.fragment = (MessageSessionFragment) fragment;
        }
    }

    @Override
    public void onBackPressed() {
        boolean shouldBack = false;
        // The fragment gets the first chance: if it was in edit mode, leaving edit mode consumes
        // the back press and the activity stays open.
        if (fragment != null) {
            shouldBack = fragment.handleBackInEdit();
        }
        if (!shouldBack) {
            int enterAnim = R.anim.no_slide;
            int exitAnim = R.anim.slide_left_exit;
            // Mode 1 uses the long exit and no enter animation, for example after the fragment's
            // slide view has been swiped away.
            if (backAnimMode == 1) {
                exitAnim = R.anim.slide_left_exit_long;
                enterAnim = 0;
            }
            super.onBackPressed();
            // This is called after super.onBackPressed so that it overrides the finish transition.
            overridePendingTransition(enterAnim, exitAnim);
        }
    }

    /**
     * Called by MessageSessionFragment just before it triggers a back press when its slide view is
     * dismissed.
     */
    public final void setBackAnimLong(int mode) {
        backAnimMode = 1;
    }

    public final void showMessage(ShortMessage msg, long folderId) {
        // A null item is ignored, so a page-up or page-down with no neighbouring message leaves
        // the current page as it is.
        if(msg!=null) {
            conversationId = msg.mConversationId;
            // An item holding several messages, for example a conversation of 3, gets the list
            // fragment with the list context, conversation id and item. An item holding one
            // message gets the detail page.
            if(msg.size()>1){
                //show detail list
                String conversationId = msg.mConversationId;
                Fragment fragment = new MessageSessionFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("listContext", listContext);
                bundle.putString("conversation_id", conversationId);
                fragment.setArguments(bundle);
                ((MessageSessionFragment)fragment).setMessage(msg);
                showFragment(fragment);
            } else {
                //show detail page
                String messageId = msg.mServerId;
                MessageViewFragment messageViewFragment = MessageViewFragment.newInstanceForServerId(messageId);
                messageViewFragment.setMessage(msg);
                messageViewFragment.setFromSession(fromSession);
                messageViewFragment.setListContext(listContext);
                showFragment(messageViewFragment);
                // The read time is recorded for every folder id except -7.
                if(folderId!= -7L){
                    long readTime = System.currentTimeMillis();
                    AccountObserverHub hub = AccountObserverHub.getInstance(MessageSessionActivity.this);
                    hub.saveReadTime(messageId, readTime);
                }
            }
        }
    }

}
