/*
 * Decides, after sign-in, whether the device can go straight on or must fetch a new client
 * certificate, and then routes the user to the next screen. apply() sets two flags and checks for
 * the certificate file and device authorization; if either check fails, startApplyDevice()
 * downloads the certificate, stores its password and file, and then either loads the
 * public-account list or calls gotoTarget(). A result code of 102 triggers a token refresh and a
 * retry of the download. Other failures show a dialog that sends the user back to login. The
 * static mAccountList is the hand-off to SDKAccountActivity, which reads it in onCreate and clears
 * it in onDestroy.
 */
package com.alibaba.securitysdk.activity;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.alibaba.securitysdk.common.SDKGlobal;
import com.alibaba.securitysdk.common.SDKResource;
import com.alibaba.securitysdk.db.SDKDbHelper;
import com.alibaba.securitysdk.exception.NetworkException;
import com.alibaba.securitysdk.exception.ServiceException;
import com.alibaba.securitysdk.http.DefaultCallbackImpl;
import com.alibaba.securitysdk.http.SDKServiceManager;
import com.alibaba.securitysdk.model.AccessToken;
import com.alibaba.securitysdk.model.AccessTokenData;
import com.alibaba.securitysdk.model.CertificateBean;
import com.alibaba.securitysdk.model.CertificateData;
import com.alibaba.securitysdk.model.PublicAccount;
import com.alibaba.securitysdk.model.PublicAccountBean;
import com.alibaba.securitysdk.util.SDKEnviroment;
import com.alibaba.securitysdk.util.StringUtils;
import com.alibaba.securitysdk.widget.SDKDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ApplyDevice {
	/**
	 * These ints are error codes, not exception types. In expression position their names hide the
	 * imported exception classes, so showFailedDialog(NetworkException, ...) passes 2. In
	 * parameter declarations such as onNetworkException(NetworkException e), the names still mean
	 * the exception types.
	 */
	private static final int IOException = 0;
	private static final int ServiceException = 1;
	private static final int NetworkException = 2;
	private static final int DEVICE_DELETE = 3; //设备被删除
	private FragmentActivity mSource;
	private Class<?> mTarget;
	private boolean mIsGoLocus = false;
	private boolean mIsShowDialog = true;
	/**
	 * Filled by getAccountList() before gotoAccountChoose() runs. SDKAccountActivity copies it in
	 * onCreate and sets it back to null in onDestroy.
	 */
	public static List<PublicAccount> mAccountList;

	/**
	 * 新设备申请调用
	 * 
	 * @param source
	 *            宿主Activity
	 * @param target
	 *            目标Activity
	 */
	public ApplyDevice(FragmentActivity source, Class<?> target) {
		mSource = source;
		mTarget = target;
	}

	/**
	 * 新设备申请进卡
	 * 
	 * @param isGoLocus
	 *            是否直接跳转到设置本地开锁界面
	 * @param isshowdialog
	 *            是否显示进度条
	 */
	public void apply(boolean isGoLocus, boolean isshowdialog) {
		// These flags are stored because later steps read them after the network calls return:
		// mIsShowDialog when building each callback, and mIsGoLocus in gotoTarget().
		mIsGoLocus = isGoLocus;
		mIsShowDialog = isshowdialog;

		int certStatus = getCertStatus();
		boolean isAuthorized = SDKDbHelper.getInstance().isDeviceAuthorized(); //判断设备是否被删除

		// Both checks must pass to skip the download. For example, a certificate file that exists
		// on a device that is no longer authorized still leads to startApplyDevice().
		if (certStatus == 0 && isAuthorized) { // 证书检测成功 不用申领卡
			gotoTarget();
		} else { // 重新申领卡
			startApplyDevice();
		}
	}

	/**
	 * Only checks that a file exists at the configured path; its contents are not validated.
	 * Returns 0 when the file is present and -1 when it is not.
	 */
	private int getCertStatus() {
		// 判断申领卡文件是否存在
		File file = new File(SDKGlobal.getInstance().getCertFileName());
		if (file.exists()) {
			return 0;
		} else
			return (-1);
	}

	private void startApplyDevice() {
		String strTitle = mSource.getString(SDKResource.getString(mSource,
				"sdk_hint"));
		String strMsg = mSource.getString(SDKResource.getString(mSource,
				"sdk_wait"));

		SDKGlobal.getInstance().downloadCertificate(
				new DefaultCallbackImpl<CertificateBean>(mSource,
						mIsShowDialog, strTitle, strMsg) {

					@Override
					public void onSuccess(CertificateBean certificateBean) {
						// The handler has four outcomes. Success with data stores the certificate.
						// Success with null data, or any code other than 102, shows a
						// DEVICE_DELETE failure with the server reason. Code 102 refreshes the
						// token and retries.
						if (certificateBean.isSuccess()) {
							CertificateData mCertificateData = certificateBean
									.getData();
							if (mCertificateData != null) {
								String p12_pwd = mCertificateData.getP12_pwd();
								String base64_p12 = mCertificateData
										.getP12_file();
								// 保存密码
								SDKDbHelper.getInstance().saveP12Password(
										p12_pwd);
								try {
									// 保存证书
									SDKDbHelper.getInstance().saveP12File(
											base64_p12);
									
									// 判断账户类型，进入不同模式
									int publicAccount = SDKDbHelper.getInstance().getPBAccountCount();
									String filterType= SDKDbHelper.getInstance().getFilterType();
									// The account chooser is tried only when a filter type is set
									// and at least one public account exists. For example, filter
									// "EMAIL" with a count of 0 goes straight to gotoTarget().
									if (StringUtils.isNotEmpty(filterType) && publicAccount > 0) {//三方账户
										getAccountList();
									} else {//普通账户
										gotoTarget();
									}
								} catch (Exception e) {
									e.printStackTrace();
									showFailedDialog(IOException,
											getStringByInvoke("sdk_device_apply_failed"));
								}
							} else {
								showFailedDialog(DEVICE_DELETE,certificateBean.getReason());
							}
						} else if (102 == certificateBean.getCode()) {
							// The download is retried only when the refreshed token data holds a
							// non-empty access token. A failed refresh shows the refresh reason as
							// a DEVICE_DELETE failure.
							SDKGlobal.getInstance().refreshAccessToken(new DefaultCallbackImpl<AccessToken>() {
	                            @Override
	                            public void onSuccess(AccessToken accessToken) {
	                                if (accessToken.isSuccess())
	                                {
	                                    AccessTokenData data = accessToken.getData();
	                                    if (data != null && StringUtils.isNotEmpty(data.getAccessToken()))
	                                    {
	                                        startApplyDevice();
	                                    }
	                                } else {
	                                	showFailedDialog(DEVICE_DELETE,accessToken.getReason());
	                                }
	                            }
	                            });
						} else {
							showFailedDialog(DEVICE_DELETE,certificateBean.getReason());
						}
					}
					@Override
					public void onNetworkException(NetworkException e) {
						// The default handling runs first; the failure dialog, which ends by
						// returning to login, comes after it.
						super.onNetworkException(e);
						showFailedDialog(NetworkException,
								getStringByInvoke("sdk_device_apply_failed"));
					}

					@Override
					public void onServiceException(ServiceException e) {
						super.onServiceException(e);
						showFailedDialog(ServiceException,
								getStringByInvoke("sdk_device_apply_failed"));
					}
				});
	}

	/**
	 * Does nothing if the source is gone or finishing; if the dialog can't be shown, it returns to
	 * login at once. Dismissal always returns to login, and only DEVICE_DELETE forwards the reason
	 * as the tip (others pass null).
	 */
	private void showFailedDialog(final int errorType, final String reason ) {
		try {
			if (null == mSource || mSource.isFinishing()) {
				return;
			}
			SDKDialogFragment sdkDialogFragment = SDKDialogFragment
					.newInstance(null, reason,
							true);
			sdkDialogFragment.SetCommonDialogListener(new SDKDialogFragment.CommonDialogListener() {
				@Override
				public void onDismiss(boolean buttonType) {
					String content = null;
					switch (errorType) {
					case DEVICE_DELETE://解绑防盗
						content = reason;
						break;
					default:
						break;
					}
					failedGobackToLogin(content);
				}
			});
			sdkDialogFragment.show(mSource.getSupportFragmentManager(),"sdkDialog");
		} catch (Throwable e) {
			failedGobackToLogin(errorType == DEVICE_DELETE ? reason : null);
			
		}
	}
	
	/**
	 * Looks up a string resource id by its name through SDKResource and returns the localized
	 * text.
	 */
	private String getStringByInvoke(String id) {
		return mSource.getString(SDKResource.getResourceId(mSource,
				SDKResource.ResType.string, id));
	}

	private void gotoTarget() {
		// The gesture-lock setup screen opens when isGoLocus was requested or no gesture password
		// is stored. Otherwise the target activity starts with CLEAR_TOP. Both paths finish the
		// host activity.
		if (mIsGoLocus
				|| StringUtils.isEmpty(SDKDbHelper.getInstance().getFocusPassword())) {
			SDKAuthActivity.launchForSetting(mSource);
			mSource.finish(); // 关闭宿主界面
		} else {
			final Intent intent = new Intent(mSource, mTarget);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mSource.startActivity(intent);
			mSource.finish();

		}
	}

	/**
	 * SDKAccountActivity reads the static mAccountList in onCreate, so the list must be filled
	 * before this is called.
	 */
	private void gotoAccountChoose() {
		final Intent intent = new Intent(mSource, SDKAccountActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mSource.startActivity(intent);
		mSource.finish();
	}

	// 获取公共账户列表
	private void getAccountList() {
		String strTitle = mSource.getString(SDKResource.getString(mSource,
				"sdk_hint"));
		String strMsg = mSource.getString(SDKResource.getString(mSource,
				"sdk_wait"));
		String accessToken = SDKDbHelper.getInstance().getAccessToken();
		SDKServiceManager.init();
		SDKServiceManager.getAuthService().getPublicAccountList(
				accessToken,
				new DefaultCallbackImpl<PublicAccountBean>(mSource,
						mIsShowDialog, strTitle, strMsg) {
					@Override
					public void onSuccess(PublicAccountBean publicAccountBean) {
						if (publicAccountBean.isSuccess()
								&& publicAccountBean.getData() != null) {
							// With the EMAIL filter, only users with at least one email address
							// are kept. With OTHER, the full user list is taken. Any other value
							// leaves mAccountList as it was.
							if (SDKDbHelper.getInstance().getFilterType().equals(SDKEnviroment.FilterType.EMAIL.toString())) {
								mAccountList = new ArrayList<PublicAccount>();
								for (PublicAccount publicAccount : publicAccountBean
										.getData().getUserAccounts().getUsers()) {
									String[] emails = publicAccount.getEmails();
									if (emails != null && emails.length > 0) {
										mAccountList.add(publicAccount);
									}
								}
							} else if (SDKDbHelper.getInstance()
									.getFilterType()
									.equals(SDKEnviroment.FilterType.OTHER.toString())) {
								mAccountList = publicAccountBean.getData()
										.getUserAccounts().getUsers();
							}

							// An empty result falls through to the normal target. For example, an
							// EMAIL filter over three users who have no emails gives an empty list
							// and calls gotoTarget().
							if (mAccountList != null && mAccountList.size() > 0) {
								gotoAccountChoose();
							} else {
								gotoTarget();
							}

						} else {
							gotoTarget();
						}
					}

					// A failed account lookup does not block the user; both exception paths
					// continue as a normal account.
					@Override
					public void onServiceException(ServiceException e) {
						gotoTarget();
					}

					@Override
					public void onNetworkException(NetworkException e) {
						gotoTarget();
					}
				});
	}

	/**
	 * Opens the login screen with request code 0 and the optional tip text, then closes the host
	 * activity.
	 */
	private void failedGobackToLogin(String tips) {
		// 带上提示语
		SDKLoginActivity.launch(mSource,0,tips);
		mSource.finish();
	}

}
