/*
 * Reads a style resource into the MutableStyle that StyleFactory caches under id 0, then returns
 * that same instance. Each attribute the resource sets is matched against a StyleableAttrs index,
 * and its resource id goes to exactly one setter. Attributes the resource leaves unset do not
 * touch their fields, so values from an earlier parse survive. Because the object is shared, a
 * parse changes what every holder of style 0 sees.
 */
package app.anr.style;

import android.content.Context;
import android.content.res.TypedArray;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.resource.StyleableAttrs;

public class StyleParser {
    // Patch hook: when set and supporting a method id, the call is redirected to it.
    private static transient IpChange $ipChange;

    // Fills the shared style 0 with the resource ids found in the given style resource.
    public static ActionBarStyle parseStyle(Context context, int attr) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "208185545")) {
            return (ActionBarStyle) change.ipc$dispatch("208185545", new Object[]{context, Integer.valueOf(attr)});
        }
        TypedArray typedArray = context.obtainStyledAttributes(attr, StyleableAttrs.actionBarStyle);
        // StyleFactory creates a MutableStyle for id 0, which makes the cast hold. getStyle
        // returns the cached instance, so nothing is reset before the loop.
        MutableStyle mutableStyle = (MutableStyle) StyleFactory.getStyle(0);
        // getIndexCount counts only attributes the style actually sets, and getIndex maps each
        // position to that attribute's index. Example: a style setting only end and icon gives a
        // count of 2 and calls just setEndRes and setIconRes.
        for (int index = 0, count = typedArray.getIndexCount(); index < count; index++) {
            int arrayIndex = typedArray.getIndex(index);
            if (StyleableAttrs.actionBarStyle_start == arrayIndex) {
                // getResourceId falls back to 0 when the value is not a resource reference, so the
                // field then holds 0.
                mutableStyle.setStartRes(typedArray.getResourceId(arrayIndex, 0));
            } else if (StyleableAttrs.actionBarStyle_end == arrayIndex) {
                mutableStyle.setEndRes(typedArray.getResourceId(arrayIndex, 0));
            } else if (StyleableAttrs.actionBarStyle_titleColor == arrayIndex) {
                mutableStyle.setTitleColorRes(typedArray.getResourceId(arrayIndex, 0));
            } else if (StyleableAttrs.actionBarStyle_corner == arrayIndex) {
                mutableStyle.setCornerRes(typedArray.getResourceId(arrayIndex, 0));
            } else if (StyleableAttrs.actionBarStyle_padding == arrayIndex) {
                mutableStyle.setPaddingRes(typedArray.getResourceId(arrayIndex, 0));
            } else if (StyleableAttrs.actionBarStyle_icon == arrayIndex) {
                mutableStyle.setIconRes(typedArray.getResourceId(arrayIndex, 0));
            } else if (StyleableAttrs.actionBarStyle_stroke == arrayIndex) {
                mutableStyle.setStrokeRes(typedArray.getResourceId(arrayIndex, 0));
            } else if (StyleableAttrs.actionBarStyle_radius == arrayIndex) {
                mutableStyle.setRadiusRes(typedArray.getResourceId(arrayIndex, 0));
            } else if (StyleableAttrs.actionBarStyle_margin == arrayIndex) {
                mutableStyle.setMarginRes(typedArray.getResourceId(arrayIndex, 0));
            } else if (StyleableAttrs.actionBarStyle_offset == arrayIndex) {
                // The offset attribute feeds getLeftButtonTextColor and start feeds getInputHintColor, despite
                // MutableStyle's field names.
                mutableStyle.setOffsetRes(typedArray.getResourceId(arrayIndex, 0));
            } else if (StyleableAttrs.actionBarStyle_background == arrayIndex) {
                mutableStyle.setBackgroundRes(typedArray.getResourceId(arrayIndex, 0));
            }
        }
        // recycle must come after the last read, and typedArray must not be used after this call.
        typedArray.recycle();
        return mutableStyle;
    }
}
