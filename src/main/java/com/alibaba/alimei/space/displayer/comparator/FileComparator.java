/*
 * Sorts FileModel items for display. Items whose status lies in the upload range go ahead of all
 * other items, and uploads among themselves run from the oldest modify time to the newest. The
 * remaining items use a replaceable comparator that defaults to newest modify time first. A shared
 * instance is exposed, so calling setComparator on it changes the order for every caller that
 * sorts with that instance.
 */
package com.alibaba.alimei.space.displayer.comparator;

import com.alibaba.alimei.space.model.FileModel;

import java.util.Comparator;

public class FileComparator implements Comparator<FileModel> {
    /**
     * Shared by callers; a comparator set through setComparator on it applies to all of them.
     */
    public static final FileComparator instance = new FileComparator();

    /**
     * Orders pairs where neither item is in the upload range; by default the larger mModifyTime
     * comes first, and setComparator can replace it.
     */
    private Comparator<FileModel> mComparator = new Comparator<FileModel>() {

        @Override
        public int compare(FileModel lhs, FileModel rhs) {
            long l_modify_time = lhs.mModifyTime;
            long r_modify_time = rhs.mModifyTime;
            if (l_modify_time > r_modify_time) {
                return -1;
            }
            if (l_modify_time < r_modify_time) {
                return 1;
            }
            return 0;
        }
    };

    /**
     * Fixed newest-first order; compare negates it, so uploads end up oldest first.
     */
    private Comparator<FileModel> mTimeComparator = new Comparator<FileModel>() {
        @Override
        public int compare(FileModel lhs, FileModel rhs) {
            long l_modify_time = lhs.mModifyTime;
            long r_modify_time = rhs.mModifyTime;
            if (l_modify_time > r_modify_time) {
                return -1;
            }
            if (l_modify_time < r_modify_time) {
                return 1;
            }
            return 0;
        }
    };

    @Override
    public int compare(FileModel lhs, FileModel rhs) {
        boolean l_isUploadStatus = lhs.isUploadStatus();
        boolean r_isUploadStatus = rhs.isUploadStatus();
        if (l_isUploadStatus && !r_isUploadStatus) {
            return -1;
        }
        if (!l_isUploadStatus && r_isUploadStatus) {
            return 1;
        }
        int compare = mComparator.compare(lhs, rhs);
        // Example: both uploading, lhs time 200 and rhs time 100; mTimeComparator gives -1, the
        // negation gives 1, so rhs sorts first.
        if (l_isUploadStatus && r_isUploadStatus) {
            return -mTimeComparator.compare(lhs, rhs);
        } else {
            return compare;
        }
    }

    /**
     * A null argument is ignored and the current comparator stays; the choice only affects pairs
     * that are both outside the upload range.
     */
    public void setComparator(Comparator<FileModel> comparator) {
        if (comparator != null) {
            mComparator = comparator;
        }
    }
}
