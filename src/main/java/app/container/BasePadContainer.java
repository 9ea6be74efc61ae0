package app.container;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

/**
 * The base of a pad container (PadContainerManager): it hosts no page by itself, so every start
 * goes on as a normal activity start; a back press that reached the container counts as handled.
 */
public abstract class BasePadContainer implements PadLifecycleListener {

    @Override
    public void onActivityAttach(Activity activity) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public boolean popBackStack(Activity activity, Fragment fragment) {
        return true;
    }

    @Override
    public void onActivityDetach(Activity activity) {
    }

    @Override
    public boolean startActivity(Activity activity, Intent data) {
        return false;
    }

    @Override
    public boolean startActivityForResult(Activity activity, Intent data, int requestCode) {
        return false;
    }

    @Override
    public boolean startActivityWithOptions(Activity activity, Intent data, Bundle options) {
        return false;
    }

    @Override
    public boolean startActivityForResultWithOptions(Activity activity, Intent data, int requestCode, Bundle options) {
        return false;
    }
}
