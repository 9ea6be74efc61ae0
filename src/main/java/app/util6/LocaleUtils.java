/*
 * Maps the account's language setting to a language tag.
 */
package app.util6;

import java.util.Locale;

import app.account.api.FrameworkFacade;

public class LocaleUtils {
    public static String getLanguageTag() {
        String language = FrameworkFacade.getAccountConfig().getLanguage();
        // Any language beginning with "en" gives "en"; null and every other value give
        // Locale.CHINA's string, "zh_CN".
        if (language != null && language.startsWith("en")) {
            return "en";
        }

        return Locale.CHINA.toString();
    }
}
