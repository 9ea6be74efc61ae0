/*
 * Runs the SDK sign-in screen: it either resumes a stored session or collects a user name and
 * password, then hands off to unlock-pattern setup, unlock-pattern identification, device binding
 * through ApplyDevice, or a second-authentication screen. onCreate toasts any error message passed
 * in the launching intent, calls SDKSSLContextHandler.recreateSSLContext, binds the views, and
 * then either blocks login during setup, tries autoLogin when a certificate file exists and the
 * device is authorized, or leaves the form for manual entry. Auto login and manual login both go
 * through callbacks on the auth service and write tokens, account data and a server time offset
 * into the shared SDKDbHelper store. Two layout groups, the form and a progress area, are swapped
 * by showLoginArea and showLoadingArea, and most failing branches end by showing the form again.
 */
package com.alibaba.securitysdk.activity;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.securitysdk.common.SDKGlobal;
import com.alibaba.securitysdk.common.SDKResource;
import com.alibaba.securitysdk.common.SDKResource.ResType;
import com.alibaba.securitysdk.db.SDKDbHelper;
import com.alibaba.securitysdk.exception.NetworkException;
import com.alibaba.securitysdk.exception.ServiceException;
import com.alibaba.securitysdk.http.DefaultCallbackImpl;
import com.alibaba.securitysdk.http.SDKServiceManager;
import com.alibaba.securitysdk.model.CommonBean;
import com.alibaba.securitysdk.model.CommonData;
import com.alibaba.securitysdk.model.LoginBean;
import com.alibaba.securitysdk.model.LoginData;
import com.alibaba.securitysdk.ssl.SDKSSLContextHandler;
import com.alibaba.securitysdk.util.AndTools;
import com.alibaba.securitysdk.util.CheckNet;
import com.alibaba.securitysdk.util.NetWorkUtil;
import com.alibaba.securitysdk.util.StringUtils;
import com.alibaba.securitysdk.widget.SDKDialogFragment;

import java.io.File;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.net.ssl.SSLHandshakeException;

public class SDKLoginActivity extends FragmentActivity {
	
	/**
	 * The form container and the progress container; showLoginArea and showLoadingArea always set
	 * one VISIBLE and the other GONE.
	 */
	private LinearLayout ll_login_area, ll_login_loading;
	public static final String USER_NAMES = "USER_NAMES";
	private AutoCompleteTextView et_login_user;
	private EditText et_login_password;
	private Button btn_login;
	private ImageView ssb_display;
	/**
	 * False while the password is masked; only showOrHidePassword flips it, after swapping the
	 * transformation method and icon.
	 */
	private boolean mbDisplayFlg = false;
	/**
	 * Normalized name saved by the click handler just before the request, because the login
	 * callbacks read it for dialog text and as the fallback real account.
	 */
	private String strLoginUserName = "";
	
	/**
	 * Each flag records whether its field currently holds text; the watchers enable the login
	 * button only when the second flag turns true while the other is already true.
	 */
	private boolean bLoginNameDone, bPwdDone;
	/**
	 * Greedy match of everything up to and including the last slash or backslash, so
	 * replaceAll("") keeps only the tail: "corp\\alice" becomes "alice" and "a/b\\c" becomes "c".
	 */
	private static Pattern pattern = Pattern.compile(".*[\\\\/]");
	
