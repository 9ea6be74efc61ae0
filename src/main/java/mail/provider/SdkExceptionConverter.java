/*
 * Maps an EasException to an AlimeiSdkException, classing three network-related error codes as
 * EAS_NETWORK_ERROR and all others as EAS_SERVICE_ERROR, while carrying over the numeric code and
 * message.
 */
package mail.provider;

import com.alibaba.alimei.eas.jni.EASERRORCODE;
import com.alibaba.alimei.eas.jni.EasException;
import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class SdkExceptionConverter {

    private static transient IpChange $ipChange;

    public static AlimeiSdkException convert(EasException exception) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1742389224")) {
            return (AlimeiSdkException) ipChange.ipc$dispatch("-1742389224", new Object[]{exception});
        }

        // Service error is the default; for example EAS_NET_CONNECT_TIMEOUT_ERROR switches it to
        // network error, while any code outside the three listed keeps it.
        SDKError sdkError = SDKError.EAS_SERVICE_ERROR;
        EASERRORCODE errorCode = exception.errCode;
        if (errorCode == EASERRORCODE.EAS_NET_ERROR || errorCode == EASERRORCODE.EAS_NET_CONNECT_TIMEOUT_ERROR || errorCode == EASERRORCODE.EAS_NET_SOCKET_RW_TIMEOUT_ERROR) {
            sdkError = SDKError.EAS_NETWORK_ERROR;
        }

        return AlimeiSdkException.buildSdkException(sdkError, exception.getErrCode().getValue(), exception.getErrMsg());
    }
}
