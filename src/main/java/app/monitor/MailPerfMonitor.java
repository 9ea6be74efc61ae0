/*
 * Declares the app's AppMonitor points through AppMonitorHelper and commits stats to two of them.
 * registerAllMetrics registers timing points, each with a single bounded "totalTime" measure, plus
 * points that carry named dimensions and measures. reportGrayMatch and reportException commit to
 * the "gray_matched" and "code_exception" points registered there, so the dimension keys must
 * match on both sides: k/m and p/e. Because AppMonitorHelper skips registration and commits in
 * debuggable builds, none of these calls reach AppMonitor there.
 */
package app.monitor;

import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.Measure;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class MailPerfMonitor {
    private static transient IpChange $ipChange;

    public static void registerAllMetrics() {
        IpChange ipChange = $ipChange;
        if (!AndroidInstantRuntime.support(ipChange, "1583287460")) {
            MeasureSet measureSet = MeasureSet.create();
            Measure measure = new Measure("totalTime");
            // sendmails accepts totalTime from 1 up to 120000, six times the 20000 upper bound
            // used by every other timing point below.
            measure.setRange(1.0d, 120000.0d);
            measureSet.addMeasure(measure);
            AppMonitorHelper.registerMeasures("AlmSDK", "sdk.mail.sendmails", measureSet);
            Measure measure1 = new Measure("totalTime");
            measure1.setRange(1.0d, 20000.0d);
            // A new MeasureSet is created for each point rather than added to the previous one, so
            // each timing point is registered with exactly one measure.
            measureSet = MeasureSet.create();
            measureSet.addMeasure(measure1);
            AppMonitorHelper.registerMeasures("AlmSDK", "sdk.mail.loadlist", measureSet);
            Measure measure2 = new Measure("totalTime");
            measure2.setRange(1.0d, 20000.0d);
            measureSet = MeasureSet.create();
            measureSet.addMeasure(measure2);
            AppMonitorHelper.registerMeasures("AlmSDK", "sdk.mail.sync", measureSet);
            Measure measure3 = new Measure("totalTime");
            measure3.setRange(1.0d, 20000.0d);
            measureSet = MeasureSet.create();
            measureSet.addMeasure(measure3);
            AppMonitorHelper.registerMeasures("AlmSDK", "sdk.mail.sync.process", measureSet);
            Measure measure4 = new Measure("totalTime");
            measure4.setRange(1.0d, 20000.0d);
            measureSet = MeasureSet.create();
            measureSet.addMeasure(measure4);
            // The module changes from "AlmSDK" to "Alimei" for the next four timing points;
            // commits must use the same module string as the registration.
            AppMonitorHelper.registerMeasures("Alimei", "mail.folderlist.appear", measureSet);
            Measure measure5 = new Measure("totalTime");
            measure5.setRange(1.0d, 20000.0d);
            measureSet = MeasureSet.create();
            measureSet.addMeasure(measure5);
            AppMonitorHelper.registerMeasures("Alimei", "mail.maildetail.appear", measureSet);
            Measure measure6 = new Measure("totalTime");
            measure6.setRange(1.0d, 20000.0d);
            measureSet = MeasureSet.create();
            measureSet.addMeasure(measure6);
            AppMonitorHelper.registerMeasures("Alimei", "mail.session.fragment", measureSet);
            Measure measure7 = new Measure("totalTime");
            measure7.setRange(1.0d, 20000.0d);
            measureSet = MeasureSet.create();
            measureSet.addMeasure(measure7);
            AppMonitorHelper.registerMeasures("Alimei", "mail.detail.fragment", measureSet);
            DimensionSet dimensionSet = DimensionSet.create();
            dimensionSet.addDimension("k");
            dimensionSet.addDimension("m");
            // The empty MeasureSet registers a point that carries only dimensions; reportGrayMatch
            // fills k and m.
            AppMonitorHelper.registerMeasureDimension("Alimei", "gray_matched", MeasureSet.create(), dimensionSet);
            DimensionSet dimensionSet2 = DimensionSet.create();
            dimensionSet2.addDimension("p");
            dimensionSet2.addDimension("e");
            // reportException fills p and e.
            AppMonitorHelper.registerMeasureDimension("Alimei", "code_exception", MeasureSet.create(), dimensionSet2);
            DimensionSet dimensionSet3 = DimensionSet.create();
            dimensionSet3.addDimension("err_msg");
            dimensionSet3.addDimension("err_code");
            dimensionSet3.addDimension("domain");
            dimensionSet3.addDimension("account_type");
            // These measures are added by name with no range, unlike the totalTime measures above.
            // The module is "AliMail", a different string from "Alimei", so commits for login and
            // mail_account must use this spelling.
            MeasureSet measureSet2 = MeasureSet.create();
            measureSet2.addMeasure("total_time");
            measureSet2.addMeasure("check_time");
            measureSet2.addMeasure("login_time");
            measureSet2.addMeasure("sync_folder_time");
            measureSet2.addMeasure("success_count");
            AppMonitorHelper.registerMeasureDimension("AliMail", "login", measureSet2, dimensionSet3);
            DimensionSet dimensionSet4 = DimensionSet.create();
            dimensionSet4.addDimension("multi_accounts");
            MeasureSet measureSet3 = MeasureSet.create();
            measureSet3.addMeasure("ali_personal_mail_count");
            measureSet3.addMeasure("ali_corporation_mail_count");
            measureSet3.addMeasure("imap_mail_count");
            measureSet3.addMeasure("exchange_mail_count");
            // One dimension and four count measures.
            AppMonitorHelper.registerMeasureDimension("AliMail", "mail_account", measureSet3, dimensionSet4);
            return;
        }
        // registerAllMetrics takes no arguments, so an empty array is dispatched.
        ipChange.ipc$dispatch("1583287460", new Object[0]);
    }

    public static void reportGrayMatch(String key, boolean matched) {
        IpChange ipChange = $ipChange;
        if (!AndroidInstantRuntime.support(ipChange, "1803390733")) {
            DimensionValueSet dvs = DimensionValueSet.create();
            dvs.setValue("k", key);
            // The boolean becomes the text "true" or "false", because dimension values are
            // strings.
            dvs.setValue("m", String.valueOf(matched));
            // The empty MeasureValueSet matches the empty MeasureSet registered for this point.
            AppMonitorHelper.commitStat("Alimei", "gray_matched", dvs, MeasureValueSet.create());
            return;
        }
        ipChange.ipc$dispatch("1803390733", new Object[]{key, Boolean.valueOf(matched)});
    }

    public static void reportException(String page, String exception) {
        IpChange ipChange = $ipChange;
        if (!AndroidInstantRuntime.support(ipChange, "-575653456")) {
            DimensionValueSet dvs = DimensionValueSet.create();
            // The page and exception text are sent as dimension values, with no measures attached.
            dvs.setValue("p", page);
            dvs.setValue("e", exception);
            AppMonitorHelper.commitStat("Alimei", "code_exception", dvs, MeasureValueSet.create());
            return;
        }
        ipChange.ipc$dispatch("-575653456", new Object[]{page, exception});
    }
}
