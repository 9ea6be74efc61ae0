// Stand-in for the camera scan library's scanner (obfuscated names g() and w() kept): keeps the
// barcode formats and hints it should decode; there is no camera, so analysis only toggles a flag.
package com.king.zxing;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CameraScan {

    private final List<BarcodeFormat> formats = new ArrayList<>();
    private Map<DecodeHintType, Object> hints;
    private boolean analyzing = true;

    /** Decode only these formats. */
    public CameraScan g(List<BarcodeFormat> formats) {
        this.formats.clear();
        if (formats != null) {
            this.formats.addAll(formats);
        }
        return this;
    }

    /** Decode with these hints. */
    public CameraScan g(Map<DecodeHintType, Object> hints) {
        this.hints = hints;
        return this;
    }

    /** Start analysing the preview again (after a result was shown). */
    public void w() {
        analyzing = true;
    }

    public boolean isAnalyzing() {
        return analyzing;
    }

    public List<BarcodeFormat> getFormats() {
        return formats;
    }

    public Map<DecodeHintType, Object> getHints() {
        return hints;
    }
}
