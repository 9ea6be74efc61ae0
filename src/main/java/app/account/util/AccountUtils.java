/*
 * Static helpers that classify a mail account name from locally stored data and run asynchronous
 * account operations through the account API returned by AlimeiSdkProxy, reporting results through
 * caller callbacks. Each public method first asks AndroidInstantRuntime whether $ipChange handles
 * the method's key and, if so, passes its arguments to ipc$dispatch instead of running the body.
 * Two static maps keep results across calls: the oversea flag per name, and the account name
 * resolved for a master account. URL refreshes are limited to once per day per account by a
 * timestamp kept in preferences, and they run on a background task.
 */
package app.account.util;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.account.AccountApi;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.domain.Domain;
import com.alibaba.alimei.restfulapi.domain.DomainDataSourceImpl;
import com.alibaba.alimei.restfulapi.response.data.ApiLocationResult;
import com.alibaba.alimei.sdk.threadpool.ThreadPriority;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.account.api.Callback2;
import app.account.api.FrameworkFacade;
import app.util4.PreferenceStore;

import app.util4.StringUtils2;
import app.log4.Logger2;
import app.account4.AlimeiSdkProxy;
import switches.MailFeatureFlags;
import app.task.TaskRunnerFactory;

public class AccountUtils {
    /**
     * When support reports a key as handled, the method returns the boxed result of ipc$dispatch,
     * unboxed by a cast, and skips its own body.
     */
    private static transient IpChange $ipChange;
    /**
     * Written on each successful oversea check, with a null response stored as false; the capacity
     * of 5 only sizes the table.
     */
    private static Map<String, Boolean> overseaCache = new HashMap(5);
    /**
     * Holds only non-empty names, so a failed lookup is retried on the next call; nothing in this
     * class removes entries.
     */
    private static Map<String, String> masterAccountCache = new ConcurrentHashMap();

    /**
     * Empty or invalid names (per MailUtils.isValidAccount) return false without a storage lookup;
     * an account with no local record also gives false.
     */
    public static boolean isCompanyAccount(String str) {
        if (AndroidInstantRuntime.support($ipChange, "1309696760")) {
            return ((Boolean) $ipChange.ipc$dispatch("1309696760", new Object[]{str})).booleanValue();
        } else if (TextUtils.isEmpty(str) || !MailUtils.isValidAccount(str)) {
            return false;
        } else {
            UserAccountModel queryAccount = FrameworkFacade.getDataStore().queryAccount(str);
            return queryAccount != null && queryAccount.isCompanyAccount();
        }
    }

    /**
     * Exact, case-sensitive comparison of the domain from the other AccountUtils' getDomain
     * against a fixed literal.
     */
    public static boolean isGmailAccount(String str) {
        if (AndroidInstantRuntime.support($ipChange, "568226568")) {
            return ((Boolean) $ipChange.ipc$dispatch("568226568", new Object[]{str})).booleanValue();
        } else if (TextUtils.isEmpty(str)) {
            return false;
        } else {
            return TextUtils.equals(app.log3.AccountUtils.getDomain(str), "gmail.com");
        }
    }

