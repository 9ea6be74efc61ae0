/*
 * Extracts a zip archive file into a target directory and reports success as a boolean. unzip
 * checks that the source exists and creates the destination, then streams each entry through one
 * ZipInputStream. Each entry either becomes a directory or is written to a file through a
 * fixed-size buffer. Any exception while reading or writing ends extraction early and returns
 * false, and files already written stay on disk.
 */
package com.alipay.mobile.nebula.appcenter.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {
    private static final String TAG = "ZipUtil";
    private static final int BUFFER_SIZE = 1024 * 8; // 8KB

    public static boolean unzip(String src, String dest) {
        if (!FileUtil.exists(src)) {
            return false;
        }

        if (!FileUtil.mkdirs(dest, true)) {
            return false;
        }

        ZipInputStream zipInputStream = null;
        try {
            FileInputStream is = new FileInputStream(src);
            zipInputStream = new ZipInputStream(is);
            ZipEntry zipEntry;
            // The canonical destination gets a trailing separator so the prefix check below
            // rejects sibling directories that share a name prefix. For example, with dest
            // "/x/out" the prefix is "/x/out/", and "/x/out2/f" does not match it.
            String destPath = new File(dest).getCanonicalPath() + File.separator;

            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String name = dest + "/" + zipEntry.getName();
                // skip entries that would end up outside the target directory
                if (!new File(name).getCanonicalPath().startsWith(destPath)) {
                    continue;
                }
                if (zipEntry.isDirectory()) {
                    FileUtil.mkdirs(name);
                } else {
                    // An entry whose file cannot be created is skipped, and extraction continues
                    // with the next entry.
                    if (!FileUtil.create(name, true)) continue;

                    FileOutputStream fos = new FileOutputStream(name);
                    try {
                        byte[] bs = new byte[BUFFER_SIZE];
                        int len;
                        // read returns -1 at the end of the current entry, not at the end of the
                        // archive, so this loop copies exactly one file.
                        while ((len = zipInputStream.read(bs)) != -1) {
                            fos.write(bs, 0, len);
                        }
                    } finally {
                        fos.close();
                    }

                    zipInputStream.closeEntry();
                }
            }
            zipInputStream.close();

        } catch (Exception e) {
            return false;
        } finally {
            if (zipInputStream != null) {
                try {
                    zipInputStream.close();
                } catch (Exception ignored) {
                }
            }
        }

        return true;
    }
}
