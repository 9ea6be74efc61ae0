/*
 * Maps a numeric login error code to a fresh handler instance.
 */
package mail.login.error;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class ErrorHandlerFactory {
    private static transient IpChange $ipChange;

    // Picks the handler for a login error code; unknown codes get the general one.
    public static ErrorHandler create(int i) {
        IpChange ipChange = $ipChange;
        // The chain maps 1119 to AccountLockHandler, 3006 to DialogErrorHandler, 3015 to
        // SecondVerifyHandler, 3002 to DynamicVerifyHandler and 3003 to SecurityQuestionHandler.
        // Each call builds a new instance.
        return !AndroidInstantRuntime.support(ipChange, "1623760964") ? i != 1119 ? i != 3006 ? i != 3015 ? i != 3002 ? i != 3003 ? new GeneralErrorHandler() : new SecurityQuestionHandler() : new DynamicVerifyHandler() : new SecondVerifyHandler() : new DialogErrorHandler() : new AccountLockHandler() : (ErrorHandler) ipChange.ipc$dispatch("1623760964", new Object[]{Integer.valueOf(i)});
    }
}