    /**
     * The answer arrives asynchronously and a null response counts as not oversea. With no account
     * API, the callback gets an SDK error at once on the calling thread. A null callback is
     * allowed on every path.
     */
    public static void checkOverseaAccount(String str, Callback2<Boolean> callback2) {
        if (!AndroidInstantRuntime.support($ipChange, "-166240553")) {
            AccountApi accountApi = AlimeiSdkProxy.getAccountApi();
            if (accountApi != null) {
                accountApi.queryIsAliyunAccountOnline(str, new Callback2<ApiLocationResult>() {
                    private static transient IpChange $ipChange;

                    @Override
                    public void onSuccess(ApiLocationResult apiLocationResult) {
                        if (!AndroidInstantRuntime.support($ipChange, "661470616")) {
                            // z is computed from the same test as the cached value, so the cache
                            // and the callback always agree.
                            boolean z = false;
                            AccountUtils.overseaCache.put(str, apiLocationResult != null && apiLocationResult.isOversea());
                            if (callback2 != null) {
                                if (apiLocationResult != null && apiLocationResult.isOversea()) {
                                    z = true;
                                }
                                callback2.onSuccess(Boolean.valueOf(z));
                                return;
                            }
                            return;
                        }
                        $ipChange.ipc$dispatch("661470616", new Object[]{this, apiLocationResult});
                    }

                    @Override
                    public void onException(AlimeiSdkException alimeiSdkException) {
                        if (!AndroidInstantRuntime.support($ipChange, "1561913154")) {
                            // Failures are logged and forwarded but not cached, so a later call
                            // queries again.
                            Logger2.errorWithThrowable("AccountUtils", alimeiSdkException);
                            if (callback2 != null) {
                                callback2.onException(alimeiSdkException);
                                return;
                            }
                            return;
                        }
                        $ipChange.ipc$dispatch("1561913154", new Object[]{this, alimeiSdkException});
                    }
                });
            } else if (callback2 != null) {
                callback2.onException(AlimeiSdkException.buildSdkException(SDKError.SDKError));
            }
        } else {
            $ipChange.ipc$dispatch("-166240553", new Object[]{str, callback2});
        }
    }

    /**
     * Unlike the other checks, there is no emptiness test here. A missing domain record counts as
     * public, so an unknown domain yields true.
     */
    public static boolean isPublicDomain(String str) {
        if (AndroidInstantRuntime.support($ipChange, "579923682")) {
            return ((Boolean) $ipChange.ipc$dispatch("579923682", new Object[]{str})).booleanValue();
        }
        Domain queryDomainInfoV2 = DomainDataSourceImpl.getInstance().queryDomainInfoV2(str);
        return queryDomainInfoV2 == null || queryDomainInfoV2.isPublicAccount();
    }

    /**
     * Same exact domain match as the method above, against a different literal.
     */
    public static boolean isQqAccount(String str) {
        if (AndroidInstantRuntime.support($ipChange, "-863365623")) {
            return ((Boolean) $ipChange.ipc$dispatch("-863365623", new Object[]{str})).booleanValue();
        } else if (TextUtils.isEmpty(str)) {
            return false;
        } else {
            return TextUtils.equals(app.log3.AccountUtils.getDomain(str), "qq.com");
        }
    }

    /**
     * True only with the incremental sync notification flag on, and then when the name is a common
     * account or its domain is not public. With the flag off the result is always false. Example:
     * flag on, non-common name whose domain record is missing gives isPublicDomain true, so the
     * result is false.
     */
    public static boolean isNonPublicAccount(String str) {
        if (AndroidInstantRuntime.support($ipChange, "-857004339")) {
            return ((Boolean) $ipChange.ipc$dispatch("-857004339", new Object[]{str})).booleanValue();
        }
        boolean isIncrementSyncNotificationEnabled = MailFeatureFlags.isIncrementSyncNotificationEnabled();
        if (AlimeiSdkProxy.isCommonAccount2(str) && isIncrementSyncNotificationEnabled) {
            return true;
        }
        return (isPublicDomain(str) || !isIncrementSyncNotificationEnabled) ? false : true;
    }

