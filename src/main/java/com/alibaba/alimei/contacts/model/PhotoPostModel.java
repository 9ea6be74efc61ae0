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
        // The side is scaled by the display density before it is truncated to an int. For
        // example, 1.5 gives 120 and 0.75 gives 60.
        sideLen = (int) (80 * density);
    }

    public PhotoPostModel(Context context, int x, int y) {
        // When no side is given it defaults to 80, which is then scaled by the display density.
        this(context, x, y, 80);
    }

    public PhotoPostModel(Context context, int x, int y, int side) {
        float density = context.getResources().getDisplayMetrics().density;
        this.x = x;
        this.y = y;
        sideLen = (int) (side * density);
    }
}
