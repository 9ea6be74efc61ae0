package stack;

import android.app.Activity;

import com.alibaba.mail.base.BaseComponent;

import java.util.List;

/**
 * Answers which screens are open, from the activities that BaseComponent tracks from their
 * creation to their destruction.
 */
public class ActivityStack {
    private static final ActivityStack INSTANCE = new ActivityStack();

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public boolean contains(Class<? extends Activity> activityClass) {
        List<Activity> activities = BaseComponent.getActivities();
        if (activities == null) {
            return false;
        }
        for (Activity activity : activities) {
            if (activity != null && activityClass.isInstance(activity) && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }
}
