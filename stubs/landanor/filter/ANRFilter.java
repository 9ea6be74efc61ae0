// Stand-in for the LandaNor ANR detector SDK: the callback of LandaNor.checkAnr.
package landanor.filter;

import com.alibaba.android.dingtalk.anrcanary.confirm.ANRConfirmResult;
import com.alibaba.android.dingtalk.anrcanary.data.ANRInfo;

public interface ANRFilter {

    void onConfirmResult(ANRConfirmResult result, ANRInfo confirmedAnrInfo);
}
