// Stand-in for the uCrop library's crop screen (see UCrop.java): decodes the source image, writes it
// to the destination Uri in the requested format and quality, and finishes with RESULT_OK and the
// output Uri; on failure with UCrop.RESULT_ERROR and the Throwable under "<package>.Error".
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Uri source = request.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri destination = request.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            Bitmap bitmap;
            try (InputStream in = getContentResolver().openInputStream(source)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            if (bitmap == null) {
                throw new IOException("cannot decode " + source);
            }
            Bitmap.CompressFormat format = Bitmap.CompressFormat.valueOf(
                    request.getStringExtra(UCrop.EXTRA_FORMAT) == null ? "JPEG" : request.getStringExtra(UCrop.EXTRA_FORMAT));
            // a file Uri is written as a file (the resolver's descriptor of it needs more than the host JVM opens)
            try (OutputStream out = "file".equals(destination.getScheme()) ? new FileOutputStream(destination.getPath())
                    : getContentResolver().openOutputStream(destination)) {
                bitmap.compress(format, request.getIntExtra(UCrop.EXTRA_QUALITY, 90), out);
            }
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination));
        } catch (IOException | RuntimeException e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(getPackageName() + ".Error", e));
        }
        finish();
    }
}