    /**
     * Does nothing while the IPv6 flag is off. It reads the last refresh time stored under a
     * per-account key, with 0 when never set. Example: a refresh stamped 23 hours ago is skipped
     * unless z forces it.
     */
    private static void doRefreshMailAccountUrls(String str, boolean z) {
        if (!MailFeatureFlags.isIpv6Enabled()) {
            Logger2.verbose("AccountUtils", "do not refreshMailAccountUrls for gray switch is not open");
            return;
        }
        // The class lock makes the read, check and write of the stamp one step, so concurrent
        // refreshes for the same account run discovery at most once a day.
        synchronized (AccountUtils.class) {
            String str2 = StringUtils2.concatObjects("pref_key_refresh_mail_account_api_urls_", str);
            long j = PreferenceStore.getLong(AlimeiSdkProxy.getContext(), "mail_sdk_sp", str2, 0L);
            // refresh at most once a day unless forced
            if (z || System.currentTimeMillis() - j >= DateUtils.DAY_IN_MILLIS) {
                // The stamp is written before the API check, so a null account API still uses up
                // that day's refresh.
                PreferenceStore.putLong(AlimeiSdkProxy.getContext(), "mail_sdk_sp", str2, System.currentTimeMillis());
                AccountApi accountApi = AlimeiSdkProxy.getAccountApi();
                if (accountApi == null) {
                    Logger2.verbose("AccountUtils", "refreshMailAccountUrls fail for accountApi is null");
                } else {
                    // A null callback means the outcome of discovery is not observed here.
                    accountApi.autoDiscoverWithApiLocation(str, null);
                }
            }
        }
    }

    /**
     * Empty names and common accounts are only logged. Other names go to a named task at NORMAL
     * priority, so the preference I/O and the API call stay off the caller's thread; z forces a
     * refresh regardless of the daily stamp.
     */
    public static void refreshMailAccountUrls(String str, boolean z) {
        if (!AndroidInstantRuntime.support($ipChange, "2104301485")) {
            if (TextUtils.isEmpty(str)) {
                Logger2.verbose("AccountUtils", "refreshMailAccountUrls fail for accountName is empty");
            } else if (AlimeiSdkProxy.isCommonAccount2(str)) {
                Logger2.verbose("AccountUtils", "refreshMailAccountUrls fail for accountName is common account");
            } else {
                TaskRunnerFactory.createNamedWithPriority("refreshMailAccountUrls", ThreadPriority.NORMAL).executeNamed("AccountUtils", () -> {
                    doRefreshMailAccountUrls(str, z);
                });
            }
        } else {
            $ipChange.ipc$dispatch("2104301485", new Object[]{str, Boolean.valueOf(z)});
        }
    }

    /**
     * Failures reach onException with a short code and a message, for an empty name, no API, an
     * account not logged in, or no current account. If the name already matches the current
     * account ignoring case, nothing is switched and the lowercased name is returned. After a real
     * switch the name is returned as passed.
     */
    public static void setCurrentAccountName(String str, app.util4.Callback2<String> callback2) {
        if (!AndroidInstantRuntime.support($ipChange, "985698432")) {
            if (TextUtils.isEmpty(str)) {
                if (callback2 != null) {
                    callback2.onException("empty accountName", "empty accountName");
                }
                return;
            }
            AccountApi accountApi = AlimeiSdkProxy.getAccountApi();
            if (accountApi == null) {
                if (callback2 != null) {
                    callback2.onException("accountApi null", "accountApi null");
                }
            } else if (!accountApi.hasLogin(str)) {
                if (callback2 != null) {
                    callback2.onException("not login", StringUtils2.concatObjects("accountName: ", str, " not login"));
                }
            } else {
                UserAccountModel currentUserAccount = AlimeiSdkProxy.getAccountApi().getCurrentUserAccount();
                if (currentUserAccount == null) {
                    Logger2.verbose("AccountUtils", "setCurrentAccountName fail current account is null");
                    if (callback2 != null) {
                        callback2.onException("current account empty", "current account empty");
                    }
                } else if (str.equalsIgnoreCase(currentUserAccount.accountName)) {
                    if (callback2 != null) {
                        callback2.onSuccess(str.toLowerCase());
                    }
                } else {
                    accountApi.setCurrentAccount(str, new Callback2<Callback2.Singleton>() {
                        private static transient IpChange $ipChange;

                        @Override
                        public void onSuccess(Callback2.Singleton singleton) {
                            if (!AndroidInstantRuntime.support($ipChange, "1179979826")) {
                                app.util4.Callback2<String> resultCallback = callback2;
                                if (resultCallback != null) {
                                    resultCallback.onSuccess(str);
                                }
                            } else {
                                $ipChange.ipc$dispatch("1179979826", new Object[]{this, singleton});
                            }
                        }

                        @Override
                        public void onException(AlimeiSdkException alimeiSdkException) {
                            if (!AndroidInstantRuntime.support($ipChange, "-515423744")) {
                                Logger2.errorWithThrowable("AccountUtils", alimeiSdkException);
                                app.util4.Callback2<String> resultCallback = callback2;
                                if (resultCallback != null) {
                                    resultCallback.onException("setCurrentAccount error", alimeiSdkException.getErrorMsg());
                                    return;
                                }
                                return;
                            }
                            $ipChange.ipc$dispatch("-515423744", new Object[]{this, alimeiSdkException});
                        }
                    });
                }
            }
        } else {
            $ipChange.ipc$dispatch("985698432", new Object[]{str, callback2});
        }
    }

