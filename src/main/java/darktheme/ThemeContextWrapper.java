/*
 * Builds a context whose configuration matches the base context except for the night-mode bits of
 * uiMode.
 */
package darktheme;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import androidx.annotation.NonNull;

/**
 * 主题上下文
 */
public class ThemeContextWrapper extends ContextWrapper {
    protected ThemeContextWrapper() {
        super(null);
    }

    public static ContextWrapper createThemedContext(@NonNull Context baseContext, int targetMode) {
        Configuration resourcesConfiguration = new Configuration(baseContext.getResources().getConfiguration());
        // 清除原uiMode的夜间位，保留其他标志，然后合并目标模式的夜间位
        resourcesConfiguration.uiMode = (resourcesConfiguration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | targetMode;
        // For example, a base uiMode of 0x21 (normal type, night yes) with targetMode
        // UI_MODE_NIGHT_NO (0x10) becomes (0x21 & ~0x30) | 0x10 = 0x11, and the copy leaves the
        // base configuration unchanged.
        Context themedContext = baseContext.createConfigurationContext(resourcesConfiguration);
        return new ContextWrapper(themedContext);
    }


}
