/*
 * Lets the user pick a beebox label for the current account, or create a new one, and hands the
 * choice back through the activity result. onCreate reads the preselected label from the intent,
 * wires the views and calls loadLabels, which registers a tag displayer and a LabelGroupModel
 * content observer. Both observers hold the activity only weakly and check the destroyed and
 * stopped flags before touching the UI. Tapping a label opens SelectBeeboxContactActivity with
 * request code 1001, and its OK result is forwarded with the label added. Cancelling the search in
 * the create panel with text entered creates a tag through TagApi and finishes with it.
 */
package com.alibaba.alimei.beebox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.alimei.ui.library.activity.base.BaseUserTrackFragmentActivity;
import com.alibaba.alimei.framework.AlimeiContentObserver;
import com.alibaba.alimei.framework.datasource.DataGroupModel;
import com.alibaba.alimei.framework.displayer.DisplayerObserver;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.api.TagApi;
import com.alibaba.alimei.sdk.displayer.AbsTagDisplayer;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.LabelGroupModel;
import com.alibaba.alimei.sdk.model.LabelModel;
import com.alibaba.alimei.sdk.model.MailTagModel;
import com.alibaba.alimei.util.ToastUtils;
import com.alibaba.alimei.widget.SearchView;
import com.alibaba.alimei.widget.mail.CustomAlertDialog;
import com.alibaba.cloudmail.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.account.api.Callback2;
import app.account.api.FrameworkFacade;
import app.account4.AlimeiSdkProxy;

public class SelectBeeboxActivity extends BaseUserTrackFragmentActivity implements View.OnClickListener {
    /**
     * The label goes in under "extra.current.select.label", the key onCreate reads to preselect it
     * in the adapter.
     */
    public static void start(Activity activity, LabelModel currentLbel, int requestCode) {
        Intent intent = new Intent(activity, SelectBeeboxActivity.class);
        intent.putExtra("extra.current.select.label", currentLbel);
        activity.startActivityForResult(intent, requestCode);
    }

    private View backView;
    private ListView beeboxListView;
    private View footerView;
    private BeeboxAdapter adapter;
    private View addHeaderView;

    private View contentView;
    private View createBeeboxView;
    private View createBeeboxContentView;
    private EditText searchEdit;
    private SearchView searchView;
    private View cancelButton;

