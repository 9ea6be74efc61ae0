/*
 * Turns image files and content URIs into size-limited, upright thumbnails as Bitmaps, JPEG/PNG
 * files or byte arrays. The usual flow is bounds-only decode, then a choice of sample size, then a
 * second real decode and an optional short-side rescale. After that comes an orientation lookup
 * (EXIF for paths, MediaStore for URIs), a rotateBitmap call and, for file outputs, writeBitmap at
 * a quality picked from the result's shape and byte count. Content URIs are first copied into a
 * randomly named file in the cache directory, decoded from there, then deleted. The byte-array
 * helpers step JPEG quality down until the output fits a KB limit.
 */
package com.alibaba.wukong.tools;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * 缩略图工具类
 *
 */
public class LWThumbnailUtils {

    /**
     * Short-side target in pixels for the one-argument compressFileToBitmapThumb and for
     * compressAndRotateToBitmapThumbFile(context, uri); also the long-image threshold in
     * compressAndRotateToThumbFile.
     */
    public static final int TARGET_SIZE = 640;
    public static final String TAG = "LWThumbnailUtils";

    /**
     * Encoded-size ceiling in KB that getBitmapCompress tries to reach; tall images get 160 KB
     * instead.
     */
    public final static int WIFI_BITMAP_LENGTH = 110;
    /**
     * Compared with getBitmapsize, which counts decoded pixel bytes rather than file bytes; it
     * equals 1,024,000, slightly under 1 MiB.
     */
    public final static int COMPRESS_MIN_SIZE = 1024 * 1000;

    /**
     * Sentinel for computeInitialSampleSize meaning "no limit" on side length or pixel count.
     */
    private static final int UNCONSTRAINED = -1;
    /**
     * Default 800x1200 box for the URI overloads; WIFI_WIDTH / 2 (400) also sets the pixel budget
     * for very tall images.
     */
    private static final int WIFI_WIDTH = 800;
    private static final int WIFI_HEIGHT = 1200;
    private static int mDeviceDensityDpi = 0;
    public static final int TARGET_SIZE_MINI = 380;

    /**
     * 压缩一个静态图片为Bitmap thumb
     *
     * @param context
     * @param uri
     * @param targetSize
     * @return
     */
    public static Bitmap compressBitmapThumb(final Context context, final Uri uri, final int targetSize) {
        Bitmap result = null;

        // The URI's path is used as a file path directly. Unlike the compressAndRotate variants,
        // content URIs are not copied to the cache first and no rotation is applied.
        String path = uri.getPath();

        result = LWThumbnailUtils.compressFileToBitmapThumb(path, targetSize);
        if (result == null) {
            return null;
        }

        return result;
    }

    /**
     * 压缩一个静态图片为Bitmap thumb
     *
     * @param context
     * @param uri
     * @param width
     * @param height
     * @return
     */
    public static Bitmap compressBitmapThumb(final Context context, final Uri uri, final int width, final int height) {
        Bitmap result = null;

        String path = uri.getPath();
        result = LWThumbnailUtils.compressFileToBitmapThumb(path, width, height);
        if (result == null) {
            return null;
        }

        return result;
    }

    /**
     * Uses the 800x1200 defaults, so the box-based decode with computeSampleSize applies.
     */
    public static Bitmap compressAndRotateToBitmapThumb(final Context context, final Uri uri) {
        return compressAndRotateToBitmapThumb(context, uri, WIFI_WIDTH, WIFI_HEIGHT);
    }

    /**
     * 压缩和旋转到一个缩小的Thumb
     *
     * @param context
     * @param uri
     * @param targetSize
     * @return
     */
    public static Bitmap compressAndRotateToBitmapThumb(final Context context, final Uri uri, final int targetSize) {
        // getBitmap decodes first and rotation happens afterwards, because the bitmap's
        // width/height only become correct once the EXIF or MediaStore angle is applied.
        Bitmap result = getBitmap(context, uri, targetSize);
        if (result == null) {
            return null;
        }

        // For file URIs the path is read for EXIF orientation; for any other scheme a null path
        // makes getOrientation query the content resolver with the URI instead.
        int orientation = getOrientation(context, "file".equals(uri.getScheme()) ? uri.getPath() : null, uri);
        result = rotateBitmap(result, orientation);

        return result;
    }

    public static Bitmap compressAndRotateToBitmapThumb(final Context context, final Uri uri, final int width, final int height) {
        Bitmap result = getBitmap(context, uri, width, height);
        if (result == null) {
            return null;
        }

        int orientation = getOrientation(context, "file".equals(uri.getScheme()) ? uri.getPath() : null, uri);
        result = rotateBitmap(result, orientation);

        return result;
    }

