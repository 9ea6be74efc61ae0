/*
 * Builds and sends the account-level RPC calls: endpoint location lookup, autodiscover, several
 * login variants, web tokens, logout, image and SMS check codes, QR-code login, token refresh and
 * push-token bind and unbind. Each method puts its arguments into a request-data object or a JSON
 * string and wraps it in a ServiceRequest, either an anonymous one or one from
 * ServiceRequestsBuilder. It then creates a ServiceClientProxy from an account name, the base
 * class's sync/async flag, an OpenApiMethods constant and a boolean. It returns the ticket from
 * that proxy's doGet or doPost, and the RpcCallback gets the result. Logout and unbind pick their
 * endpoint and request shape from a gray switch and a per-account feature check.
 */
package com.alibaba.alimei.restfulapi.service.impl;

import android.content.Context;
import android.os.Build;

import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.ApiConfiguration;
import com.alibaba.alimei.restfulapi.auth.AuthInfo;
import com.alibaba.alimei.restfulapi.auth.AuthProvider;
import com.alibaba.alimei.restfulapi.auth.AutoDiscoverResp;
import com.alibaba.alimei.restfulapi.auth.ImageCheckcodeResult;
import com.alibaba.alimei.restfulapi.auth.RefreshAuthInfo;
import com.alibaba.alimei.restfulapi.domain.CustomFeatureConfigHelper;
import com.alibaba.alimei.restfulapi.parser.BooleanParser;
import com.alibaba.alimei.restfulapi.request.ServiceRequest;
import com.alibaba.alimei.restfulapi.request.ServiceRequestsBuilder;
import com.alibaba.alimei.restfulapi.request.data.ApiLocationRequestData;
import com.alibaba.alimei.restfulapi.request.data.BindXPNTokenReqData;
import com.alibaba.alimei.restfulapi.request.data.GetImageCheckCodeRequestData;
import com.alibaba.alimei.restfulapi.request.data.LoginQrcodeRequestData;
import com.alibaba.alimei.restfulapi.request.data.LoginRequestData;
import com.alibaba.alimei.restfulapi.request.data.LogoutRequestData;
import com.alibaba.alimei.restfulapi.request.data.RefreshRequestData;
import com.alibaba.alimei.restfulapi.request.data.RestfulBaseRequestData;
import com.alibaba.alimei.restfulapi.request.data.SMSRequestData;
import com.alibaba.alimei.restfulapi.request.data.UnbindXPNTokenReqData;
import com.alibaba.alimei.restfulapi.request.data.VerifyImageCheckCodeRequestData;
import com.alibaba.alimei.restfulapi.request.data.WebTokenRequestData;
import com.alibaba.alimei.restfulapi.response.data.ApiLocationResult;
import com.alibaba.alimei.restfulapi.response.data.WebTokenResult;
import com.alibaba.alimei.restfulapi.response.data.huoyan.LoginQrcodeResult;
import com.alibaba.alimei.restfulapi.service.RpcAccountService;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcServiceTicket;
import com.alibaba.alimei.restfulapi.spi.OpenApiMethods;
import com.alibaba.alimei.restfulapi.spi.http.ServiceClientProxy;
import com.alibaba.alimei.restfulapi.utils.ARFGrayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util4.StringUtils2;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Holds no fields of its own; the methods read the sync mode and default account through the
 * BaseService accessors isAsynchronousService() and getAccountName().
 */
public class RpcAccountServiceImpl extends BaseService implements RpcAccountService {

    /**
     * Login type codes passed as the type argument of buildLoginNameValuePairs. All of these
     * logins post to METHOD_LOGIN, so this code and the JSON payload are what tell password,
     * login-token, alilang-token, SMS and question logins apart.
     */
    private static final String LOGIN_WITH_PASSWORD = "1";

    private static final String LOGIN_BY_LOGINTOKEN = "2";

    private static final String LOGIN_BY_ALILANGTOKEN = "3";

