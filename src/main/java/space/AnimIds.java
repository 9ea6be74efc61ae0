/*
 * Names the three animation resources used when picker levels change.
 */
package space;

import com.alibaba.cloudmail.R;

/** Animations of the folder picker levels. */
public final class AnimIds {
    public static final int enter = R.anim.fragment_enter;
    /**
     * exit is fragment_stay, while pop_exit is fragment_exit.
     */
    public static final int exit = R.anim.fragment_stay;
    public static final int pop_exit = R.anim.fragment_exit;

    private AnimIds() {
    }
}
