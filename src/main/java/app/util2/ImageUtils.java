package app.util2;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.provider.MediaStore;

import app.log4.Logger2;

import com.alibaba.mail.base.fragment.media.AlbumInfo;
import com.alibaba.mail.base.fragment.media.MediaInfo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageUtils {
  /**
   * 黑色抗锯齿画笔，用于绘制底色
   */
  private static Paint createBackgroundPaint() {
    // A new Paint is built on each call; loadCenterCropBitmap fills the whole target with it, so
    // any area the image does not cover stays black.
    Paint backgroundPaint = new Paint();
    backgroundPaint.setAntiAlias(true);
    backgroundPaint.setColor(Color.BLACK);
    return backgroundPaint;
  }

  /**
   * Canvas 对象
   */
  private static Canvas createTransparentCanvas(Bitmap bitmap) {
    Canvas canvas = new Canvas(bitmap);
    canvas.drawARGB(0, 0, 0, 0);
    return canvas;
  }

  /**load需要裁减的图片
   * @param filePath 图片文件路径
   * @param photoWidth  小图宽度
   * @param photoHeight 小图高度
   * @return 裁剪后的图片加上背景黑色的bitmap,居中裁剪
   */
  public static Bitmap loadCenterCropBitmap(String filePath, int photoWidth, int photoHeight) {
    // Bitmap.createBitmap throws for zero or negative sizes, so bad arguments return null before
    // anything is allocated.
    if (filePath == null || photoWidth <= 0 || photoHeight <= 0) {
      return null;
    }
    //图片的铺底
    Bitmap bgBtm = Bitmap.createBitmap(photoWidth, photoHeight, Bitmap.Config.RGB_565);
    // The base uses RGB_565, which has no alpha. Every pixel is later covered by the black
    // rectangle and then the image.
    Canvas canvas = createTransparentCanvas(bgBtm);

    //压缩后的缩略图片
    BitmapFactory.Options options = new BitmapFactory.Options();
    // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and allocates no
    // pixels. calculateInSampleSize needs those sizes.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(filePath, options);
    // Calculate inSampleSize
    options.inSampleSize = calculateInSampleSize(options, photoWidth, photoHeight);
    // The flag must be cleared, or the second decode would again return no pixels.
    options.inJustDecodeBounds = false;
    Bitmap visibleBtm = BitmapFactory.decodeFile(filePath, options);


    // If the file cannot be decoded, the caller gets an all-black bitmap of the requested size
    // instead of null.
    if (visibleBtm == null) {
      //解码失败，返回空白底图
      canvas.drawRect(0, 0, photoWidth, photoHeight, createBackgroundPaint());
      return bgBtm;
    }

    int personWidth = visibleBtm.getWidth();
    int personHeight = visibleBtm.getHeight();
    // Taking the larger of the two factors scales the image to cover the target in both
    // directions, and the overflow is cropped below. Example: a 1000x500 decode into 200x200 gives
    // 0.2 and 0.4, so the scale is 0.4 and the result is 400x200.
    float widthPrecent = photoWidth * 1.0f / personWidth;
    float heightPrecent = photoHeight * 1.0f / personHeight;
    float biggerPrecent = widthPrecent < heightPrecent ? heightPrecent : widthPrecent;
    Matrix matrix = new Matrix();
    matrix.postScale(biggerPrecent, biggerPrecent);

    // With filter set to true, createBitmap applies the matrix with smoothing. The result size is
    // the scaled size rounded by the platform, so it can differ from the target by a pixel.
    Bitmap bigBtm = Bitmap.createBitmap(visibleBtm, 0, 0, personWidth, personHeight, matrix, true);
    int bigWidth = bigBtm.getWidth();
    int bigHeight = bigBtm.getHeight();

    if (bigWidth != photoWidth || bigHeight != photoHeight) {
      //与目标尺寸不一致需要裁减中间部分
      if (widthPrecent < heightPrecent) {
        // 横向裁剪
        int delta = (bigWidth - photoWidth) >> 1;
        bigBtm = Bitmap.createBitmap(bigBtm, delta, 0, photoWidth, bigHeight);
      } else {
        // 纵向裁剪
        int delta = (bigHeight - photoHeight) >> 1;
        bigBtm = Bitmap.createBitmap(bigBtm, 0, delta, photoWidth, photoHeight);
      }
    }
    //底片
    canvas.drawRect(0, 0, photoWidth, photoHeight, createBackgroundPaint());
    // A mutable RGB_565 copy is drawn at the origin of the base. Only bgBtm is returned.
    Bitmap y = bigBtm.copy(Bitmap.Config.RGB_565, true);
    canvas.drawBitmap(y, 0, 0, null);
    return bgBtm;
  }

  /**
   * A null bitmap does nothing. Errors are printed, not thrown, so the caller cannot tell whether
   * the file was written. FileOutputStream replaces any existing file. For PNG, Android ignores
   * the quality value of 100. The stream is closed in finally on every path.
   */
  public static void saveBitmapAsPng(Bitmap mBitmap, String fileName) {
    if (mBitmap == null) {
      return;
    }
    FileOutputStream fOut = null;
    try {
      fOut = new FileOutputStream(fileName);
      mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
    } catch (Exception e) {
      e.printStackTrace();

    } finally {
      try {
        if (fOut != null) {
          fOut.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Returns the smaller of the two whole-number ratios, never below 1. Because the ratios are
   * already ints, adding 0.9f and truncating gives the same number. For example, 4000x3000 into
   * 200x200 gives ratios 20 and 15, so the result is 15.
   */
  private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
    final int bitWidth = options.outWidth;
    final int bitHeight = options.outHeight;

    // The caller has already checked that both requested sizes are positive. If the bounds decode
    // left outWidth or outHeight at 0, the ratio is 0 and the result falls back to 1.
    final int widthRatio = bitWidth / reqWidth;
    final int heightRatio = bitHeight / reqHeight;
    if (widthRatio < heightRatio) {
      return Math.max(1, (int) (widthRatio + 0.9f));
    } else {
      return Math.max(1, (int) (heightRatio + 0.9f));
    }
  }

  /**
   * 生成指定尺寸圆形分布的头像图片
   */
  public static Bitmap createAvatarBitmap(int width, int height, String nameTxt, int bgColor, int textSize) {
    Rect rect = new Rect(0, 0, width, height);
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    Paint paint = new Paint();
    paint.setColor(bgColor);
    paint.setStyle(Paint.Style.FILL);  //设置后是填充
    // The circle is centered, with a radius of half the height. For a non-square size it fits the
    // height, not the width.
    canvas.drawCircle(width >> 1, height >> 1, height >> 1, paint); //设置圆的中心和半径
    paint.setTextSize(textSize);
    paint.setTextAlign(Paint.Align.CENTER);
    paint.setColor(Color.WHITE);
    paint.setAntiAlias(true);

    // FontMetrics.top is negative and bottom is positive, so subtracting their halves puts the
    // text box's middle on the center line. Example: top -30, bottom 8, centerY 50 gives 50 + 15 -
    // 4 = 61.
    float y = rect.centerY() - paint.getFontMetrics().top / 2 - paint.getFontMetrics().bottom / 2;
    canvas.drawText(nameTxt, rect.centerX(), y, paint);

    // toCircle removes any text or fill that falls outside the circle.
    return toCircle(bitmap);
  }

  public static Bitmap toCircle(Bitmap bitmap) {
    if (bitmap == null) {
      return null;
    }
    Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(result);
    Paint paint = new Paint();
    Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    paint.setAntiAlias(true);
    canvas.drawARGB(0, 0, 0, 0);
    paint.setColor(0xff424242);
    // This circle is only a mask. Its color does not matter, only that it is opaque.
    canvas.drawCircle(bitmap.getWidth() >> 1, bitmap.getHeight() >> 1, bitmap.getHeight() >> 1, paint); //设置圆的中心和半径
    // SRC_IN keeps source pixels only where the destination is already opaque. The bitmap shows
    // inside the circle, and everything outside stays transparent.
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    canvas.drawBitmap(bitmap, rect, rect, paint);
    return result;
  }

  public static Bitmap createCircleBitmap(Bitmap bitmap) {
    if (bitmap == null) {
      return null;
    }
    // The radius and center both come from the width, so the circle sits in the top-left square of
    // side width. The shader paints the bitmap's own pixels at matching coordinates.
    final int radius = bitmap.getWidth() >> 1;

    BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas mCanvas = new Canvas(newBitmap);
    Paint mPaint = new Paint();
    mPaint.setAntiAlias(true);
    mPaint.setShader(bitmapShader);
    mCanvas.drawCircle(radius, radius, radius, mPaint);
    return newBitmap;
  }

  // 获取所有图片路径
  public static List<String> getAllImagePaths(Context context) {
    // A null result means no context, a null cursor, or a failed query. An empty list means there
    // are no images.
    if (context == null) {
      return null;
    }
    List<String> imagePaths = null;
    Context ctx = context.getApplicationContext();
    Cursor cursor = null;
    try {
      String[] projection = {MediaStore.Images.Media.DATA};
      cursor = ctx.getContentResolver().query(
          MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
          MediaStore.Images.Media.DATE_MODIFIED + " DESC");
      if (null == cursor) {
        return null;
      }
      // The list capacity is taken from the cursor's row count. Rows arrive newest-modified first.
      imagePaths = new ArrayList<String>(cursor.getCount());
      while (cursor.moveToNext()) {
        // 获取图片的路径
        String imagePath = "file://" + cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        imagePaths.add(imagePath);
      }
    } catch (Throwable e) {
      e.fillInStackTrace();
      Logger2.error("ImageUtils", "read photo cause exception", e);
      return null;
    } finally {
      if (null != cursor) {
        cursor.close();
      }
    }
    return imagePaths;
  }

  /**
   * Rows are filtered by exact match of BUCKET_DISPLAY_NAME through a selection argument. Unlike
   * getAllImagePaths, a failure is only logged.
   */
  public static List<String> getImagePathsInAlbum(Context context, String bucketName) {
    if (context == null || bucketName == null) {
      return null;
    }
    List<String> imagePaths = null;
    Cursor cursor = null;
    try {
      String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.ImageColumns.SIZE};
      cursor = context.getContentResolver().query(
          MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
          projection,
          MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?",
          new String[]{bucketName},
          MediaStore.Images.Media.DATE_MODIFIED + " DESC");
      imagePaths = new ArrayList<String>(cursor.getCount());
      while (cursor.moveToNext()) {
        // 获取图片的路径
        String imagePath = "file://" + cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

        imagePaths.add(imagePath);
      }
    } catch (Throwable e) {
      // After a failure, the method returns whatever has been built: null if the list was never
      // created, or a partial list.
      Logger2.errorWithThrowable("ImageUtils", e);
    } finally {
      if (null != cursor) {
        cursor.close();
      }
    }
    return imagePaths;
  }

  /**
   * 获取手机上所有的相册信息
   */
  public static List<AlbumInfo> getAlbumList(Context context) {
    // Null comes only from a null cursor in getAlbumMediaMap. Albums follow HashMap iteration
    // order, so their order is unspecified.
    Map<String, List<MediaInfo>> albumMap = getAlbumMediaMap(context);
    if (albumMap == null) {
      return null;
    }
    List<AlbumInfo> albumList = new ArrayList<AlbumInfo>(albumMap.size());
    for (Map.Entry<String, List<MediaInfo>> entry : albumMap.entrySet()) {
      List<MediaInfo> mediaInfos = entry.getValue();
      AlbumInfo album = new AlbumInfo();
      album.title = entry.getKey();
      album.mediaInfos = mediaInfos;
      if (mediaInfos != null && mediaInfos.size() > 0) {
        // Each group keeps the cursor's newest-first order, so index 0 gives the most recently
        // modified image as the cover and the timestamp.
        album.coverPath = mediaInfos.get(0).path;
        album.timestamp = mediaInfos.get(0).timeStmap;
        album.count = mediaInfos.size();
      } else {
        // Lists from getAlbumMediaMap always hold at least one entry, but a null or empty value
        // still yields a count of 0.
        album.count = 0;
      }
      albumList.add(album);
    }
    return albumList;
  }

  public static List<MediaInfo> getMediaInfos(Context context, String bucketName) {
    if (context == null || bucketName == null) {
      Logger2.verbose("ImageUtils", "getMediaInfos return null for context or albumName null");
      return null;
    }
    List<MediaInfo> mediaInfos = null;
    Cursor cursor = null;
    try {
      Logger2.verbose("ImageUtils", "[getMediaInfos] begin query mediaInfo for albumName: " + bucketName);
      String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.ImageColumns.SIZE};
      cursor = context.getContentResolver().query(
          MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
          projection,
          MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?",
          new String[]{bucketName},
          MediaStore.Images.Media.DATE_MODIFIED + " DESC");
      mediaInfos = new ArrayList<MediaInfo>(cursor.getCount());
      while (cursor.moveToNext()) {
        // 获取图片的路径
        String imagePath = "file://" + cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        String diaplayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
        // MediaStore stores DATE_MODIFIED in seconds. Multiplying by 1000 turns it into
        // milliseconds, so 1700000000 becomes 1700000000000.
        long timeStamp = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)) * 1000;
        long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE));
        MediaInfo info = new MediaInfo(diaplayName, imagePath, timeStamp, size);
        mediaInfos.add(info);
      }
      Logger2.verbose("ImageUtils", "[getMediaInfos] end query mediaInfo for albumName: " + bucketName);
    } catch (Throwable e) {
      // The method returns the list built so far, which can be null or partial.
      Logger2.error("ImageUtils", "getMediaInfos exception, albumName: " + bucketName, e);
    } finally {
      if (null != cursor) {
        cursor.close();
      }
    }
    return mediaInfos;
  }

  public static Map<String, List<MediaInfo>> getAlbumMediaMap(Context context) {
    Map<String, List<MediaInfo>> albumMap = new HashMap<String, List<MediaInfo>>();
    Context ctx = context.getApplicationContext();
    Cursor cursor = null;
    try {
      String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.ImageColumns.SIZE};
      cursor = ctx.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
          projection,
          null,
          null,
          MediaStore.Images.Media.DATE_MODIFIED + " DESC");
      // A null cursor returns null. A failure later in the loop returns the partly filled map
      // instead.
      if (null == cursor) {
        return null;
      }
      while (cursor.moveToNext()) {
        // 获取图片的路径
        String imagePath = "file://" + cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        String albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
        long timeStamp = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)) * 1000;
        long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE));
        // Rows are grouped by bucket name, and HashMap accepts a null name as a key. Because rows
        // are appended in cursor order, each list stays newest-first.
        if (albumMap.containsKey(albumName)) {
          MediaInfo info = new MediaInfo(albumName, imagePath, timeStamp, size);
          albumMap.get(albumName).add(info);
        } else {
          List<MediaInfo> mediaInfos = new ArrayList<MediaInfo>();
          MediaInfo info = new MediaInfo(albumName, imagePath, timeStamp, size);
          mediaInfos.add(info);
          albumMap.put(albumName, mediaInfos);
        }
      }
    } catch (Throwable e) {
      e.fillInStackTrace();
      Logger2.error("ImageUtils", "read photo cause exception", e);
    } finally {
      if (null != cursor) {
        cursor.close();
      }
    }
    return albumMap;
  }

}
