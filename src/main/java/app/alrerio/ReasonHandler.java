/*
 * Base hooks for showing permission reasons before a request and clearing them afterwards;
 * ReasonPresenter overrides both to draw and remove the reason views.
 */
package app.alrerio;

import android.app.Activity;

import androidx.annotation.Nullable;

/**
 * 描述：权限原因处理
 */


public class ReasonHandler {

    /**
     * 展示权限原因
     */
    public void showReason(final Activity activity, @Nullable final String[] permissions){
        throw null;
    }

    /**
     * 权限请求调用后的回调
     */
    public void afterRequestPermissions(final Activity activity, @Nullable final String[] permissions){
        throw null;
    }

}
