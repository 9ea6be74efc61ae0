/*
 * Lets the user crop a picture from a file path and returns the saved result's path. start opens
 * it for result with request code 10001. onCreate decodes a downsampled copy, rotates it by its
 * EXIF orientation and shows it in the ClipImageView. On save, the clipped bitmap is written to a
 * file, shrunk again to a small square, written once more, and that path is returned as "fileUrl".
 */
package com.alibaba.cloudmail.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.crop.ClipImageView;
import com.alibaba.cloudmail.util.ThumbnailDecoder;

import app.util2.ToastUtils2;

import java.io.IOException;

public class CorpImageActivity extends BaseUserTrackActivity implements View.OnClickListener { 

	private static final String EXTRA_IMAGE_URL = "url";

	private String imagePath;

	private ClipImageView clipImageView;

	private ImageView backButton;

	private TextView saveTipView;

	public static void start(Activity from, String url) {
		
        Intent intent = new Intent(from, CorpImageActivity.class);
        intent.putExtra(EXTRA_IMAGE_URL, url);
        from.startActivityForResult(intent, 10001);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alm_image_crop);
		imagePath = getIntent().getStringExtra(EXTRA_IMAGE_URL);
		clipImageView = (ClipImageView) findViewById(R.id.src_pic);
		backButton = (ImageView) findViewById(R.id.back);
		saveTipView = (TextView) findViewById(R.id.save_tip);
		backButton.setOnClickListener(this);
		saveTipView.setOnClickListener(this);
		// The EXIF rotation is read from the original file but applied after sampling and scaling.
		int degree = getImageRotation(imagePath);
		Bitmap bitmap = decodeSampledBitmap(imagePath, 240, 360);
		// When decoding fails, it shows a short toast and leaves as if back were pressed.
		if( bitmap == null ) {
			ToastUtils2.showShortToast(this, "图片获取失败,请重试");
			onBackPressed();
		} else {
			if( degree != 0  ) {
				Matrix matrix = new Matrix();  
		        matrix.postRotate(degree);  
		        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			} 
			clipImageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * Maps EXIF orientation to clockwise degrees. Any other orientation, including mirrored ones,
	 * or an IOException gives 0.
	 */
	private static int getImageRotation(String imagePath) {
		ExifInterface exif;
		int rotate = 0;
		try {
			exif = new ExifInterface(imagePath);
			int orientation = exif.getAttributeInt(
			ExifInterface.TAG_ORIENTATION,
			ExifInterface.ORIENTATION_NORMAL);

			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotate = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotate = 180;
			        break;
			    case ExifInterface.ORIENTATION_ROTATE_270:
		    	    rotate = 270;
		    	    break;
		    }

		} catch (IOException e) {
			e.printStackTrace();
		}
		return rotate;
	}

	/**
	 * Returns null for a null path or a non-positive size. Otherwise it decodes with a
	 * power-of-two sample size, then scales by the larger of the two ratios, so the result covers
	 * both requested sides.
	 */
	private static Bitmap decodeSampledBitmap(String pathName,int reqWidth, int reqHeight) {
		if( pathName == null || reqWidth <= 0 || reqHeight <= 0){
			return null;
		}
		
		Bitmap bitmap = null;
	  
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(pathName, options);
		
		if( bitmap == null ) {
			return null;
		}
		
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		
		float scaleX = reqWidth * 1f / bitmapWidth;
		float scaleY = reqHeight * 1f / bitmapHeight;
		float sacle = 1f;
		
		//保证最短边
		if (scaleX < scaleY){
			sacle = scaleY;
		}else {
			sacle = scaleX;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(sacle, sacle);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight,matrix, true);

		return bitmap;
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int width = options.outWidth;
		int height = options.outHeight;
		int inSampleSize = 1;
	
		// Doubles the sample size while both halved sides still exceed the request. Example:
		// 2000x3000 for 240x360 steps through 1000x1500, 500x750 and 250x375, giving 8.
		for (int w = width >> 1, h = height >> 1; w > reqWidth && h > reqHeight; w >>= 1, h >>= 1) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id) {
		case R.id.save_tip:
			Bitmap bitmap = clipImageView.getClippedBitmap();
			String path = null;
			// If clipping gives no bitmap, path stays null, the next decode returns null, and the
			// result carries a null fileUrl.
			if( bitmap != null ) {
				try {
					path = ThumbnailDecoder.saveToFile(this, bitmap);
				} catch (IOException e) {
					e.printStackTrace();
					ToastUtils2.showShortToast(this, "图片保存失败,请重试");
					return;
				}
				
			} 
			// Example: at density 2 this produces a thumbnail covering 160x160, which is saved to
			// a second file. If that save fails, the first path is kept.
			Bitmap bitmap2 = decodeSampledBitmap(path, (int)getResources().getDisplayMetrics().density * 80, (int)getResources().getDisplayMetrics().density * 80);
			if(bitmap2 != null ) {
				try {
					path = ThumbnailDecoder.saveToFile(this, bitmap2);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			Intent data = new Intent();
			data.putExtra("fileUrl", path);
			setResult(Activity.RESULT_OK, data);
			finish();
			break;
		case R.id.back:
			onBackPressed();
			break;
		}
		
	}
}
