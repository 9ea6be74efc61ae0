/*
 * Builds a zip archive from files and directory trees. zipPath turns a source path into its
 * top-level items and ensures a .zip suffix; zipFileArray wraps an array for zipFiles, which opens
 * one ZipOutputStream on the target and hands each item to addToZip. addToZip walks directories
 * recursively and copies each regular file into its own entry, named by its path below the item
 * passed in. Null arguments give false, I/O errors propagate, and true means every item was
 * written.
 */
package app.util4;

import android.annotation.SuppressLint;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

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

/**
 * Zip - 压缩处理类
 */
public final class ZipUtils {

    private static transient IpChange $ipChange;

    // 递归压缩文件夹
    private static void addToZip(File f, ZipOutputStream zos, String PathStr) throws FileNotFoundException, IOException {
        if (AndroidInstantRuntime.support($ipChange, "1285091634")) {
            $ipChange.ipc$dispatch("1285091634", new Object[]{f, zos, PathStr});
            return;
        }

        // Joins the parent path and this name with File.separator, skipping it at the top level:
        // "" and a.txt give a.txt, while logs and a.txt give logs/a.txt.
        String filePath = (PathStr + ((PathStr.trim().length() == 0) ? "" : File.separator) + f.getName());
        String zipPath = filePath;
        BufferedInputStream origin = null;
        try {
            // Directories get no entry of their own, so an empty one leaves no trace; an
            // unreadable one, for which listFiles returns null, is skipped.
            if (f.isDirectory()) {
                File[] files = f.listFiles();
                if (files != null) {
                    for (File file : files) {
                        addToZip(file, zos, zipPath);
                    }
                }
            } else {
                final int BUFFER = 1024 * 1024;
                byte data[] = new byte[BUFFER];
                FileInputStream fi = new FileInputStream(f);
                origin = new BufferedInputStream(fi, BUFFER);

                ZipEntry entry = new ZipEntry(zipPath);
                // putNextEntry opens this file's entry, and closeEntry must end it before the next
                // file starts.
                zos.putNextEntry(entry);
                int count;
                while ((count = origin.read(data)) != -1) {
                    zos.write(data, 0, count);
                }
                origin.close();
                zos.flush();
                zos.closeEntry();
            }
        } finally {
            // Closes the input if copying throws; after the normal close above, a second close has
            // no effect.
            if (origin != null) {
                origin.close();
            }
        }
    }


    /**
     * 压缩指定路径下所有文件
     *
     * @param sourcePath
     *            源路径   打包路径,如果是文件则压缩文件,如果是文件夹,则压缩文件夹下所有文件
     * @param zipPath
     *            压缩后路径
     */
    @SuppressLint("DefaultLocale")
    public static boolean zipPath(String sourcePath, String zipPath) throws FileNotFoundException, IOException {
        if (AndroidInstantRuntime.support($ipChange, "-715771103")) {
            return ((Boolean) $ipChange.ipc$dispatch("-715771103", new Object[]{sourcePath, zipPath})).booleanValue();
        }

        if (sourcePath == null || zipPath == null) {
            return false;
        }
        File sourceFile = new File(sourcePath);

        // zip后缀修正
        if (!zipPath.toLowerCase().endsWith(".zip")) {
            zipPath += ".zip";
        }
        File zipFile = new File(zipPath);

        // For a directory only its children are passed on, so entries carry no top-level folder
        // name; a lone file sits at the archive root, and a missing path fails with
        // FileNotFoundException when it is opened.
        if (sourceFile.isDirectory()) {
            File[] files = sourceFile.listFiles();
            return zipFileArray(files, zipFile);
        } else {
            return zipFileArray(new File[]{sourceFile}, zipFile);
        }

    }

    /**
     * 压缩文件列表
     *
     * @param fileC
     *            文件列表
     * @param zipFile
     *            压缩后全路径名
     */
    public static boolean zipFiles(Collection<File> fileC, File zipFile) throws FileNotFoundException, IOException {

        if (AndroidInstantRuntime.support($ipChange, "-2051241099")) {
            return ((Boolean) $ipChange.ipc$dispatch("-2051241099", new Object[]{fileC, zipFile})).booleanValue();
        }

        if (fileC == null || zipFile == null) {
            return false;
        }

        ZipOutputStream out = null;
        try {
            final int BUFFER = 1024 * 1024;
            // Opening the stream creates or truncates zipFile at once, and the finally block
            // closes it, which also finishes the archive, even when an item fails.
            out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile), BUFFER));
            for (File f : fileC) {
                addToZip(f, out, "");
            }
        } finally {
            if (out != null) {
                out.close();
            }
        }
        return true;
    }

    /**
     * 压缩文件列表
     *
     * @param fileList
     *            文件列表
     * @param zipFile
     *            压缩后全路径名
     */
    public static boolean zipFileArray(File[] fileList, File zipFile) throws FileNotFoundException, IOException {

        if (AndroidInstantRuntime.support($ipChange, "-1962330658")) {
            return ((Boolean) $ipChange.ipc$dispatch("-1962330658", new Object[]{fileList, zipFile})).booleanValue();
        }

        if (fileList == null) {
            return false;
        }
        // Arrays.asList wraps the array as a fixed-size list without copying it.
        return zipFiles(Arrays.asList(fileList), zipFile);
    }

}
