/*
 * Decides whether Google Play services can be used on this device. It first asks
 * GoogleApiAvailability and returns true only for ConnectionResult.SUCCESS. If that call throws,
 * it falls back to checking whether the com.google.android.gms package is installed, and returns
 * false if that check also throws.
 */
package push.fcm

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import app.log6.LogFacade
import ok.AppContextHolder

object FcmUtils {

    /**
     * 检查google play service能否启用
     */
    @JvmStatic
    fun isGooglePlayServicesAvailable2(context: Context): Boolean {
        return try {
            val googleApiAvailability = GoogleApiAvailability.getInstance()
            val code = googleApiAvailability.isGooglePlayServicesAvailable(context)
            val available = code == ConnectionResult.SUCCESS
            LogFacade.logInfo(TAG, "google play service is available: $available")
            available
        } catch (t: Throwable) {
            LogFacade.logError(TAG, "FcmDeviceChecker exception", t)
            try {
                // The fallback uses AppContextHolder.appContext rather than the context argument.
                val packageManager = AppContextHolder.appContext.packageManager
                val packageInfo = packageManager.getPackageInfo("com.google.android.gms", 0)
                // getPackageInfo throws NameNotFoundException when the package is missing, so that
                // case ends in the inner catch and returns false.
                packageInfo != null
            } catch (e: Throwable) {
                LogFacade.logError(TAG, "FcmDeviceChecker exception2", e)
                false
            }
        }
    }

    private const val TAG = "FcmUtils"

}
