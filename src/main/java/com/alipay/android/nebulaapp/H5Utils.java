/*
 * Starts Nebula H5 container pages from a URL or an H5Item by building the container's launch
 * Bundle of display flags, colors and app id. Plain URL entry points go straight to the URL
 * launcher. launchNebulaPage instead parses appId and host into an H5Item and goes through
 * launchSinglePage(Context, H5Item, String) into startPage. Both final launchers set view, config,
 * UA and env providers on Nebula's static provider manager, then call
 * Nebula.getService().startPage; those providers are built per call and capture that call's URL.
 * The web-token variant launches only after an asynchronous token lookup returns a non-empty
 * token, and page colors come from URL query parameters through getUrlColor.
 */
package com.alipay.android.nebulaapp;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.alimei.framework.account.AccountApi;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.WebTokenModel;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.api.H5Context;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5Listener;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5Plugin;
import com.alipay.mobile.h5container.api.H5Session;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.nebula.appcenter.api.NBAppCenterUtil;
import com.alipay.mobile.nebula.provider.H5ConfigProvider;
import com.alipay.mobile.nebula.provider.H5EnvProvider;
import com.alipay.mobile.nebula.provider.H5UaProvider;
import com.alipay.mobile.nebula.provider.H5ViewProvider;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebulacore.Nebula;
import com.alipay.mobile.nebulacore.core.H5AppManager;
import com.alipay.mobile.nebulacore.util.H5AppUtil;
import com.alipay.mobile.nebulacore.util.H5ParamParser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.account.api.Callback2;
import app.account.api.FrameworkFacade;

import java.net.URI;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import view.H5UaProviderImpl;
import view.H5ViewProviderImpl;

public class H5Utils {
    private static final String TAG = "H5Utils";
    /**
     * Query parameter names that getUrlColor reads from page URLs: themeColor, progressColor, and
     * color for the title bar.
     */
    private static final String THEME_COLOR = "themeColor";
    private static final String PROGRESS_COLOR = "progressColor";
    private static final String COLOR = "color";