    private static final String LOGIN_WITH_SMS_DYNAMIC = "9";

    private static final String LOGIN_WITH_QUESTIONS_ANSWERS = "10";

    /**
     * The flag and account name are handed to BaseService unchanged; nothing else is set up here.
     */
    public RpcAccountServiceImpl(AuthProvider authProvider, boolean isAsynchronousService, String accountName) {
        // 调用基类的构造方法
        super(authProvider, isAsynchronousService, accountName);
    }

    /**
     * GET to METHOD_API_LOCATION. bizType fills both the request data and the proxy's account
     * slot, so the call does not depend on getAccountName().
     */
    @Override
    public RpcServiceTicket apiLocation(String bizType, String appName, String appKey, String appVer,
        RpcCallback<ApiLocationResult> cb) {
        // toJson is called inside buildRequestNameValuePairs, so the JSON is produced when the
        // proxy asks for the pairs, not at this point.
        final ApiLocationRequestData data = new ApiLocationRequestData(bizType);
        // 构建RPC的请求对象
        ServiceRequest request = new ServiceRequest() {
            // No result reference object is supplied; every anonymous request in this class
            // returns null here.
            @Override
            public Object getRequestResultReference() { return null; }

            @Override
            public List<NameValuePair> buildRequestNameValuePairs() {
                // 构建参数列表
                return ServiceRequestsBuilder.buildApiLocationNameValuePairs(appName, appKey, appVer, data.toJson());
            }
        };

        ServiceClientProxy proxy = new ServiceClientProxy(
            bizType, isAsynchronousService(), OpenApiMethods.METHOD_API_LOCATION, false);
        return proxy.doGet(request, cb);
    }

    @Override
    public RpcServiceTicket apiPrivateLocation(String bizType, String appName, String appKey, String appVer, RpcCallback<ApiLocationResult> cb) {
        // Built from bizType exactly as in apiLocation, so both lookups send identical parameters
        // and differ only in the method constant.
        final ApiLocationRequestData data = new ApiLocationRequestData(bizType);
        ServiceRequest request = new ServiceRequest() {
            @Override
            public Object getRequestResultReference() {
                return null;
            }

            @Override
            public List<NameValuePair> buildRequestNameValuePairs() {

                return ServiceRequestsBuilder.buildApiLocationNameValuePairs(appName, appKey, appVer, data.toJson());
            }
        };
        // This uses the same GET request as apiLocation, sent to the private location method.
        ServiceClientProxy proxy = new ServiceClientProxy(
                bizType, isAsynchronousService(), OpenApiMethods.METHOD_PRIVATE_API_LOCATION, false);
        return proxy.doGet(request, cb);
    }

    /**
     * Delegates with isJustEmail set to true. When the autodiscover gray switch is on, the full
     * address is therefore sent as "email" instead of its domain.
     */
    @Override
    public RpcServiceTicket autoDiscover(String email, RpcCallback<AutoDiscoverResp> cb) {
        return autoDiscover(email, true, cb);
    }

