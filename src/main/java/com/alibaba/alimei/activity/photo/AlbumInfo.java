package com.alibaba.alimei.activity.photo;

import java.util.List;

/**
 * One picture folder of the photo picker: its shown name, picture count, cover, folder and pictures.
 */
public class AlbumInfo {
    public String name;
    public int count;
    public String coverPath;
    public String dirPath;
    public List<String> paths;
}
