/*
 * Sends mail-detail tracking events as page events under the "biz" page. trackEvent holds the
 * shared call, and both public events pass no parameters.
 */
package mail.tracking

import app.context2.ArtifactRegistry

object MailDetailTracker {

    @JvmStatic
    private fun trackEvent(event: String, params: Map<String, String>?) {
        ArtifactRegistry.getUserTrack().sendPageEvent(
            "biz",
            event,
            params,
        )
    }

    @JvmStatic
    fun trackMailDetailLinkClick() {
        trackEvent("mail_detail_link_click", null)
    }

    @JvmStatic
    fun trackSecurityReminderClick() {
        trackEvent("mail_detail_link_security_reminder", null)
    }

}
