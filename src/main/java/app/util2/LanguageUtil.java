/*
 * Maps between three things: the stored app language string, the Locale it stands for, and the
 * label shown in the UI. It also applies that Locale to contexts. The stored value comes from the
 * settings API's queryLanguage and is matched against Locale.toString forms such as "zh_CN". The
 * built-in locales are checked first, then the extra LanguageModel list from BaseComponent.
 * cachedLocale records the JVM default the first time it is needed, and wrapContextWithLanguage
 * fills it before createLocalizedContext calls Locale.setDefault, so the "system" choice still
 * maps to the locale in force before the switch. Resources are either changed in place by
 * applyLocale and fixLocale, or replaced by a newly configured context in createLocalizedContext.
 */
package app.util2;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import app.account.api.FrameworkFacade;
import app.log4.Logger2;
import app.resource.StringRes2;
import app.util4.CollectionUtils2;
import app.util4.StringUtils2;
import com.alibaba.alimei.sdk.api.SettingApi;
import com.alibaba.mail.base.BaseComponent;
import com.alibaba.mail.base.model.LanguageModel;
import app.account4.MailFacade;

import java.util.List;
import java.util.Locale;

public class LanguageUtil {

    /**
     * Locales with no platform constant; the lookups compare against their toString forms, e.g.
     * "pt_PT" or "vi_VN".
     */
    private static Locale localePortuguese = new Locale("pt", "PT");
    private static Locale localeVietnamese = new Locale("vi", "VN");
    private static Locale localeRussian = new Locale("ru", "RU");
    private static Locale localeTurkish = new Locale("tr", "TR");
    private static Locale localeIndonesian = new Locale("id", "ID");
    private static Locale localeThai = new Locale("th", "TH");

    /**
     * Default locale captured once by initDefaultLocale; cleared by resetCachedLocale so the next
     * read takes the then-current default.
     */
    private static Locale cachedLocale;
    private static boolean initialized;
    /**
     * Must be true before isCompanyAccount2 can return true.
     */
    public static boolean accountReady;

    public static void applyLocale(Context context, Locale locale) {
        // Edits this Resources' own Configuration object in place and re-applies it, so the change
        // lands on this Resources instance rather than on a copy.
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.setLocale(locale);
        res.updateConfiguration(conf, dm);
    }

    private static void initDefaultLocale() {
        // Only the first call captures a value; later calls keep it even after Locale.setDefault
        // has changed the default.
        if (cachedLocale == null) {
            cachedLocale = Locale.getDefault();
        }
    }

    public static void applyUserLanguage(Context context) {
        SettingApi settingApi = MailFacade.getSettingApi();
        // Without the settings API no language is known, so the contexts keep whatever locale they
        // already have.
        if (settingApi == null) {
            return;
        }

        String lang = settingApi.queryLanguage();
        // An empty stored value yields the cached system locale; an unrecognised one yields the
        // current default.
        Locale locale = parseLocale(lang);

        // 如果跟App设定的语言不同, 修正之
        fixLocale(context, locale);
        // Checked separately because the given context and the application context can carry
        // different configurations.
        fixLocale(context.getApplicationContext(), locale);
    }

