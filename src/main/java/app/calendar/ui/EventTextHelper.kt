/*
 * Builds the text shown for an event: a title that falls back to a no-title string and may carry a
 * status prefix, and a location line led by an icon-font glyph. Both read their strings from the
 * ArtifactRegistry context.
 */
package app.calendar.ui

import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ImageSpan
import app.context2.ArtifactRegistry
import app.drawable.IconFontDrawable
import app.ui.EventUtils
import calendar.data.ResourceIds
import com.alibaba.alimei.sdk.model.EventInstanceModel
import com.alibaba.mail.base.widget.DrawableReplacementSpan

object EventTextHelper {
    /**
     * The glyph drawable is a size-by-size square whose bounds are shifted down one pixel.
     */
    private fun createIconSpan(model: EventInstanceModel, color: Int, size: Int): ImageSpan {
        val builder = IconFontDrawable(ArtifactRegistry.context.getString(ResourceIds.locationIcon), color)
        builder.setWidth(size)
        builder.setHeight(size)
        builder.setBounds(0, 1, size, size + 1)
        return DrawableReplacementSpan(builder)
    }

    fun buildLocationText(model: EventInstanceModel, color: Int, size: Int): CharSequence {
        if (TextUtils.isEmpty(model.location)) {
            return ""
        }
        val iconSpan = createIconSpan(model, color, size)
        // the leading space is replaced by the location icon
        val sb = SpannableStringBuilder(" ")
        sb.append(model.location)
        // The span covers only index 0, the placeholder space, and the exclusive flags keep it
        // from spreading to text inserted at either edge.
        sb.setSpan(iconSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return SpannableString.valueOf(sb)
    }

    fun buildTitle(model: EventInstanceModel, showStatus: Boolean): CharSequence {
        var desc = model.title
        if (desc == null || desc.isBlank()) {
            desc = ArtifactRegistry.context.getString(ResourceIds.noTitle)
        }
        // Prefixes are added only when showStatus is set and the event has not ended. Unresponded
        // wins over pending when both match.
        if (showStatus && !EventUtils.isExpired(model.endMillis)) {
            desc =
                if (EventUtils.isUnresponded(model)) ArtifactRegistry.context.getString(ResourceIds.unrespondedPrefix) + desc
                else if (EventUtils.isPendingOther(model)) ArtifactRegistry.context.getString(ResourceIds.pendingPrefix) + desc
                else desc
        }
        return desc!!
    }
}
