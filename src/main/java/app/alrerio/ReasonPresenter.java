/*
 * Shows a banner of permission reasons over an Activity's decor view while a permission request is
 * pending, and removes it once the request returns. showReason turns permission names into
 * distinct PermissionReason objects and posts addReasonView to the UI thread;
 * afterRequestPermissions posts removal of the matching entries. Both sides find the one container
 * per Activity through the tag from getViewTag. Each time the container is shown or removed, this
 * is reported to ReasonViewRegistry so its listeners learn when reasons appear or go.
 */
package app.alrerio;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.mail.base.permission.reason.RequestReasonContainerView;

import app.log4.Logger2;
import app.util2.ViewUtils2;
import app.util4.ArrayUtils;
import app.util4.StringUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：权限原因的展示
 */

public class ReasonPresenter extends ReasonHandler {

    private static final String TAG = "DefaultReasonCallabck";

    /**
     * 将权限原因添加到当前Activity的DecorView中
     */
    @Override
    public void showReason(final Activity activity, final String[] permissions) {
        // Null or empty input returns before any lookup, so nothing is posted to the UI thread.
        if (permissions == null || permissions.length == 0) {
            Logger2.verbose(TAG, "show permissions reason but the arg of permission is empty");
            return;
        }
        // Requires a FrameLayout decor view because the container is later added with
        // FrameLayout.LayoutParams.
        if (activity == null || activity.getWindow() == null
                || !(activity.getWindow().getDecorView() instanceof FrameLayout)) {
            Logger2.verbose(TAG, "show permissions reason but activity not valid");
            return;
        }
        Logger2.warn(TAG, "show permissions reason and permissions: " + StringUtils2.concatStrings(permissions));

        final List<PermissionReason> reasons = new ArrayList<PermissionReason>();
        for (String permission : permissions) {
            PermissionReason reason = findReason(activity, permission);
            // Relies on PermissionReason equality (title and message only), so READ and WRITE
            // external storage produce one entry, kept under the first permission seen.
            if (reason != null && !reasons.contains(reason)) {
                reasons.add(reason);
            }
        }
        if (reasons.isEmpty()) {
            Logger2.verbose(TAG, "show permissions reason but we do not find the reason about the permissions");
            return;
        }

        // The view work must run on the UI thread; the finished check is repeated inside the
        // Runnable because the Activity may finish before it runs.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(ViewUtils2.isActivityFinished(activity)){
                    return;
                }
                addReasonView(activity, reasons, permissions);
            }
        });
    }

    @Override
    public void afterRequestPermissions(final Activity activity, @Nullable final String[] permissions) {
        if (activity == null) {
            return;
        }

        if (!ArrayUtils.isEmpty(permissions)) {
            for (String permission : permissions) {
                checkNotEmpty(permission);
            }
        }

        Logger2.warn(TAG, "show permissions reason afterRequestPermissions: " + StringUtils2.concatStrings(permissions));
        // Removal is posted even when permissions is null; the container is then dropped only if
        // it already has no children.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(ViewUtils2.isActivityFinished(activity)){
                    return;
                }
                removeReasonViewForPermissions(activity, permissions);
            }
        });
    }

    private void checkNotEmpty(String permission) {
        if (TextUtils.isEmpty(permission)) {
        }
    }

    /**
     * 找到给权限对应的原因
     */
    @Nullable
    protected PermissionReason findReason(Context context, String permission) {
        return PermissionReasonLookup.lookup(context, permission);

    }

    /**
     * 将权限原因的View添加到当前Activity的decorView
     */
    private void addReasonView(@NonNull final Activity activity,
                               @NonNull List<PermissionReason> permissionReasons, @NonNull String[] permissions) {

        // Checked again because the window can change between posting and running.
        if (activity.getWindow() == null
                || !(activity.getWindow().getDecorView() instanceof FrameLayout)) {
            Logger2.verbose(TAG, "addReasonViewInternal but activity not valid");
            return;
        }

        // Reuses an existing container, so repeated showReason calls add to one view instead of
        // stacking several.
        View resonView = ((ViewGroup) activity.getWindow().getDecorView()).findViewWithTag(getViewTag(activity));
        final RequestReasonContainerView reasonContainerView;
        if (resonView instanceof RequestReasonContainerView) {
            Logger2.warn(TAG, "show permissions reason and current activity has reasonContainerView already");
            reasonContainerView = (RequestReasonContainerView) resonView;
        } else {
            Logger2.warn(TAG, "show permissions reason and add a new reasonContainerView");
            reasonContainerView = new RequestReasonContainerView(activity);
            reasonContainerView.setTag(getViewTag(activity));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // A top margin of the status bar height keeps the banner below the status bar; width
            // fills the screen and height wraps the reasons.
            params.topMargin = ViewUtils2.getStatusBarHeight(activity);
            ((FrameLayout) activity.getWindow().getDecorView()).addView(reasonContainerView, params);
        }

        for (PermissionReason reason : permissionReasons) {
            // Reasons are keyed by permission name, which is what removeReasonViewForPermissions
            // later passes to removeReason.
            reasonContainerView.addReason(reason.getPermission(), reason);
        }

        // Tapping the container removes all reasons at once, whatever permissions are still
        // pending.
        reasonContainerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger2.warn(TAG, "show permissions reason and user click to remove reasonContainerView");
                removeReasonView(activity);
            }
        });

        // Called on every add, so registry listeners get onShow each time reasons are shown, not
        // only when the container is first created.
        ReasonViewRegistry.getInstance().onContextResumed(activity);
    }

    /**
     * 将当前Activity DecorView内的权限原因View移除
     */
    private void removeReasonView(Activity activity) {
        if (activity == null || activity.getWindow() == null
                || !(activity.getWindow().getDecorView() instanceof ViewGroup)) {
            return;
        }

        View resonView = ((ViewGroup) activity.getWindow().getDecorView()).findViewWithTag(getViewTag(activity));
        if (!(resonView instanceof RequestReasonContainerView)) {
            return;
        }
        ((ViewGroup) activity.getWindow().getDecorView()).removeView(resonView);

        ReasonViewRegistry.getInstance().onContextDestroyed(activity);
    }

    /**
     * 将当前Activity DecorView内的权限原因View中的相关原因View移除
     */
    private void removeReasonViewForPermissions(@NonNull Activity activity, @Nullable String[] permissions) {
        if (activity.getWindow() == null
                || !(activity.getWindow().getDecorView() instanceof ViewGroup)) {
            return;
        }
        ViewGroup resonView = ((ViewGroup) activity.getWindow().getDecorView()).findViewWithTag(getViewTag(activity));
        if (!(resonView instanceof RequestReasonContainerView)) {
            return;
        }
        if (permissions != null) {
            for (String permission : permissions) {
                ((RequestReasonContainerView) resonView).removeReason(permission);
            }
        }

        // The container is removed, and the registry told, only once it has no child views left;
        // while reasons for other permissions remain it stays on screen.
        if (resonView.getChildCount() == 0) {
            Logger2.warn(TAG, "removeRequestReasonView and permissions: " + StringUtils2.concatStrings(permissions));
            ((ViewGroup) activity.getWindow().getDecorView()).removeView(resonView);
            ReasonViewRegistry.getInstance().onContextDestroyed(activity);
        }

    }

    /**
     * The tag is the Activity's hash code plus a fixed suffix, e.g. hash 12345 gives
     * 12345_permission_reason_view; findViewWithTag compares with equals, so a freshly built
     * string matches the stored one.
     */
    private String getViewTag(@NonNull Activity activity){
        return activity.hashCode()+"_permission_reason_view";
    }
}
