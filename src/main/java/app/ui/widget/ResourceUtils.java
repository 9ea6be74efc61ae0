/*
 * Looks up app resources by name, and turns images and color strings into drawable values. init
 * stores a context's package name and Resources. Every identifier lookup first calls
 * ensureInitialized, which reloads them from AlimeiSdkProxy's context when nothing is loaded yet
 * or the night mode has just changed, so lookups follow the current mode. toCircle and
 * loadCircleBitmap crop bitmaps to a centered circle. parseColor turns rgba(...) and #hex strings
 * into packed ARGB ints and returns 0 when it cannot read the input.
 */
package app.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;

import com.alibaba.mail.base.darkmode.ThemeHelper;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.account4.AlimeiSdkProxy;

public class ResourceUtils {
    private static Context appContext;
    private static transient IpChange $ipChange;
    private static String packageName = null;
    /**
     * Set together with packageName by init. Both stay null until init first runs.
     */
    private static Resources resources;

    private static void ensureInitialized() {
        IpChange ipChange = $ipChange;
        // When a patch dispatcher is installed for a method, the call is handed to it and the body
        // below is skipped. The same check opens every method here.
        if (AndroidInstantRuntime.support(ipChange, "1935802033")) {
            ipChange.ipc$dispatch("1935802033", new Object[0]);
        } else if (ThemeHelper.updateNightModeIfChanged(AlimeiSdkProxy.getContext()) || resources == null) {
            init(AlimeiSdkProxy.getContext());
        }
    }

    public static Bitmap toCircle(Bitmap bitmap) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1031781403")) {
            return (Bitmap) ipChange.ipc$dispatch("-1031781403", new Object[]{bitmap});
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The radius is half the shorter side, so a 200x100 bitmap gets a circle of radius 50
        // centered at (100, 50) that spans the full height.
        float min = Math.min(width, height) * 0.5f;
        // Flag 1 is Paint.ANTI_ALIAS_FLAG, which smooths the circle's edge.
        Paint paint = new Paint(1);
        // The shader draws the bitmap at its own origin and size, so the filled circle shows the
        // source pixels in place. The circle never leaves the source bounds.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Bitmap createBitmap = Bitmap.createBitmap(width, height, bitmap.getConfig());
        new Canvas(createBitmap).drawCircle(width * 0.5f, height * 0.5f, min, paint);
        return createBitmap;
    }

    public static Bitmap loadCircleBitmap(Context context, String path) {
        Bitmap bitmap = null;
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2002554632")) {
            return (Bitmap) ipChange.ipc$dispatch("2002554632", new Object[]{context, path});
        }
        // A null or empty path yields null without touching the file system.
        if (path == null || path.length() == 0) {
            return null;
        }
        try {
            // Only paths starting with a slash are decoded; any other path returns null.
            if (path.startsWith("/")) {
                Bitmap decoded = BitmapFactory.decodeFile(path);
                // decodeFile returns null when the file is missing or cannot be decoded, which
                // leaves the result null.
                if (decoded != null) {
                    bitmap = toCircle(decoded);
                }
            }
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError during decoding or cropping is caught and printed, and the
            // method returns null unless cropping had already finished.
            e.printStackTrace();
        }
        return bitmap;
    }

    public static int getAnimIdentifier(String name) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1570840475")) {
            return ((Number) ipChange.ipc$dispatch("1570840475", new Object[]{name})).intValue();
        }
        ensureInitialized();
        // getIdentifier returns 0 when no resource of that name and type exists in this package.
        return resources.getIdentifier(name, "anim", packageName);
    }

    public static int getIdIdentifier(String name) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-679720303")) {
            return ((Number) ipChange.ipc$dispatch("-679720303", new Object[]{name})).intValue();
        }
        ensureInitialized();
        return resources.getIdentifier(name, "id", packageName);
    }

    public static int getLayoutIdentifier(String name) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-522991326")) {
            return ((Number) ipChange.ipc$dispatch("-522991326", new Object[]{name})).intValue();
        }
        ensureInitialized();
        return resources.getIdentifier(name, "layout", packageName);
    }

    public static int getStringIdentifier(String name) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-607072165")) {
            return ((Number) ipChange.ipc$dispatch("-607072165", new Object[]{name})).intValue();
        }
        ensureInitialized();
        return resources.getIdentifier(name, "string", packageName);
    }

    public static String getString(String name) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1793002265")) {
            return (String) ipChange.ipc$dispatch("-1793002265", new Object[]{name});
        }
        ensureInitialized();
        // If the name is unknown, the identifier is 0 and getString throws
        // Resources.NotFoundException.
        return resources.getString(getStringIdentifier(name));
    }

    public static void init(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "489202244")) {
            ipChange.ipc$dispatch("489202244", new Object[]{context});
            return;
        }
        // Only the package name, the Resources and the application context are kept, in static
        // fields shared by all callers.
        packageName = context.getPackageName();
        resources = context.getResources();
        appContext = context.getApplicationContext();
    }

    public static int parseColor(String color) {
        IpChange ipChange = $ipChange;
        // i stays 0 for null, empty or unparseable input, so a returned 0 cannot be told apart
        // from transparent black.
        int i = 0;
        if (AndroidInstantRuntime.support(ipChange, "-1624807391")) {
            return ((Number) ipChange.ipc$dispatch("-1624807391", new Object[]{color})).intValue();
        }
        try {
            if (color != null && color.length() != 0) {
                // All spaces are removed first, so "rgba(255, 0, 0, 128)" becomes
                // "rgba(255,0,0,128)".
                String trimmed = color.replace(" ", "");
                // Any string starting with r takes this path. indexOf(40) and indexOf(41) find the
                // parentheses, and fewer than four parts makes the array access throw, so the
                // catch returns 0.
                if (trimmed.charAt(0) == 'r') {
                    // "rgba(r,g,b,a)" form, alpha given as 0..255
                    String[] parts = trimmed.substring(trimmed.indexOf(40) + 1, trimmed.indexOf(41)).split(",");
                    // Example: parts 255,0,0,128 give (128<<24)|(255<<16) = 0x80FF0000.
                    i = (Integer.parseInt(parts[3]) << 24) | (Integer.parseInt(parts[0]) << 16) | (Integer.parseInt(parts[1]) << 8) | Integer.parseInt(parts[2]);
                } else if (trimmed.startsWith("#")) {
                    // "#f0a" has three digits and becomes "#ff00aa". Other lengths go to
                    // Color.parseColor unchanged, which throws for anything but six or eight
                    // digits, giving 0.
                    String hex = trimmed.substring(1);
                    // short "#rgb" form is expanded to "#rrggbb"
                    i = Color.parseColor(3 == hex.length() ? "#" + String.valueOf(new char[]{hex.charAt(0), hex.charAt(0), hex.charAt(1), hex.charAt(1), hex.charAt(2), hex.charAt(2)}) : trimmed);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Strings that start with neither r nor # fall through both branches and return 0.
        return i;
    }
}
