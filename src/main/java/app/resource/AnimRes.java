package app.resource;

import com.alibaba.cloudmail.R;

/**
 * The animations that the screens use, under the names their code uses.
 */
public final class AnimRes {
    public static final int enterAnim = R.anim.enter_anim;
    public static final int exitAnim = R.anim.exit_anim;
    public static final int fragmentEnter = R.anim.fragment_enter;
    public static final int fragmentExit = R.anim.fragment_exit;
    public static final int fragmentStay = R.anim.fragment_stay;
    public static final int popExitAnim = R.anim.pop_exit_anim;
}
