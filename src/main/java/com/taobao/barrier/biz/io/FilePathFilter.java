/*
 * Decides whether a file path should be monitored for I/O; null paths, system paths and paths with
 * excluded substrings return false.
 */
package com.taobao.barrier.biz.io;

class FilePathFilter {
    public static boolean needMonitor(String filePath) {
        if (filePath == null) {
            return false;
        }

        // indexOf(x) != 0 means the path does not start with x, and the contains checks are
        // case-sensitive, so "/data/a/cache/f" is skipped but "/data/a/Cache/f" is kept.
        return filePath.indexOf("/sys") != 0
                && filePath.indexOf("/proc") != 0
                && filePath.indexOf("/dev") != 0
                && filePath.indexOf("/system") != 0
                && !filePath.contains(".apk")
                && !filePath.contains("cache")
                && !filePath.contains("Barrier")
                && !filePath.contains("bundle");
    }
}
