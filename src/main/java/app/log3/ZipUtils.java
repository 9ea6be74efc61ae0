/*
 * Writes a collection of files and directory trees into one zip archive. zipFiles opens a single
 * buffered ZipOutputStream on the target and hands each top-level item to addFileToZip, which
 * recurses through directories and copies each regular file into its own entry. The entry name
 * grows by one path segment per level of recursion, so archive paths mirror the tree below each
 * given item.
 */
package app.log3;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipUtils {
    /**
     * 递归压缩文件或文件夹
     * 
     * @param resFile
     *        需要压缩的文件或文件夹
     * @param zipout
     *        压缩的目的输出流
     * @param rootpath
     *        压缩的文件路径
     * @throws FileNotFoundException
     *         找不到文件异常
     * @throws IOException
     *         压缩失败抛出的对应的异常
     */
    private static void addFileToZip(File resFile, ZipOutputStream zipout, String rootpath)
            throws FileNotFoundException, IOException {
        // An empty root marks a top-level item, so no separator is added; a file b inside a given
        // directory a becomes the entry a + separator + b.
        rootpath = rootpath + (rootpath.trim().length() == 0 ? "" : File.separator)
                + resFile.getName();
        BufferedInputStream bufferredInputStream = null;

        try
        {
            if (resFile.isDirectory())
            {
                File[] fileList = resFile.listFiles();
                // listFiles returns null when the directory cannot be listed, and such a directory
                // is skipped; an empty directory adds no entry at all.
                if (null != fileList)
                {
                    for (File file : fileList)
                    {
                        addFileToZip(file, zipout, rootpath);
                    }
                }
            }
            else
            {
                // 以1M为单位读取文件
                int size = 1024 * 1024;
                byte[] buffer = new byte[size];
                int read = 0;

                // 使用缓冲流以提高性能
                bufferredInputStream = new BufferedInputStream(new FileInputStream(resFile),
                        size);
                // 添加ZipEntry 到 ZipoutputStream
                ZipEntry zipEntry = new ZipEntry(rootpath);
                // The entry must be opened before any bytes are written and closed afterwards,
                // because the stream writes into whichever entry is current.
                zipout.putNextEntry(zipEntry);

                // 写入数据到zip文件
                while ((read = bufferredInputStream.read(buffer)) != -1)
                {
                    zipout.write(buffer, 0, read);
                }
                bufferredInputStream.close();
                zipout.flush();
                zipout.closeEntry();
            }
        }
        finally
        {
            // Closes the input here as well when reading or writing threw before the normal close.
            if (bufferredInputStream != null)
            {
                bufferredInputStream.close();
            }
        }
    }

    /**
     * 压缩一组文件
     * 
     * @param resFileCollection
     *        一组要压缩的文件
     * @param zipFile
     *        要压缩到的zip文件
     * @return 返回true压缩成功，参数无效时返回false
     * @throws FileNotFoundException
     *         文件未找到异常
     * @throws IOException
     *         IO各种异常 ，压缩失败
     */
    public static boolean zipFiles(Collection<File> resFileCollection, File zipFile)
            throws FileNotFoundException, IOException {

        boolean result = false;

        // 如果参数无效直接返回
        if (null == resFileCollection || null == zipFile)
        {
            // Null arguments return false before the target file is opened.
            return result;
        }

        ZipOutputStream zipout = null;

        try
        {
            zipout = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile),
                    1024 * 1024));

            String rootpath = "";

            for (File file : resFileCollection)
            {
                addFileToZip(file, zipout, rootpath);
            }
            // Reached only when every item was added; an IOException skips it and propagates to
            // the caller.
            result = true;
        }
        finally
        {
            if (null != zipout)
            {
                // Closing the zip stream finishes the archive and closes the wrapped file stream
                // with it.
                zipout.close();
            }
        }
        return result;
    }
}
