package com.alibaba.alimei.contacts.model;

import android.content.Context;

public class PhotoPostModel extends BaseJsonModel {
    public int x;
    public int y;
    public int sideLen;

    public PhotoPostModel(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        x = 0;
        y = 0;
        // Density is truncated to an int before the multiply. For example, 1.5 becomes 1, giving
        // 80, and 0.75 becomes 0, giving 0.
        sideLen = 80 * (int) density;
    }

    public PhotoPostModel(Context context, int x, int y) {
        // When no side is given it defaults to 80, which is then scaled by the truncated density.
        this(context, x, y, 80);
    }

    public PhotoPostModel(Context context, int x, int y, int side) {
        float density = context.getResources().getDisplayMetrics().density;
        this.x = x;
        this.y = y;
        sideLen = side * (int) density;
    }
}
