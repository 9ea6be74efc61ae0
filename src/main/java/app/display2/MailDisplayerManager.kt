/*
 * Builds one tiled mail displayer per account name on first request and caches it. On a cache
 * miss, it reads the account type and builds a mail loader from that account's mail APIs. It then
 * picks the displayer class by type.
 */
package app.display2

import app.account.api.FrameworkFacade
import app.account4.AlimeiSdkProxy
import com.alibaba.alimei.adpater.display.CommonTiledMailDisplayer
import com.alibaba.alimei.sdk.displayer.AbsTiledMailDisplayer
import com.alibaba.alimei.sdk.displayer.DefaultMailLoader
import com.alibaba.alimei.sdk.displayer.TiledMailDisplayer

object MailDisplayerManager {
    private val displayers: MutableMap<String, AbsTiledMailDisplayer> = LinkedHashMap<String, AbsTiledMailDisplayer>()

    fun getDisplayer(accountName: String?): AbsTiledMailDisplayer? {
        if (accountName == null) {
            return null
        }

        // 通过账户名获取对应的 AbsTiledMailDisplayer，如果不存在则创建
        var result = displayers[accountName]
        if (result != null) {
            return result
        }

        val accountType: Int = FrameworkFacade.getAccountApi().getAccountType(accountName)
        val mailApi = AlimeiSdkProxy.getMailApi(accountName)
        val mailAdditionalApi = AlimeiSdkProxy.getMailAdditionalApi(accountName)

        val mailLoader: DefaultMailLoader = DefaultMailLoader.buildMailLoaderInstance(accountName, mailApi, mailAdditionalApi)

        // Types 0 and 1 share TiledMailDisplayer and type 10 gets CommonTiledMailDisplayer; any
        // other type leaves result null.
        if (accountType == 0 || accountType == 1) {
            result = TiledMailDisplayer(mailLoader)
        } else if (accountType == 10) {
            result = CommonTiledMailDisplayer(mailLoader)
        }

        // A null result is not cached, so an account of another type repeats the type lookup and
        // loader construction on every call.
        if (result != null) {
            displayers[accountName] = result
        }

        return result
    }
}
