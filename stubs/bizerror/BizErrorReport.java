// Stand-in for the HA business-error reporter SDK's report (no registry serves it): the fields
// the app fills.
package bizerror;

import com.alibaba.ha.bizerrorreporter.module.AggregationType;

import java.util.Map;

public class BizErrorReport {
    public String businessType;
    public AggregationType aggregationType;
    public String exceptionId;
    public String exceptionCode;
    public String exceptionVersion;
    public String exceptionDetail;
    public Map<String, Object> exceptionArgs;
    public Thread thread;
    public String anrInfo;
}
