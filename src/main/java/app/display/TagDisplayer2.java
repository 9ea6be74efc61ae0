/*
 * Tag displayer for one account name that adds nothing to its base.
 */
package app.display;

import com.alibaba.alimei.sdk.displayer.AbsTagDisplayer;

public class TagDisplayer2 extends AbsTagDisplayer{

    protected TagDisplayer2(String accountName) {
        super(accountName);
    }
}
