package sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import background.BackgroundProvider;

/**
 * The app's toasts: BaseComponent sets them up with the application and the background they
 * draw on; showResToast and showTextToast then show a short toast on the main thread. Before
 * init they throw, and ToastUtils2 falls back to a plain toast.
 */
public class SdkInitializer {
    private static Application application;
    private static Handler handler;
    private static BackgroundProvider backgroundProvider;

    public static void init(Application app, Handler mainHandler, BackgroundProvider provider) {
        application = app;
        handler = mainHandler != null ? mainHandler : new Handler(Looper.getMainLooper());
        backgroundProvider = provider;
    }

    public static void showResToast(int resId) {
        showTextToast(requireApplication().getString(resId));
    }

    public static void showTextToast(String text) {
        final Application app = requireApplication();
        handler.post(() -> {
            TextView view = new TextView(app);
            view.setText(text);
            view.setGravity(Gravity.CENTER);
            int padding = Math.round(12 * app.getResources().getDisplayMetrics().density);
            view.setPadding(padding * 2, padding, padding * 2, padding);
            if (backgroundProvider != null) {
                view.setBackground(backgroundProvider.createBackgroundDrawable(app));
            }
            Toast toast = new Toast(app);
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        });
    }

    private static Application requireApplication() {
        if (application == null) {
            throw new IllegalStateException("SdkInitializer.init has not run");
        }
        return application;
    }
}
