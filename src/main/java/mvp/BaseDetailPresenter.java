package mvp;

import android.app.Activity;

/**
 * Base of the views that a presenter of type P drives. A screen subclasses it, says which activity
 * hosts it and whether it is still showing; presenters check isActive before they touch it.
 *
 * @param <P> the presenter that drives this view
 */
public class BaseDetailPresenter<P> {

    public Activity getHostActivity() {
        return null;
    }

    public boolean isActive() {
        return false;
    }

    public boolean isAlive() {
        return isActive();
    }

    public boolean isViewAttached() {
        return isActive();
    }

    public Activity getActivity() {
        return getHostActivity();
    }

    public Activity getContext() {
        return getHostActivity();
    }
}
