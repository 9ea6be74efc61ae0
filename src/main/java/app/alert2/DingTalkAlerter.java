/*
 * Sends error alerts as text messages to one of two robot webhooks. The two public methods differ
 * only in the webhook URL they pass to a shared private method. That method builds one text body
 * from the account names, user agent, app version, network type and the caller's error fields,
 * then hands it to the robot message sender registered under "text". Each method first asks
 * AndroidInstantRuntime whether a replacement is registered for its key; if one is, it dispatches
 * its arguments there and returns without running its own body.
 */
package app.alert2;

import app.account.util.MailUtils;
import app.account4.MailFacade;
import app.robot.RobotMessage;
import app.robot.RobotMessageFactory;
import app.util2.AppUtils;
import app.log3.NetworkUtils2;
import app.util4.StringUtils2;

import com.alibaba.alimei.framework.account.AccountApi;
import com.alibaba.mail.base.BaseComponent;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class DingTalkAlerter {
    private static transient IpChange $ipChange;

    /**
     * Builds the alert text in two parts: the error fields first, then a header of account, device
     * and network details in front of them. The combined text is posted to the given webhook.
     */
    private static void postRobotMessage(String webhook,
                                         String moniterPoint,
                                         String errCode,
                                         String errMsg,
                                         String extendInfo) {
        IpChange _ipChange = $ipChange;
        boolean _isFetch = AndroidInstantRuntime.support(_ipChange, "-1110338769");
        if (_isFetch) {
            _ipChange.ipc$dispatch("-1110338769", new Object[]{webhook, moniterPoint, errCode, errMsg, extendInfo});
            return;
        }
        // A null moniterPoint becomes an empty string; the other fields are passed to
        // concatStrings as given.
        String formatedData = StringUtils2.concatStrings("moniterPoint: ", moniterPoint == null ? "" : moniterPoint, "\nerrCode: ", errCode, "\nerrMsg: ", errMsg, "\nextends: ", extendInfo);
        AccountApi accountApi = MailFacade.getAccountApi();
        StringBuilder _stringBuilder = new StringBuilder();
        // With an account API, both the current and the default account names are listed; without
        // one, only the current name from MailUtils is listed.
        if (accountApi != null) {
            _stringBuilder.append("[cur account] ");
            _stringBuilder.append(accountApi.getCurrentAccountName());
            _stringBuilder.append("\n");
            _stringBuilder.append("[def account] ");
            _stringBuilder.append(accountApi.getDefaultAccountName());
            _stringBuilder.append("\n");
        } else {
            _stringBuilder.append("[cur account] ");
            _stringBuilder.append(MailUtils.getCurrentAccountName2());
            _stringBuilder.append("\n");
        }
        // formatedData is reused here: the header built so far is followed by ua, version and
        // network, then the earlier error block under [data], a blank line and a mention line.
        formatedData = _stringBuilder.append("[ua] ").append(AppUtils.getUserAgent(BaseComponent.getContext())).append(
                "\n").append("[version] ").append(AppUtils.getAppVersionName(BaseComponent.getContext())).append(
                "\n").append("[network] ").append(NetworkUtils2.getNetworkType(BaseComponent.getContext())).append(
                "\n").append("[data] ").append("\n").append(formatedData).append("\n").append("\n").append(
                "@王五").toString();
        RobotMessage.TextPayload _textPayload = new RobotMessage.TextPayload();
        _textPayload.content = formatedData;
        RobotMessageFactory.find("text").send(webhook, _textPayload);
    }

    /**
     * Alerts through the primary webhook and passes all four arguments unchanged to
     * postRobotMessage.
     */
    public static void sendAlertPrimary(String moniterPoint, String errCode, String errMsg, String extendInfo) {
        IpChange _ipChange = $ipChange;
        boolean _isFetch = AndroidInstantRuntime.support(_ipChange, "1800012255");
        if (_isFetch) {
            _ipChange.ipc$dispatch("1800012255",
                    new Object[]{moniterPoint, errCode, errMsg, extendInfo});
            return;
        }
        postRobotMessage("https://oapi.dingtalk.com/robot/send?access_token=PRIMARY_ACCESS_TOKEN",
                moniterPoint, errCode, errMsg, extendInfo);
    }

    /**
     * Same as sendAlertPrimary, but posts to the secondary webhook.
     */
    public static void sendAlertSecondary(String moniterPoint, String errCode, String errMsg, String extendInfo) {
        IpChange _ipChange = $ipChange;
        boolean _isFetch = AndroidInstantRuntime.support(_ipChange, "-179302882");
        if (_isFetch) {
            _ipChange.ipc$dispatch("-179302882",
                    new Object[]{moniterPoint, errCode, errMsg, extendInfo});
            return;
        }
        postRobotMessage("https://oapi.dingtalk.com/robot/send?access_token=SECONDARY_ACCESS_TOKEN",
                moniterPoint, errCode, errMsg, extendInfo);
    }

}
