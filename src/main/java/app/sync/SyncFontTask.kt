/*
 * Reads the account's additional-font feature value as a JSON list of font items and uses only the
 * first item. It makes sure that font file sits under the app's private font directory with a
 * matching MD5, downloading it when needed. It then records the font name and path under the
 * font-family key in the account's feature preference store. An empty list, a missing download URL
 * or a path outside the directory clears that key instead. Every write goes through one editor
 * that is applied at the end, and each path that finishes returns true.
 */
package app.sync

import android.text.TextUtils
import com.alibaba.alimei.framework.task.AbsTask
import com.alibaba.alimei.restfulapi.AlimeiResfulApi
import com.alibaba.alimei.restfulapi.response.data.gateway.FontItem
import com.alibaba.alimei.restfulapi.response.data.gateway.FontModel
import com.alibaba.alimei.sdk.feature.GeneralFeatureKey
import com.alibaba.alimei.sdk.feature.GeneralFeatureKey.FONT_FAMILY
import app.account4.MailFacade
import app.account2.GeneralFeatureConfigHelper
import app.log3.CMailLogger
import app.util4.CollectionUtils2
import app.util4.GsonProvider
import app.util4.IoUtils
import app.util4.Md5Utils
import app.util4.PreferenceStore
import com.google.gson.reflect.TypeToken
import okhttp3.Request
import java.io.File
import java.io.FileOutputStream

class SyncFontTask(private val accountName: String?) : AbsTask() {
    /**
     * Subclassing TypeToken keeps the generic type ArrayList<FontItem>, so Gson can build a list
     * of FontItem rather than untyped maps.
     */
    class FontListTypeToken : TypeToken<ArrayList<FontItem>>()

    /**
     * Returns the account's font directory, not a font file: filesDir/font/<hashCode of the
     * account name>. A name hashing to 12345 gives files/font/12345. It is null when there is no
     * account.
     */
    private fun resolveFontFile(): File? {
        if (accountName != null) {
            return File(File(MailFacade.getContext().filesDir, "font"), accountName.hashCode().toString())
        }

        return null
    }

    /**
     * Canonical paths resolve ".." and symlinks before comparing. The separator suffix keeps a
     * sibling such as font/123x from matching font/123, and the directory itself does not count as
     * inside. A font name of "../x.ttf" resolves outside and returns false.
     */
    private fun isInsideDir(dir: File, file: File): Boolean {
        val basePath = dir.canonicalFile.path
        val targetPath = file.canonicalFile.path
        return targetPath.startsWith(basePath + File.separator)
    }

    override fun execute(): Boolean {
        if (accountName != null) {
            // 下发属性
            val fontFeatureValue = GeneralFeatureConfigHelper.getFeatureValue(accountName, GeneralFeatureKey.ADDITIONAL_FONT_FAMILY, "")
            // Returns before any editor is opened, so an empty feature value leaves any stored
            // font-family entry as it was.
            if (TextUtils.isEmpty(fontFeatureValue)) {
                CMailLogger.logErrorTagged("SyncFontTask", "[SyncFontTask] fontFeatureValue: $fontFeatureValue return")
                return true
            }

            // This editor is shared by every branch below, which each put or remove FONT_FAMILY,
            // and it is committed once by apply at the end.
            val pre = PreferenceStore.getPreferences(
                    MailFacade.getContext(), GeneralFeatureConfigHelper.getFeatureKeysStorageKey(accountName)).edit()

            val type = FontListTypeToken().type
            val fontList = GsonProvider.getGson().fromJson<List<FontItem>>(fontFeatureValue, type)
            if (CollectionUtils2.isCollectionEmpty(fontList)) {
                pre.remove(FONT_FAMILY.key)
            } else {
                // Only the first item is used. A null first element returns before apply, so
                // nothing is persisted on that path.
                val fontItem = fontList?.get(0) ?: return true

                if (TextUtils.isEmpty(fontItem.downloadUrl)) {
                    pre.remove(FONT_FAMILY.key)
                } else {
                    val fontDir = resolveFontFile()
                    val fontFamilyFile = fontDir?.let { File(it, fontItem.fontName) }
                    // The font name is joined onto the account directory. If there is no account
                    // or the name escapes that directory, the key is cleared rather than pointing
                    // at the file.
                    if (fontDir != null && fontFamilyFile != null && isInsideDir(fontDir, fontFamilyFile)) {
                        if (!fontDir.exists()) {
                            fontDir.mkdirs()
                        }
                        // Download again when the file is missing or its MD5 does not match
                        var download = !fontFamilyFile.exists() || !TextUtils.equals(Md5Utils.md5File(fontFamilyFile.absolutePath), fontItem.md5)

                        // A file whose checksum differs is deleted before an empty one is
                        // recreated for the download.
                        if (fontFamilyFile.exists() && download) {
                            fontFamilyFile.delete()
                        }
                        if (download) {
                            fontFamilyFile.createNewFile()
                            val request = Request.Builder().url(fontItem.downloadUrl).build()
                            val okHttpClient = AlimeiResfulApi.getOkHttpFactory().okHttpClient
                            // This is a blocking call on the task's thread. An exception from the
                            // call or from the file operations above propagates out of execute.
                            val response = okHttpClient.newCall(request).execute()
                            response?.apply {
                                if (isSuccessful) {
                                    // The key is written only after the body has been copied to
                                    // the file. A non-success status or a null response clears the
                                    // key instead.
                                    IoUtils.copyStream(body()?.byteStream(), FileOutputStream(fontFamilyFile))
                                    pre.putString(FONT_FAMILY.key, GsonProvider.getGson().toJson(FontModel(fontItem.fontName, fontFamilyFile.absolutePath)))
                                } else {
                                    pre.remove(FONT_FAMILY.key)
                                }
                            } ?: pre.remove(FONT_FAMILY.key)
                        } else {
                            // The file is already present and valid, so the stored entry is
                            // rewritten only when it is missing or names a different font or path.
                            val fontFamily = GeneralFeatureConfigHelper.getFeatureValue(accountName, FONT_FAMILY, "")
                            if (TextUtils.isEmpty(fontFamily)) {
                                pre.putString(FONT_FAMILY.key, GsonProvider.getGson().toJson(FontModel(fontItem.fontName, fontFamilyFile.absolutePath)))
                            } else {
                                val fontModel = GsonProvider.getGson().fromJson<FontModel>(fontFamily, FontModel::class.java)
                                // A null parsed model makes both comparisons true, so the entry is
                                // rewritten.
                                if (fontModel?.fontName != fontItem.fontName || fontModel?.fontPath != fontFamilyFile.absolutePath) {
                                    pre.putString(FONT_FAMILY.key, GsonProvider.getGson().toJson(FontModel(fontItem.fontName, fontFamilyFile.absolutePath)))
                                }
                            }
                        }
                    } else {
                        pre.remove(FONT_FAMILY.key)
                    }
                }
            }

            pre.apply()
        }
        return true
    }
}