    /**
     * labelDisplayer, contentObserver and displayerObserver are created lazily in loadLabels and
     * reused on later calls; unregisterObservers clears only contentObserver.
     */
    private AbsTagDisplayer labelDisplayer = null;
    private AlimeiContentObserver contentObserver = null;
    private DisplayerObserver displayerObserver;
    private String accountName;
    /**
     * Set true by unregisterObservers and false by loadLabels; async callbacks check it and skip
     * dismissing dialogs and refreshing lists while it is true.
     */
    private boolean stopped;
    /**
     * Starts as the label from the intent, or null if none was passed. An item click replaces it,
     * and onActivityResult attaches it to the result.
     */
    private LabelModel selectedLabel;
    private UserAccountModel userAccount;
    /**
     * Set in onDestroy after the observers are unregistered; the static observer classes read it
     * because they cannot tell otherwise whether the activity is gone.
     */
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alm_select_beebox);

        if (getIntent() != null && getIntent().hasExtra("extra.current.select.label")) {
            selectedLabel = ((LabelModel) getIntent().getParcelableExtra("extra.current.select.label"));
        }
        // initViews must run first, because the displayer callbacks started from initData write
        // into beeboxListView.
        initViews();
        initData();
    }

    private void initViews() {
        backView = findViewById(R.id.title_back);
        beeboxListView = (ListView) findViewById(R.id.beeboxListView);
        contentView = findViewById(R.id.contentView);
        createBeeboxView = findViewById(R.id.createBeeboxView);
        createBeeboxContentView = findViewById(R.id.createBeeboxContentView);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchView = (SearchView) findViewById(R.id.create_container);
        cancelButton = findViewById(R.id.cancel_button);
        addHeaderView = findViewById(R.id.header_add);

        // The footer is inflated against the list with attachToRoot false so it gets list layout
        // params. It is added before any adapter is set, since the adapter is assigned only in the
        // displayer callbacks.
        footerView = this.getLayoutInflater().inflate(R.layout.alm_select_beebox_item_footer, beeboxListView, false);
        beeboxListView.addFooterView(footerView);
        beeboxListView.setFooterDividersEnabled(false);
        // footerView is re-pointed at the footer_no_select view inside the footer, the id onClick
        // matches to finish with no beebox (looked up in the footer: the list holds it only once laid out).
        footerView = footerView.findViewById(R.id.footer_no_select);
        footerView.setOnClickListener(this);

        createBeeboxContentView.setOnClickListener(this);
        addHeaderView.setOnClickListener(this);
        backView.setOnClickListener(this);

        searchView.setOnSearchListener(searchListener);

        beeboxListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter reads the position directly. Footer rows come after the labels, so
                // label positions match the adapter's indexes.
                LabelModel label = adapter.getLabel(position);
                selectedLabel = label;
                adapter.setSelectedLabel(selectedLabel);

                // Request code 1001 is the one onActivityResult matches; the contact screen
                // decides the final result.
                SelectBeeboxContactActivity.start(SelectBeeboxActivity.this, label, 1001);
            }
        });
    }

    private void initData() {
        adapter = new BeeboxAdapter(this, selectedLabel);

        // The account is kept in userAccount because tag creation later needs its accountName.
        userAccount = FrameworkFacade.getAccountApi().getCurrentUserAccount();
        loadLabels(userAccount.accountName);
    }

    /**
     * On the first call this creates the observers, registers them and force-reloads the
     * displayer. Later calls, such as those from LabelGroupObserver, find every object already
     * set, so they only store the account name and clear stopped. No second reload is triggered.
     */
    private void loadLabels(String accountName) {
        this.accountName = accountName;
        stopped = false;

        if(displayerObserver == null) {
            displayerObserver = new ActivityDisplayerObserver(this);
        }

        if(contentObserver == null) {
            contentObserver = new LabelGroupObserver(this, this.accountName);
            FrameworkFacade.addContentObserver(LabelGroupModel.class, contentObserver);
        }

        if(labelDisplayer == null) {
            labelDisplayer = AlimeiSdkProxy.getTagDisplayer(this.accountName);
            labelDisplayer.registerObserver(displayerObserver);
            labelDisplayer.forceReload();
        }
    }

    /**
     * Setting stopped makes pending SDK and displayer callbacks skip their UI work. The content
     * observer and the displayer observer are unregistered here.
     */
    public void unregisterObservers() {
        stopped = true;

        if(contentObserver != null) {
            FrameworkFacade.removeContentObserver(LabelGroupModel.class, contentObserver);
            contentObserver = null;
        }

        if(labelDisplayer != null && displayerObserver != null) {
            labelDisplayer.unregisterObserver(displayerObserver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterObservers();
        destroyed = true;
    }

    @Override
    public void onClick(View v) {
        // header_add opens the create panel, focuses its edit box and raises the keyboard. A tap
        // on createBeeboxContentView lowers the keyboard and hides the panel again.
        if (v.getId() == R.id.footer_no_select) {
            finishWithNoBeebox();
        } else if (v.getId() == R.id.title_back) {
            cancel();
        } else if (v.getId() == R.id.header_add) {
            createBeeboxView.setVisibility(View.VISIBLE);
            searchEdit.requestFocus();
            showKeyboard(searchEdit);
        } else if (v.getId() == R.id.createBeeboxContentView) {
            hideKeyboard();
            createBeeboxView.setVisibility(View.GONE);
        }
    }

    private void cancel() {
        hideKeyboard();
        // RESULT_CANCELED with no data intent, unlike finishWithNoBeebox.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * RESULT_OK with an empty intent. The caller sees success but no PICKED_BEE_BOX extra, which
     * tells "no beebox" apart from a cancel.
     */
    private void finishWithNoBeebox() {
        hideKeyboard();
        Intent data = new Intent();
        this.setResult(Activity.RESULT_OK, data);
        this.finish();
    }

    /**
     * After tag creation selectedAddresses is null, so PACKED_ADDRESSES_STRING is put with a null
     * value.
     */
    private void finishWithResult(LabelModel selectedLabel, ArrayList<AddressModel> selectedAddresses) {
        hideKeyboard();
        Intent data = new Intent();
        data.putExtra("PICKED_BEE_BOX", selectedLabel);
        data.putExtra("PACKED_ADDRESSES_STRING", selectedAddresses);
        this.setResult(Activity.RESULT_OK, data);
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The contact screen always answers RESULT_OK, with addresses or with an empty intent, and
        // both cases end here with the clicked label added. Any other result, such as a plain back
        // press, leaves this list open. If data is null, the activity still finishes OK with no
        // data.
        if(requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                data.putExtra("PICKED_BEE_BOX", selectedLabel);
            }

            this.setResult(Activity.RESULT_OK, data);
            this.finish();
        }
    }

    /**
     * Built during construction, before onCreate. searchEdit is read only when a callback fires,
     * so the field being unset at this point is harmless. onCancelSearch is the only callback with
     * work to do.
     */
    private SearchView.OnSearchListener searchListener = new SearchView.OnSearchListener() {
        @Override
        public void onSubmitSearch(String query) {
        }

        @Override
        public void onFinishSearch() {
        }

        @Override
        public void onCancelSearch() {
            // With an empty edit box nothing happens and the panel stays as it is.
            if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                hideKeyboard();

                // The dialog is not cancelable, so the user waits until either callback dismisses
                // it.
                final CustomAlertDialog dialog = new CustomAlertDialog(SelectBeeboxActivity.this, true);
                dialog.setTitle(getString(R.string.alm_beebox_creating));
                dialog.setCancelable(false);
                dialog.setAnimation(false);
                dialog.show();

                Callback2<MailTagModel> listener = new Callback2<MailTagModel>() {
                    @Override
                    public void onSuccess(MailTagModel t) {
                        // If BeeboxAdapter.toLabel returns null, onLabelCreated shows the error
                        // toast instead of finishing.
                        onLabelCreated(BeeboxAdapter.toLabel(t));
                    }

                    public void onLabelCreated(LabelModel label) {
                        // Once stopped is true, for example after onDestroy, the dialog is neither
                        // dismissed nor is any result set.
                        if (!stopped) {
                            dialog.dismiss();

                            if (label != null) {
                                finishWithResult(label, null);
                            } else {
                                showToast(getString(R.string.alm_create_beebox_error));
                            }
                        }
                    }

                    @Override
                    public void onException(AlimeiSdkException exception) {
                        if (!stopped) {
                            dialog.dismiss();

                            String prefix = getString(R.string.alm_create_beebox_error);
                            String msg = exception.getErrorMsg();
                            // The SDK message is appended straight after the prefix with no
                            // separator.
                            showToast(prefix + msg);
                        }
                    }
                };

                // If no TagApi exists for the account nothing is sent, and the progress dialog
                // stays shown. A new beebox takes the first tag colour.
                TagApi tagApi = AlimeiSdkProxy.getTagApi(userAccount.accountName);
                if (tagApi != null) {
                    tagApi.addTag(searchEdit.getText().toString(),
                            getResources().getStringArray(R.array.mailbox_item_tag_color)[0], listener);
                }
            }
        }

        @Override
        public void beforeSearch() {
        }
    };

    private void showKeyboard(View view){
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is requested only while the input method manager reports active.
        if(imm.isActive()){
            imm.showSoftInput(view, 0);
        }
    }

    private void hideKeyboard(){
        try{
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            if(imm.isActive()){
                // getCurrentFocus returns null when no view has focus. The NullPointerException
                // that follows lands in the empty catch, so hideKeyboard then does nothing.
                imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }catch (Exception e){
        }
    }

    private void showToast(final String content) {
        ToastUtils.show(content);
    }

    /**
     * The weak reference lets the displayer outlive the activity without keeping it alive.
     * onDataChanged and onLoadSuccess do the same refresh; the other callbacks are ignored.
     */
    private static class ActivityDisplayerObserver implements DisplayerObserver {
        private WeakReference<SelectBeeboxActivity> activityRef;

        public ActivityDisplayerObserver(SelectBeeboxActivity activity) {
            activityRef = new WeakReference<SelectBeeboxActivity>(activity);
        }

        private SelectBeeboxActivity getActivity() {
            return activityRef.get();
        }

        @Override
        public void onLoadStarted() {

        }

        @Override
        public void onDataChanged() {
            SelectBeeboxActivity activity = getActivity();
            if (activity != null && !activity.destroyed) {
                if(!activity.stopped) {
                    // The adapter gets the displayer's full label list and is set on the list
                    // again each time. setAdapter resets the scroll position on every update.
                    activity.adapter.setLabels(activity.labelDisplayer.getAllDatas());
                    activity.beeboxListView.setAdapter(activity.adapter);
                    activity.beeboxListView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onPreloadSuccess() {

        }

        @Override
        public void onLoadSuccess() {
            SelectBeeboxActivity activity = getActivity();
            if (activity != null && !activity.destroyed) {
                if(!activity.stopped) {
                    activity.adapter.setLabels(activity.labelDisplayer.getAllDatas());
                    activity.beeboxListView.setAdapter(activity.adapter);
                    activity.beeboxListView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onLoadError(AlimeiSdkException e) {

        }
    }

    /**
     * Reacts to label-group changes by calling loadLabels on the activity, if it still exists and
     * is not destroyed.
     */
    private static class LabelGroupObserver implements AlimeiContentObserver {
        private WeakReference<SelectBeeboxActivity> activityRef;
        private WeakReference<String> accountNameRef;

        public LabelGroupObserver(SelectBeeboxActivity activity, String accountName) {
            activityRef = new WeakReference<SelectBeeboxActivity>(activity);
            accountNameRef = new WeakReference<String>(accountName);
        }

        private SelectBeeboxActivity getActivity() {
            return activityRef.get();
        }

        private String getAccountName() {
            return accountNameRef.get();
        }

        @Override
        public void onChanged(Class<? extends DataGroupModel> clazz, DataGroupModel dataGroup) {
            if(dataGroup instanceof LabelGroupModel) {
                LabelGroupModel labelGroupModel = (LabelGroupModel) dataGroup;
                String accountName = getAccountName();
                // Only a non-empty group for the same account counts. For example, a change for
                // another account's labels is ignored.
                if(!TextUtils.isEmpty(accountName) && !(labelGroupModel.isEmpty())
                        && labelGroupModel.getAccountName().equals(accountName)) {
                    SelectBeeboxActivity activity = getActivity();
                    if(activity != null && !activity.destroyed) {
                        activity.loadLabels(accountName);
                    }
                }
            }
        }
    }
}
