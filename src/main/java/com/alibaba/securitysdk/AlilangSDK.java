package com.alibaba.securitysdk;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.app.Fragment;

import com.alibaba.securitysdk.activity.SDKAuthActivity;
import com.alibaba.securitysdk.common.SDKGlobal;
import com.alibaba.securitysdk.common.VPNCallbackListener;
import com.alibaba.securitysdk.db.SDKDbHelper;
import com.alibaba.securitysdk.http.DefaultCallbackImpl;
import com.alibaba.securitysdk.model.AccessToken;
import com.alibaba.securitysdk.util.SDKEnviroment;

/**
 * 
 * @ClassName: AlilangSDK
 * @Desciption: SDK入口类，所有接口均转发到SDKGlobal / SDKDbHelper / SDKAuthActivity
 */
@SuppressWarnings("unused")
public class AlilangSDK
{

    /**
     * Public broadcast action and tag strings; receivers in host apps match on these exact values,
     * so changing them breaks those receivers.
     */
    public static final String  BROADCAST_ACTION       = "com.alibaba.alilang.sdk.broadcast";

    public static final String  BROADCAST_ACTION_OTHER = "com.alibaba.alilang.sdk.broadcast_other";

    public static final String  BROADCAST_TAG          = "alilang_sdk_tag";

    public static final String  BROADCAST_LOCUS_SUCCESS       = "alilang_sdk_locus_success";

    /**
     * 
     * @Title: init
     * @Desciption:
     *             SDK初始化入口方法
     * @param: contextWrapper 宿主App的Application
     * @param: currentEnviroment 运行环境
     * @param: startClass 第一次启动目标class，一般情况为应用的主界面
     * @return:true表示初始化成功
     */
    public static boolean init(ContextWrapper contextWrapper,
                               SDKEnviroment.Enviroment currentEnviroment,
                               Class<?> startClass)
    {
        // Returns whatever SDKGlobal.init reports; this facade adds no checks of its own, and
        // every other method here also goes through SDKGlobal or SDKDbHelper.
        return SDKGlobal.getInstance().init(contextWrapper,
                                            currentEnviroment,
                                            startClass);
    }

    /**
     * 设置当前app的appcode
     * 
     * @param appCode
     */
    public static void setAppCode(String appCode)
    {
        SDKGlobal.getInstance().setAppCode(appCode);
    }
    
    /**
     * 设置sdk登陆成功后跳转的类
     * @param startClass
     */
    public static void setStartClass(Class<?> startClass)
    {
    	SDKGlobal.getInstance().setStartClass(startClass);
    }
    
    /**
     * 设置sdk账号过滤类型
     * @param type 账号过滤类型
     */
    public static void setFilterType(SDKEnviroment.FilterType type) {
    	SDKGlobal.getInstance().setFilterType(type);
    }
    
    /**
     * 设置是否需要手势密码
     * @param needLocusPassWord
     */
    public static void setNeedLocusPassWord(boolean needLocusPassWord)
    {
    	// The locus flag goes to SDKGlobal, unlike the hide-locus setting, which goes to
    	// SDKDbHelper.
    	SDKGlobal.getInstance().setmIsNeedLocusPwd(needLocusPassWord);
    }

    /**
     * 手势开锁（宿主Activity）
     * 
     * @param context
     */
    public static void identifyLocusPassWord(Context context)
    {
        // Same as identifyLocusPassWord(context, 1, null): fixed request code 1 and no message.
        SDKAuthActivity.launchForIdentify(context, 1, null);
    }
    
    /**
     * 修改手势密码
     * 
     * @param context
     */
    public static void updateLocusPassWord(Context context)
    {
        // Passes -1 where the two-argument overload passes the caller's request code.
        SDKGlobal.getInstance().updateLocusPwd(context, -1);
    }
    
    /**
     * 手势开锁（宿主Activity）
     * 
     * @param context
     */
    public static void identifyLocusPassWord(Context context, int requestCode,
        CharSequence message)
    {
        SDKAuthActivity.launchForIdentify(context, requestCode, message);
    }
    
    /**
     * 手势开锁（宿主Fragment)
     * @param fragment
     * @param requestCode
     * @param message
     */
    public static void identifyLocusPassWord(Fragment fragment,
        int requestCode,CharSequence message)
    {
        SDKAuthActivity.launchForIdentify(fragment, requestCode, message);
    }

    /**
     * 修改手势密码（宿主Activity）
     * 
     * @param context
     * @param requestCode
     */
    public static void updateLocusPassWord(Context context, int requestCode)
    {
        SDKGlobal.getInstance().updateLocusPwd(context, requestCode);
    }
    
