/*
 * Fetches Debug memory info for the current process through ActivityManager, returning null when
 * the service is missing, no result comes back or the call throws.
 */
package memory;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

@TargetApi(14)
public class MemoryInfoUtil {
  public static Debug.MemoryInfo getMemoryInfo(Context context) {
    try {
      ActivityManager am =
          (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
      if (am != null) {
        Debug.MemoryInfo[] memoryInfos =
            am.getProcessMemoryInfo(new int[] { android.os.Process.myPid() });
        if (memoryInfos != null && memoryInfos.length > 0) {
          return memoryInfos[0];
        }
      }
    } catch (Exception e) {
    }

    return null;
  }
}
