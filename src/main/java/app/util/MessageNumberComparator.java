package app.util;

import com.alibaba.alimei.emailcommon.mail.Message;

import java.util.Comparator;

/**
 * Order Message objects by ascending message numbers.
 */
public class MessageNumberComparator implements Comparator<Message> {

    /**
     * UIDs are compared as ints, so "9" sorts before "10". Null or non-numeric UIDs compare equal
     * to anything.
     */
    @Override
    public int compare(Message lhs, Message rhs) {
        if ((lhs == null) || (rhs == null) || (lhs.getUid() == null) || (rhs.getUid() == null)) {
            // Either is null; consider they are equal.
            return 0;
        }

        try {
            int left = Integer.parseInt(lhs.getUid());
            int right = Integer.parseInt(rhs.getUid());

            if (left < right) {
                return -1;
            } else if (left > right) {
                return 1;
            } else {
                return 0;
            }
        } catch (NumberFormatException e) {
            // Invalid message numbers; consider them equal.
            return 0;
        }
    }
}
