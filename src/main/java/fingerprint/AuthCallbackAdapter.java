/*
 * Implements every AuthCallback method as a no-op, so a caller can subclass it and override only
 * the events it needs, such as onSuccess.
 */
package fingerprint;

/**
 * Auth Callback Adapter;
 *
 */
public class AuthCallbackAdapter implements AuthCallback {

    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onFailed() {

    }

    @Override
    public void onNoHardware() {

    }

    @Override
    public void onNotEnrolled() {

    }

}
