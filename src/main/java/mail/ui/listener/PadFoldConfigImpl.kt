/*
 * Decides whether this device is a listed pad or fold device by matching its Build values against
 * JSON device lists taken from ConfigSwitches. isExpanded checks the pad list and isVisible checks
 * the fold list. Both read and parse the list again on every call through matchDeviceConfig.
 * getMode is a fixed number, and isCompact defers to FoldDeviceUtils.
 */
package mail.ui.listener

import android.os.Build

import com.alibaba.alimei.lanucher.phonepad.FoldPadConfig

import app.lifecycle.LayoutState
import app.log4.Logger2
import switches.ConfigSwitches
import app.util2.FoldDeviceUtils
import app.util4.GsonProvider

internal class PadFoldConfigImpl : LayoutState {

    // True when the JSON list contains an entry matching this device's brand, model and device.
    private fun matchDeviceConfig(config: String?): Boolean {
        if (config == null) {
            return false
        }
        try {
            Logger2.warn(TAG, "isHitWhiteConfig: $config")
            val configs: Array<FoldPadConfig>? = GsonProvider.getGson().fromJson(
                config,
                Array<FoldPadConfig>::class.java
            )
            if (configs == null) {
                return false
            }
            // An entry matches only when brand, model and device all equal the Build values,
            // ignoring case; a null field never matches. For example, an entry with a null device
            // fails even if brand and model match.
            val result = configs.toList()
            result.forEach { it ->
                if (it.brand != null && it.brand.equals(Build.BRAND, true)) {
                    if (it.model != null && it.model.equals(Build.MODEL, true)) {
                        if (it.device != null && it.device.equals(Build.DEVICE, true)) {
                            Logger2.warn(TAG, "isHitSuccess")
                            return true
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            // Malformed JSON or any other error is logged and treated as no match.
            Logger2.error(TAG, "isHitWhiteConfig fail", e)
        }
        return false
    }

    /**
     * Pad list result; a null switch value gives false.
     */
    override fun isExpanded(
    ): Boolean {
        val match = matchDeviceConfig(
            ConfigSwitches.getPadDeviceConfig()
        )
        Logger2.warn(TAG, "hit pad success: $match")
        return match
    }

    override fun getMode(): Int {
        // The same constant every time, whatever the match results.
        return 480
    }

    override fun isVisible(
    ): Boolean {
        val match = matchDeviceConfig(
            ConfigSwitches.getFoldDeviceConfig()
        )
        Logger2.warn(TAG, "hit fold success: $match")
        return match
    }

    override fun isCompact(): Boolean {
        return FoldDeviceUtils.isCompact()
    }

    companion object {

        private const val TAG: String = "PadFoldConfigImpl"
    }
}
