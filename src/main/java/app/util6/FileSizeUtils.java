/*
 * Puts a byte count into one of eight fixed size buckets.
 */
package app.util6;

public class FileSizeUtils {
    /**
     * Each upper bound is inclusive: 102400 gives "0~100KB" and 102401 gives "100~500KB". Zero and
     * negative sizes fall into the first bucket.
     */
    public static String sizeRange(long size) {
        if(size <= 100 * 1024) {
            return "0~100KB";
        }

        if(size <= 500 * 1024) {
            return "100~500KB";
        }

        if(size <= 1024 * 1024) {
            return "500KB~1MB";
        }

        if(size <= 2 * 1024 * 1024) {
            return "1MB~2MB";
        }

        if(size <= 3 * 1024 * 1024) {
            return "2MB~3MB";
        }

        if(size <= 4 * 1024 * 1024) {
            return "3MB~4MB";
        }

        if(size <= 5 * 1024 * 1024) {
            return "4MB~5MB";
        }

        return "5MB~";
    }
}
