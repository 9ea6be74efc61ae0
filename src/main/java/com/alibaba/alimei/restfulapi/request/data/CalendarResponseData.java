package com.alibaba.alimei.restfulapi.request.data;

/**
 * The user's answer to a meeting invitation that goes with a calendar update: the attendee status
 * (ACCEPTED, DECLINED, TENTATIVE, NEEDS-ACTION) and whether the organizer is told.
 */
public class CalendarResponseData {

    private String status;

    private boolean shouldNotify;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isShouldNotify() {
        return shouldNotify;
    }

    public void setShouldNotify(boolean shouldNotify) {
        this.shouldNotify = shouldNotify;
    }

    /** An answer is valid when it names a status. */
    public boolean isReponseValid() {
        return status != null && !status.isEmpty();
    }
}
