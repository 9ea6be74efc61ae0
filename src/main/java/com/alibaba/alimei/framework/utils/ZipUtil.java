/*
 * Writes files and folder trees into a zip archive with java.util.zip. The path overload fixes the
 * target name and resolves a folder to its children, and the array overload adapts to a
 * collection. The collection overload opens one buffered stream, which the recursive zipFile fills
 * entry by entry before it is closed.
 */
package com.alibaba.alimei.framework.utils;

import android.annotation.SuppressLint;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipUtil {

    /**
     * define buff size
     */
    private final static int BUF_SIZE = 1048576;

    /**
     * zip file or folder
     *
     * @param srcPth        folder or file path
     * @param zipFilePath   zip file path
     */
    @SuppressLint("DefaultLocale")
    public static boolean zipFiles(String srcPth, String zipFilePath) throws FileNotFoundException, IOException {
        boolean result = false;
        if (srcPth == null || zipFilePath == null) {
            return false;
        }
        File srcFile = new File(srcPth);
        // Appends .zip unless the name already ends with it in any case, so out becomes out.zip
        // while OUT.ZIP is kept.
        if (!zipFilePath.toLowerCase().endsWith(".zip")) {
            zipFilePath += ".zip";
        }
        File zipFile = new File(zipFilePath);
        // A folder's children become top-level entries, so the folder's own name does not appear
        // in the archive.
        if (srcFile.isDirectory()) {
            result = zipFiles(srcFile.listFiles(), zipFile);
        } else {
            result = zipFiles(new File[] { srcFile }, zipFile);
        }
        return result;
    }

    /**
     * zip files
     */
    public static boolean zipFiles(File[] srcFiles, File zipFile) throws FileNotFoundException, IOException {
        // A null array, which listFiles gives when it cannot list a folder, yields false.
        if (srcFiles == null) {
            return false;
        }
        return zipFiles(Arrays.asList(srcFiles), zipFile);
    }

    public static boolean zipFiles(Collection<File> srcFiles, File zipFile) throws FileNotFoundException,
            IOException {
        if (srcFiles == null || zipFile == null) {
            return false;
        }
        ZipOutputStream zos = null;
        try {
            // FileOutputStream replaces any existing file. The stream is closed in finally even
            // when a file fails, and an IOException propagates instead of returning false.
            zos = new ZipOutputStream (new BufferedOutputStream(new FileOutputStream(zipFile), BUF_SIZE));
            for (File file : srcFiles) {
                zipFile(file, zos, "");
            }
        } finally {
            if (zos != null) {
                zos.close();
            }
        }
        return true;
    }


    /**
     * adds a file, or a folder's contents recursively, to the zip stream under basePath
     */
    private static void zipFile(File srcFile, ZipOutputStream zos, String basePath) throws FileNotFoundException,
            IOException {
        // Adds the separator only when basePath is non-blank, so a root file x.txt stays x.txt,
        // and y.txt inside folder sub becomes sub/y.txt.
        String pathName = basePath + (basePath.trim().length() == 0 ? "" : File.separator) + srcFile.getName();
        BufferedInputStream bis = null;
        try {
            if (!srcFile.isDirectory()) {
                // Each file gets its own 1 MiB buffer on top of the input stream's buffer of the
                // same size.
                byte[] buf = new byte[BUF_SIZE];
                int len;
                bis = new BufferedInputStream(new FileInputStream(srcFile), BUF_SIZE);
                ZipEntry entry = new ZipEntry(pathName);
                zos.putNextEntry(entry);
                while ((len = bis.read(buf)) != -1) {
                    zos.write(buf, 0, len);
                }
                bis.close();
                zos.flush();
                zos.closeEntry();
            } else {
                // Folders add no entry of their own, so an empty folder leaves nothing in the
                // archive.
                File[] files = srcFile.listFiles();
                if (files != null) {
                    for (File file : files) {
                        zipFile(file, zos, pathName);
                    }
                }
            }
        } finally {
            if (bis != null) {
                bis.close();
            }
        }
    }

}
