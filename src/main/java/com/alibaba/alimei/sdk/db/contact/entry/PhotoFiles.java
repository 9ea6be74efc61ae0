/*
 * Maps one photo_files row, describing a thumbnail and an original image side by side: name, local
 * URI, remote URL, height, width and size for each. Column names come from PhotoFilesColumns, and
 * columnOrder runs from 0 to 12 in field order.
 */
package com.alibaba.alimei.sdk.db.contact.entry;

import com.alibaba.alimei.orm.TableEntry;
import com.alibaba.alimei.orm.annotation.Table;
import com.alibaba.alimei.orm.annotation.Table.Column;
import com.alibaba.alimei.sdk.db.contact.columns.PhotoFilesColumns;

@Table(name = PhotoFilesColumns.TABLE_NAME)
public class PhotoFiles extends TableEntry {
    @Column(name = PhotoFilesColumns.ID, columnOrder = 0,isPrimaryKey=true, isAutoincrement = true)
    public long _id;
    @Column(name = PhotoFilesColumns.THUMBNAIL_FILE_NAME, columnOrder = 1)
    public String thumbnail_file_name;
    @Column(name = PhotoFilesColumns.THUMBNAIL_FILE_LOCAL_URI, columnOrder = 2)
    public String thumbnail_file_local_uri;
    @Column(name = PhotoFilesColumns.THUMBNAIL_FILE_REMOTE_URL, columnOrder = 3)
    public String thumbnail_file_remote_url;
    @Column(name = PhotoFilesColumns.THUMBNAIL_HEIGHT, columnOrder = 4)
    public int thumbnail_height;
    @Column(name = PhotoFilesColumns.THUMBNAIL_WIDTH, columnOrder = 5)
    public int thumbnail_width;
    /**
     * File sizes are floats, while heights and widths are ints; this class does not fix the unit
     * of the size.
     */
    @Column(name = PhotoFilesColumns.THUMBNAIL_FILE_SIZE, columnOrder = 6)
    public float thumbnail_file_size;
    /**
     * Orders 7 to 12 repeat the thumbnail layout of orders 1 to 6 for the original image.
     */
    @Column(name = PhotoFilesColumns.ORIGINAL_FILE_NAME, columnOrder = 7)
    public String original_file_name;
    @Column(name = PhotoFilesColumns.ORIGINAL_FILE_LOCAL_URI, columnOrder = 8)
    public String original_file_local_uri;
    @Column(name = PhotoFilesColumns.ORIGINAL_FILE_REMOTE_URL, columnOrder = 9)
    public String original_file_remote_url;
    @Column(name = PhotoFilesColumns.ORIGINAL_HEIGHT, columnOrder = 10)
    public int original_height;
    @Column(name = PhotoFilesColumns.ORIGINAL_WIDTH, columnOrder = 11)
    public int original_width;
    @Column(name = PhotoFilesColumns.ORIGINAL_FILE_SIZE, columnOrder = 12)
    public float original_file_size;
}
