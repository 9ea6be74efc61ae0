// Stand-in for the HA business-error reporter SDK (no registry serves it, and there is no HA
// server): a report goes to the log only.
package app.biz.report;

import android.content.Context;
import android.util.Log;

import bizerror.BizErrorReport;

public class BizErrorReporter {

    private static final BizErrorReporter INSTANCE = new BizErrorReporter();

    public static BizErrorReporter getInstance() {
        return INSTANCE;
    }

    public void report(Context context, BizErrorReport report) {
        if (report == null) {
            return;
        }
        Log.w("BizErrorReporter", report.businessType + " " + report.exceptionId + " " + report.exceptionCode);
    }
}
