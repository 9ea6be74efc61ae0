/*
 * Stand-in for the Agoo assist SDK's registration callback (the SDK has no public artifact): the
 * app registers the push channel that AppContextHolder picks for this device.
 */
package ok;

import android.content.Context;

public interface PushRegisterCallback {

    void onRegisterFcm(Context context);

    void onRegisterFlyme(Context context, String appId, String appKey);

    void onRegisterHonor(Context context);

    void onRegisterHuawei(Context context, String appId);

    void onRegisterOppo(Context context, String appKey, String appSecret);

    void onRegisterVivo(Context context);

    void onRegisterXiaomi(Context context, String appId, String appKey);
}