    /**
     * 压缩和旋转到一个文件
     *
     * @param context
     * @param uri
     * @return
     */
    public static File compressAndRotateToBitmapThumbFile(Context context, String uri) {
        // Same pipeline as the non-Wi-Fi variant but with the 640 short side, which also rules out
        // the 60% quality branch that needs targetSize <= 380.
        return compressAndRotateToBitmapThumbFile(context, uri, TARGET_SIZE);
    }

    /**
     * 上传数据非wifi情况
     *
     * @param context
     * @param uri
     * @return
     */
    public static File compressAndRotateToBitmapThumbFileNotWifi(Context context, String uri) {
        // The 380 short side lets large decoded bitmaps take the 60% quality branch in
        // compressAndRotateToBitmapThumbFile.
        return compressAndRotateToBitmapThumbFile(context, uri, TARGET_SIZE_MINI);
    }


    /**
     * 获取bitmap,若传入的uri不是"file"类型，首先需要缓存到文件，然后再做压缩
     * 若是file类型直接根据地址压缩
     *
     * @param context
     * @param uri
     * @param size
     * @return
     */
    private static Bitmap getBitmap(Context context, Uri uri, int size) {
        Bitmap result;
        InputStream is = null;
        // Non-file schemes cannot be opened by path, so the stream is copied into a temporary file
        // that the path-based decoder can read.
        if (!"file".equals(uri.getScheme())) {
            // A random UUID name keeps concurrent calls from writing to the same cache file.
            String cacheFileUri = FileUtil.getCacheDir(context).getAbsolutePath() + File.separator + UUID.randomUUID().toString() + ".jpg";
            File file = new File(cacheFileUri);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                is = context.getContentResolver().openInputStream(uri);
                byte[] buffer = new byte[1024];
                int byteCount;
                int index = 0;
                while ((byteCount = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, byteCount);
                    index++;
                    // Flushes every fifth 1 KB buffer, i.e. roughly every 5 KB copied.
                    if (index % 5 == 0) {
                        fos.flush();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A partial copy is removed, so the later decode finds no file and yields null
                // instead of a truncated image.
                file.delete();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Decoding must finish before the cache file is deleted; only the returned Bitmap
            // survives.
            result = compressFileToBitmapThumb(cacheFileUri, size);
            // The existence check covers the case where the copy failed and the file was already
            // deleted.
            File cacheFile = new File(cacheFileUri);
            if (cacheFile.exists()) {
                cacheFile.delete();
            }
        } else {
            result = compressFileToBitmapThumb(uri.getPath(), size);
        }

        return result;
    }

    /**
     * 获取bitmap,若传入的uri不是"file"类型，首先需要缓存到文件，然后再做压缩
     * 若是file类型直接根据地址压缩
     *
     * @param context
     * @param uri
     * @param width
     * @param height
     * @return
     */
    private static Bitmap getBitmap(Context context, Uri uri, int width, int height) {
        Bitmap result;
        InputStream is = null;
        // Same copy-to-cache flow as the single-size overload, ending in the box-based decoder.
        if (!"file".equals(uri.getScheme())) {
            String cacheFileUri = FileUtil.getCacheDir(context).getAbsolutePath() + File.separator + UUID.randomUUID().toString() + ".jpg";
            File file = new File(cacheFileUri);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                is = context.getContentResolver().openInputStream(uri);
                byte[] buffer = new byte[1024];
                int byteCount;
                int index = 0;
                while ((byteCount = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, byteCount);
                    index++;
                    if (index % 5 == 0) {
                        fos.flush();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                file.delete();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The width/height decoder itself returns null when the file is missing, which covers
            // a failed copy.
            result = compressFileToBitmapThumb(cacheFileUri, width, height);
            File cacheFile = new File(cacheFileUri);
            if (cacheFile.exists()) {
                cacheFile.delete();
            }
        } else {
            result = compressFileToBitmapThumb(uri.getPath(), width, height);
        }
        return result;
    }

    /**
     * Always PNG at quality 100; PNG is lossless, so the quality value has no effect and output
     * size depends only on content.
     */
    public static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Reads the whole file into memory; returns null for a null file or any IOException during the
     * read.
     */
    public static byte[] getBytesFromFile(File f) {
        if (f == null) {
            return null;
        }
        try {
            FileInputStream stream = new FileInputStream(f);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;
            while ((n = stream.read(b)) != -1)
                out.write(b, 0, n);
            //输入输出字节流在使用完之后要关闭，否则会造成资源泄露。
            stream.close();
            out.close();
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * The quality comes from getBitmapCompress's size search. The boolean result of the write is
     * not passed back to the caller.
     */
    public static void writeBitmap(Context context, String path, String filename, Bitmap bitmap) {
        int compress = getBitmapCompress(context, bitmap);
        writeBitmap(path, filename, bitmap, compress);
    }

    public static boolean writeBitmap(String path, String filename, Bitmap bitmap, int compress) {

        // Returns false without touching the disk when the bitmap is null or the directory or file
        // name is empty.
        if (bitmap == null || TextUtils.isEmpty(path) || TextUtils.isEmpty(filename)) {
            return false;
        }

        // The format is chosen only by a ".png" suffix; every other name, including ".PNG", is
        // written as JPEG.
        boolean isPng = filename.endsWith(".png");

        File dirFile = new File(path);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        File file = new File(path, filename);
        // If the target already exists, the data is written to name + ".tmp" and renamed over it
        // only after a successful close. This way a failed write leaves the old file in place.
        boolean updateOriginal = file.exists();

        if (updateOriginal) {
            file = new File(path, filename + ".tmp");
            file.delete();
        }

        FileOutputStream out = null;
        boolean success = false;
        try {
            out = new FileOutputStream(file);
            if (isPng) {
                bitmap.compress(Bitmap.CompressFormat.PNG, compress, out);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, compress, out);
            }
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                    // 写入临时文件成功后替换原文件
                    if (success && updateOriginal) {
                        // Runs only when compress did not throw and the stream closed without an
                        // IOException. The renameTo result is not checked, so success can be true
                        // even if the swap failed.
                        file.renameTo(new File(path, filename));
                    }
                } catch (IOException e) {
                }
            }
        }
        // True means the compress call returned without throwing; the boolean that Bitmap.compress
        // itself returns is not checked.
        return success;
    }

    /**
     * 压缩文件到对应的Thumb文件，若失败或传入文件无效，返回null
     * 压缩后的文件存放于缓存目录，文件名随机生成
     *
     * @param path
     * @param targetSize
     * @return thumb文件, 否则null
     */
    public static File compressAndRotateToBitmapThumbFile(Context context, String path, int targetSize) {
        // Returns null for an empty path, an undecodable file, a failed rotation or a failed
        // write; otherwise the returned File points at a new random .jpg in the cache directory.
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        long currentTimeNanos = System.nanoTime();
        // Scales so the short side is at most targetSize. The log reports elapsed milliseconds
        // (nanoseconds divided by 1,000,000).
        Bitmap bitmap = compressFileToBitmapThumb(path, targetSize);
        Log.e(TAG, "compressFileToBitmapThumb : " + (System.nanoTime() - currentTimeNanos) / (1000 * 1000));
        if (bitmap == null) {
            return null;
        }
        // The path is always given here, so orientation comes from EXIF and the URI branch of
        // getOrientation is not used.
        int orientation = getOrientation(context, path, null);
        Bitmap rotatedBitmap = rotateBitmap(bitmap, orientation);

        if (rotatedBitmap == null) {
            return null;
        }

        int width = rotatedBitmap.getWidth();
        int height = rotatedBitmap.getHeight();

        // Rotation by 90 or 270 swaps width and height but not the short side, so this value is
        // the same as before rotation.
        int targetWeight = Math.min(width, height);
        String fileName = UUID.randomUUID().toString() + ".jpg";
        String dir = FileUtil.getCacheDir(context).getAbsolutePath();

        long timeStart = System.nanoTime();
        boolean written;
        // Integer division makes a ratio count only once it reaches a whole 3; for example
        // 700x2000 gives 2 and is not treated as long.
        if (targetWeight > targetSize && ((height / width) >= 3 || (width / height) >= 3)) {
            written = writeBitmap(dir, fileName, rotatedBitmap, 50);//长图
            Log.d("TestPicSize", "50%   rotate size= " + getBitmapsize(rotatedBitmap));
        } else if (getBitmapsize(rotatedBitmap) > (COMPRESS_MIN_SIZE) && targetSize <= TARGET_SIZE_MINI) {
            written = writeBitmap(dir, fileName, rotatedBitmap, 60);
            Log.d("TestPicSize", "60% rotate size= " + getBitmapsize(rotatedBitmap));
        } else {
            written = writeBitmap(dir, fileName, rotatedBitmap, 70);
            Log.d("TestPicSize", "70% rotate size= " + getBitmapsize(rotatedBitmap));
        }
        Log.e(TAG, "writeBitmap : " + (System.nanoTime() - timeStart) / (1000 * 1000));

        // A failed write yields null rather than a File for a path that may not exist.
        if (!written) {
            return null;
        }
        File dirFile = new File(dir);
        return new File(dirFile, fileName);
    }

    public static String compressAndRotateToThumbFile(Context context, String resourcePath) {
        String filePath;
        if (TextUtils.isEmpty(resourcePath)) {
            return null;
        }

        long currentTimeNanos = System.nanoTime();
        // This overload keeps very long images at full resolution, so the quality rules below must
        // shrink them instead of the pixel count.
        Bitmap bitmap = compressFileToBitmapThumb(resourcePath);
        Log.e(TAG, "compressFileToBitmapThumb : " + (System.nanoTime() - currentTimeNanos) / (1000 * 1000));
        if (bitmap == null) {
            return null;
        }
        int orientation = getOrientation(context, resourcePath, null);
        Bitmap rotatedBitmap = rotateBitmap(bitmap, orientation);

        if (rotatedBitmap == null) {
            return null;
        }

        int width = rotatedBitmap.getWidth();
        int height = rotatedBitmap.getHeight();

        int targetWeight = Math.min(width, height);
        String fileName = UUID.randomUUID().toString() + ".jpg";
        String dir = FileUtil.getCacheDir(context).getAbsolutePath();
        // The path is built before writing and returned whatever writeBitmap reports; only a
        // failed decode or rotation gives null.
        filePath = dir + File.separator + fileName;
        long timeStart = System.nanoTime();
        // Long images reach this branch at full size, so they get the lowest quality (35) to keep
        // the file small.
        if (targetWeight > TARGET_SIZE && ((height / width) >= 3 || (width / height) >= 3)) {
            writeBitmap(dir, fileName, rotatedBitmap, 35);//长图,图片按照比例相应调小，所以图片压缩百分比下降一半
            Log.d("TestPicSize", "35%   rotate size= " + getBitmapsize(rotatedBitmap));
        } else if (getBitmapsize(rotatedBitmap) > (LWThumbnailUtils.COMPRESS_MIN_SIZE) && targetWeight <= LWThumbnailUtils.TARGET_SIZE_MINI) {
            writeBitmap(dir, fileName, rotatedBitmap, 60);
            Log.d("TestPicSize", "60% rotate size= " + getBitmapsize(rotatedBitmap));
        } else {
            writeBitmap(dir, fileName, rotatedBitmap, 75);//目前统一压缩百分比75
            Log.d("TestPicSize", "75% rotate size= " + getBitmapsize(rotatedBitmap));
        }
        Log.e(TAG, "writeBitmap : " + (System.nanoTime() - timeStart) / (1000 * 1000));
        return filePath;
    }


    /**
     * Counts the bytes held by the pixels, not the encoded file size; for ARGB_8888 that is
     * width*height*4.
     */
    public static int getBitmapsize(Bitmap bitmap) {
        // getByteCount exists from API 12; older releases compute the same product from row stride
        // and height.
        if (Build.VERSION.SDK_INT >= 12) {
            return bitmap.getByteCount();
        }
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * 压缩文件到Bitmap Thumb
     *
     * @param path
     * @return
     */
    public static Bitmap compressFileToBitmapThumb(final String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        // First pass sets inJustDecodeBounds so that only outWidth/outHeight are filled and no
        // pixels are allocated.
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;

        Bitmap bitmap = null;
        try {
            BitmapFactory.decodeFile(path, o);
        } catch (Exception e) {
            Log.w(TAG, "" + e.getMessage());
            return bitmap;
        }


        // BitmapFactory reports -1 dimensions when the file cannot be decoded, e.g. missing or not
        // an image.
        if (o.mCancel || o.outWidth == -1 || o.outHeight == -1) {
            return null;
        }
        // True for portrait or square images; it decides which side is pinned to TARGET_SIZE when
        // rescaling below.
        boolean orientation = o.outHeight >= o.outWidth;//长宽有一定比例的适配
        int originalSize = Math.min(o.outWidth, o.outHeight);
        o.inJustDecodeBounds = false;
        o.inDither = false;
        o.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // 长图或者宽图
        if (originalSize > TARGET_SIZE && ((o.outHeight / o.outWidth >= 3) || (o.outWidth / o.outHeight >= 3))) {
            o.inSampleSize = 1;//源文件,不做裁剪压缩
            try {
                bitmap = BitmapFactory.decodeFile(path, o);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (originalSize > TARGET_SIZE) {
                // Rounds down to an even sample: short side 3000 gives 3000/640 = 4, 4/2 = 2, 2*2
                // = 4. A short side of 1000 gives 1/2 = 0, which BitmapFactory treats as 1.
                o.inSampleSize = originalSize / TARGET_SIZE / 2 * 2;
                if (o.inSampleSize != 0) {
                    originalSize = originalSize / o.inSampleSize;
                }
            }

            try {
                long currentTimeNanos = System.nanoTime();
                Bitmap decoded = BitmapFactory.decodeFile(path, o);


                // 按短边缩放到目标尺寸
                int width = decoded.getWidth();
                int height = decoded.getHeight();
                // Sampling only gets near the target, so the exact short side comes from a
                // rescale. Example: 3000x4000 sampled by 4 is 750x1000 and becomes 640x853.
                if (Math.min(width, height) > TARGET_SIZE) {
                    if (orientation) {
                        decoded = Bitmap.createScaledBitmap(decoded, TARGET_SIZE, (int) ((float) TARGET_SIZE / width * height), false);
                    } else {
                        decoded = Bitmap.createScaledBitmap(decoded, (int) ((float) TARGET_SIZE / height * width), TARGET_SIZE, false);
                    }
                }

                decoded.setDensity(1);
                Log.e(TAG, "decodeFile : " + (System.nanoTime() - currentTimeNanos) / (1000 * 1000));
                bitmap = decoded;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();

            }
        }

        return bitmap;
    }

    /**
     * 压缩文件到Bitmap Thumb
     *
     * @param path
     * @param targetSize
     * @return
     */
    public static Bitmap compressFileToBitmapThumb(final String path, int targetSize) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        BitmapFactory.Options o = new BitmapFactory.Options();
        // Same two-pass scheme as the one-argument overload, but with the caller's target and no
        // full-size path for long images.
        o.inJustDecodeBounds = true;

        Bitmap bitmap = null;
        try {
            BitmapFactory.decodeFile(path, o);
        } catch (Exception e) {
            Log.w(TAG, "" + e.getMessage());
            return bitmap;
        }


        if (o.mCancel || o.outWidth == -1 || o.outHeight == -1) {
            return null;
        }
        boolean orientation = o.outHeight >= o.outWidth;//长宽有一定比例的适配
        int originalSize = Math.min(o.outHeight, o.outWidth);

        o.inJustDecodeBounds = false;
        o.inDither = false;
        o.inPreferredConfig = Bitmap.Config.ARGB_8888;

        if (originalSize > targetSize) {
            // Example with targetSize 380 and a 2000x3000 image: 2000/380 = 5, 5/2 = 2, 2*2 = 4,
            // so the decode is 500x750.
            o.inSampleSize = originalSize / targetSize / 2 * 2;
            if (o.inSampleSize != 0) {
                originalSize = originalSize / o.inSampleSize;
            }
        }

        try {
            long currentTimeNanos = System.nanoTime();
            bitmap = BitmapFactory.decodeFile(path, o);


            // 按短边缩放到目标尺寸
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Continuing the example: 500 > 380 and portrait, so the result is 380 wide and
            // (380/500)*750 = 570 high.
            if (Math.min(width, height) > targetSize) {
                if (orientation) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, targetSize, (int) ((float) targetSize / width * height), false);
                } else {
                    bitmap = Bitmap.createScaledBitmap(bitmap, (int) ((float) targetSize / height * width), targetSize, false);
                }
            }

            bitmap.setDensity(1);
            Log.e(TAG, "decodeFile : " + (System.nanoTime() - currentTimeNanos) / (1000 * 1000));
            return bitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();

        }

        // Reached only when decoding or scaling threw; a null decode result raises an exception on
        // getWidth, which is caught above.
        return null;
    }

    /**
     * 图片压缩规则
     *
     * @param path
     * @param targetWidth
     * @param targetHeight
     * @return
     */
    public static Bitmap compressFileToBitmapThumb(final String path, int targetWidth, int targetHeight) {
        // Returns null for an empty path, a missing file, an unreadable file or bounds that cannot
        // be decoded.
        if (TextUtils.isEmpty(path))
            return null;

        File file = new File(path);
        if (!file.exists())
            return null;

        FileInputStream fileInputStream = null;
        FileDescriptor fd = null;
        try {
            fileInputStream = new FileInputStream(file);
            // The descriptor belongs to fileInputStream, so every exit below closes that stream
            // once decoding is done.
            fd = fileInputStream.getFD();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }


        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;

        // 第一次先Decode，Get到原始宽高
        options.inJustDecodeBounds = true;

        try {
            // Bounds-only pass fills outWidth/outHeight used for the sample size.
            BitmapFactory.decodeFileDescriptor(fd, null, options);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                fileInputStream.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return null;
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                fileInputStream.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return null;
        }


        if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
            try {
                fileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
        // Two limits feed computeSampleSize: the box's short side and its pixel area, e.g.
        // 800x1200 gives 800 and 960,000.
        int minSide = Math.min(targetWidth, targetHeight);
        int maxNumOfPixels = targetWidth * targetHeight;
        //超长图特殊处理
        if (isLargeImage(options)) {
            if (options.outWidth != 0) {
                if (options.outWidth < WIFI_WIDTH) {
                    maxNumOfPixels = options.outHeight * options.outWidth;
                } else {
                    // Example: a 1000x5000 image gives 5,000,000 / (1000 / 400 = 2) = 2,500,000
                    // pixels. Under 800 wide, the budget is the whole image, so only the side
                    // limit applies.
                    maxNumOfPixels = (options.outHeight * options.outWidth) / (options.outWidth / (WIFI_WIDTH / 2));
                }
            } else {
                maxNumOfPixels = maxNumOfPixels * 4;
            }
        }
        // Example for a 4000x3000 photo in the 800x1200 box: lower bound ceil(sqrt(12,000,000 /
        // 960,000)) = 4 and upper bound min(5, 3) = 3, so 4 is returned and then rounded to 4.
        int initSimpleSize = LWThumbnailUtils.computeSampleSize(options, minSide, maxNumOfPixels);

        // 第二次Decode，才是真正需要的Bitmap
        int maxSimpleSize = Math.max(initSimpleSize, 40);
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        Bitmap bitmap = null;
        // Doubles the sample size after each failed decode or OutOfMemoryError; from 4 it tries 4,
        // 8, 16 and 32, then gives up with null.
        for (int i = initSimpleSize; i <= maxSimpleSize; i = i * 2) {
            try {
                options.inSampleSize = i;
                bitmap = BitmapFactory.decodeFileDescriptor(fd, null, options);
                if (bitmap != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return bitmap;
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // Reached only when every sample size failed; the stream is still closed before returning
        // null.
        try {
            fileInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isLargeImage(BitmapFactory.Options options) {

        // Counts only tall images (height at least three times width, integer division); wide
        // panoramas and zero or negative sizes return false.
        if ((options.outHeight > 0 && options.outWidth > 0) &&
                (options.outHeight / options.outWidth) >= 3) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns clockwise degrees: 0, 90, 180 or 270 from EXIF, or the MediaStore value. A non-empty
     * path takes priority over the URI, and every failure falls back to 0.
     */
    public static int getOrientation(Context context, String path, Uri uri) {
        if (!TextUtils.isEmpty(path)) {
            try {
                // Only rotate tags map to angles; flipped or transposed EXIF values and a missing
                // tag all give 0.
                ExifInterface exif = new ExifInterface(path);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                    default:
                        return 0;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (context != null && uri != null) {
            String[] orientationColumn = {MediaStore.Images.Media.ORIENTATION};
            Cursor cur = null;
            try {
                cur = context.getContentResolver().query(uri, orientationColumn, null, null, null);
                // Anything other than exactly one row (none, or several) is treated as no
                // rotation.
                if (cur != null && cur.getCount() == 1) {
                    cur.moveToFirst();
                    return cur.getInt(0);
                } else {
                    return 0;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
        }
        return 0;
    }


    /**
     * 获取当前bitmap的压缩质量
     *
     * @param context
     * @param bitmap
     * @return
     */
    public static int getBitmapCompress(Context context, Bitmap bitmap) {
        // Starts with a rough quality from pixel count, then lowers it in steps of 10 until the
        // JPEG fits bitmapLength KB. Returns the first quality that fits or, failing that, the
        // last one tried (never below 10).
        int bitmapLength = WIFI_BITMAP_LENGTH;
        int comp = 50;
        // 1KB等于1024B;1B等于8比特。
        int realLength = bitmap.getWidth() * bitmap.getHeight() / 1024 / 8;
        //长图放宽大小限制
        if ((bitmap.getHeight() / bitmap.getWidth()) >= 3) {
            bitmapLength = 160;
        }

        // Bands from the largest estimate down: above 300 starts at 10, below 50 starts at 100.
        if (realLength > 300) {
            comp = 10;

        } else if (realLength > 260) {
            comp = 20;
        } else if (realLength > 220) {
            comp = 30;

        } else if (realLength > 180) {
            comp = 40;
        } else if (realLength > 140) {
            comp = 50;
        } else if (realLength >= 110) {
            comp = 60;
        } else if (realLength >= 100) {
            comp = 65;
        } else if (realLength >= 90) {
            comp = 70;
        } else if (realLength >= 80) {
            comp = 75;
        } else if (realLength >= 70) {
            comp = 80;
        } else if (realLength >= 60) {
            comp = 85;
        } else if (realLength >= 50) {
            comp = 90;
        } else {
            comp = 100;
        }
        int temComp = comp;
        // Each pass encodes the whole bitmap into memory; a thrown exception or error forces
        // quality 10 immediately.
        while (comp >= 10) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, comp, baos);
                byte[] bytes = baos.toByteArray();
                int length = bytes.length / 1024;
                if (length <= bitmapLength) {
                    break;
                }
            } catch (Exception e) {
                comp = 10;
                break;
            } catch (Throwable e) {
                comp = 10;
                break;
            }
            // Remembers the quality just tried before stepping down, so it can be restored once
            // the loop drops below 10.
            temComp = comp;
            comp -= 10;
        }
        // 所有质量都超出限制时，使用最后尝试的质量
        if (comp < 10) {
            comp = temComp;
        }
        return comp;
    }


    /**
     * 计算采样大小
     *
     * @param options    Options对象
     * @param minSideLength 最小尺寸
     * @param maxNumOfPixels 最大像素数
     * @return int 采样大小
     */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        // 获取比例大小
        int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
        // 计算出实际大小
        int roundedSize;
        // Small ratios round up to a power of two: 3 becomes 4 and 5 becomes 8.
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            // Larger ratios round up to a multiple of 8: 13 becomes 16 and 17 becomes 24.
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    /**
     * 计算初始采样大小
     *
     * @param options    Options对象
     * @param minSideLength 最小尺寸
     * @param maxNumOfPixels 最大像素数
     * @return int 初始采样大小
     */
    private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        // 原始图片的宽
        double w = options.outWidth;
        // 原始图片的高
        double h = options.outHeight;
        // 用于存放计算结果
        int lowerBound = (maxNumOfPixels == UNCONSTRAINED) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        // lowerBound (just above) is the smallest sample that brings the pixel count under the
        // budget; upperBound is the largest that keeps both sides at least minSideLength.
        int upperBound = (minSideLength == UNCONSTRAINED) ? 128 : (int) Math.min(Math.floor(w / minSideLength),
                Math.floor(h / minSideLength));
        // 图片大小超过范围
        if (upperBound < lowerBound) {
            // When the two limits conflict, the pixel budget wins, so memory stays bounded even if
            // one side drops below the minimum.
            return lowerBound;
        }
        if ((maxNumOfPixels == UNCONSTRAINED) && (minSideLength == UNCONSTRAINED)) {
            return 1;
        } else if (minSideLength == UNCONSTRAINED) {
            return lowerBound;
        }
        // With both limits given and compatible, the largest sample that still respects the
        // minimum side is used.
        return upperBound;
    }

    /**
     * 旋转Bitmap
     *
     * @param bitmap
     * @param degree
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        // A null bitmap or a 0 angle comes back unchanged without allocating a new one.
        if (bitmap != null && degree != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(degree, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            try {
                // The result has a new size for 90/270 (width and height swap). If creation fails,
                // the unrotated input is returned, so callers cannot tell that rotation was
                // skipped.
                Bitmap bmp2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                bitmap = bmp2;
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * 按尺寸和大小压缩bitmap
     */
    public static byte[] compressImageBySize(Bitmap image, int maxSize) {
        // The defaults make ch 800 and cw 480, the height and width limits respectively.
        return compressImageBySize(image, maxSize, 800f, 480f);
    }

    public static byte[] compressImageBySize(Bitmap image, int maxSize, float ch, float cw) {
        if (image == null) {
            return null;
        }
        // Working from encoded bytes lets BitmapFactory sample the image; a first encode above
        // 1024 KB is redone at quality 50 before decoding.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        if ((baos.toByteArray().length / 1024) > 1024) { // 大于1M进行质量压缩
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        }
        ByteArrayInputStream ism = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(ism, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int size = 1;
        // Landscape images are sampled by width over cw, portrait by height over ch. Example:
        // 1920x1080 with cw 480 gives 1920/480 = 4. Square images keep size 1.
        if (newOpts.outWidth > newOpts.outHeight && newOpts.outWidth > cw) {
            size = (int) (newOpts.outWidth / cw);
        } else if (newOpts.outWidth < newOpts.outHeight && newOpts.outHeight > ch) {
            size = (int) (newOpts.outHeight / ch);
        }
        if (size <= 0) {
            size = 1;
        }
        newOpts.inSampleSize = size;
        // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha, so transparency is lost.
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
        ism = new ByteArrayInputStream(baos.toByteArray());
        Bitmap bitmap = BitmapFactory.decodeStream(ism, null, newOpts);
        // The final byte array comes from the quality loop in compressImage and is null if it
        // cannot reach maxSize.
        return compressImage(bitmap, maxSize);
    }

    public static byte[] compressImageBySizeCustom(Bitmap image, int maxSize, float ch, float cw) {
        if (image == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        if ((baos.toByteArray().length / 1024) > 1024) { // 大于1M进行质量压缩
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        }
        ByteArrayInputStream ism = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(ism, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int size = 1;
        if (newOpts.outWidth >= newOpts.outHeight && newOpts.outHeight <= ch) {
            //横着的并且不超过期望高度
            size = (int) (ch / newOpts.outHeight);
        } else if (newOpts.outWidth < newOpts.outHeight && newOpts.outWidth <= cw) {
            //竖着的并且不超过期望宽度
            size = (int) (cw / newOpts.outWidth);
        }
        // The decode is always at full resolution, so only the quality loop in compressImage
        // reduces size.
        size = 1; // 对图片不做采样压缩
        newOpts.inSampleSize = size;
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
        ism = new ByteArrayInputStream(baos.toByteArray());
        Bitmap bitmap = BitmapFactory.decodeStream(ism, null, newOpts);
        return compressImage(bitmap, maxSize);
    }

    /**
     * Tries qualities 100, 90, ... down to 10 (at most ten encodes) and stops at the first one at
     * or under maxSize KB. KB uses integer division, so 1023 bytes counts as 0.
     */
    public static byte[] compressImage(Bitmap image, int maxSize) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        System.out.println("图片压缩前大小：" + baos.toByteArray().length + "byte");
        // Quality never goes below 10, so a very small maxSize can leave the output too large.
        while (baos.toByteArray().length / 1024 > maxSize && options > 10) { // 循环判断如果压缩后图片是否大于maxSize
            // kb,大于继续压缩
            options -= 10;// 每次都减少10
            baos.reset();// 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            System.out.println("质量压缩到原来的" + options + "%时大小为：" + baos.toByteArray().length + "byte");
        }
        // Even at quality 10 the data is above the limit, so null tells the caller that no
        // acceptable encoding was found.
        if (baos.toByteArray().length / 1024 > maxSize) {
            return null;
        }
        System.out.println("图片压缩后大小：" + baos.toByteArray().length + "byte");
        return baos.toByteArray();
    }

    /**
     * 等比压缩Bitmap
     *
     * @param bitmap 源Bitmap
     * @param ch     期望达到的高度
     * @param cw     期望达到的宽度
     * @return 压缩好的Bitmap
     */
    public static Bitmap compressAsBitmap(Bitmap bitmap, int maxSize, float ch, float cw) {
        // Goes through the JPEG byte pipeline and decodes the result again, so the returned Bitmap
        // carries the JPEG quality loss.
        byte[] bitmapBytes = compressImageBySize(bitmap, maxSize, ch, cw);
        if (bitmapBytes != null) {
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
            // Decoding in RGB_565 matches the format used during compression and halves memory
            // compared with ARGB_8888.
            return BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length, newOpts);
        }
        return null;
    }


    public static Bitmap compressAsBitmap(Bitmap bitmap, int maxSize) {
        // Same 800 height and 480 width limits as the byte-array default.
        return compressAsBitmap(bitmap, maxSize, 800f, 480f);
    }

    public static Bitmap compressAsBitmapByCustom(Bitmap bitmap, int maxSize, float ch, float cw) {
        // Same as compressAsBitmap but without downsampling; returns null when the size limit
        // could not be met.
        byte[] bitmapBytes = compressImageBySizeCustom(bitmap, maxSize, ch, cw);
        if (bitmapBytes != null) {
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
            return BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length, newOpts);
        }
        return null;
    }

}
