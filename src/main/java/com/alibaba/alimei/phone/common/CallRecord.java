/*
 * An immutable call-log entry. Builder collects the fields with chained setters, and build copies
 * them into a new CallRecord whose getters only read them. Unset fields keep Java defaults: null
 * for name and number, 0 for status, start time and duration.
 */
package com.alibaba.alimei.phone.common;

/**
 * One finished call for the call log: name, number, status (the call log's type), start time and
 * duration in milliseconds.
 */
public class CallRecord {
    private final String name;
    private final String number;
    private final int status;
    private final long startTime;
    private final long duration;

    /**
     * Private, so Builder.build is the only way to make a record. The values are copied, so
     * changing the builder later does not affect records already built.
     */
    private CallRecord(Builder builder) {
        name = builder.name;
        number = builder.number;
        status = builder.status;
        startTime = builder.startTime;
        duration = builder.duration;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public int getStatus() {
        return status;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getDuration() {
        return duration;
    }

    public static class Builder {
        private String name;
        private String number;
        private int status;
        private long startTime;
        private long duration;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setNumber(String number) {
            this.number = number;
            return this;
        }

        public Builder setStatus(int status) {
            this.status = status;
            return this;
        }

        public Builder setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        /**
         * Each call makes a new record, so one builder can produce several, each holding the
         * values set so far.
         */
        public CallRecord build() {
            return new CallRecord(this);
        }
    }
}
