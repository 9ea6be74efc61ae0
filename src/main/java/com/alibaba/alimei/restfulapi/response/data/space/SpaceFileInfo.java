package com.alibaba.alimei.restfulapi.response.data.space;

import java.util.List;

/**
 * A file or directory of a cloud space as the space service lists it. Times come in seconds.
 */
public class SpaceFileInfo {
    public String itemId;
    public String parentItemId;
    public String name;
    public String path;
    public long size;
    public String summary;
    public String creator;
    public String owner;
    public String version;
    public boolean isDir;
    public Time cTime;
    public Time uTime;
    public List<String> shareList;

    public boolean isDir() {
        return isDir;
    }

    /**
     * A point in time of the space service, in seconds since the epoch.
     */
    public static class Time {
        public long second;

        public long getSecond() {
            return second;
        }
    }
}
