/*
 * Wraps an Android View behind the abstract ViewWrapper API, which checks attachment, posts a
 * Runnable and sets a scroll offset. wrap returns a new ViewWrapperImpl on each call unless the
 * $ipChange hook takes the call.
 */
package app.view;

import android.view.View;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import impl.ViewWrapperImpl;

public class ViewWrapperFactory {
    private static transient IpChange $ipChange;

    public static final ViewWrapper wrap(View view) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "2065714627")) {
            return (ViewWrapper) change.ipc$dispatch("2065714627", new Object[]{view});
        }
        return new ViewWrapperImpl(view);
    }

    public abstract static class ViewWrapper {
        /**
         * The wrapped view, set at construction and used by subclasses when they implement the
         * abstract methods.
         */
        protected View mView;

        protected ViewWrapper(View view) {
            super();
            this.mView = view;
        }

        public abstract boolean isAttached();

        public abstract void postOnView(Runnable runnable);

        public abstract void setScrollOffset(int offset);
    }

    /**
     * Adds only a constructor and stays abstract, so a concrete subclass must still implement
     * isAttached, postOnView and setScrollOffset.
     */
    public abstract static class DefaultViewWrapper extends ViewWrapper {
        private static transient IpChange $ipChange;

        public DefaultViewWrapper(View view) {
            super(view);
        }
    }
}