    /**
     * 根据账号+登陆密码认证本地手势解锁密码
     * @param context
     * @param requestCode
     * @param userAccount
     * @param userPassWord
     */
    public static void authLocusPassWord(Context context,
        int requestCode,String userAccount,String userPassWord)
    {
    	SDKAuthActivity.launchForAuth(context, requestCode, userAccount,userPassWord);
    }

    /**
     * 
     * @Title: putSecurityData
     * @Desciption: 存储安全数据
     * @param: @param key
     * @param: @param value
     * @return: 结果码
     */
    public static int putSecurityData(String key, String value)
    {
        return SDKGlobal.getInstance().putSecurityData(key, value);
    }
    

    /**
     * 
     * @Title: getSecurityData
     * @Desciption: 读取安全数据
     * @param: @param key
     * @return: 存储值
     */
    public static String getSecurityData(String key)
    {
        return SDKGlobal.getInstance().getSecurityData(key);
    }
    
    /**
     * 
     * @Title: removeSecurityData
     * @Desciption: 移除安全数据
     * @param: @param key
     * @return: void
     */
    public static void removeSecurityData(String key)
    {
        SDKGlobal.getInstance().removeSecurityData(key);
    }

	/**
	 * 获取用户access token
	 * @return 用户access token
	 */
    public static String getAccessToken()
    {
        return SDKGlobal.getInstance().getAccessToken();
    }
    
    /**
     * 
     * @Title: getAccessTokenEx
     * @Description: 通过SDKGlobal.getAccessTokenByAuto获取access token
     */
    public static String getAccessTokenEx()
    {
    	// Differs from getAccessToken only in calling getAccessTokenByAuto instead of
    	// getAccessToken on SDKGlobal.
    	return SDKGlobal.getInstance().getAccessTokenByAuto();
    }
    
    /**
     * 开启设备校验服务
     * @param enabled
     */
    public static void validateDevice(boolean enabled) {
    	// The flag is passed through unchanged; what false does is decided by startCheckService.
    	SDKGlobal.getInstance().startCheckService(enabled);
    }
    
    /**
     * 
     * @Title: refreshAccessToken
     * @Description: 异步刷新accessToken，并返回
     * @param callback
     */
    public static void refreshAccessToken(DefaultCallbackImpl<AccessToken> callback)
    {
        // Callback overload: the result arrives as an AccessToken model in the callback, not as a
        // return value.
        SDKGlobal.getInstance().refreshAccessToken(callback);
    }
    /**
     * 
     * @Title: refreshAccessToken
     * @Description: 同步刷新accessToken，并返回
     */
    public static String refreshAccessToken()
    {
        // No-argument overload: returns the token string directly instead of using a callback.
        return SDKGlobal.getInstance().refreshAccessToken();
    }
    /**
     * @Title: logout
     * @Description: 退出登录
     * @param @param context
     * @return void
     */
    public static void logout(Context context)
    {
        SDKGlobal.getInstance().appLogout(context);
    }
    

    /**
     * 自定义icon资源
     * @param resId 图标资源id
     */
    public static void setIcon(int resId)
    {
        // Writes the static field directly, not through the singleton, so the value applies
        // process-wide from this point on.
        SDKGlobal.ICON_RES = resId;
    }
    
    /**
     * 设置是否隐藏手势轨迹
     * @param isHide 是否隐藏
     */
    public static void setHideLocus(boolean isHide)
    {
        // Stored through SDKDbHelper, not SDKGlobal; isHideLocus reads it back from the same
        // helper.
        SDKDbHelper.getInstance().setHideLocus(isHide);
    }
    
    
    /**
     * 返回是否隐藏手势轨迹
     * @return true表示隐藏
     */
    public static boolean isHideLocus()
    {
        return SDKDbHelper.getInstance().isHideLocus();
    }
    
    /**
     * 
     * @Title: isInAlibaba
     * @Description: 当前网络是否在阿里内部
     * @return
     */
    public static boolean isInAlibaba()
    {
        return SDKGlobal.getInstance().checkIsInAlibaba();
    }

    /**
     * 
     * @Title: openAlilangVPN
     * @Description: 初始化VPN功能
     * @param activity    宿主Activity
     * @param listener    VPN连接结果回调
     */
    public static void openAlilangVPN(Activity activity, VPNCallbackListener listener){
    	SDKGlobal.getInstance().openAlilangVPN
    	(activity, listener);
    }
    
    /**
     * 
     * @Title: openAlilangVPNEx
     * @Description: 初始化VPN功能
     * @param activity    宿主Activity
     * @param listener    VPN连接结果回调
     */
    public static void openAlilangVPNEx(Activity activity, VPNCallbackListener listener){
    	// Makes exactly the same call as openAlilangVPN.
    	SDKGlobal.getInstance().openAlilangVPN(activity, listener);
    }
}
