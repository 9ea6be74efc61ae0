/*
 * Lists the public accounts that ApplyDevice prepared and lets the user continue either as one of
 * them or as their own account. onCreate takes the shared static list, and the refresh view can
 * fetch the list again from the server. Tapping an available row runs account_login(), which
 * exchanges the current access token for that account's tokens, stores them, and calls
 * gotoTarget(). Tapping the private-account label calls gotoTarget() directly. gotoTarget() opens
 * gesture-lock setup or the configured start class, depending on the global setting.
 */
package com.alibaba.securitysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.securitysdk.common.SDKGlobal;
import com.alibaba.securitysdk.common.SDKResource;
import com.alibaba.securitysdk.db.SDKDbHelper;
import com.alibaba.securitysdk.exception.NetworkException;
import com.alibaba.securitysdk.exception.ServiceException;
import com.alibaba.securitysdk.http.DefaultCallbackImpl;
import com.alibaba.securitysdk.http.SDKServiceManager;
import com.alibaba.securitysdk.model.CommonBean;
import com.alibaba.securitysdk.model.PublicAccount;
import com.alibaba.securitysdk.model.PublicAccountBean;
import com.alibaba.securitysdk.util.SDKEnviroment;
import com.alibaba.securitysdk.widget.SDKDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class SDKAccountActivity extends FragmentActivity {
	/**
	 * The adapter reads this field on every call, so replacing it and calling notifyDataSetChanged
	 * updates the rows.
	 */
	private List<PublicAccount> mAccountList;
	private ListView mListView;
	private View mProgress, mRefreshView, mPrivateView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(SDKResource.getLayout(this, "sdk_account_list"));
		initUI();
		// Runs after initUI() because showListView() uses the views found there. The list is taken
		// from ApplyDevice's static field, which onDestroy clears.
		mAccountList = ApplyDevice.mAccountList;
		showListView();
	}

	@Override
	protected void onDestroy() {
		if (mProgress != null && mProgress.getVisibility() == View.VISIBLE) {
			mProgress.setVisibility(View.GONE);
		}
		// Releases the shared list so a later launch does not show stale accounts.
		ApplyDevice.mAccountList = null;
		super.onDestroy();
	}

	private void initUI() {
		((TextView) findViewById(SDKResource.getId(this, "title_text")))
				.setText(SDKResource.getString(this, "sdk_account_title"));
		((TextView) findViewById(SDKResource.getId(this, "sdk_account_private")))
				.setText(SDKDbHelper.getInstance().getUserId());

		mListView = (ListView) findViewById(SDKResource.getId(this,
				"sdk_account_list"));
		// The adapter is attached before mAccountList is assigned; getCount() returns 0 while the
		// list is null.
		mListView.setAdapter(new AccountListAdapter(SDKAccountActivity.this));
		mListView.setOnItemClickListener(new InternalItemClickListener());

		mProgress = findViewById(SDKResource.getId(this, "sdk_account_probar"));

		mRefreshView = findViewById(SDKResource.getId(this, "sdk_account_refresh"));
		mRefreshView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the list and the refresh view while the request runs; each callback calls
				// showListView() to restore them.
				showProgressView();
				getAccountList();
			}
		});

		mPrivateView = findViewById(SDKResource.getId(this, "sdk_account_private"));
		mPrivateView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoTarget();
			}
		});
	}

	// 获取公共账户列表
		private void getAccountList() {
			String accessToken = SDKDbHelper.getInstance().getAccessToken();
			SDKServiceManager.init();
			SDKServiceManager.getAuthService().getPublicAccountList(
					accessToken,
					new DefaultCallbackImpl<PublicAccountBean>() {
						@Override
						public void onSuccess(
								PublicAccountBean publicAccountBean) {
							if (publicAccountBean.isSuccess()
									&& publicAccountBean.getData() != null) {
								// Unlike ApplyDevice, every filter value other than EMAIL takes
								// the full user list.
								if (SDKDbHelper.getInstance().getFilterType().equals(SDKEnviroment.FilterType.EMAIL.toString())) {
									mAccountList = new ArrayList<PublicAccount>();
									for (PublicAccount publicAccount : publicAccountBean
											.getData().getUserAccounts()
											.getUsers()) {
										String[] emails = publicAccount
												.getEmails();
										if (emails != null && emails.length > 0) {
											mAccountList.add(publicAccount);
										}
									}
								} else {
									mAccountList = publicAccountBean.getData()
											.getUserAccounts().getUsers();
								}

								// The adapter is notified only for a non-empty list;
								// showListView() runs afterward in every success case and decides
								// between the list and the refresh view.
								if (mAccountList != null
										&& mAccountList.size() > 0) {
									((AccountListAdapter) mListView
											.getAdapter())
											.notifyDataSetChanged();
								}
								
							} else {
								// The dialog is shown with isLogout false, so dismissing it keeps
								// the user on this screen.
								showMsgDialog(publicAccountBean.getReason(),
										false);
							}
							showListView();
						}

						@Override
						public void onServiceException(ServiceException e) {
							showListView();
							super.onServiceException(e);
							Toast.makeText(getApplicationContext(),
									getString(SDKResource.getString(SDKAccountActivity.this, "sdk_login_system_error")),
									Toast.LENGTH_LONG).show();
						}

						@Override
						public void onNetworkException(NetworkException e) {
							showListView();
							super.onNetworkException(e);
						}
					});
		}
		
	/**
	 * Shows the list by default, then swaps it for the refresh view when there is nothing to show.
	 * After a successful refresh, showProgressView() has already hidden the refresh view.
	 */
	private void showListView() {
		mProgress.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		if(mAccountList==null || mAccountList.isEmpty()) {
			mRefreshView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
	}

	private void showProgressView() {
		mProgress.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		mRefreshView.setVisibility(View.GONE);
	}

	class AccountListAdapter extends BaseAdapter {

		private Context mContext;

		public AccountListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return mAccountList != null ? mAccountList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the account; rows read mAccountList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						SDKResource.getLayout(mContext, "sdk_account_item"), null);
				holder.accountText = (TextView) convertView
						.findViewById(SDKResource.getId(mContext, "sdk_account_item_txt"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Only the value "T" marks an account as available. Available rows keep the default
			// background; any other value greys the row with RGB(243,243,243) and appends the
			// "unavailable" text.
			if ("T".equals(mAccountList.get(position).getAvailable())) {
				convertView.setBackgroundResource(0);
				holder.accountText.setText(mAccountList.get(position).getAccount());
			} else {
				convertView.setBackgroundColor(Color.rgb(243, 243, 243));
				holder.accountText.setText(mAccountList.get(position)
						.getAccount()
						+ mContext.getString(SDKResource.getString(mContext, 
						"sdk_account_pb_unavailable")));
			}

			return convertView;
		}

		class ViewHolder {
			TextView accountText;
		}
	}

	class InternalItemClickListener implements
			android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Taps on unavailable rows are ignored.
			if ("T".equals(mAccountList.get(position).getAvailable())) {
				account_login(mAccountList.get(position).getAccount());
			}
		}
	}

	// 公共账户登陆
		private void account_login(final String account) {
			SDKServiceManager.init();
			String accessToken = SDKDbHelper.getInstance().getAccessToken();
			SDKServiceManager.getAuthService().exchangePublicAccountAccessToken(
					accessToken,
					account,
					new DefaultCallbackImpl<CommonBean>() {
						@Override
						public void onSuccess(CommonBean mLoginModel) {
							// Success requires a non-null result, a success flag, and data. The
							// chosen account is saved before the new tokens are passed to
							// passSecondAuth.
							if (mLoginModel != null && mLoginModel.isSuccess()
									&& mLoginModel.getData() != null) {
								// 保存当前账户类型
								SDKDbHelper.getInstance()
										.setCurrentPBAccount(account);
								SDKDbHelper.getInstance().passSecondAuth(
										mLoginModel.getData().getAccessToken(),
										mLoginModel.getData().getRefreshToken());

								gotoTarget();
							} else {
								// Failures pass isLogout true, so confirming the dialog returns to
								// login.
								showMsgDialog(mLoginModel == null ? null : mLoginModel.getReason(), true);
							}
						}

						@Override
						public void onServiceException(ServiceException e) {
							super.onServiceException(e);
							showMsgDialog(getString(SDKResource.getString(SDKAccountActivity.this,
									"sdk_login_system_error")), true);
						}

						@Override
						public void onNetworkException(NetworkException e) {
							super.onNetworkException(e);
							showMsgDialog(getString(SDKResource.getString(SDKAccountActivity.this,
									"sdk_network_error")), true);
						}
					});
		}
	
	private void gotoTarget() {
		// Decided by the global isNeedLocusPwd flag, whereas ApplyDevice checks whether a gesture
		// password is already stored.
		if (SDKGlobal.getInstance().isNeedLocusPwd()) {
			SDKAuthActivity.launchForSetting(this);
			finish(); // 关闭当前界面
		} else {
			final Intent intent =new Intent(this,SDKGlobal.getInstance().getStartClass());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
			this.finish();

		}
	}
	
	/**
	 * Does nothing if the activity is finishing. Any error while showing the dialog is swallowed,
	 * which leaves the user on this screen.
	 */
	private void showMsgDialog(String errorMessage, final boolean isLogout) {
		try {
			if (this.isFinishing()) {
				return;
			}
			SDKDialogFragment sdkDialogFragment = SDKDialogFragment
					.newInstance(null, errorMessage,
							true);
			sdkDialogFragment.SetCommonDialogListener(new SDKDialogFragment.CommonDialogListener() {
				@Override
				public void onDismiss(boolean buttonType) {
					// Returns to login only when the dialog's button result is true and the caller
					// asked for logout; any other dismissal keeps the activity open.
					if(buttonType && isLogout) { //需要退出回登陆界面
						SDKLoginActivity.launch(SDKAccountActivity.this);
						SDKAccountActivity.this.finish();
					}
				}
			});
			sdkDialogFragment.show(this.getSupportFragmentManager(),"sdkDialog");
		} catch(Throwable e) {
			
		}
	}
}
