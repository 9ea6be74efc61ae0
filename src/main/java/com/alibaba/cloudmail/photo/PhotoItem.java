package com.alibaba.cloudmail.photo;

/**
 * One image of the device's media store: its id, file path and album (bucket) name.
 */
public class PhotoItem {
    private final int id;
    private final String path;
    private final String bucketName;

    public PhotoItem(int id, String path, String bucketName) {
        this.id = id;
        this.path = path;
        this.bucketName = bucketName;
    }

    public String getPath() {
        return path;
    }
}
