package mailutil;

import java.io.File;

import app.account.api.FrameworkFacade;

/**
 * Where inline images of mail bodies are cached: one file per image, named by the MD5 of its URL.
 */
public final class InlineImageCache {

    private InlineImageCache() {
    }

    /**
     * The cache directory, ending with a separator.
     */
    public static String getDir() {
        File dir = new File(FrameworkFacade.getContext().getCacheDir(), "inline_images");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
