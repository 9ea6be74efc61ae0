package stat;

import app.context2.ArtifactRegistry;
import app.control.EventListener;

/** Compose page events, sent like MailTracker's to the registered user-track listener. */
public final class ComposeTracker {

    private ComposeTracker() {
    }

    /** An action picked on the compose page: mail/mail_compose_action. */
    public static void onComposeAction() {
        if (ArtifactRegistry.getContext() == null) {
            return;
        }
        try {
            EventListener userTrack = ArtifactRegistry.getUserTrack();
            if (userTrack != null) {
                userTrack.sendPageEvent("mail", "mail_compose_action", null);
            }
        } catch (Throwable ignored) {
            // tracking never breaks the compose flow
        }
    }
}
