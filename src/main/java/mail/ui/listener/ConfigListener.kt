/*
 * Callback contract through which UI parts hear about configuration, font-scale and show/hide
 * changes for a lifecycle owner and report an integer layout mode.
 */
package mail.ui.listener

import android.content.res.Configuration

import androidx.lifecycle.LifecycleOwner

/**
 * Config listener.
 *
 * 【中文注释】配置监听器接口
 */
interface ConfigListener {

    fun onConfigurationChanged(
        lifecycleOwner: LifecycleOwner?, configuration: Configuration?,
    )

    fun getLayoutMode(lifecycleOwner: LifecycleOwner?): Int

    fun onFontScaleChanged(lifecycleOwner: LifecycleOwner?, scale: Float)

    fun onShow(lifecycleOwner: LifecycleOwner?)

    fun onHide(lifecycleOwner: LifecycleOwner?)
}
