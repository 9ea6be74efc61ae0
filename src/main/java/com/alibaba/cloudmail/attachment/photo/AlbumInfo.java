package com.alibaba.cloudmail.attachment.photo;

/**
 * One media bucket in the photo attachment list: bucketName is the store's bucket name, name the
 * shown (maybe translated) title, count the number of images, coverPath the newest image and
 * dirPath its folder.
 */
public class AlbumInfo {
    public String bucketName;
    public String name;
    public String count;
    public String coverPath;
    public String dirPath;
}