    /**
     * Returns the first app-list entry whose nbl_id equals nblId. It returns null for an empty id,
     * an empty app list, app-list text that org.json cannot parse, a missing appList key, or no
     * match. The appList value is read as a string and handed to Gson as a JSON array of H5Item.
     */
    public static H5Item getH5Item(String nblId) {
        if (TextUtils.isEmpty(nblId)) {
            return null;
        }

        String appListInfo = NBAppCenterUtil.getAppListInfo();
        if (!TextUtils.isEmpty(appListInfo)) {
            try {
                JSONObject json = new JSONObject(appListInfo);
                String appListString = json.getString("appList");
                Gson gson = new Gson();
                // The TypeToken keeps the List<H5Item> element type at runtime, so Gson builds
                // H5Item objects rather than generic maps.
                List<H5Item> appList = gson.fromJson(appListString, new TypeToken<List<H5Item>>() {
                }.getType());
                if (appList != null && !appList.isEmpty()) {
                    Iterator<H5Item> iterator = appList.iterator();
                    while (iterator.hasNext()) {
                        H5Item testApp = iterator.next();
                        // Putting nblId on the left of equals lets entries whose nbl_id is null be
                        // skipped instead of failing.
                        if (nblId.equals(testApp.nbl_id)) {
                            return testApp;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Reads the query parameter and prefixes '#' to hex digits so callers can pass it to Color.parseColor. For
     * example, color=ff0000 gives "#ff0000", while "#ff0000" stays as is. Returns null for an
     * empty url or a missing parameter. An empty value comes back empty, which callers skip. Any
     * non-color text makes Color.parseColor throw.
     */
    private static String getUrlColor(String url, String key) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String color = uri.getQueryParameter(key);
        // Only all-hex values get the prefix; a named color such as red passes through unchanged
        // to Color.parseColor.
        if (!TextUtils.isEmpty(color) && !color.startsWith("#") && color.matches("[0-9a-fA-F]+")) {
            color = "#" + color;
        }
        return color;
    }

    /**
     * 根据在线地址解析出nbl_id和vhost并展示对应页面
     */
    public static void launchNebulaPage(Context startActivity, String mainUrl) {
        if (TextUtils.isEmpty(mainUrl)) {
            return;
        }

        //构建H5Item 对象
        final H5Item h5Item = new H5Item();
        h5Item.main_url = mainUrl;

        //获取nbl_id
        Uri mainUri = Uri.parse(mainUrl);
        // The app id is cut out by text search, not Uri parsing. Starting at the first appId=, the
        // slice runs up to the next & and then keeps what follows =. For a query
        // ?appId=2021&color=ff0000 the steps give appId=2021 and then 2021. With no & after it,
        // the slice runs to the end of the URL. With no appId= at all, the method logs and nothing
        // launches.
        int appIdIndex = mainUrl.indexOf("appId=");
        if (appIdIndex < 0) {
            H5Log.e(TAG, "appIdIndex = " + appIdIndex + ", url = " + mainUrl + ", error, so return");
            return;
        }
        String nbl_id = mainUrl.substring(appIdIndex);
        int last = nbl_id.indexOf("&");
        if (last < 0) {
            nbl_id = nbl_id.substring(0);
        } else {
            nbl_id = nbl_id.substring(0, last);
        }

        int equals = nbl_id.indexOf("=");
        if (equals < 0) {
            return;
        }
        nbl_id = nbl_id.substring(equals + 1);
        h5Item.nbl_id = nbl_id;

        //获取vhost
        h5Item.vhost = mainUri.getScheme() + "://" + mainUri.getEncodedAuthority();

        //获取color
        H5Item h5ItemTest = getH5Item(nbl_id);
        // The title color comes from the color parameter of the matching app-list entry's own
        // main_url, not from mainUrl. When no entry matches, colorStr stays null and
        // launchSinglePage falls back to the color parameter of mainUrl.
        String colorStr = null;
        if (h5ItemTest != null) {
            colorStr = getUrlColor(h5ItemTest.main_url, COLOR);
        }
        H5Utils.launchSinglePage(startActivity, h5Item, colorStr);
    }

    /**
     * 展示对应页面
     */
    public static void launchSinglePage(Context startActivity, String mainUrl) {
        // Passes a null view provider, which the three-argument URL launcher replaces with a new
        // H5ViewProviderImpl.
        H5Utils.launchSinglePage(startActivity, mainUrl, null);
    }

    /**
     * 展示对应页面 拼接用户token
     */
    public static void launchSinglePageWithWebToken(final Context startActivity, final String mainUrl) {
        // Passes no custom view provider, so the default H5ViewProviderImpl is used once the token
        // arrives.
        H5Utils.launchSinglePageWithWebToken(startActivity, mainUrl, null);
    }

    //startPage
    private static void startPage(final Context startActivity, Bundle params, final H5Item h5Item) {
        // This is the shared tail of the H5Item launch path: it adds app-specific parameters,
        // registers a page plugin and the per-call providers, then starts the page. params must be
        // non-null when nbl_id is an H5 app id, because requestPreAuth is written to it below
        // without a null check.
        H5Log.d(TAG, "h5Item = " + h5Item);

        final String h5PageUrl = h5Item.main_url;
        final String nbl_id = h5Item.nbl_id;
        boolean isH5App = H5AppUtil.isH5AppId(nbl_id);
        // 非H5App时按nbl_id补全页面参数
        if (!isH5App) {
            if (params == null) {
                params = new Bundle();
            }
            params.putString("appId", nbl_id);
            H5AppManager.setupPage(params);
            H5ParamParser.parse(params, false);
            // The H5Item launcher puts back before calling here, so pop is only a default for a
            // bundle that reaches this check, after setupPage and parse, without a backBehavior
            // key.
            if (!com.alipay.mobile.nebula.util.H5Utils.contains(params, "backBehavior")) {
                params.putString("backBehavior", "pop");
                H5Log.d(TAG, "set " + nbl_id + " back behavior as pop");
            }
        }

        //设置授权信息
        String preAuthParam = com.alipay.mobile.nebula.util.H5Utils.getString(params, "preAuth");
        // Pre-auth is requested when preAuth is a true boolean or the string yes or true in any
        // letter case. The outcome is stored as requestPreAuth either way.
        boolean isPreAuth = com.alipay.mobile.nebula.util.H5Utils.getBoolean(params, "preAuth", false)
            || "yes".equalsIgnoreCase(preAuthParam) || "true".equalsIgnoreCase(preAuthParam);
        params.putBoolean("requestPreAuth", isPreAuth);

        //H5 插件机制 自定义操作
        final H5Plugin mPlugin = new H5SimplePlugin() {

            /**
             * 定制自定义插件名称
             */
            private static final String CUSTOM_API = "customApi";

            // customApi is answered with a JSON object that echoes the action and is reported as
            // handled. For h5ToolbarMenuBt only the ppchatShare tag is logged and handled; any
            // other tag returns false, reporting the event as not handled. Any other action that
            // reaches this method returns true.
            @Override
            public boolean handleEvent(H5Event event, H5BridgeContext context) {
                String action = event.getAction();
                final com.alibaba.fastjson.JSONObject params = event.getParam();
                if (CUSTOM_API.equals(action)) {
                    //start thirdPartCall
                    com.alibaba.fastjson.JSONObject ret = new com.alibaba.fastjson.JSONObject();
                    ret.put("action", action);
                    context.sendBridgeResult(ret);
                    //end thirdPartCall
                } else if ("h5ToolbarMenuBt".equals(action)) {
                    String tag = com.alipay.mobile.nebula.util.H5Utils.getString(params, "tag");
                    if ("ppchatShare".equals(tag)) {
                        H5Log.d(TAG, "share result " + params.toJSONString());
                    } else {
                        return false;
                    }
                }
                return true;
            }

            // Subscribes the plugin to exactly the two actions that handleEvent acts on.
            @Override
            public void onPrepare(H5EventFilter filter) {
                filter.addAction(CUSTOM_API);
    			filter.addAction("h5ToolbarMenuBt");
            }
        };

        //构建H5Bundle 对象 监听Page页面 添加自定义的plugin
        H5Listener listener = new H5Listener() {

            @Override
            public void onSessionCreated(H5Session session) {
                // don't care
            }

            @Override
            public void onSessionDestroyed(H5Session session) {
                // don't care
            }

            // Each page created in this launch first gets an so event and then the plugin
            // registration, so the plugin is present for that page's later bridge calls.
            @Override
            public void onPageCreated(H5Page h5Page) {
                //通知H5
                h5Page.sendEvent("so", null);
                //注册插件
                h5Page.getPluginManager().register(mPlugin);
            }

            @Override
            public void onPageDestroyed(H5Page h5Page) {
                // don't care
            }
        };

        //构建获得启动H5 Page需要的H5Bundle对象
        H5Bundle bundle = new H5Bundle();
        //添加自定义的plugin
        bundle.addListener(listener);
        //添加自定义的H5的Content参数
        bundle.setParams(params);
        //构建H5Content的上下文对象
        H5Context h5Context = new H5Context(startActivity);

        //自定义H5ViewProvider
        H5ViewProvider viewProvider = new H5ViewProviderImpl();
        // Providers are set on Nebula's static provider manager by interface class name. Each one
        // is created per call, and the config provider below captures this call's h5PageUrl.
        Nebula.getProviderManager().setProvider(H5ViewProvider.class.getName(), viewProvider);

        H5ConfigProvider h5ConfigProvider = new H5ConfigProvider() {
            @Override
            public boolean isAliDomains(String url) {
                // Domain checks compare whole URLs for exact equality: only the launched page URL
                // and one fixed search page pass, so a URL that differs only in query or fragment
                // fails.
                if (h5PageUrl.equals(url) ||
                        "http://20000135.h5app.m.taobao.com/build_offline/pages/search/index.html".equals(url)) {
                    return true;
                }
                return false;
            }

            @Override
            public String getConfig(String name) {
                // Only h5_webViewConfig has a value: a fixed JSON string with
                // h5_enableExternalWebView set to YES and h5_externalWebViewSdkVersion min 11, max
                // 22. Every other config name yields null.
                if ("h5_webViewConfig".equals(name)) {
                    return "{\"h5_enableExternalWebView\":\"YES\",\"h5_externalWebViewUsageRule\":{},\"h5_externalWebViewSdkVersion\":{\"min\":11,\"max\":22}}";
                }
                return null;
            }

            @Override
            public boolean permitLocation(String url) {
                // 设置获取GPS信息的域名白名单  true 获取；false 不获取
                if (h5PageUrl.equals(url)) {
                    return true;
                }
                return false;
            }
        };
        //设置ConfigProvider 自定义的H5ConfigProvider
        Nebula.getProviderManager().setProvider(H5ConfigProvider.class.getName(), h5ConfigProvider);
        //自定义UA信息
        H5UaProvider h5UaProvider = new H5UaProviderImpl();
        Nebula.getProviderManager().setProvider(H5UaProvider.class.getName(), h5UaProvider);
        // RPC 等环境信息设置
        H5EnvProvider h5EnvProvider = new H5EnvProvider() {
            // Every environment value is null: test host, RPC URL, pre host, product version,
            // online host and language.
            @Override
            public String getTestHost() {
                return null;
            }

            @Override
            public String getRpcUrl() {
                return null;
            }

            @Override
            public String getPreHost() {
                return null;
            }

            @Override
            public String getProductVersion() {
                return null;
            }

            @Override
            public String getOnlineHost() {
                return null;
            }

            @Override
            public String getLanguage() {
                return null;
            }
        };
        Nebula.getProviderManager().setProvider(H5EnvProvider.class.getName(), h5EnvProvider);
        //启动page
        Nebula.getService().startPage(h5Context, bundle);

        H5Log.d(TAG, "h5_app_start appId={" + nbl_id + "} params={" + params.toString() + "}");
    }

    /**
     * 展示对应页面 拼接用户token
     */
    public static void launchSinglePageWithWebToken(final Context startActivity, final String mainUrl,
                                                    final H5ViewProvider customViewProvider) {
        // This callback builds the final URL and is invoked only through the token lookup below.
        // An empty or null token, or any lookup exception, ends the flow with nothing launched.
        final Callback2<String> callback = new Callback2<String>() {
            @Override
            public void onSuccess(String s) {
                if (TextUtils.isEmpty(s)) {
                    return;
                }
                // The token is URL-encoded and appended as userToken, joined with & when mainUrl
                // already contains ? and with ? otherwise. For a URL ending in ?a=1 and the token
                // t+1, the result ends in ?a=1&userToken=t%2B1.
                StringBuilder url = new StringBuilder(mainUrl);
                url.append(mainUrl.contains("?") ? "&" : "?")
                    .append("userToken")
                    .append("=")
                    .append(Uri.encode(s));
                launchSinglePage(startActivity, url.toString(), customViewProvider);
            }

            @Override
            public void onException(AlimeiSdkException e) {

            }
        };

        // The web token is requested for the default account with that account's access token and
        // mainUrl. The model's token, or null when no model comes back, is forwarded to the
        // callback above.
        AccountApi accountApi = FrameworkFacade.getAccountApi();
        String accountName = accountApi.getDefaultAccountName();
        accountApi.getWebToken(accountName, accountApi.getAccessToken(accountName), 0, mainUrl,
            new Callback2<WebTokenModel>() {
                @Override
                public void onSuccess(WebTokenModel model) {
                    callback.onSuccess(model != null ? model.getWebToken() : null);
                }

                @Override
                public void onException(AlimeiSdkException e) {
                    callback.onException(e);
                }
            });
    }

    /**
     * Uses no preset title color, so the color query parameter of h5Item.main_url decides it.
     */
    public static void launchSinglePage(Context startActivity, H5Item h5Item) {
        H5Utils.launchSinglePage(startActivity, h5Item, null);
    }

    /**
     * 按H5Item展示对应单一页面
     */
    public static void launchSinglePage(Context context, H5Item h5Item, String color) {
        if (h5Item == null) {
            return;
        }

        //获取页面路径URL
        String mainUrl = h5Item.main_url;
        // The loaded url is main_url from its raw path onward: scheme and authority are dropped,
        // and query and fragment are kept. URI.create throws IllegalArgumentException on a
        // malformed string. The path search starts just past //authority so a matching text inside
        // the authority is skipped; for authority h:8080 and path /p, pathStart is the index after
        // //h:8080 and url becomes /p plus any query.
        URI mainURI = URI.create(mainUrl);
        String authority = mainURI.getRawAuthority();
        int pathStart = authority == null ? 0 : mainUrl.indexOf("//" + authority) + 2 + authority.length();
        String url = mainUrl.substring(mainUrl.indexOf(mainURI.getRawPath(), pathStart));
        String nbl_id = h5Item.nbl_id;
        // A non-empty vhost is given a trailing slash in place, which also changes the caller's
        // H5Item. With no vhost, the whole main_url is loaded instead of the cut path.
        if (!TextUtils.isEmpty(h5Item.vhost)) {
            if (!h5Item.vhost.endsWith("/")) {
                h5Item.vhost += "/";
            }
        } else {
            //fallback
            url = h5Item.main_url;
        }

        // The display flags match the URL launcher's, except that enableFallback is false here and
        // onlineHost, mapHost and appId are filled from the item.
        Bundle params = new Bundle();
        params.putString("url", url);
        params.putBoolean("showTitleBar",true);
        params.putBoolean("showToolBar", true);
        params.putBoolean("showLoading",false);
        params.putBoolean("pullRefresh",false);
        //是否显示右上角的多选项 可以设置false
        params.putBoolean("showOptionMenu", true);
        //是否显示域名
        params.putBoolean("showDomain", true);
        // 是否可以下拉刷新（支持的话 ，与pullRefresh 无关）
        params.putBoolean("canPullDown", true);
        // 是否读取 H5 网页的 title
        params.putBoolean("readTitle", true);
        //后退行为 back
        params.putString("backBehavior", "back");
        //设置展示进度条
        params.putBoolean("showProgress", true);
        //bizScenario业务场景
        params.putString("bizScenario", "demo_scenario");
        //默认标题
        params.putString("dt", "Default Title");
        //是否启用fallback
        params.putBoolean("enableFallback", false);
        //是否展示pulishDialog
        params.putBoolean("pd", false);
        //设置browser背景色
        params.putInt("backgroundColor", Color.WHITE);
        //设置在线地址的host
        params.putString("onlineHost", h5Item.vhost);
        //设置路由到nbl_id
        params.putBoolean("mapHost", true);
        //设置NBL_ID
        params.putString("appId", nbl_id);
        // appType 设置为1
        params.putInt("appType", 1);

        // The color argument wins for the title bar; only when it is empty does the color
        // parameter of main_url apply. Progress and theme colors always come from main_url's own
        // parameters.
        if (!TextUtils.isEmpty(color)) {
            params.putInt("titleBarColor", Color.parseColor(color));
        } else {
            color = getUrlColor(h5Item.main_url, COLOR);
            if (!TextUtils.isEmpty(color)) {
                params.putInt("titleBarColor", Color.parseColor(color));
            }
        }

        color = getUrlColor(h5Item.main_url, PROGRESS_COLOR);
        if (!TextUtils.isEmpty(color)) {
            params.putInt("progressBarColor", Color.parseColor(color));
        }

        color = getUrlColor(h5Item.main_url, THEME_COLOR);
        if (!TextUtils.isEmpty(color)) {
            params.putInt("themeColor", Color.parseColor(color));
        }
        // startPage may add appId, backBehavior and requestPreAuth to this bundle before the
        // launch.
        startPage(context, params, h5Item);
    }

    /**
     * Launches mainUrl directly with no app id, plugin or page listener. It uses the application
     * context of the given Context, and a new H5ViewProviderImpl when no view provider is given.
     */
    public static void launchSinglePage(Context startActivity, String mainUrl, H5ViewProvider cutomViewProvider) {
        final Context context = startActivity.getApplicationContext();
        final H5ViewProvider viewProvider = cutomViewProvider == null ? new H5ViewProviderImpl() : cutomViewProvider;

        Bundle params = new Bundle();
        final String url = mainUrl;
        params.putString("url", url);
        params.putBoolean("showTitleBar", true);
        params.putBoolean("showToolBar", true);
        params.putBoolean("showLoading", false);
        params.putBoolean("pullRefresh", false);
        //是否显示右上角的多选项 可以设置false
        params.putBoolean("showOptionMenu", true);
        // 是否可以下拉刷新（支持的话 ，与pullRefresh 无关）
        params.putBoolean("canPullDown", true);
        // 是否读取 H5 网页的 title
        params.putBoolean("readTitle", true);
        //是否显示域名
        params.putBoolean("showDomain", true);
        //后退行为 back
        params.putString("backBehavior", "back");
        //设置展示进度条
        params.putBoolean("showProgress", true);
        //bizScenario业务场景
        params.putString("bizScenario", "demo_scenario");
        //默认标题
        params.putString("dt", "Default Title");
        //是否启用fallback
        params.putBoolean("enableFallback", true);
        //是否展示pulishDialog
        params.putBoolean("pd", false);
        params.putInt("appType", 1);

        //设置在线地址的host
        params.putString("onlineHost", "");

        //设置授权信息
        String preAuthParam = com.alipay.mobile.nebula.util.H5Utils.getString(params, "preAuth");
        // 设置preAuth为yes,requestPreAuth为true
        boolean isPreAuth = com.alipay.mobile.nebula.util.H5Utils.getBoolean(params, "preAuth", false)
            || "yes".equalsIgnoreCase(preAuthParam)
            || "true".equalsIgnoreCase(preAuthParam);
        // Nothing above puts a preAuth key, so requestPreAuth is whatever the two lookups give for
        // an absent key, with false passed as the default to the boolean lookup.
        params.putBoolean("requestPreAuth", isPreAuth);

        // Colors are read only from mainUrl's query, in the order progress, theme, then title bar.
        // An absent or empty parameter leaves its key unset.
        String color = null;
        color = getUrlColor(mainUrl, PROGRESS_COLOR);
        if (!TextUtils.isEmpty(color)) {
            params.putInt("progressBarColor", Color.parseColor(color));
        }
        color = getUrlColor(mainUrl, THEME_COLOR);
        if (!TextUtils.isEmpty(color)) {
            params.putInt("themeColor", Color.parseColor(color));
        }
        color = getUrlColor(mainUrl, COLOR);
        if (!TextUtils.isEmpty(color)) {
            params.putInt("titleBarColor", Color.parseColor(color));
        }

        //构建H5Bundle 对象 
        H5Bundle bundle = new H5Bundle();

        //添加自定义的H5的Content参数
        bundle.setParams(params);
        //构建H5Content的上下文对象
        H5Context h5Context = new H5Context(context);

        //自定义H5ViewProvider
        Nebula.getProviderManager().setProvider(H5ViewProvider.class.getName(), viewProvider);

        // isAliDomains accepts only a URL identical to mainUrl, and permitLocation returns false
        // for every URL.
        H5ConfigProvider h5ConfigProvider = new H5ConfigProvider() {
            @Override
            public boolean isAliDomains(String url) {
                return mainUrl != null && mainUrl.equals(url);
            }

            @Override
            public String getConfig(String name) {
                // The same fixed h5_webViewConfig JSON as in startPage; other names yield null.
                if ("h5_webViewConfig".equals(name)) {
                    return "{\"h5_enableExternalWebView\":\"YES\",\"h5_externalWebViewUsageRule\":{},\"h5_externalWebViewSdkVersion\":{\"min\":11,\"max\":22}}";
                }
                return null;
            }

            @Override
            public boolean permitLocation(String url) {
                // 设置获取GPS信息的域名白名单  true 获取；false 不获取
                return false;
            }
        };
        //设置ConfigProvider 自定义的H5ConfigProvider
        Nebula.getProviderManager().setProvider(H5ConfigProvider.class.getName(), h5ConfigProvider);
        //自定义UA信息
        H5UaProvider h5UaProvider = new H5UaProviderImpl();
        Nebula.getProviderManager().setProvider(H5UaProvider.class.getName(), h5UaProvider);
        // RPC 等环境信息设置
        H5EnvProvider h5EnvProvider = new H5EnvProvider() {
            // All environment values are null here too.
            @Override
            public String getTestHost() {
                return null;
            }

            @Override
            public String getRpcUrl() {
                return null;
            }

            @Override
            public String getPreHost() {
                return null;
            }

            @Override
            public String getProductVersion() {
                return null;
            }

            @Override
            public String getOnlineHost() {
                return null;
            }

            @Override
            public String getLanguage() {
                return null;
            }
        };
        // No listener is added to this bundle, so pages started from this path get no custom
        // plugin or so event.
        Nebula.getProviderManager().setProvider(H5EnvProvider.class.getName(), h5EnvProvider);
        //启动page
        Nebula.getService().startPage(h5Context, bundle);
    }
}
