package fingerprint;

/**
 * Auth Callback;
 *
 */
public interface AuthCallback {

    /**
     * start auth.
     */
    void onStart();

    /**
     * call when auth success.
     */
    void onSuccess();

    /**
     * call on user cancel auth.
     */
    void onCancel();

    /**
     * call when auth failed.
     */
    void onFailed();

    /**
     * call when no biometric hardware.
     */
    void onNoHardware();

    /**
     * call when no biometric enroll.
     */
    void onNotEnrolled();
}
