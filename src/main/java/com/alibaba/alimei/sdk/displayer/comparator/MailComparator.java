/*
 * Orders mail snippets newest first. When GrayConfig.isOptMailListSort() is true, it sorts by
 * timeStamp descending and breaks ties by getId descending. Otherwise, two snippets on the same
 * day per DayUtils.isSameDay put a time divider ahead of a regular snippet, then sort by timeStamp
 * descending. Snippets on different days sort by timeStamp alone.
 */
package com.alibaba.alimei.sdk.displayer.comparator;

import com.alibaba.alimei.sdk.model.MailSnippetModel;

import java.util.Comparator;

import app.util6.DayUtils;
import app.util6.GrayConfig;

public class MailComparator implements Comparator<MailSnippetModel> {

    public static MailComparator instance = new MailComparator();

    @Override
    public int compare(MailSnippetModel preModel, MailSnippetModel nextModel) {
        // The flag is read on every compare call, so each comparison picks its mode from the
        // flag's current value.
        if (GrayConfig.isOptMailListSort()) {
            long preTimeStamp = preModel.timeStamp;
            long nextTimeStamp = nextModel.timeStamp;

            //通过邮件时间进行排序
            if (preTimeStamp > nextTimeStamp) {
                return -1;
            } else if (preTimeStamp < nextTimeStamp) {
                return 1;
            }

            //通过邮件id进行排序
            if (preModel.getId() > nextModel.getId()) {
                return -1;
            } else if (preModel.getId() < nextModel.getId()) {
                return 1;
            }

            return 0;
        }

        if (DayUtils.isSameDay(preModel.timeStamp, nextModel.timeStamp)) {
            // A divider beats a regular snippet of the same day whatever their exact timestamps,
            // so it heads that day's group.
            if (!preModel.isTimeDivider && nextModel.isTimeDivider) {
                return 1;
            } else if (preModel.isTimeDivider && !nextModel.isTimeDivider) {
                return -1;
            }

            long preTimeStamp = preModel.timeStamp;
            long nextTimeStamp = nextModel.timeStamp;

            if (preTimeStamp > nextTimeStamp) {
                return -1;
            } else if (preTimeStamp < nextTimeStamp) {
                return 1;
            }
        } else {

            long preTimeStamp = preModel.timeStamp;
            long nextTimeStamp = nextModel.timeStamp;

            if (preTimeStamp > nextTimeStamp) {
                return -1;
            } else if (preTimeStamp < nextTimeStamp) {
                return 1;
            }
        }

        // Equal timestamps with no divider difference compare equal; this mode has no id
        // tie-break.
        return 0;
    }

    private MailComparator() {
    }
}