	/**
	 * Clears global login state before starting; FLAG_ACTIVITY_CLEAR_TOP reuses an existing
	 * instance in the task and removes the activities above it.
	 */
	public static void launch(Context context) {
		SDKGlobal.getInstance().logoutAll();
		
		Intent intent = new Intent(context, SDKLoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TASK with FLAG_ACTIVITY_NEW_TASK starts this screen in a fresh task,
	 * dropping the task's other activities and allowing a non-activity Context; CLEAR_TASK exists
	 * only from API 11, which the TargetApi annotation covers.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void launch(Context context, int deviceStatus, String errorMessage) {
		
	    //非209状态时清除所有信息
		if (209 != deviceStatus) {
            SDKGlobal.getInstance().logoutAll();
        }
		
        Intent intent = new Intent(context, SDKLoginActivity.class);
        intent.putExtra("deviceStatus", deviceStatus);
        intent.putExtra("errorMessage", errorMessage);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(SDKResource.getResourceId(this, ResType.layout, "sdk_login"));
		
		// ADJUST_RESIZE shrinks the layout above the keyboard so the button stays reachable, and
		// STATE_HIDDEN keeps the keyboard closed when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		//状态显示错误提示
        String errorMessage = getIntent().getStringExtra("errorMessage");
        if (StringUtils.isNotEmpty(errorMessage)) {
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
		
		// Runs before initUI and before any request this activity sends, so both autoLogin and
		// manual login come after it.
		SDKSSLContextHandler.recreateSSLContext();
		initUI();
		
		//闪屏中需要登陆
		if (!SDKGlobal.getInstance().isAlilang(this) && SDKGlobal.getInstance().isInSetup(this)) {
			Toast.makeText(this, SDKResource.getString(this, "sdk_net_setup"), Toast.LENGTH_LONG).show();
		} else if (isNotNeededLogin()){
			// Offline, WAP or 2G connections skip the server round trip and go straight to
			// validateSuccess, relying only on the local certificate and authorization flag
			// checked by isNotNeededLogin.
			if (CheckNet.hasInternet(this) && !NetWorkUtil.isWapOr2G(this)) {		//有网络，非wap
				autoLogin();
			} else {		//无网络，wap或2G，只底层验证是否有信任设备
				validateSuccess();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 使用本地access_token自动登录
	 */
	private void autoLogin() {
	    
	    // The progress area replaces the form before the request; the failure callbacks below
	    // switch back with showLoginArea.
	    showLoadingArea();
	    
	    // init is called before getAuthService here and again in asyncDoLogin, so each path gets a
	    // service after initialization.
	    SDKServiceManager.init();
        String access_token = SDKDbHelper.getInstance().getAccessToken();
        // Routing of the reply: success with data stores tokens, optionally exchanges a
        // public-account token, then calls validateSuccess; code 3 syncs time and retries; any
        // other code shows the reason and the form.
        SDKServiceManager.getAuthService().bucAutoLogin(access_token, new DefaultCallbackImpl<CommonBean>(this) {
            @Override
            public void onSuccess(CommonBean commonBean) {
                if (commonBean != null) {
                    if (commonBean.isSuccess() && commonBean.getData() != null) {
                        CommonData data = commonBean.getData();
                        SDKGlobal.getInstance().asyncDoSyncTime();
                        
                        //记住二次身份认证成功的access_token
                        if (StringUtils.isNotEmpty(data.getAccessToken())) {
                            // Stored tokens are replaced only when the reply carries a non-empty
                            // access token; the refresh token is saved alongside it.
                            SDKDbHelper.getInstance().passSecondAuth(data.getAccessToken(), data.getRefreshToken());
                        }

                        //验证公共账号
                        String pbAccount = SDKDbHelper.getInstance().getCurrentPBAccount();
                        // When a public account is selected, the access token read here comes
                        // after the save above, so a freshly returned personal token is the one
                        // exchanged for the public account's token.
                        if (StringUtils.isNotEmpty(pbAccount)) {
                            SDKServiceManager.getAuthService().exchangePublicAccountAccessToken(SDKDbHelper.getInstance().getAccessToken(), pbAccount, new DefaultCallbackImpl<CommonBean>() {

                                @Override
                                public void onSuccess(CommonBean commonBean) {
                                    if (commonBean != null && commonBean.isSuccess() && commonBean.getData() != null) {
                                        SDKDbHelper.getInstance().passSecondAuth(commonBean.getData().getAccessToken(), commonBean.getData().getRefreshToken());
                                        validateSuccess();
                                    } else {
                                        // A rejected exchange clears all login state and returns
                                        // to the form, toasting the reason when a bean came back.
                                        SDKGlobal.getInstance().logoutAll();
                                        if (commonBean != null) Toast.makeText(SDKLoginActivity.this, commonBean.getReason(), Toast.LENGTH_LONG).show();
                                        showLoginArea();
                                    }
                                }
                                
                                @Override
                                public void onServiceException(ServiceException serviceException) {
                                    // Service and network errors on the exchange still proceed
                                    // with whatever token is stored; validateSuccess runs before
                                    // the default error handling.
                                    validateSuccess();
                                    super.onServiceException(serviceException);
                                }
                                
                                @Override
                                public void onNetworkException(NetworkException networkException) {
                                    validateSuccess();
                                    super.onNetworkException(networkException);
                                }
                            });
                        } else {
                            validateSuccess();
                        }
                    } else {
                        // Code 3 path: fetch server time, store the offset, then call autoLogin
                        // again so the same request repeats with the new offset.
                        if (commonBean.getCode() == 3) {
                            SDKServiceManager.getAuthService().syncTime(new DefaultCallbackImpl<CommonBean>(SDKLoginActivity.this) {
                                @Override
                                public void onSuccess(CommonBean commonBean) {
                                    if (commonBean != null && commonBean.isSuccess() && commonBean.getData() != null) {
                                        String server_time = commonBean.getData().getServer_time();
                                        if (StringUtils.isNotEmpty(server_time)) {
                                            long now = new Date().getTime();
                                            
                                            // Offset is the parsed server_time minus local epoch
                                            // milliseconds; for example server_time "1000500" with
                                            // a local clock of 1000000 stores "500", and a
                                            // positive value means the server is ahead.
                                            long diffSeconds = Long.parseLong(server_time) - now; 

                                            //把时间差保存至DB
                                            SDKDbHelper.getInstance().saveServerDiffTime(String.valueOf(diffSeconds));
                                            
                                            autoLogin();
                                        }
                                    } else {
                                        //弹框过提示信息则重新登录
                                        if (commonBean != null) Toast.makeText(SDKLoginActivity.this, commonBean.getReason(), Toast.LENGTH_LONG).show();
                                        showLoginArea();
                                    }
                                }
                            });
                        } else {
                            // Status 209 keeps stored login data while every other code clears it;
                            // the reason is toasted in both cases.
                            if (209 != commonBean.getCode()) {
                                SDKGlobal.getInstance().logoutAll();
                            }
                            Toast.makeText(SDKLoginActivity.this, commonBean.getReason(), Toast.LENGTH_LONG).show();
                            showLoginArea();
                        }
                    }
                }
            }
            
            @Override
            public void onServiceException(ServiceException serviceException) {
                super.onServiceException(serviceException);
                showLoginArea();
            }
            
            @Override
            public void onNetworkException(NetworkException networkException) {
                super.onNetworkException(networkException);
                
                try {
                        // On a network error a dialog offers a retry: confirming calls autoLogin
                        // again, declining finishes the activity; any Throwable while building or
                        // showing the dialog falls back to the form.
                        SDKDialogFragment dialog = SDKDialogFragment.newInstance(
                            null, getString(SDKResource.getString(SDKLoginActivity.this, "sdk_network_error")), false);
                        dialog.SetCommonDialogListener(new SDKDialogFragment.CommonDialogListener() {
                            
                            @Override
                            public void onDismiss(boolean isConfirm) {
                                if (isConfirm) {
                                    autoLogin();
                                } else {
                                    finish();
                                }
                            }
                        });
    
                        // When the activity is already finishing the dialog is not shown.
                        if (!isFinishing()) {
                            dialog.show(getSupportFragmentManager(), "NetworkExceptionDialog");
                        }
                    } catch (Throwable e) {
                        showLoginArea();
                        
                    }
            }
        });
	}
	
	/**
	 * 设备已验证通过
	 */
	private void validateSuccess() {
        //未设置过解锁密码
        if (StringUtils.isEmpty(SDKDbHelper.getInstance().getFocusPassword())) {
            // Checked in priority order: no saved unlock pattern, then an expired unlock, then
            // device binding; the first two finish this activity so Back does not return to the
            // login screen.
            SDKAuthActivity.launchForSetting(SDKLoginActivity.this);
            SDKLoginActivity.this.finish();

            //锁屏过期，需要重新解锁
        } else if (SDKGlobal.getInstance().isNeedLocusPwd()) {
            SDKAuthActivity.launchForIdentify(SDKLoginActivity.this);
            SDKLoginActivity.this.finish();
            
            //直接进入主界面
        } else {
            //完成设备绑定
            new ApplyDevice(SDKLoginActivity.this,
                    SDKGlobal.getInstance().getStartClass()).apply(false, false);
        }
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Time sync starts each time the screen returns to the foreground, in addition to the call
		// after a successful auto login.
		SDKGlobal.getInstance().asyncDoSyncTime();
	}

	/**
	 * 初始化界面
	 */
	private void initUI() {
		
		ImageView logo = (ImageView)findViewById(SDKResource.getId(this, "sdk_logo_id"));
		// Zero keeps the image from the layout; any other value is used as a drawable resource id.
		if ((SDKGlobal.ICON_RES != 0)) {
			logo.setImageResource(SDKGlobal.ICON_RES);
		}
		
		// View ids are resolved by name at runtime through SDKResource, so the layout must define
		// ids with exactly these names.
		ll_login_area = (LinearLayout)findViewById(
				SDKResource.getResourceId(this, ResType.id, "ll_login_area"));
		ll_login_loading = (LinearLayout)findViewById(
				SDKResource.getResourceId(this, ResType.id, "ll_login_loading"));
		
		et_login_user = (AutoCompleteTextView) findViewById(
				SDKResource.getResourceId(this, ResType.id, "et_login_username"));
		// Both watchers are attached here; they are the only code in this class that enables or
		// disables the login button.
		et_login_user.addTextChangedListener(mLoginNameTextWatcher);
		
		et_login_password = (EditText) findViewById(
				SDKResource.getResourceId(this, ResType.id, "et_login_password"));
		et_login_password.addTextChangedListener(mPwdTextWatcher);
		btn_login = (Button) findViewById(
				SDKResource.getResourceId(this, ResType.id, "bt_login"));
		btn_login.setOnClickListener(mOnClickLoginBtnListener);
		
		ssb_display = (ImageView) findViewById(
			    SDKResource.getResourceId(this, ResType.id, "et_login_pd_show"));
		ssb_display.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showOrHidePassword();
			}
		});
	}

	/**
	 * 是否无需登录，条件：有设备证书 && 设备已授权
	 */
	private boolean isNotNeededLogin() {
		// Only the certificate file's existence is checked, not its contents; both it and the
		// stored authorization flag must hold.
		boolean hasCert = (new File(SDKGlobal.getInstance().getCertFileName())).exists();
		boolean deviceOK = SDKDbHelper.getInstance().isDeviceAuthorized();
		
		return (hasCert && deviceOK);
	}
	
	/**
	 * 显示或隐藏密码框内的密码
	 */
	private void showOrHidePassword() {
		// HideReturnsTransformationMethod shows the password as plain text and
		// PasswordTransformationMethod masks it; the icon is swapped to match before the flag is
		// flipped.
		if (!mbDisplayFlg) {
			et_login_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			ssb_display.setImageResource(SDKResource.getDrawable(SDKLoginActivity.this, "sdk_pwd_show"));
		} else {
			et_login_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
			ssb_display.setImageResource(SDKResource.getDrawable(SDKLoginActivity.this, "sdk_pwd_hide"));
		}
		mbDisplayFlg = !mbDisplayFlg;
		
		//点击显示/隐藏按钮后，密码输入光标不会自动跳到密码框的最前端
		et_login_password.setSelection(et_login_password.getText().toString().length());  
		// Focus returns to the password field so typing continues there after tapping the eye
		// icon.
		et_login_password.requestFocus();
	    et_login_password.postInvalidate();
	}

    /**
     * 点击 登录 按钮
     */
	private View.OnClickListener mOnClickLoginBtnListener = new View.OnClickListener() {

		// Checks run in order, setup state then connectivity then input; only when all pass is the
		// name normalized and the request sent.
		@Override
		public void onClick(View v) {
			//非Alilang: 非Debug: 闪屏中判断
			if (!SDKGlobal.getInstance().isAlilang(SDKLoginActivity.this)  
					&& SDKGlobal.getInstance().isInSetup(SDKLoginActivity.this)) {
				Toast.makeText(SDKLoginActivity.this, SDKResource.getString(SDKLoginActivity.this, "sdk_net_setup"), Toast.LENGTH_LONG).show();
				return;
			//判断网络是否可用
			} else if (!CheckNet.hasInternet(SDKLoginActivity.this)) {
				Toast.makeText(SDKLoginActivity.this, SDKResource.getResourceId(SDKLoginActivity.this, ResType.string, "sdk_network_error"), Toast.LENGTH_SHORT).show();
				return;
			}
			
			//隐藏键盘
			AndTools.hideIME(SDKLoginActivity.this);
			
			// The name is trimmed but the password is taken exactly as typed, so leading or
			// trailing spaces stay part of it.
			String userName 		= et_login_user.getText().toString().trim();
			String pwd		= et_login_password.getText().toString();
			// Device security token and umid come from the local store; a blank security token
			// stops login with a fixed message instead of a resource string.
			String security_token = SDKDbHelper.getInstance().getSecurityToken();
			String umid = SDKDbHelper.getInstance().getUmid();
			
			if (StringUtils.isNotEmpty(userName)) {
				// Strips any domain prefix, for example "CORP\\Alice" becomes "Alice" before the
				// blank check below.
				userName = pattern.matcher(userName).replaceAll("");
			}
			
			// The blank check runs after stripping, so an input such as "corp\\" becomes empty and
			// is reported as a missing user.
			if (StringUtils.isBlank(userName)) {
				Toast.makeText(SDKLoginActivity.this, SDKResource.getResourceId(SDKLoginActivity.this, ResType.string, "sdk_no_user"), Toast.LENGTH_SHORT).show();
			} else if (StringUtils.isBlank(pwd)) {
				Toast.makeText(SDKLoginActivity.this, SDKResource.getResourceId(SDKLoginActivity.this, ResType.string, "sdk_no_password"), Toast.LENGTH_SHORT).show();
			} else if (StringUtils.isBlank(security_token)) {
				Toast.makeText(SDKLoginActivity.this, "获取设备ID失败，请稍后再试.", Toast.LENGTH_SHORT).show();
			} else {
				userName = userName.toLowerCase(Locale.US);
				//默认隐去@xxx（用户名后缀）
				if (userName.contains("@")) {
					try {
						userName = userName.split("@")[0];
					}catch (Exception e){}
				}
				
				// Saved before the request because the asynchronous callbacks read it rather than
				// receiving the name.
				strLoginUserName = userName;
				showLoadingArea();
				
				try {
					asyncDoLogin(userName, pwd, security_token, umid);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * 切换显示默认界面
	 */
	private void showLoginArea() {
		// Focus goes to the password field so the user can retype after a failed attempt.
		ll_login_area.setVisibility(View.VISIBLE);
		ll_login_loading.setVisibility(View.GONE);
		btn_login.setVisibility(View.VISIBLE);
		et_login_password.requestFocus();
	}
	
	/**
	 * 切换显示带进度条界面
	 */
	private void showLoadingArea() {
		ll_login_area.setVisibility(View.GONE);
		ll_login_loading.setVisibility(View.VISIBLE);
		btn_login.setVisibility(View.GONE);
	}

	private TextWatcher mLoginNameTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Whitespace-only names count as empty; the button state changes only when the flag
			// changes, so typing more characters does not touch it again.
			if (StringUtils.isEmpty(et_login_user.getText().toString().trim())) {
				if (bLoginNameDone) {
					bLoginNameDone = false;
					btn_login.setEnabled(false);	
				}
			} else {
				if (!bLoginNameDone) {
					bLoginNameDone = true;
					if (bPwdDone) {
						// For example, typing "a" into an empty name while the password already
						// has text turns both flags on and enables the button.
						btn_login.setEnabled(true);
					}
				}
			}
		}
	};

	private TextWatcher mPwdTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {
			// The password is not trimmed here, so a single space enables the button, while the
			// click handler still rejects it through isBlank.
			if (StringUtils.isEmpty(et_login_password.getText().toString())) {
				if (bPwdDone) {
					bPwdDone = false;
					btn_login.setEnabled(false);	
				}
			} else {
				if (!bPwdDone) {
					bPwdDone = true;
					if (bLoginNameDone) {
						btn_login.setEnabled(true);
					}
				}
			}
		}
	};
	
	private void showMsgDialog(String msg) {
		// Create an instance of the dialog fragment and show it
		try {
		    // Both buttons just close this dialog; it is skipped when the activity is finishing,
		    // and any Throwable from showing it is dropped.
		    if (!isFinishing()) {
		        SDKDialogFragment dialog = SDKDialogFragment.newInstance(
	                    null, msg, true);
	            dialog.SetCommonDialogListener(new SDKDialogFragment.CommonDialogListener() {
	                
	                @Override
	                public void onDismiss(boolean isConfirm) {
	                }
	            });
	            dialog.show(getSupportFragmentManager(), "sdkDialog");
		    }
        } catch (Throwable e) {
            
        }
	}
	
	private void showDateErrorDialog() {
		// Create an instance of the dialog fragment and show it
		try {
		    // Confirming opens the system date settings; this dialog is shown from asyncDoLogin
		    // when an SSL handshake failure is found.
		    if (!isFinishing()) {
		        SDKDialogFragment dialog = SDKDialogFragment.newInstance(
	                    null, getString(SDKResource.getString(SDKLoginActivity.this, "sdk_phone_date_error")), false);
	            dialog.SetCommonDialogListener(new SDKDialogFragment.CommonDialogListener() {
	                
	                @Override
	                public void onDismiss(boolean isConfirm) {
	                    if (isConfirm) {
	                        openSystemDateSetting();
	                    }
	                }
	            });
	            dialog.show(getSupportFragmentManager(), "dateDialog");
		    }
        } catch (Throwable e) {
            
        }
	}
	
	/**
	 * 设置系统时间
	 */
	private void openSystemDateSetting() {
		try {
			// First tries the settings app's date and time setup-wizard component with a VIEW
			// action; if no such activity exists, falls back to the generic date settings action,
			// and if that also fails shows a toast.
			Intent intent = new Intent("/");
			ComponentName cm = new ComponentName("com.android.settings", "com.android.settings.DateTimeSettingsSetupWizard");
			intent.setComponent(cm);
			intent.setAction("android.intent.action.VIEW");
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			try {
				Intent intent = new Intent("/");
				intent.setAction("android.settings.DATE_SETTINGS");
				startActivity(intent);
			} catch (Exception e1) {
				e1.printStackTrace();
				Toast.makeText(getApplicationContext(), SDKResource.getResourceId(this, ResType.string, "sdk_open_setting_error"), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * 再次重新更换accessToken并重绑设备
	 */
	private void updateAccessToken() {
		// Trades the stored auth code and umid for a new access token, saves it when present, then
		// binds the device; reached only when the account already owns this device.
		String auth_code = SDKDbHelper.getInstance().getAuthCode();
		String umid = SDKDbHelper.getInstance().getUmid();
		
		SDKServiceManager.getAuthService().bucGetAccessToken(auth_code, umid, new DefaultCallbackImpl<CommonBean>() {
			
			@Override
			public void onSuccess(CommonBean commonBean) {
				// A failed reply shows its reason in a dialog and restores the form.
				if (commonBean.isSuccess()) {
					CommonData data = commonBean.getData();
					if (data != null && StringUtils.isNotEmpty(data.getAccessToken())) {
						SDKDbHelper.getInstance().passSecondAuth(data.getAccessToken(), data.getRefreshToken());
					}
					
					// The first apply argument here is isNeedLocusPwd, whereas validateSuccess
					// always passes false.
					new ApplyDevice(SDKLoginActivity.this, SDKGlobal.getInstance().getStartClass())
						.apply(SDKGlobal.getInstance().isNeedLocusPwd(), false);
				} else {
					showMsgDialog(commonBean.getReason());
					returnLogin();
				}
			}
			
			@Override
			public void onServiceException(ServiceException serviceException) {
				super.onServiceException(serviceException);
				returnLogin();
			}
			
			@Override
			public void onNetworkException(NetworkException networkException) {
				super.onNetworkException(networkException);
				returnLogin();
			}
		});
	}
	
	private void returnLogin() {
		showLoginArea();
	}
	
	/**
	 * 具体的登录过程
	 * @param userName				账号名称
	 * @param pwd						密码
	 * @param security_token		设备ID
	 * @param umid					umid
	 */
	private void asyncDoLogin(String userName, String pwd, String security_token, String umid) {
		// init precedes bucLogin just as in autoLogin; the callback is built with this activity.
		SDKServiceManager.init();
		SDKServiceManager.getAuthService().bucLogin(userName, pwd, security_token, umid, 
		        new DefaultCallbackImpl<LoginBean>(SDKLoginActivity.this) {
            
            @Override
            public void onSuccess(LoginBean loginBean) {
                if (loginBean.isSuccess()) {
                    LoginData data = loginBean.getData();
                    
                    String accountType = data.getAccountType();
                    // The umid returned by the server replaces the stored one that was sent with
                    // this request.
                    String umid = data.getUmid();
                    SDKDbHelper.getInstance().setUmid(umid);
                    
                    //不能登录公共账号
                    if ("3".equals(accountType) || "4".equals(accountType) || "5".equals(accountType)) {
                        // The message combines the typed name and the account owner info; logout
                        // is used here rather than logoutAll.
                        String ownerName = data.getAccountOwnerInfo();
                        String msg = getString(SDKResource.getString(SDKLoginActivity.this, "sdk_account_pb_login"), strLoginUserName, ownerName);
                        showMsgDialog(msg);
                        SDKGlobal.getInstance().logout();
                        returnLogin();
                        
                        //正常个人账号
                    } else {
                        String auth_code = data.getAuthCode();
                        
                        // Falls back to the name the user typed when the server returns no real
                        // account.
                        String realAccount = data.getRealAccount();
                        if (StringUtils.isEmpty(realAccount)) {
                            realAccount = strLoginUserName;
                        }
                        
                        SDKDbHelper.getInstance().saveUserLoginInfo(realAccount, data.getEmpId(), auth_code, data.getLastName());
                        
                        String isMainland = data.getMainland();
                        boolean islogo = false;
                        // Only the exact string "false" marks the account as overseas; "true",
                        // null or any other value stores false.
                        if("false".equals(isMainland)){
                            islogo=true;
                        }
                         SDKDbHelper.getInstance().setIsOverSeas(islogo);
                        //设置公共账号数
                        String publicAccountAmount=data.getPublicAccountAmount();
                         int publicCount =Integer.parseInt(publicAccountAmount);
                         SDKDbHelper.getInstance().setPBAccountCount(publicCount);
                        
                        //未绑定
                        String strOwner = data.getOwner();
                        // Three cases by device owner: none, the same employee id compared
                        // ignoring case, or someone else.
                        if (StringUtils.isEmpty(strOwner)) {
                            //重走第二设备认证思路，需要再次认证
                            if (StringUtils.isNotEmpty(data.getAuthCode())) {
                                //需要重新填写密码
                                Intent intent = new Intent(SDKLoginActivity.this, SDKSecondAuthActivity.class);
                                // With an auth code present the user is sent to second
                                // authentication with isLogin true and this screen closes; without
                                // one the session is logged out and the form returns.
                                intent.putExtra("isLogin", true);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                SDKLoginActivity.this.startActivity(intent);
                                SDKLoginActivity.this.finish();
                                
                            } else {
                                SDKGlobal.getInstance().logout();
                                returnLogin();
                            }
                        } else if (strOwner.equalsIgnoreCase(data.getEmpId())) {
                            //再次重新更换accessToken并重绑设备
                            updateAccessToken();
                            //已绑定其他人设备
                        } else {
                            // The device belongs to another person: the dialog names that owner
                            // and the form returns.
                            String msg = getString(SDKResource.getResourceId(
                                    SDKLoginActivity.this, ResType.string, "sdk_device_owner"), strOwner);
                            showMsgDialog(msg);
                            AndTools.hideIME(SDKLoginActivity.this);//隐藏键盘 
                            returnLogin();
                        }
                    }
                } else {
                    // A rejected login shows the server's reason in a dialog and restores the
                    // form.
                    String errMsg = loginBean.getReason();
                    showMsgDialog(errMsg);
                    returnLogin();
                }
            }

            @Override
            public void onNetworkException(NetworkException networkException) {
                super.onNetworkException(networkException);
                AndTools.hideIME(SDKLoginActivity.this);//隐藏键盘
                returnLogin();

                // The first cause is null-checked before its own cause is read; an
                // SSLHandshakeException two levels down adds the date-setting dialog after the
                // form is restored.
                if (networkException.getCause() != null && networkException.getCause().getCause() instanceof SSLHandshakeException) {
                    showDateErrorDialog();
                }
            }
		    
		    @Override
		    public void onServiceException(ServiceException serviceException) {
		        // Service errors restore the form after the default handling, without the date
		        // dialog.
		        super.onServiceException(serviceException);
		        AndTools.hideIME(SDKLoginActivity.this);//隐藏键盘
                returnLogin();
		    }
		});
	}
}
