package com.alibaba.cloudmail;

import android.content.Context;
import android.graphics.Paint;

/**
 * Tells accounts apart in the combined mail lists: each account id gets one colour of the account
 * colour set (check), and the list rows draw their account stripe with its paint (getPaint).
 */
public final class AccountChecker {
    private static AccountChecker instance;
    private final int[] colors;
    private final java.util.Map<Long, Paint> paints = new java.util.HashMap<Long, Paint>();

    private AccountChecker(Context context) {
        android.content.res.TypedArray array = context.getResources().obtainTypedArray(R.array.wait_oldest_account_colors);
        colors = new int[array.length()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = array.getColor(i, 0);
        }
        array.recycle();
    }

    public static synchronized AccountChecker getInstance(Context context) {
        if (instance == null) {
            instance = new AccountChecker(context.getApplicationContext());
        }
        return instance;
    }

    /** The colour of the account with this id. */
    public int check(long accountId) {
        return colors[(int) (Math.abs(accountId) % colors.length)];
    }

    /** A fill paint in the account's colour. */
    public synchronized Paint getPaint(long accountId) {
        Paint paint = paints.get(accountId);
        if (paint == null) {
            paint = new Paint();
            paint.setColor(check(accountId));
            paints.put(accountId, paint);
        }
        return paint;
    }
}
