package com.alibaba.alimei.sdk.displayer.comparator;

import android.text.TextUtils;

import com.alibaba.alimei.sdk.model.MailTagModel;

import java.util.Comparator;

public class TagComparator implements Comparator<MailTagModel> {

    public static final TagComparator instance = new TagComparator();

    @Override
    public int compare(MailTagModel model1, MailTagModel model2) {
        // Tags with a non-zero colour go before colourless ones, then the newer mTimeStamp first,
        // then by display name.
        if (model1.mColor == 0 && model2.mColor != 0) {
            return 1;
        } else if (model1.mColor != 0 && model2.mColor == 0) {
            return -1;
        }

        if (model1.mTimeStamp > model2.mTimeStamp) {
            return -1;
        } else if (model1.mTimeStamp < model2.mTimeStamp) {
            return 1;
        }

        // An empty or null name in model1 puts it first without checking model2's name.
        if (TextUtils.isEmpty(model1.mDisplayName)) {
            return -1;
        }

        return model1.mDisplayName.compareTo(model2.mDisplayName);
    }
}
