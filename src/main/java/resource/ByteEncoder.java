package resource;

import com.alibaba.cloudmail.R;

/**
 * Integer resources of AnimatorUtils: the duration used when a caller passes none.
 */
public final class ByteEncoder {
    public static final int defaultDuration = R.integer.defaultDuration;

    private ByteEncoder() {
    }
}
