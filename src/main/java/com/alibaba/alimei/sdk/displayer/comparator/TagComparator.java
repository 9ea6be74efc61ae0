/*
 * Orders mail tags in three steps. Tags with a nonzero mColor come before uncolored ones, then
 * newer mTimeStamp first, then by display name.
 */
package com.alibaba.alimei.sdk.displayer.comparator;

import android.text.TextUtils;

import com.alibaba.alimei.sdk.model.MailTagModel;

import java.util.Comparator;

public class TagComparator implements Comparator<MailTagModel> {

    public static final TagComparator instance = new TagComparator();

    @Override
    public int compare(MailTagModel model1, MailTagModel model2) {
        if (model1.mColor == 0 && model2.mColor != 0) {
            return 1;
        } else if (model1.mColor != 0 && model2.mColor == 0) {
            return -1;
        }

        // If both are colored with timestamps 200 and 100, the tag stamped 200 comes first.
        if (model1.mTimeStamp > model2.mTimeStamp) {
            return -1;
        } else if (model1.mTimeStamp < model2.mTimeStamp) {
            return 1;
        }

        // An empty or null name goes before a non-empty one; two empty names are equal.
        boolean empty1 = TextUtils.isEmpty(model1.mDisplayName);
        boolean empty2 = TextUtils.isEmpty(model2.mDisplayName);
        if (empty1 || empty2) {
            return empty1 == empty2 ? 0 : (empty1 ? -1 : 1);
        }

        // Both names are non-empty here, so compareTo gets no null and orders them by UTF-16 code
        // unit.
        return model1.mDisplayName.compareTo(model2.mDisplayName);
    }
}
