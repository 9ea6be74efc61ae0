/*
 * Stacks one inflated title-and-message row per permission in a vertical layout, keeping each row
 * findable by a view tag built from the context hash and the permission string. That tag lets
 * addReason skip a permission already shown and lets removeReason find the same row again, and
 * spacing between rows is set on the bottom margin of the previous last row.
 */
package com.alibaba.mail.base.permission.reason;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.resource.DimenRes;
import app.resource.IdRes;
import app.resource.LayoutIds;

import app.alrerio.PermissionReason;

public class RequestReasonContainerView extends LinearLayout {

    public RequestReasonContainerView(Context context) {
        this(context, null);
    }

    public RequestReasonContainerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RequestReasonContainerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Does nothing when reason is null or a row tagged for this permission already exists, so
     * repeated calls for one permission leave a single row.
     */
    public void addReason(String permission, PermissionReason reason) {
        if (reason == null) {
            return;
        }
        if (findViewWithTag(makeReasonTag(permission)) != null) {
            return;
        }

        // The gap goes under the previous last row rather than above the new one, so the first row
        // has no top gap and the newest row has none below it.
        if (getChildCount() > 0) {
            // 与之前的解释留出距离
            View lastChild = getChildAt(getChildCount() - 1);
            if (lastChild != null) {
                LinearLayout.LayoutParams params = (LayoutParams) lastChild.getLayoutParams();
                params.bottomMargin = getContext().getResources().getDimensionPixelSize(DimenRes.reason_spacing);
            }
        }

        // Inflated without a parent, so the layout root's own params are not applied; the
        // MATCH_PARENT width and WRAP_CONTENT height passed to addView take their place.
        View reasonView = LayoutInflater.from(getContext()).inflate(LayoutIds.view_permission_reason, null);
        ((TextView) reasonView.findViewById(IdRes.reason_title)).setText(reason.getTitle());
        ((TextView) reasonView.findViewById(IdRes.reason_desc)).setText(reason.getMessage());

        addView(reasonView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // addReason and removeReason both rebuild this tag through makeReasonTag, so a row can
        // only be found again with the same permission string.
        reasonView.setTag(makeReasonTag(permission));
    }

    private String makeReasonTag(String permission) {
        // Example: a context hash of 12345 and permission "android.permission.CAMERA" give the tag
        // "12345_android.permission.CAMERA".
        return getContext().hashCode() + "_" + permission;
    }

    public void removeReason(String permission) {
        removeView(findViewWithTag(makeReasonTag(permission)));
    }
}
