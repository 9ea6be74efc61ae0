/*
 * Maps the dialogs' enter and exit animations to resource ids, which a reader passes to the
 * animation loaders.
 */
package app.resource;

import com.alibaba.cloudmail.R;

/**
 * Animations of the app's dialogs.
 */
public final class AnimIds {
    public static final int dialogEnter = R.anim.dialog_enter;
    public static final int dialogExit = R.anim.dialog_exit;

    private AnimIds() {
    }
}
