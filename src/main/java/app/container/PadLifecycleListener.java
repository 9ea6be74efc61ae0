/*
 * Callbacks a pad container receives: attach and detach of hosted activities, resume and pause of
 * the host, back-stack pops, and four variants of activity start. In PadContainerManager, a true
 * start result means the container handled the start.
 */
package app.container;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

public interface PadLifecycleListener {

    void onActivityAttach(Activity activity);

    void onResume();

    void onPause();

    boolean popBackStack(Activity activity, Fragment fragment);

    void onActivityDetach(Activity activity);


    boolean startActivity(Activity activity, Intent data);

    boolean startActivityForResult(Activity activity, Intent data, int requestCode);

    boolean startActivityWithOptions(Activity activity, Intent data, Bundle options);

    boolean startActivityForResultWithOptions(Activity activity, Intent data, int requestCode, Bundle options);

}
