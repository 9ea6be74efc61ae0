package resource;

import com.alibaba.cloudmail.R;

/**
 * Integer resources of the popup windows' animations.
 */
public final class IntegerRes {
    public static final int anim_duration = R.integer.anim_duration;

    private IntegerRes() {
    }
}
