/*
 * Stand-in for the credit SDK's result listener (the face-verification SDK is not served): the SDK
 * answers a verification with exactly one of these calls.
 */
package com.android.moblie.zmxy.antgroup.creditsdk.app;

import android.os.Bundle;

public interface ICreditListener {

    void onComplete(Bundle result);

    void onError(Bundle errorInfo);

    void onCancel();
}