    /**
     * Sends a GET with a two-entry parameter map: clientId plus either "email" or "domain". For
     * example, with the switch on and isJustEmail false, the map holds domain and clientId. With
     * the switch off, it holds domain and clientId whatever isJustEmail says.
     */
    @Override
    public RpcServiceTicket autoDiscover(String account, boolean isJustEmail, RpcCallback<AutoDiscoverResp> cb) {
        // domain is whatever StringUtils2.getAfterAt returns for the account, and clientId is
        // looked up by the full account string, not by the domain.
        String domain = StringUtils2.getAfterAt(account);
        String clientId = AlimeiResfulApi.getConfiguration().getClientId(account);
        HashMap<String, String> parmasMap = new HashMap<>();

        // When this gray switch is off, isJustEmail is ignored and only the domain is sent.
        if (ARFGrayUtils.fixAutodiscoverBug()) {
            if (isJustEmail) {
                parmasMap.put("email", account);
            } else {
                parmasMap.put("domain", domain);
            }
        } else {
            parmasMap.put("domain", domain);
        }

        // Added on every branch, even if the configuration returns null, because HashMap accepts
        // null values.
        parmasMap.put("clientId", clientId);
        ServiceRequest request = ServiceRequestsBuilder.buildGeneralServiceRequest(null,parmasMap);

        // The proxy is named by getAccountName(), not by the account being discovered.
        ServiceClientProxy proxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(), OpenApiMethods.METHOD_AUTO_DISCOVER, false);
        return proxy.doGet(request, cb);
    }

    /**
     * 密码登录
     *
     * @param email       邮箱账号
     * @param password    账号密码
     * @param accesstoken accesstoken
     * @param appName     应用名称
     * @param appKey      APPKEY
     * @param appVer      应用版本
     * @param extra1      扩展字段1
     * @param extra2      扩展字段2
     * @param extra3      扩展字段3
     * @param cb          回调函数
     */
    @Override
    public RpcServiceTicket login(final String email, final String password, String accesstoken, final String appName, final String appKey,
        String appVer, String extra1, String extra2, String extra3, RpcCallback<AuthInfo> cb) {
        // The application context comes from AlimeiResfulApi and is handed to LoginRequestData
        // together with the credentials and the three extra fields.
        final Context context = AlimeiResfulApi.getAppContext();
        final LoginRequestData data = new LoginRequestData(context, email, password, accesstoken, extra1, extra2, extra3);

        ServiceRequest request = new ServiceRequest() {
            @Override
            public Object getRequestResultReference() {
                return null;
            }

            @Override
            public List<NameValuePair> buildRequestNameValuePairs() {
                // LOGIN_WITH_PASSWORD marks this as the plain password login on the shared login
                // endpoint.
                return ServiceRequestsBuilder.buildLoginNameValuePairs(appName, appKey, appVer, LOGIN_WITH_PASSWORD, data.toJson());
            }
        };
        // Unlike the token logins, the proxy is keyed by the email argument rather than
        // getAccountName().
        ServiceClientProxy proxy = new ServiceClientProxy(email, isAsynchronousService(), OpenApiMethods.METHOD_LOGIN, false);

        return proxy.doPost(request, cb);
    }

    /**
     * 通过动态验证码登录
     *
     * @param email       邮箱账号
     * @param password    账号密码
     * @param dynamicCode 动态验证码
     * @param sessionId   sessionId
     * @param accesstoken accesstoken
     * @param appName     应用名称
     * @param appKey      APPKEY
     * @param appVer      应用版本
     * @param extra1      扩展字段1
     * @param extra2      扩展字段2
     * @param extra3      扩展字段3
     * @param cb          回调函数
     */
    @Override
    public RpcServiceTicket loginWithSMSDynamicCode(final String email, final String password, final String dynamicCode, String sessionId, String accesstoken,
        final String appName, final String appKey, String appVer, String extra1, String extra2, String extra3, RpcCallback<AuthInfo> cb) {

        final Context context = AlimeiResfulApi.getAppContext();
        final LoginRequestData data = new LoginRequestData(context, email, password, accesstoken, extra1, extra2, extra3);
        // The payload is the password-login payload plus the dynamic code and session id. Both
        // setters run before the request exists, and toJson runs later, so they are part of the
        // posted JSON.
        data.setDynamicCode(dynamicCode);
        data.setSessionId(sessionId);
        ServiceRequest request = new ServiceRequest() {
            @Override
            public Object getRequestResultReference() {
                return null;
            }

            @Override
            public List<NameValuePair> buildRequestNameValuePairs() {
                // The same builder and endpoint as the password login; only the type code
                // LOGIN_WITH_SMS_DYNAMIC differs.
                return ServiceRequestsBuilder.buildLoginNameValuePairs(appName, appKey, appVer, LOGIN_WITH_SMS_DYNAMIC, data.toJson());
            }
        };
        ServiceClientProxy proxy = new ServiceClientProxy(email, isAsynchronousService(), OpenApiMethods.METHOD_LOGIN, false);

        return proxy.doPost(request, cb);
    }

    @Override
    public RpcServiceTicket loginWithQuestions(String email, String password, Map<String, String> questionAndAnswers,
        String sessionId, String accesstoken, String appName, String appKey, String appVer, String extra1,
        String extra2, String extra3, RpcCallback<AuthInfo> cb) {

        final Context context = AlimeiResfulApi.getAppContext();
        final LoginRequestData data = new LoginRequestData(context, email, password, accesstoken, extra1, extra2,
            extra3);
        // The question/answer map and session id go into the login JSON; the map is passed to the
        // data object as is.
        data.setQuestionAndAnswers(questionAndAnswers);
        data.setSessionId(sessionId);

        ServiceRequest request = new ServiceRequest() {
            @Override
            public Object getRequestResultReference() {
                return null;
            }

            @Override
            public List<NameValuePair> buildRequestNameValuePairs() {
                // LOGIN_WITH_QUESTIONS_ANSWERS selects the question-and-answer variant on the
                // shared login endpoint.
                return ServiceRequestsBuilder.buildLoginNameValuePairs(appName, appKey, appVer,
                    LOGIN_WITH_QUESTIONS_ANSWERS, data.toJson());
            }

            // Only this login overrides the header, forcing a form-urlencoded UTF-8 content type;
            // the other logins keep whatever ServiceRequest supplies by default.
            @Override
            public HashMap<String, String> buildRequestHeader() {
                HashMap<String, String> headers = new HashMap<>(1);
                headers.put("Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8");

                return headers;
            }
        };
        ServiceClientProxy proxy = new ServiceClientProxy(email, isAsynchronousService(), OpenApiMethods.METHOD_LOGIN,
            false);

        return proxy.doPost(request, cb);
    }

    @Override
    public RpcServiceTicket loginByExchangeToken(String loginToken, String accesstoken, final String appName, String appKey,
        String appVer, String extra1, String extra2, String extra3, RpcCallback<AuthInfo> cb) {

        final Context context = AlimeiResfulApi.getAppContext();
        // Email and password are null here, so the login token set next is the only identity in
        // the payload.
        final LoginRequestData data = new LoginRequestData(context, null, null, accesstoken, extra1, extra2, extra3);
        data.setLoginToken(loginToken);
        ServiceRequest request = new ServiceRequest() {
            @Override
            public Object getRequestResultReference() {
                return null;
            }

            @Override
            public List<NameValuePair> buildRequestNameValuePairs() {
                return ServiceRequestsBuilder.buildLoginNameValuePairs(appName, appKey, appVer, LOGIN_BY_LOGINTOKEN, data.toJson());
            }
        };
        // No email argument exists for this login, so the proxy is keyed by getAccountName().
        ServiceClientProxy proxy = new ServiceClientProxy(
            getAccountName(), isAsynchronousService(), OpenApiMethods.METHOD_LOGIN, false);
        return proxy.doPost(request, cb);
    }

    @Override
    public RpcServiceTicket loginForAlilang(String alilangToken, String accesstoken, final String appName, String appKey,
        String appVer, String extra1, String extra2, String extra3,  RpcCallback<AuthInfo> cb) {
        final Context context = AlimeiResfulApi.getAppContext();
        // Same shape as loginByExchangeToken, but the identity is the alilang token and the type
        // code is LOGIN_BY_ALILANGTOKEN.
        final LoginRequestData data = new LoginRequestData(context, null, null, accesstoken, extra1, extra2, extra3);
        data.setAlilangToken(alilangToken);
        ServiceRequest request = new ServiceRequest() {
            @Override
            public Object getRequestResultReference() {
                return null;
            }

            @Override
            public List<NameValuePair> buildRequestNameValuePairs() {
                return ServiceRequestsBuilder.buildLoginNameValuePairs(appName, appKey, appVer, LOGIN_BY_ALILANGTOKEN, data.toJson());
            }
        };
        ServiceClientProxy proxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(), OpenApiMethods.METHOD_LOGIN, false);
        return proxy.doPost(request, cb);
    }

    @Override
    public RpcServiceTicket getWebToken(String accesstoken, int timeOut, String meta, String appName, String appKey,
        String appVer, RpcCallback<WebTokenResult> cb) {

        // The access token, timeout and meta all travel inside the JSON data, not as separate
        // parameters.
        final WebTokenRequestData data = new WebTokenRequestData();
        data.setAccesstoken(accesstoken);
        data.setTimeOut(timeOut);
        data.setMeta(meta);

        ServiceRequest request = new ServiceRequest() {
            @Override
            public Object getRequestResultReference() {
                return null;
            }

            @Override
            public List<NameValuePair> buildRequestNameValuePairs() {
                // Reuses the login pair builder with null in the login-type slot, then sends a GET
                // to METHOD_WEBTOKEN.
                return ServiceRequestsBuilder.buildLoginNameValuePairs(appName, appKey, appVer, null, data.toJson());
            }
        };
        ServiceClientProxy proxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(), OpenApiMethods.METHOD_WEBTOKEN, false);
        return proxy.doGet(request, cb);
    }

    @Override
    public RpcServiceTicket logout(String accountName, String deviceId, String utdid, RpcCallback<Boolean> callback) {
        // Read once and captured by the anonymous request below, which reads the app name and
        // version from it when the pairs are built.
        final ApiConfiguration conf = AlimeiResfulApi.getConfiguration();
        String osInfo = conf.getOsInfo();
        String deviceName = Build.MODEL;
        // The access token is looked up for the accountName argument. The device name comes from
        // Build.MODEL and the OS info comes from the configuration.
        final LogoutRequestData requestData = new LogoutRequestData(deviceId, getAccessToken(accountName), osInfo, deviceName, utdid);

        // The new logout endpoint is used only when the global gray switch and the per-account
        // support check are both true. For example, with the switch on but the account
        // unsupported, the old METHOD_LOGOUT is used.
        boolean useNewLogoutApi = ARFGrayUtils.isAuthApiRollOff()&& CustomFeatureConfigHelper.isSupportAuthApiRollOff(accountName);
        OpenApiMethods method = useNewLogoutApi ? OpenApiMethods.METHOD_NEW_LOGOUT : OpenApiMethods.METHOD_LOGOUT;
        String datas = requestData.toJson();
        // The proxy is keyed by getAccountName(), not by the accountName argument used for the
        // token and the feature check.
        ServiceClientProxy proxy = new ServiceClientProxy(
            getAccountName(), isAsynchronousService(), method, false);
        // BooleanParser turns the response into the Boolean that the callback expects.
        proxy.setHttpResponseParser(BooleanParser.parser);
        ServiceRequest request = new ServiceRequest() {
            @Override
            public Object getRequestResultReference() {
                return null;
            }

            @Override
            public List<NameValuePair> buildRequestNameValuePairs() {
                // Adds data, appname and appVer, each only when non-null, so a configuration
                // without an app version yields just data and appname.
                ArrayList<NameValuePair> pairs = new ArrayList<>();
                if (datas != null) {
                    NameValuePair dataNameValuePair = new BasicNameValuePair("data", datas);
                    pairs.add(dataNameValuePair);
                }
                if (conf.getAppName(accountName) != null) {
                    BasicNameValuePair appNamePair = new BasicNameValuePair("appname", conf.getAppName(accountName));
                    pairs.add(appNamePair);
                }
                if (conf.getAppVersion() != null) {
                    BasicNameValuePair appVersionPair = new BasicNameValuePair("appVer", conf.getAppVersion());
                    pairs.add(appVersionPair);
                }
                return pairs;
            }
        };

        // The anonymous request is built on both paths, but it is sent only on the new endpoint.
        // The old endpoint replaces it with the general data request for accountName, passing null
        // as the middle argument.
        request = useNewLogoutApi ? request : ServiceRequestsBuilder.buildGeneralDataServiceRequest(accountName, null, datas);
        return proxy.doPost(request, callback);
    }

    @Override
    public RpcServiceTicket getImageCheckCode(String accessToken, int width, int height, String appName, String appKey,
        String appVer, RpcCallback<ImageCheckcodeResult> cb) {

        // The accessToken argument is stored as the request's session id, next to the requested
        // image width and height.
        final GetImageCheckCodeRequestData data = new GetImageCheckCodeRequestData();
        data.setHeight(height);
        data.setWidth(width);
        data.setSessionId(accessToken);

        ServiceRequest request = new ServiceRequest() {
            @Override
            public Object getRequestResultReference() {
                return null;
            }

            @Override
            public List<NameValuePair> buildRequestNameValuePairs() {
                // Uses the login pair builder with a null type code, then sends a GET to
                // METHOD_IMAGECHECKCODE; verifyImageCheckCode posts to the same method constant.
                return ServiceRequestsBuilder.buildLoginNameValuePairs(appName, appKey, appVer, null, data.toJson());
            }
        };
        ServiceClientProxy proxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(), OpenApiMethods.METHOD_IMAGECHECKCODE, false);
        return proxy.doGet(request, cb);

    }

    @Override
    public RpcServiceTicket obtainSMSDynamicCode(final String account, final String sessionId, final String appName,
                                                 final String appKey, String appVer, RpcCallback<RpcCallback.Void> callback) {

        // Carries only the account and session id; the callback receives RpcCallback.Void, so no
        // payload is returned on success.
        final SMSRequestData data = new SMSRequestData();
        data.setAccount(account);
        data.setSessionId(sessionId);

        ServiceRequest request = new ServiceRequest() {
            @Override
            public Object getRequestResultReference() {
                return null;
            }

            @Override
            public List<NameValuePair> buildRequestNameValuePairs() {
                return ServiceRequestsBuilder.buildLoginNameValuePairs(appName, appKey, appVer, null, data.toJson());
            }
        };
        // GET to METHOD_SMS_DYNAMIC_CODE under getAccountName().
        ServiceClientProxy proxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(), OpenApiMethods.METHOD_SMS_DYNAMIC_CODE, false);

        return proxy.doGet(request, callback);

    }

    @Override
    public RpcServiceTicket verifyImageCheckCode(final String sessionId, final String code, final String appName,
        final String appKey, String appVer, RpcCallback<RpcCallback.Void> cb) {

        // Carries the session id and the code the user typed. This is the POST counterpart of the
        // GET that getImageCheckCode sends to the same method.
        final VerifyImageCheckCodeRequestData data = new VerifyImageCheckCodeRequestData();
        data.setSessionId(sessionId);
        data.setCode(code);

        ServiceRequest request = new ServiceRequest() {
            @Override
            public Object getRequestResultReference() {
                return null;
            }

            @Override
            public List<NameValuePair> buildRequestNameValuePairs() {
                return ServiceRequestsBuilder.buildLoginNameValuePairs(appName, appKey, appVer, null, data.toJson());
            }
        };
        ServiceClientProxy proxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(), OpenApiMethods.METHOD_IMAGECHECKCODE, false);

        return proxy.doPost(request, cb);
    }

    @Override
    public RpcServiceTicket requestQrcodeLogin(String accesstoken, String qrcode, RpcCallback<LoginQrcodeResult> callback) {
        // The QR code is the only field in the JSON; the token for the request comes from
        // getAccessTokenAndCheckValid() for the default account.
        final LoginQrcodeRequestData data = new LoginQrcodeRequestData(qrcode);
        String datas = data.toJson();
        // This is the only proxy in the class created with true as its last argument.
        ServiceClientProxy proxy = new ServiceClientProxy(
            getAccountName(), isAsynchronousService(), OpenApiMethods.METHOD_SYSTEM_LOGINQRCODE, true);
        // The general builder receives the token and the JSON string directly, instead of an
        // anonymous request.
        ServiceRequest request = ServiceRequestsBuilder.buildGeneralDataServiceRequest(getAccessTokenAndCheckValid(), datas);
        return proxy.doPost(request, callback);
    }

    @Override
    public RpcServiceTicket queryIsAliyunAccount(final String userId, final String appName, final String appKey, String appVer, RpcCallback<ApiLocationResult> callback) {
        final String data = new StringBuffer().append("{\"checkDomain\":true,\"email\":\"").append(userId).append("\"}").toString();
        ServiceRequest request = new ServiceRequest() {
            @Override
            public Object getRequestResultReference() {
                return null;
            }
            @Override
            public List<NameValuePair> buildRequestNameValuePairs() {
               // The hand-built JSON replaces the ApiLocationRequestData used in apiLocation, but
               // it goes through the same pair builder.
               return ServiceRequestsBuilder.buildApiLocationNameValuePairs(appName, appKey, appVer, data);
            }
        };
        // Sends a GET to the same METHOD_API_LOCATION as apiLocation, but the proxy is keyed by
        // getAccountName() rather than by bizType.
        ServiceClientProxy proxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(), OpenApiMethods.METHOD_API_LOCATION, false);
        return proxy.doGet(request, callback);
    }

    @Override
    public RpcServiceTicket queryIsPrivateAccount(String bizType, String appName, String appKey, String appVer, RpcCallback<ApiLocationResult> callback) {
        // bizType is written into the "email" field of the same hand-built checkDomain JSON used
        // by queryIsAliyunAccount.
        final String data = new StringBuffer().append("{\"checkDomain\":true,\"email\":\"").append(bizType).append("\"}").toString();
        ServiceRequest request = new ServiceRequest() {
            @Override
            public Object getRequestResultReference() {
                return null;
            }
            @Override
            public List<NameValuePair> buildRequestNameValuePairs() {
                return ServiceRequestsBuilder.buildApiLocationNameValuePairs(appName, appKey, appVer, data);
            }
        };
        // Sends to the private location method with bizType as the proxy account, the same as
        // apiPrivateLocation.
        ServiceClientProxy proxy = new ServiceClientProxy(bizType, isAsynchronousService(), OpenApiMethods.METHOD_PRIVATE_API_LOCATION, false);
        return proxy.doGet(request, callback);
    }

    @Override
    public RpcServiceTicket refreshAccessToken(String refreshToken, boolean updateRefreshToken, final String appName,
        final String appKey, String appVer, RpcCallback<RefreshAuthInfo> cb) {

        // The refresh token and the updateRefreshToken flag both travel inside the JSON data.
        final RefreshRequestData data = new RefreshRequestData(refreshToken);
        data.setUpdateRefreshToken(updateRefreshToken);

        ServiceRequest request = new ServiceRequest() {
            @Override
            public Object getRequestResultReference() {
                return null;
            }

            @Override
            public List<NameValuePair> buildRequestNameValuePairs() {
                return ServiceRequestsBuilder.buildLoginNameValuePairs(appName, appKey, appVer, null, data.toJson());
            }
        };
        // POST to METHOD_REFRESH_TOKEN under getAccountName(); the callback receives a
        // RefreshAuthInfo.
        ServiceClientProxy proxy = new ServiceClientProxy(
            getAccountName(), isAsynchronousService(), OpenApiMethods.METHOD_REFRESH_TOKEN, false);

        return proxy.doPost(request, cb);

    }

    @Override
    public RpcServiceTicket bindXPNToken(String accesstoken, String deviceCode, String preDeviceCode, String deviceOsInfo, String deviceID,
            String utDeviceID, String utdid, RpcCallback<Boolean> callback) {

        // The builder collects device code, previous device code, utdid, device id, UT device id
        // and OS info into one JSON payload.
        RestfulBaseRequestData requestData = new BindXPNTokenReqData.Builder().setDeviceCode(deviceCode).setPreDeviceCode(preDeviceCode)
                .setUtdid(utdid).setDeviceID(deviceID).setUtDeviceID(utDeviceID).setOs(deviceOsInfo).build();

        // The accesstoken argument is the account name: it names the proxy's account, and
        // getAccessTokenAndCheckValid gives that account's token for the request.
        ServiceClientProxy proxy = new ServiceClientProxy(
                accesstoken, isAsynchronousService(), OpenApiMethods.METHOD_SYSTEM_BIND_TOKNE, false);

        // As in logout, the response is parsed to a Boolean for the callback.
        proxy.setHttpResponseParser(BooleanParser.parser);

        String datas = requestData.toJson();
        // The general data request carries the validated token and the serialized payload.
        ServiceRequest request = ServiceRequestsBuilder.buildGeneralDataServiceRequest(getAccessTokenAndCheckValid(accesstoken), datas);
        return proxy.doPost(request, callback);
    }

    @Override
    public RpcServiceTicket unbindXPN(String accountName, String deviceId, String deviceToken, String utDeviceID, String utdid,
            RpcCallback<Boolean> callback) {
        // Carries device id, device token, UT device id and utdid; unlike bind, it has no OS info
        // or previous device code.
        RestfulBaseRequestData requestData = new UnbindXPNTokenReqData.Builder().setDeviceID(deviceId)
                .setDeviceToken(deviceToken).setUtDeviceID(utDeviceID).setUtdid(utdid).build();

        // The same two-part rule as logout: the new unbind endpoint requires both the gray switch
        // and per-account support.
        boolean useNewUnbindXPN = ARFGrayUtils.isAuthApiRollOff()&& CustomFeatureConfigHelper.isSupportAuthApiRollOff(accountName);
        OpenApiMethods method = useNewUnbindXPN ? OpenApiMethods.METHOD_NEW_SYSTEM_UNBIND_TOKEN : OpenApiMethods.METHOD_SYSTEM_UNBIND_TOKEN;

        // Unlike logout, the proxy here is keyed by the accountName argument.
        ServiceClientProxy proxy = new ServiceClientProxy(
                accountName, isAsynchronousService(),method, false);
        proxy.setHttpResponseParser(BooleanParser.parser);

        final String datas = requestData.toJson();
        // Captured by the anonymous request; the app name and version are read from it only when
        // the pairs are built.
        final ApiConfiguration conf = AlimeiResfulApi.getConfiguration();

        ServiceRequest request = new ServiceRequest() {
            @Override
            public Object getRequestResultReference() { return null; }

            @Override
            public List<NameValuePair> buildRequestNameValuePairs() {
                // Same pair layout as logout: data, appname and appVer, each skipped when null.
                ArrayList<NameValuePair> pairs = new ArrayList<>();
                if (datas != null) {
                    NameValuePair dataNameValuePair = new BasicNameValuePair("data", datas);
                    pairs.add(dataNameValuePair);
                }
                if (conf.getAppName(accountName) != null) {
                    BasicNameValuePair appNamePair = new BasicNameValuePair("appname", conf.getAppName(accountName));
                    pairs.add(appNamePair);
                }

                if (conf.getAppVersion() != null) {
                    BasicNameValuePair appVersionPair = new BasicNameValuePair("appVer", conf.getAppVersion());
                    pairs.add(appVersionPair);
                }
                return pairs;
            }
        };

        // As in logout, the hand-built pairs are sent only on the new endpoint; the old one gets
        // the general data request for accountName.
        request = useNewUnbindXPN ? request : ServiceRequestsBuilder.buildGeneralDataServiceRequest(accountName, null, datas);
        return proxy.doPost(request, callback);
    }

}
