package manager;

import android.app.Activity;

import com.alibaba.mail.base.BaseComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open screens as one unit. After the last account logs out, the my-card screen opens
 * the login page and calls reset(): every screen that was open closes, so the app goes on from
 * the login page alone.
 */
public class AppManager {

    private static final AppManager INSTANCE = new AppManager();

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public void reset() {
        List<Activity> activities = BaseComponent.getActivities();
        if (activities == null) {
            return;
        }
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
