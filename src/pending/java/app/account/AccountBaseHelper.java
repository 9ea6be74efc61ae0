/*
 * BaseHelper subclass built from an Android Context; it always passes 1 to the superclass
 * constructor.
 */
package app.account;

import android.content.Context;

import helper.BaseHelper;

public class AccountBaseHelper extends BaseHelper {
    public static final int DEFAULT_MODE = 0;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public AccountBaseHelper(Context context) {
        super(context, 1);
    }
}
