/*
 * Plain holder for one media folder: its title, item count, cover path, media entries and
 * timestamp.
 */
package com.alibaba.mail.base.fragment.media;

import java.util.List;

public class AlbumInfo {

    /**
     * 目录的名字
     */
    public String title;

    public int count;

    public String coverPath;

    /**
     * 所有的媒体文件，具体到一个文件夹中。
     */
    public List<MediaInfo> mediaInfos;

    public long timestamp;
}