    /**
     * A cache hit answers synchronously; otherwise the API is queried by name or master name.
     * Example: the first call for a master stores the returned accountName, and a second call
     * returns it with no API call. A null model or empty name is reported as an error and not
     * cached.
     */
    public static void queryAccountNameByMaster(String str, app.util4.Callback2<String> callback2) {
        if (!AndroidInstantRuntime.support($ipChange, "2114966195")) {
            if (TextUtils.isEmpty(str)) {
                if (callback2 != null) {
                    callback2.onException("empty masterAccount", "empty masterAccount");
                }
                return;
            }
            // An empty cached value counts as a miss.
            String str2 = masterAccountCache.get(str);
            if (!TextUtils.isEmpty(str2)) {
                if (callback2 != null) {
                    callback2.onSuccess(str2);
                }
                return;
            }
            AccountApi accountApi = AlimeiSdkProxy.getAccountApi();
            if (accountApi != null) {
                accountApi.queryAccountByNameOrMasterName(str, new Callback2<UserAccountModel>() {
                    private static transient IpChange $ipChange;

                    @Override
                    public void onSuccess(UserAccountModel userAccountModel) {
                        if (!AndroidInstantRuntime.support($ipChange, "1175891184")) {
                            if (userAccountModel != null && !TextUtils.isEmpty(userAccountModel.accountName)) {
                                AccountUtils.masterAccountCache.put(str, userAccountModel.accountName);
                                app.util4.Callback2<String> resultCallback = callback2;
                                if (resultCallback != null) {
                                    resultCallback.onSuccess(userAccountModel.accountName);
                                }
                            } else if (callback2 != null) {
                                callback2.onException("empty accountName", "empty accountName");
                            }
                        } else {
                            $ipChange.ipc$dispatch("1175891184", new Object[]{this, userAccountModel});
                        }
                    }

                    @Override
                    public void onException(AlimeiSdkException alimeiSdkException) {
                        if (!AndroidInstantRuntime.support($ipChange, "-1624238943")) {
                            app.util4.Callback2<String> resultCallback = callback2;
                            if (resultCallback != null) {
                                resultCallback.onException("queryAccountByNameOrMasterName fail", alimeiSdkException.getErrorMsg());
                                return;
                            }
                            return;
                        }
                        $ipChange.ipc$dispatch("-1624238943", new Object[]{this, alimeiSdkException});
                    }
                });
            } else if (callback2 != null) {
                callback2.onException("accountApi null", "accountApi null");
            }
        } else {
            $ipChange.ipc$dispatch("2114966195", new Object[]{str, callback2});
        }
    }

    /**
     * Non-forced refresh that runs only when a day has passed since the last stamp, after the same
     * empty-name, common-account and flag checks.
     */
    public static void refreshMailAccountUrlsIfStale(String str) {
        if (!AndroidInstantRuntime.support($ipChange, "-1317594105")) {
            refreshMailAccountUrls(str, false);
        } else {
            $ipChange.ipc$dispatch("-1317594105", new Object[]{str});
        }
    }
}
