package common;

import com.alibaba.ha.bizerrorreporter.module.AggregationType;

import java.util.HashMap;
import java.util.Map;

import app.biz.report.BizErrorReporter;
import app.context2.ArtifactRegistry;
import bizerror.BizErrorReport;

/**
 * Reports a failed step of the login flow as a business error: the reporting class, what failed,
 * and the details (account and stack trace).
 */
public class LoginReporter {

    public static void report(String tag, String event, String detail, Map<String, Object> args) {
        BizErrorReport report = new BizErrorReport();
        report.businessType = "ALIMAIL_LOGIN";
        report.aggregationType = AggregationType.CONTENT;
        report.exceptionId = tag;
        report.exceptionCode = event;
        report.exceptionDetail = detail;
        report.exceptionArgs = args != null ? args : new HashMap<String, Object>();
        BizErrorReporter.getInstance().report(ArtifactRegistry.getContext(), report);
    }
}
