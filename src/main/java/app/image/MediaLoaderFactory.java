/*
 * Maps an int type to a new MediaLoader on each call: 1 gives TransformMediaLoader, 2 gives
 * TransformMediaLoaderB and 3 gives GlideMediaLoader. Any other value returns null, so callers
 * must check the result. The $ipChange hook can take the call first.
 */
package app.image;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class MediaLoaderFactory {
    private static transient IpChange $ipChange;

    public static MediaLoader create(int type) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "990209160")) {
            return (MediaLoader) change.ipc$dispatch("990209160", new Object[]{type});
        }
        switch (type) {
            case 1:
                return new TransformMediaLoader();
            case 2:
                return new TransformMediaLoaderB();
            case 3:
                return new GlideMediaLoader();
        }
        return null;
    }
}
