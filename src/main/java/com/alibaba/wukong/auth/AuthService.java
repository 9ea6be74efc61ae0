/*
 * Singleton front end for authentication that passes every operation to one provider object built
 * during initialisation. init or initWithoutService must run first: it records this module's
 * version in WKManager, starts LWP with or without its service, and subscribes a handler to the
 * kickout push path. After that, the login, register, SMS, kickout and logout calls hand their
 * parameters and callbacks straight to the provider. Those operations throw IllegalStateException
 * before initialisation, while the accessors and setNickname return null or do nothing instead.
 */
package com.alibaba.wukong.auth;

import android.content.Context;
import android.util.Log;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.WKManager;
import com.laiwang.protocol.android.Extension;
import com.laiwang.protocol.android.LWP;

/**
 * 授权服务
 */
public final class AuthService {
	/**
	 * Key under which VERSION_INT is recorded in WKManager's module map, so it shows up in the
	 * version string as "au:9".
	 */
	private static final String VERSION_MODULE = "au";
	public static final int VERSION_INT = 9;
	public static final String VERSION = "2.1.2.2";

	private static final String TAG = "AuthService";

	/**
	 * Set once by doInit and never cleared; null means the service is not yet initialised.
	 */
	private c authProvider;

	private AuthService() {

	}
	/**
	 * 返回AuthService单例
	 */
	public static AuthService getInstance(){
		return InstanceHolder.sInstance;
	}
	/**
	 * The holder class delays creating the instance until getInstance first loads it, and class
	 * initialisation runs that creation only once.
	 */
	static class InstanceHolder {
		public static AuthService sInstance =new AuthService();

		private InstanceHolder() {
		}
	}

	/**
	 * 初始化AuthService
	 * 
	 * @param context
	 *            应用上下文
	 */
	public synchronized void init(Context context) {
		// Both init methods are synchronized and check the provider, so only the first call in the
		// process initialises; later calls are ignored, even with the other mode or another
		// extension.
		if (authProvider == null) {
			doInit(context, true, null);
			Log.d(TAG, "init success.");
		}
	}
    /**
     * 初始化AuthService 没有LWPService
     * 
     * @param context
     *            应用上下文
     */
    public synchronized void initWithoutService(Context context,Extension extension) {
        if (authProvider == null) {
            doInit(context, false, extension);
            Log.d(TAG, "init success with service.");
        }
    }

    
    private void doInit(Context context,boolean service,Extension extension) {
        WKManager.setVersion(VERSION_MODULE, VERSION_INT);

        // Keeping the application context means the provider does not hold on to an Activity.
        context = context.getApplicationContext();
        authProvider = new c(context);
        if(service){
            LWP.initialize(context);
        }else{
            LWP.initializeWithoutService(context, extension);
        }
        
        // Subscribing comes after the provider is built, because the handler is given that
        // provider.
        LWP.subscribe("/push/kickout", new d(authProvider));

    }

	private void checkInitialize() {
		if (authProvider == null)
			throw new IllegalStateException("init should be invoked first!");
	}

	/**
	 * 登录验证
	 * 
	 * @param param
	 *            登录参数
	 * @param callback
	 *            异步回调接口，可以接受AuthInfo，参考{@link Callback}
	 */
	public void login(LoginParam param, final Callback<AuthInfo> callback) {
		checkInitialize();
		authProvider.login(param, callback);
	}

	/**
	 * 当前用户退出登录
	 */
	public void logout() {
		checkInitialize();
		// The provider logs out first, then LWP.
		authProvider.logout();
		LWP.logout();
	}

	/**
	 * 当前用户是否是登录状态
	 * 
	 * @return 是否已经登录
	 */
	public boolean isLogin() {
		checkInitialize();
		return authProvider.isLogin();
	}

	/**
	 * 获取最新一次探测的AuthInfo缓存
	 * 
	 * @return AuthInfo缓存
	 */
	public AuthInfo latestAuthInfo() {
		// These accessors return null instead of throwing, so callers such as the LWP extension
		// can query them before init.
		return authProvider == null ? null : authProvider.b();
	}

    String getDeviceId() {
        return authProvider == null ? null : authProvider.getDeviceId();
    };


    String getAccessToken() {
        return authProvider == null ? null : authProvider.c();
    }
	
    /**
     * Package-private hooks called by AuthExtension's token callbacks; before init they silently
     * do nothing.
     */
    void subscribe(String token) {
        if (authProvider != null)
            authProvider.subscribe(token);
    }

    void refreshToken() {
        if (authProvider != null)
            authProvider.refreshToken();
    }
	
    public void autoLogin(long openid){
        checkInitialize();
        authProvider.autoLogin(openid);
    }

	/**
	 * 注册接口
	 * 
	 * @param param
	 *            注册参数
	 * @param callback
	 *            异步回调接口，可以接受AuthInfo，参考{@link Callback}
	 */
	public void register(AuthParam param, final Callback<AuthInfo> callback) {
		checkInitialize();
		// Registration and password login share one provider call and differ only in the boolean,
		// true here and false in login(AuthParam).
		authProvider.a(param, true, callback);
	}

	/**
	 * 登陆接口
	 * 
	 * @param param
	 *            密码参数
	 * @param callback
	 *            异步回调接口，可以接受AuthInfo，参考{@link Callback}
	 */
	public void login(AuthParam param, final Callback<AuthInfo> callback) {
		checkInitialize();
		authProvider.a(param, false, callback);
	}

	/**
	 * 验证码发送接口
	 * 
	 * @param param
	 *            发送验证码的请求参数
	 * @param callback
	 *            异步回调接口，调用状态分为成功和失败，参考{@link Callback}
	 */
	public void sendLoginSms(SmsParam param, final Callback<Void> callback) {
		checkInitialize();
		authProvider.sendLoginSms(param, callback);
	}

	/**
	 * 验证码登录接口
	 * 
	 * @param param
	 *            验证码请求
	 * @param callback
	 *            异步回调接口，可以接受AuthInfo，参考{@link Callback}
	 */
	public void loginBySms(SmsParam param, final Callback<AuthInfo> callback) {
		checkInitialize();
		authProvider.loginBySms(param, callback);
	}

	/**
	 * 登录接口，其他app授权
	 * 
	 * @param param
	 *            授权参数
	 * @param callback
	 *            异步回调接口，可以接受AuthInfo，参考{@link Callback}
	 */
	public void login(ALoginParam param, final Callback<AuthInfo> callback) {
		checkInitialize();
		authProvider.a(param, callback);
	}

	/**
	 * 修改用户昵称
	 * 
	 * @param nickname
	 *            新的用户昵称
	 */
	public void setNickname(String nickname) {
		// Unlike the other operations, this does nothing before init instead of throwing.
		if (authProvider != null) {
			authProvider.setNickname(nickname);
		}
	}

	/**
	 * 其他设备踢出验证授权
	 * 
	 * @param type
	 *            授权码类型
	 * @param authCode
	 *            授权码
	 * @param callback
	 *            异步回调接口，调用状态分为成功和失败，参考{@link Callback}
	 */
	public void kickout(int type, String authCode, final Callback<Void> callback) {
		checkInitialize();
		authProvider.a(type, authCode, callback);
	}

	/**
	 * 登录接口，token授权
	 * 
	 * @param param
	 *            token参数
	 * @param callback
	 *            异步回调接口，可以接受AuthInfo，参考{@link Callback}
	 */
	public void login(TokenParam param, final Callback<AuthInfo> callback) {
		checkInitialize();
		authProvider.a(param, callback);
	}
}
