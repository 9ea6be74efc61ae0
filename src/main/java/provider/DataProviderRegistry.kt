/*
 * Caches at most one data provider per type in a map guarded by the class lock. The first MailList
 * request builds a mail list provider, and concurrent first calls end up sharing the one stored
 * instance.
 */
package provider

import com.alibaba.alimei.ui.library.appwidget.data.DataProvider
import com.alibaba.alimei.ui.library.appwidget.data.DataProviderType
import kotlin.jvm.JvmStatic
import veldaza.MailListWidgetDataProvider

object DataProviderRegistry {
    private val providers = linkedMapOf<DataProviderType, DataProvider>()

    @JvmStatic
    fun getProvider(dataType: DataProviderType): DataProvider {
        // The first read holds the lock only for the lookup; the map is read again under the lock
        // before anything is created.
        var provider: DataProvider? = synchronized(DataProviderRegistry::class.java) { providers[dataType] }
        if (provider != null) {
            return provider
        }

        synchronized(DataProviderRegistry::class.java) {
            provider = providers[dataType]
            if (provider != null) {
                return provider!!
            }

            when (dataType) {
                DataProviderType.MailList -> provider = MailListWidgetDataProvider()
                else -> {}
            }

            if (provider != null) {
                providers[dataType] = provider!!
            }
        }

        // No other type is created or cached, so each call for such a type gets a fresh mail list
        // provider that is not stored.
        if (provider == null) {
            provider = MailListWidgetDataProvider()
        }

        return provider!!
    }
}
