/*
 * One-time startup for diagnosis monitoring on API 30 and above: it checks support, then prepares
 * the runtime, installs the monitor on it and starts it for a named process.
 */
package diagnosis;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.android.dingtalk.diagnosis.utils.DiagnosisException;

import java.util.concurrent.atomic.AtomicBoolean;

import diagnostics.DiagnosisMonitor;
import diagnostics.DiagnosisRuntime;

public class Diagnosis {
  private static final AtomicBoolean initialized;

  static {
    initialized = new AtomicBoolean(false);
  }

  public static void init(Context context, String processName) {
    if (!isSupported()) {
      throw new DiagnosisException("Please check Diagnosis#isSupport first.");
    }
    // compareAndSet lets only the first call go on; later calls return silently, even when that
    // first call threw on a null context or empty process name.
    if (initialized.compareAndSet(false, true)) {
      if (context != null) {
        if (!TextUtils.isEmpty(processName)) {
          // The runtime is prepared before its current instance goes to the monitor, and it is
          // started last.
          DiagnosisRuntime.prepare(context);
          DiagnosisMonitor.install(DiagnosisRuntime.current());
          DiagnosisRuntime.start(context, processName);
        } else {
          throw new DiagnosisException("init processName is null");
        }
      } else {
        throw new DiagnosisException("init context is null");
      }
    }
  }

  // Supported from Android 11 (API 30) on
  public static boolean isSupported() {
    return Build.VERSION.SDK_INT >= 30;
  }
}
