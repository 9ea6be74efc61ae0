/*
 * Writes files and directory trees into a zip archive. zipPath and zipFileArray turn their input
 * into a list of files. zipFiles opens one ZipOutputStream on the target, and addEntry walks each
 * item recursively. Every regular file becomes an entry named by its path relative to the
 * top-level item, and directories add no entries of their own, so empty directories do not appear.
 * Null input returns false; otherwise the methods return true or throw.
 */
package app.util2;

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

public final class ZipUtils {
    private static transient IpChange $ipChange;

    private static void addEntry(File file, ZipOutputStream zos, String pathPrefix) throws FileNotFoundException, IOException {
        if (AndroidInstantRuntime.support($ipChange, "412137179")) {
            $ipChange.ipc$dispatch("412137179", new Object[]{file, zos, pathPrefix});
            return;
        }
        BufferedInputStream bis = null;
        // A blank prefix adds no separator, so a top-level directory "logs" holding "a.txt" yields
        // the entry "logs" + File.separator + "a.txt". A null prefix would throw at trim(); the
        // callers pass "".
        pathPrefix = new StringBuilder(String.valueOf(pathPrefix)).append(pathPrefix.trim().length() == 0 ? "" : File.separator).append(file.getName()).toString();
        try {
            if (file.isDirectory()) {
                File[] children = file.listFiles();
                // listFiles returns null for a directory it cannot read, and such a directory is
                // skipped without an error.
                if (children != null) {
                    for (File child : children) {
                        addEntry(child, zos, pathPrefix);
                    }
                }
            } else {
                ZipEntry entry = new ZipEntry(pathPrefix);
                // Each file uses a 1 MiB read buffer plus a 1 MiB buffered stream.
                byte[] data = new byte[1048576];
                bis = new BufferedInputStream(new FileInputStream(file), 1048576);
                // The entry is started only after the file has opened, so an unreadable file
                // throws before any half-written entry header.
                zos.putNextEntry(entry);
                while (true) {
                    int count = bis.read(data);
                    if (count != -1) {
                        zos.write(data, 0, count);
                    } else {
                        bis.close();
                        zos.flush();
                        // closeEntry completes this entry's data and sizes before the next
                        // putNextEntry.
                        zos.closeEntry();
                        return;
                    }
                }
            }
        } finally {
            if (bis != null) {
                bis.close();
            }
        }
    }

    @SuppressLint({"DefaultLocale"})
    public static boolean zipPath(String dir, String output) throws FileNotFoundException, IOException {
        if (AndroidInstantRuntime.support($ipChange, "-136234486")) {
            return ((Boolean) $ipChange.ipc$dispatch("-136234486", new Object[]{dir, output})).booleanValue();
        } else if (dir == null || output == null) {
            return false;
        } else {
            File dirFile = new File(dir);
            // Case-insensitive: "out.ZIP" is kept as is, while "out" becomes "out.zip". The
            // default locale is used, hence the suppressed lint warning.
            if (!output.toLowerCase().endsWith(".zip")) {
                output = new StringBuilder(String.valueOf(output)).append(".zip").toString();
            }
            File zipFile = new File(output);
            // A directory's children become top-level items, so the directory's own name is not
            // part of the entry paths. A single file is stored under its own name.
            if (dirFile.isDirectory()) {
                return zipFileArray(dirFile.listFiles(), zipFile);
            }
            return zipFileArray(new File[]{dirFile}, zipFile);
        }
    }

    public static boolean zipFiles(Collection<File> files, File zipFile) throws FileNotFoundException, IOException {
        if (AndroidInstantRuntime.support($ipChange, "-1471704482")) {
            return ((Boolean) $ipChange.ipc$dispatch("-1471704482", new Object[]{files, zipFile})).booleanValue();
        } else if (files == null || zipFile == null) {
            return false;
        } else {
            ZipOutputStream zos = null;
            try {
                // The target file is created or truncated here, before any input is read.
                zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile), 1048576));
                for (File file : files) {
                    addEntry(file, zos, "");
                }
            } catch (Throwable th) {
                if (zos != null) {
                    zos.close();
                }
                throw th;
            }
            // Closing writes the archive's central directory; without it the output would not be a
            // readable zip.
            zos.close();
            return true;
        }
    }

    public static boolean zipFileArray(File[] files, File zipFile) throws FileNotFoundException, IOException {
        if (AndroidInstantRuntime.support($ipChange, "-1955056875")) {
            return ((Boolean) $ipChange.ipc$dispatch("-1955056875", new Object[]{files, zipFile})).booleanValue();
        } else if (files == null) {
            return false;
        } else {
            return zipFiles(Arrays.asList(files), zipFile);
        }
    }
}
