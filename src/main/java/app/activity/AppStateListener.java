package app.activity;

/**
 * Told when the whole app moves to the foreground (its first activity resumes) or to the
 * background (its last started activity stops).
 */
public interface AppStateListener {

    void onForeground();

    void onBackground();
}
