package com.alibaba.cloudmail.photo;

import java.util.ArrayList;

/**
 * One album of the photo picker: shown name, number of images, cover image, its images and whether
 * it is the album shown.
 */
public class PhotoAlbum {
    public String name;
    public String count;
    public String coverPath;
    public ArrayList<PhotoItem> photos;
    public boolean selected;
}
