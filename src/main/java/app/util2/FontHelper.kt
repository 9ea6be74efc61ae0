/*
 * Replaces the platform serif typeface with a font file described by the current account's
 * font-family feature setting. loadFontModel reads that setting and parses it into a FontModel,
 * keeping the result in two volatile fields. hasFontFile and applyCustomSerifFont both go through
 * loadFontModel. After a lookup completes, later calls return the cached model, or null, without
 * querying the account again.
 */
package app.util2

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import app.account2.GeneralFeatureConfigHelper
import app.account4.AlimeiSdkProxy
import app.util4.GsonProvider
import com.alibaba.alimei.restfulapi.response.data.gateway.FontModel
import com.alibaba.alimei.sdk.feature.GeneralFeatureKey
import java.io.File

object FontHelper {

    @Volatile
    private var fontLoadAttempted = false
    @Volatile
    private var cachedFont: FontModel? = null

    @JvmStatic
    fun applyCustomSerifFont(context: Context) {
        try {
            // Stops unless the parsed model names a path that exists on disk, so createFromFile is
            // only reached for a file that is present.
            if (!hasFontFile()) {
                return
            }
            val fontModel = loadFontModel() ?: return
            val serifFont = Typeface.createFromFile(fontModel.fontPath)
            // Overwrites the static SERIF field on Typeface through reflection, so later reads of
            // Typeface.SERIF get the custom font. References read from the field before this runs
            // keep the old object.
            val defaultFontField = Typeface::class.java.getDeclaredField("SERIF")
            defaultFontField.setAccessible(true)
            defaultFontField.set(null, serifFont)
        } catch (e: Exception) {
            // Any failure here, such as reflective access being refused or an unreadable font, is
            // printed and ignored, leaving SERIF as it was.
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun loadFontModel(): FontModel? {
        if (cachedFont != null) {
            return cachedFont
        }
        // The flag is set even when the lookup finds nothing, so a missing or empty setting is not
        // queried again on each call.
        if (fontLoadAttempted) {
            return null
        }
        val email = AlimeiSdkProxy.getAccountApi().currentAccountName
        if (email != null) {
            val json = GeneralFeatureConfigHelper.getFeatureValue(email, GeneralFeatureKey.FONT_FAMILY, "")
            // An empty value means no font is configured, and the cache stays null.
            if (!TextUtils.isEmpty(json)) {
                // A Gson parse error propagates to the caller before fontLoadAttempted is set, so
                // the next call repeats the lookup.
                val model = GsonProvider.getGson().fromJson(json, FontModel::class.java)
                cachedFont = model
            }
        }
        fontLoadAttempted = true
        return cachedFont
    }

    @JvmStatic
    fun hasFontFile(): Boolean {
        val fontModel = loadFontModel() ?: return false
        // A model without a path counts as no font file.
        val fontPath = fontModel.fontPath ?: return false
        return File(fontPath).exists()
    }
}
