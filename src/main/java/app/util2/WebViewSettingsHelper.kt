/*
 * Configures WebView settings. setupWebSettings applies file-access rules when the app targets
 * Android R or later, sets the user agent, and then calls applyDarkMode. applyDarkMode acts only
 * when the WebView reports FORCE_DARK support. It chooses force-dark and algorithmic darkening
 * from the app theme and the OS level, and it logs and swallows any error.
 */
package app.util2

import android.content.Context
import android.os.Build
import android.webkit.WebSettings
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import app.account4.AlimeiSdkProxy
import app.log4.Logger2
import util.TargetSdkUtils
import com.alibaba.mail.base.darkmode.ThemeHelper

object WebViewSettingsHelper {
    @JvmStatic
    fun applyDarkMode(webSettings: WebSettings) {
        try {
            if (isForceDarkSupported()) {
                if (ThemeHelper.isDarkTheme()) {
                    val sdk = Build.VERSION.SDK_INT
                    // With a dark theme on API 33 and up, darkening is allowed and force dark is
                    // AUTO. On API 31–32, the helper's own API 33 guard makes darkening a no-op,
                    // so only FORCE_DARK_ON takes effect. Below 31, dark rendering is turned off
                    // even in a dark theme.
                    when {
                        sdk >= Build.VERSION_CODES.TIRAMISU -> {
                            setAlgorithmicDarkeningAllowed(webSettings, true)
                            WebSettingsCompat.setForceDark(webSettings, WebSettingsCompat.FORCE_DARK_AUTO)
                        }
                        sdk >= Build.VERSION_CODES.S -> {
                            setAlgorithmicDarkeningAllowed(webSettings, true)
                            WebSettingsCompat.setForceDark(webSettings, WebSettingsCompat.FORCE_DARK_ON)
                        }
                        else -> {
                            setAlgorithmicDarkeningAllowed(webSettings, false)
                            WebSettingsCompat.setForceDark(webSettings, WebSettingsCompat.FORCE_DARK_OFF)
                        }
                    }
                } else {
                    // A light theme clears both settings explicitly, so a settings object that was
                    // set up earlier in dark mode does not keep darkening.
                    setAlgorithmicDarkeningAllowed(webSettings, false)
                    WebSettingsCompat.setForceDark(webSettings, WebSettingsCompat.FORCE_DARK_OFF)
                }
            }
        } catch (t: Throwable) {
            // Catching Throwable keeps errors from the WebView provider or webkit library inside
            // this method, so setupWebSettings still finishes.
            Logger2.errorWithThrowable("WebviewUtils", t)
        }
    }

    /**
     * 配置 WebView 通用设置（文件访问、User-Agent、深色模式等）。
     */
    @JvmStatic
    fun setupWebSettings(context: Context?, settings: WebSettings?) {
        if (settings == null) return

        // A null context falls back to AlimeiSdkProxy's context, which is then used for both the
        // targetSdk check and the user agent.
        val ctx = context ?: AlimeiSdkProxy.getContext()

        // 文件访问设置（targetSdk 为 Android R 及以上时）
        val targetSdk = TargetSdkUtils.getTargetSdkVersion(ctx)
        // Below R, the three file-access flags keep whatever values the WebView already has.
        if (targetSdk >= Build.VERSION_CODES.R) {
            settings.allowFileAccess = true
            settings.allowFileAccessFromFileURLs = false
            settings.allowUniversalAccessFromFileURLs = false
        }

        // 设置 User-Agent
        settings.userAgentString = AppUtils.getUserAgent(ctx)

        // 深色模式处理（内部有 isForceDarkSupported 判断，不支持时自动跳过）
        applyDarkMode(settings)
    }

    /** The platform's algorithmic darkening (API 33 and up); the webkit library here has no compat form of it. */
    private fun setAlgorithmicDarkeningAllowed(webSettings: WebSettings, allowed: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            webSettings.setAlgorithmicDarkeningAllowed(allowed)
        }
    }

    @JvmStatic
    fun isForceDarkSupported(): Boolean {
        // Checks only the WebView implementation's feature support, not the app theme.
        if (!WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            return false
        }
        return true
    }
}
