package com.alibaba.alimei.activity.setup.settings.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.alimei.activity.setup.settings.view.SetupCheckView;
import com.alibaba.alimei.fragment.AbsBaseFragment;
import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.account.AccountApi;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.api.FolderApi;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.cloudmail.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one row per account for choosing between the server ("web") signature and locally typed
 * text, and reads the choices back. onActivityCreated starts two async SDK calls. One finds the
 * default account's signature folder and asks the mail API to sync it. The other loads every
 * account into accounts and renders them into accountContainer. collectAccountSettings walks the
 * container's children in list order and writes signatureType and signature back into the same
 * models. signatureType 0 means local text; other values are treated as web.
 */
public class SignatureFragment extends AbsBaseFragment {
	
    private LinearLayout accountContainer;
    private String accountName;
    /**
     * The same list is rendered and later edited in place by collectAccountSettings, so its order
     * must match the container's children.
     */
    private ArrayList<UserAccountModel> accounts = new ArrayList<UserAccountModel>();

    public static SignatureFragment newInstance() {
        return new SignatureFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no default account the host is finished, but creation still goes on because there
        // is no return.
        accountName = AlimeiSdk.getAccountApi().getDefaultAccountName();
        if (TextUtils.isEmpty(accountName)) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.alm_setting_signature, null);
        accountContainer = (LinearLayout) contentView.findViewById(R.id.contentView);
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadSignatureFolder();
        loadAccounts();
    }
    
    private void loadSignatureFolder() {
    	AccountApi accountApi = AlimeiSdk.getAccountApi();
        if (accountApi != null) {
        	final UserAccountModel defualtAccount = accountApi.getDefaultUserAccount();
        	if (defualtAccount != null && defualtAccount.accountName != null) {
        		FolderApi folderApi = AlimeiSdk.getFolderApi(defualtAccount.accountName);
            	if (folderApi != null) {
            		// The result arrives through the listener. onException is empty, so a failed
            		// lookup is not reported.
            		folderApi.querySignatureFolder(new SDKListener<FolderModel>() {

						@Override
						public void onSuccess(FolderModel result) {
							handleSignatureFolder(result);
						}
						
						public void handleSignatureFolder(FolderModel result) {
							// With no folder there is nothing to sync.
							if (result == null) {
								return;
							}
							MailApi mailApi = AlimeiSdk.getMailApi(defualtAccount.accountName);
					        if (mailApi != null) {
					        	mailApi.startSyncSignatureMais(result.getId(), result.type);
					        }
						}

						@Override
						public void onException(SdkException exception) {
							
						}
					});
            	}
        	}
        }
    }

    private void loadAccounts() {
        AccountApi accountApi = AlimeiSdk.getAccountApi();
        if (accountApi != null) {
        	accountApi.queryAllAccounts(new SDKListener<List<UserAccountModel>>() {

				@Override
				public void onSuccess(List<UserAccountModel> result) {
					handleAccounts(result);
				}
				
				public void handleAccounts(List<UserAccountModel> result) {
					// The callback can arrive after the fragment is gone; this check stops it from
					// touching views then.
					if (!isFragmentValid()) {
                        return;
                    }
                    // A null result keeps the earlier list but still re-renders it.
                    if (result != null) {
                        accounts.clear();
                        accounts.addAll(result);
                    }
                    renderAccounts(accounts);
				}
				
				@Override
				public void onException(SdkException exception) {
					if (!isFragmentValid()) {
						return;
					}
					String message = exception.getMessage();
					// When the message is empty, the toast falls back to the exception's toString.
					Toast.makeText(getActivity(), TextUtils.isEmpty(message) ? exception.toString() : message, Toast.LENGTH_SHORT).show();
					
				}
			});
            
        }
    }

    private void renderAccounts(List<UserAccountModel> accounts) {
        // Old rows are cleared so repeated loads do not stack.
        accountContainer.removeAllViews();
        if (accounts != null) {
            for (int i = 0; i < accounts.size(); i++) {
                final UserAccountModel account = accounts.get(i);
                // A null account gets no row, which leaves fewer children than list entries.
                // collectAccountSettings then returns the list unedited.
                if (account == null) {
                    continue;
                }

                View itemView = getActivity().getLayoutInflater().inflate(R.layout.alm_setting_signature_item, null);

                TextView accountView = (TextView) itemView.findViewById(R.id.accountView);
                final SetupCheckView webCheckView = (SetupCheckView) itemView.findViewById(R.id.use_web_check_view);
                final SetupCheckView localCheckView = (SetupCheckView) itemView.findViewById(R.id.use_local_check_view);
                final EditText editText = (EditText) itemView.findViewById(R.id.edit_text);

                accountView.setText(account.accountName);

                final String useWebString = getString(R.string.alm_signature_use_web_label);
                String useLocalString = getString(R.string.alm_signature_use_local_label);
                // The web and local views act as a radio pair: clicking one checks it and unchecks
                // the other.
                webCheckView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        localCheckView.setChecked(false);
                        webCheckView.setChecked(true);
                    }
                });

                // Without web support, only the local option is shown and the text box stays
                // visible.
                if (account.supportWebSignature) {
                    localCheckView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            localCheckView.isChecked();
                            localCheckView.setChecked(true);
                            webCheckView.setChecked(false);
                        }
                    });
                    // The editor is visible only while local is checked.
                    localCheckView.setOnCheckedChangeListener(new SetupCheckView.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged3(SetupCheckView view, boolean isChecked) {
                            if (isChecked) {
                                editText.setVisibility(View.VISIBLE);
                            } else {
                                editText.setVisibility(View.GONE);
                            }
                        }
                    });
                    webCheckView.setVisibility(View.VISIBLE);
                    localCheckView.setVisibility(View.VISIBLE);

                    // 0 selects local text; any other value shows the web option checked.
                    if (account.signatureType == 0) {
                        editText.setVisibility(View.VISIBLE);
                        webCheckView.setLabelAndChecked(useWebString, false);
                        localCheckView.setLabelAndChecked(useLocalString, true);
                        editText.setVisibility(View.VISIBLE);
                        editText.setText(account.signature);
                    } else {
                        editText.setVisibility(View.GONE);
                        webCheckView.setLabelAndChecked(useWebString, true);
                        localCheckView.setLabelAndChecked(useLocalString, false);
                        editText.setVisibility(View.GONE);
                    }
                } else {
                    webCheckView.setVisibility(View.GONE);
                    localCheckView.setVisibility(View.VISIBLE);
                    // Both options start unchecked here; collectAccountSettings writes type 0 for
                    // such accounts whatever is checked.
                    webCheckView.setLabelAndChecked(useWebString, false);
                    localCheckView.setLabelAndChecked(useLocalString, false);
                    editText.setVisibility(View.VISIBLE);
                    editText.setText(account.signature);
                }

                accountContainer.addView(itemView);
            }
        }
    }

    public ArrayList<UserAccountModel> collectAccountSettings() {
        // If the counts differ, because rows were skipped or nothing has been rendered yet, the
        // models are returned unchanged.
        if (accounts == null || accounts.size() != accountContainer.getChildCount()) {
            return accounts;
        }

        // Rows are paired by index and then checked against the account name shown, so a row that
        // does not match is left alone.
        for (int i = 0; i < accounts.size(); i++) {
            UserAccountModel account = accounts.get(i);
            View itemView = accountContainer.getChildAt(i);
            if (account == null) {
                continue;
            }
            TextView accountView = (TextView) itemView.findViewById(R.id.accountView);
            SetupCheckView webCheckView = (SetupCheckView) itemView.findViewById(R.id.use_web_check_view);
            EditText editText = (EditText) itemView.findViewById(R.id.edit_text);
            if (account.accountName != null && account.accountName.equals(accountView.getText().toString())) {
                if (account.supportWebSignature) {
                    if (webCheckView.isChecked()) {
                        account.signatureType = 1;
                        // Choosing web clears the local text to an empty string.
                        account.signature = "";
                    } else {
                        account.signatureType = 0;
                        account.signature = editText.getText().toString();
                    }
                } else {
                    account.signatureType = 0;
                    account.signature = editText.getText().toString();
                }
            }
        }

        return accounts;
    }
}
