/*
 * Forwards app analytics to the UT tracker: page appear and disappear, custom events and control
 * hits. Page, exposure and control events all go through one private builder that fills defaults,
 * tags the hit with the account's email, domain and app name, and sends it. That builder logs any
 * failure instead of propagating it. Custom events are sent directly, without that error handling.
 */
package app.analytics2;

import android.text.TextUtils;

import com.alibaba.alimei.framework.model.UserAccountModel;
import app.util4.StringUtils2;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;

import app.account.api.FrameworkEntry;
import app.account.api.FrameworkFacade;
import app.control.EventListener;
import app.log4.Logger2;
import app.account4.AlimeiSdkProxy;
import app.util6.MailUtils;

import java.util.HashMap;
import java.util.Map;

public class MailUtStatistics implements EventListener {
    /**
     * Arguments are account name, page name, control name and properties. When a map is passed,
     * the caller's own map receives the account fields.
     */
    private void trackControlClick(String str, String str2, String str3, Map<String, String> map) {
        try {
            if (TextUtils.isEmpty(str2)) {
                str2 = "UnKnown";
            }
            if (map == null) {
                map = new HashMap<>();
            }
            // With no account given, the current account name is used. If that is also empty, the
            // hit goes out without email, domain or app name.
            if (TextUtils.isEmpty(str)) {
                str = AlimeiSdkProxy.getAccountApi().getCurrentAccountName();
            }
            if (!TextUtils.isEmpty(str)) {
                UserAccountModel accountModel = FrameworkFacade.getAccountDisplayer().getAccountModel(str);
                map.put("email", str);
                // domain is added only when the account displayer knows the account, while email
                // and appname are set either way.
                if (accountModel != null) {
                    map.put("domain", MailUtils.getDomain(accountModel.masterAccount));
                }
                map.put("appname", FrameworkEntry.getInstance().getAppName(str));
            }
            UTHitBuilders.UTHitBuilder uTControlHitBuilder = new UTHitBuilders.UTControlHitBuilder(str2, str3);
            if (map != null && map.size() > 0) {
                uTControlHitBuilder.setProperties(map);
            }
            Logger2.warn("MailUTStatisticsImpl", StringUtils2.getAppendString("pageName ", str2, ", ctrName: ", str3, " onClicked"));
            UTAnalytics.getInstance().getDefaultTracker().send(uTControlHitBuilder.build());
        } catch (Throwable th) {
            // Any Throwable from account lookup, building or sending is logged here, so callers
            // never see it.
            Logger2.errorWithThrowable("MailUTStatisticsImpl", th);
        }
    }

    public void sendCustomEventWithPage(String str, String str2, Map<String, String> map) {
        UTHitBuilders.UTCustomHitBuilder uTCustomHitBuilder = new UTHitBuilders.UTCustomHitBuilder(str2);
        if (map != null && map.size() > 0) {
            uTCustomHitBuilder.setProperties(map);
        }
        if (!TextUtils.isEmpty(str)) {
            uTCustomHitBuilder.setEventPage(str);
        }
        UTAnalytics.getInstance().getDefaultTracker().send(uTCustomHitBuilder.build());
    }

    @Override
    public void onStart(Object obj) {
        UTAnalytics.getInstance().getDefaultTracker().pageAppear(obj);
    }

    @Override
    public void onStop(Object obj) {
        UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(obj);
    }

    @Override
    public void sendCustomEvent(String str, Map<String, String> map) {
        sendCustomEventWithPage(null, str, map);
    }

    @Override
    public void sendPageEvent(String str, String str2, Map<String, String> map) {
        trackControlClick(null, str, str2, map);
    }

    @Override
    public void sendExposure(String str, String str2, Map<String, String> map) {
        // The first argument is used as the account name here, so the page name falls back to
        // "UnKnown".
        trackControlClick(str, null, str2, map);
    }

    @Override
    public void sendControlEvent(String str, Map<String, String> map) {
        // Sent as a control hit on page "UnKnown" under the given control name.
        sendPageEvent(null, str, map);
    }
}
