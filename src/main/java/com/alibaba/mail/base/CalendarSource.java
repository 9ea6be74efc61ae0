package com.alibaba.mail.base;

/**
 * A screen that holds calendar pages by type (the new-event screen: meeting 0, appointment 1). The
 * page shown gives the current type, so a page only sets the title bar while it is the one shown.
 */
public interface CalendarSource {

    boolean canSlide(float downX, float downY);

    int getCurrentPosition();

    default int getType() {
        return getCurrentPosition();
    }
}