    public static String getLanguageTag(Context context) {
        String languageTag = null;
        SettingApi api = MailFacade.getSettingApi();
        if (api != null) {
            languageTag = api.queryLanguage();
        }
        // Falls back to the device's current locale in Locale.toString form, e.g. "en_US". On N
        // and above this is the first entry of the configuration's locale list.
        if (TextUtils.isEmpty(languageTag)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                languageTag = context.getResources().getConfiguration().getLocales().get(0).toString();
            } else {
                languageTag = Locale.getDefault().toString();
            }
        }
        return languageTag;
    }

    /**
     * 通过UI所显示的语言名称获取Locale， 非法参数返回系统的Locale
     *
     * @param ctx   上下文
     * @param label UI所显示的语言名称
     * @return 返回Locale
     */
    public static Locale getLocaleFromLabel(final Context ctx, String label) {
        // Labels are compared against strings from the application context's resources, so a label
        // only matches in the language those resources currently use.
        Context context = ctx.getApplicationContext();
        // An empty label or the "system" label maps to the locale cached before any app switch,
        // not to the current default.
        if (TextUtils.isEmpty(label) || label.equals(context.getResources().getString(StringRes2.language_system))) {
            initDefaultLocale();
            return cachedLocale;
        } else if (label.equals(context.getResources().getString(StringRes2.language_simplified_chinese))) {
            return Locale.SIMPLIFIED_CHINESE;
        } else if (label.equals(context.getString(StringRes2.language_english))) {
            return Locale.ENGLISH;
        } else if (label.equals(context.getResources().getString(StringRes2.language_traditional_chinese))) {
            return Locale.TRADITIONAL_CHINESE;
        } else if (label.equals(context.getResources().getString(StringRes2.language_portuguese))) {
            return localePortuguese;
        } else if (label.equals(context.getResources().getString(StringRes2.language_japanese))) {
            return Locale.JAPAN;
        } else if (label.equals(context.getResources().getString(StringRes2.language_french))) {
            return Locale.FRANCE;
        } else if (label.equals(context.getResources().getString(StringRes2.language_vietnamese))) {
            return localeVietnamese;
        } else if (label.equals(context.getResources().getString(StringRes2.language_russian))) {
            return localeRussian;
        } else if (label.equals(context.getResources().getString(StringRes2.language_korean))) {
            return Locale.KOREAN;
        } else if (label.equals(context.getResources().getString(StringRes2.language_turkish))) {
            return localeTurkish;
        } else if (label.equals(context.getResources().getString(StringRes2.language_indonesian))) {
            return localeIndonesian;
        } else if (label.equals(context.getResources().getString(StringRes2.language_thai))) {
            return localeThai;
        } else {
            // 在额外的多语言列表中找对应的label
            List<LanguageModel> list = BaseComponent.getLanguages();
            if (!CollectionUtils2.isCollectionEmpty(list)) {
                for (LanguageModel model : list) {
                    if (model != null) {
                        // The first model whose label equals the input wins; the Locale is built
                        // from its language and country codes.
                        if (label.equals(model.getLanLabel())) {
                            return new Locale(model.getLanguage(), model.getCountry());
                        }
                    }
                }
            }
            // Unmatched labels fall back to the current JVM default, which may already be an
            // app-chosen locale after createLocalizedContext.
            return Locale.getDefault();
        }
    }

    /**
     * 通过语言名称(如："zh_CN"等)获取Locale
     *
     * @param lang 语言名称
     * @return 返回Locale
     */
    public static Locale parseLocale(String lang) {
        // An empty string means follow the system, so the cached pre-switch locale is returned.
        if (TextUtils.isEmpty(lang)) {
            initDefaultLocale();
            return cachedLocale;
        }
        // Matching is exact and case-sensitive against Locale.toString, e.g. "zh_CN" for
        // SIMPLIFIED_CHINESE and "en" for ENGLISH. So "en_US" or "zh-CN" fall through to the extra
        // list.
        if (lang.equals(Locale.SIMPLIFIED_CHINESE.toString())) {
            return Locale.SIMPLIFIED_CHINESE;
        } else if (lang.equals(Locale.ENGLISH.toString())) {
            return Locale.ENGLISH;
        } else if (lang.equals(Locale.TRADITIONAL_CHINESE.toString())) {
            return Locale.TRADITIONAL_CHINESE;
        } else if (lang.equals(localePortuguese.toString())) {
            return localePortuguese;
        } else if (lang.equals(Locale.JAPAN.toString())) {
            return Locale.JAPAN;
        } else if (lang.equals(Locale.FRANCE.toString())) {
            return Locale.FRANCE;
        } else if (lang.equals(localeVietnamese.toString())) {
            return localeVietnamese;
        } else if (lang.equals(localeRussian.toString())) {
            return localeRussian;
        } else if (lang.equals(localeTurkish.toString())) {
            return localeTurkish;
        } else if (lang.equals(localeIndonesian.toString())) {
            return localeIndonesian;
        } else if (lang.equals(localeThai.toString())) {
            return localeThai;
        } else if (lang.equals(Locale.KOREAN.toString())) {
            return Locale.KOREAN;
        } else {
            // 在额外的多语言列表中找对应名称的语言
            List<LanguageModel> list = BaseComponent.getLanguages();
            if (!CollectionUtils2.isCollectionEmpty(list)) {
                for (LanguageModel model : list) {
                    if (model != null) {
                        // Each model is matched through the toString of a Locale built from it,
                        // e.g. language "de" with country "DE" matches "de_DE".
                        Locale serverLocale = new Locale(model.getLanguage(), model.getCountry());
                        if (lang.equals(serverLocale.toString())) {
                            return serverLocale;
                        }
                    }
                }
            }
            // No match returns the current default rather than the cached one, unlike the empty
            // case.
            return Locale.getDefault();
        }
    }

    public static boolean isEnglish(Context context) {
        String language = getLanguageTag(context);
        // A substring test on the tag: "en" and "en_US" both count as English.
        return !TextUtils.isEmpty(language) && language.contains("en");
    }

    public static boolean isCompanyAccount2() {
        // A missing data store or missing current account makes the account count as non-company.
        boolean isCompanyAccount = (FrameworkFacade.getDataStore() != null &&
                FrameworkFacade.getDataStore().getCurrentAccount() != null &&
                FrameworkFacade.getDataStore().getCurrentAccount().isCompanyAccount());
        // True only when both static flags are set and the current account reports itself as a
        // company account.
        return initialized && accountReady && isCompanyAccount;
    }

    /**
     * 通过语言名称获取UI显示的语言名称
     *
     * @param ctx  上下文
     * @param lang 语言名称
     * @return 返回UI显示的语言名称
     */
    public static String getLanguageLabel(Context ctx, String lang) {
        // Inverse of parseLocale: the same toString forms map to resource labels, and extra-list
        // models return their own getLanLabel text.
        Context context = ctx.getApplicationContext();
        if (TextUtils.isEmpty(lang)) {
            return context.getResources().getString(StringRes2.language_system);
        } else if (lang.equals(Locale.SIMPLIFIED_CHINESE.toString())) {
            return context.getResources().getString(StringRes2.language_simplified_chinese);
        } else if (lang.equals(Locale.ENGLISH.toString())) {
            return context.getString(StringRes2.language_english);
        } else if (lang.equals(Locale.TRADITIONAL_CHINESE.toString())) {
            return context.getResources().getString(StringRes2.language_traditional_chinese);
        } else if (lang.equals(localePortuguese.toString())) {
            return context.getResources().getString(StringRes2.language_portuguese);
        } else if (lang.equals(Locale.JAPAN.toString())) {
            return context.getResources().getString(StringRes2.language_japanese);
        } else if (lang.equals(Locale.FRANCE.toString())) {
            return context.getResources().getString(StringRes2.language_french);
        } else if (lang.equals(localeVietnamese.toString())) {
            return context.getResources().getString(StringRes2.language_vietnamese);
        } else if (lang.equals(localeRussian.toString())) {
            return context.getResources().getString(StringRes2.language_russian);
        } else if (lang.equals(localeTurkish.toString())) {
            return context.getResources().getString(StringRes2.language_turkish);
        } else if (lang.equals(localeIndonesian.toString())) {
            return context.getResources().getString(StringRes2.language_indonesian);
        } else if (lang.equals(localeThai.toString())) {
            return context.getResources().getString(StringRes2.language_thai);
        } else if (lang.equals(Locale.KOREAN.toString())) {
            return context.getResources().getString(StringRes2.language_korean);
        } else {
            // 在额外的多语言列表中找对应的lang(如："zh_CN"等)
            List<LanguageModel> list = BaseComponent.getLanguages();
            if (!CollectionUtils2.isCollectionEmpty(list)) {
                for (final LanguageModel model : list) {
                    if (model != null) {
                        if (lang.equals(new Locale(model.getLanguage(), model.getCountry()).toString())) {
                            return model.getLanLabel();
                        }
                    }
                }
            }
            // Unknown language strings show the "system" label, the same as an empty one.
            return context.getResources().getString(StringRes2.language_system);
        }
    }

    public static Context wrapContextWithLanguage(Context context) {
        SettingApi settingApi = MailFacade.getSettingApi();
        if (settingApi != null) {
            String lang = settingApi.queryLanguage();
            // Captures the default before createLocalizedContext below changes it with
            // Locale.setDefault, so "system" keeps meaning the original locale.
            initDefaultLocale();

            Locale curLocale = LanguageUtil.parseLocale(lang);
            // A failure here is only logged; the returned context is still localized below.
            try {
                Context applicationContext = context.getApplicationContext();
                if (applicationContext != null) {
                    LanguageUtil.fixLocale(applicationContext, curLocale);
                }
            } catch (Throwable tr) {
                Logger2.verbose("LanguageUtil", StringUtils2.concatStrings("switch app language fail=",tr.getMessage()));
            }

            context = LanguageUtil.createLocalizedContext(context, curLocale);
        }

        return context;
    }

    /**
     * 根据Locale 更新配置环境
     */
    public static Context createLocalizedContext(Context context, Locale locale) {
        // A null locale means the current JVM default.
        if (null == locale) {
            locale = Locale.getDefault();
        }
        try {
            Resources resources = context.getResources();
            // Working on a copy leaves the source context's resources unchanged; only the new
            // context carries the locale.
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.locale = locale;
            context = context.createConfigurationContext(configuration);
            // Also switches the JVM-wide default, which the Locale.getDefault() fallbacks in this
            // class then return.
            Locale.setDefault(locale);
        } catch (Throwable tr) {
            Logger2.info("switch language fail tr = " + tr);
        }
        // Always wrapped; after a failure the wrapper holds the original context unchanged.
        return new ContextWrapper(context);
    }

    private static void fixLocale(Context context, Locale locale) {
        try {
            // Compared with Locale.equals, so e.g. a context on "en_US" differs from "en" and gets
            // updated.
            Locale contextLocale = context.getResources().getConfiguration().locale;
            if (!locale.equals(contextLocale)) {
                applyLocale(context, locale);
            }
        } catch (Exception e) {
            Logger2.verbose("LanguageUtil", StringUtils2.concatStrings("fix locale error=",e.getMessage()));
        }
    }

    public static void resetCachedLocale() {
        // The next initDefaultLocale call captures whatever the JVM default is at that time, which
        // may be a locale set by createLocalizedContext.
        cachedLocale = null;
    }
}
