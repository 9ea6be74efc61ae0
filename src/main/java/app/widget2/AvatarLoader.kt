/*
 * Produces a 40-unit avatar bitmap for an email address. It first asks AvatarManager's cache, then
 * requests the account's avatar, then falls back to a local cache of generated letter avatars
 * keyed by size 40 and email. A new letter avatar is drawn and cached when none exists, so repeat
 * calls for the same email reuse one bitmap.
 */
package app.widget2

import android.graphics.Bitmap
import android.text.TextUtils
import app.account.util.MailUtils
import app.account4.MailFacade
import app.avatar.AvatarManager
import app.avatar.ImageCacheGroup
import com.alibaba.alimei.ui.library.AliMailSDK
import com.alibaba.alimei.ui.library.DimenRes
import com.alibaba.alimei.widget.common.AvatarImageView
import app.util2.ImageUtils
import app.util6.MailUtils as DisplayNameUtils

object AvatarLoader {
    /**
     * Holds generated letter avatars for the lifetime of the process, keyed by size and email.
     */
    private val bitmapCache = ImageCacheGroup()
    private fun createAvatarBitmap(account: String?, email: String, name: String): Bitmap? {
        var bitmap: Bitmap? = null
        val bitmap1 = AvatarManager.getInstance(MailFacade.getContext()).getCachedBitmap(email, 40)
        if (bitmap1 != null) {
            bitmap = bitmap1
        } else {
            if (MailUtils.isValidAccount(account)) {
                // The lambda assigns the bitmap only when AvatarManager invokes it. A result
                // delivered after the null check below is not returned by this call.
                AvatarManager.getInstance(MailFacade.getContext()).getAvatar(account, email, 40
                ) { b1: Bitmap?, _ -> bitmap = b1 }
            }
            if (bitmap == null) {
                // Converts 40 dp to pixels. At a density of 2.0 this gives 80, so the letter
                // bitmap is 80×80.
                val size = (40 * AliMailSDK.getContext().resources.displayMetrics.density).toInt()
                val cacheBm = bitmapCache.getBitmap(40, email)
                if (cacheBm != null) {
                    return cacheBm
                } else {
                    val displayName = DisplayNameUtils.getDisplayName(email, name)
                    val label: String = if (!TextUtils.isEmpty(displayName)) {
                        (displayName!!.substring(0, 1))
                    } else {
                        ""
                    }
                    // The background colour is chosen from the email, and the text size comes from
                    // the avatar text dimension.
                    val created = ImageUtils.createAvatarBitmap(size, size, label, AvatarImageView.getRandomColor(email),
                            AliMailSDK.getContext().resources.getDimensionPixelSize(DimenRes.avatarTextSize))
                    if (created != null) {
                        bitmapCache.putBitmap(40, email, created)
                        bitmap = created
                    }
                }
            }
        }
        return bitmap
    }

    fun getAvatarBitmap(account: String?, email: String?, name: String?): Bitmap? {
        if (email == null) {
            return null
        }
        // A null email or a null display name returns null without touching any cache. The
        // resolved display name, not the raw name, is passed on.
        val displayName = DisplayNameUtils.getDisplayName(email, name) ?: return null
        val bitmap = createAvatarBitmap(account, email, displayName)
        return bitmap
    }
}
