/*
 * Keeps string resource ids in static constants, each under its resource's own name, for compose,
 * preview, download, translation, date and virus warning texts.
 */
package app.webview;

import com.alibaba.cloudmail.R;

/**
 * String resources named by their readers.
 */
public final class StringResources {

    /**
     * a, b, c, d and e each hold the string id of the same single letter, and alphabetical order
     * scatters them through the list.
     */
    public static final int a = R.string.a;
    public static final int action_bar_back = R.string.action_bar_back;
    /**
     * The hide-quote and show-quote strings are separate ids that differ only in their verb.
     */
    public static final int alm_hide_quote = R.string.alm_hide_quote;
    public static final int alm_show_quote = R.string.alm_show_quote;
    public static final int attachment_download_title = R.string.attachment_download_title;
    public static final int b = R.string.b;
    public static final int c = R.string.c;
    public static final int cancel = R.string.cancel;
    public static final int chooserTitle = R.string.chooserTitle;
    public static final int close = R.string.close;
    public static final int closeIcon = R.string.closeIcon;
    public static final int closeTranslation = R.string.closeTranslation;
    /**
     * The five compress strings form one group: a title and four choices, Big, Medium, Original
     * and Small.
     */
    public static final int compressBig = R.string.compressBig;
    public static final int compressMedium = R.string.compressMedium;
    public static final int compressOriginal = R.string.compressOriginal;
    public static final int compressSmall = R.string.compressSmall;
    public static final int compressTitle = R.string.compressTitle;
    public static final int continue_download = R.string.continue_download;
    public static final int copiedToast = R.string.copiedToast;
    public static final int d = R.string.d;
    /**
     * dateTimeFormat and download_progress_format are ids of strings, not format strings, so the
     * text must still be read from resources.
     */
    public static final int dateTimeFormat = R.string.dateTimeFormat;
    public static final int defaultNickname = R.string.defaultNickname;
    public static final int download_failed = R.string.download_failed;
    public static final int download_progress_format = R.string.download_progress_format;
    public static final int e = R.string.e;
    public static final int forwardSubjectPrefix = R.string.forwardSubjectPrefix;
    /**
     * The five link dialog strings cover its title, message, label, confirm and cancel; a plain
     * cancel id also exists separately.
     */
    public static final int linkDialogCancel = R.string.linkDialogCancel;
    public static final int linkDialogConfirm = R.string.linkDialogConfirm;
    public static final int linkDialogLabel = R.string.linkDialogLabel;
    public static final int linkDialogMessage = R.string.linkDialogMessage;
    public static final int linkDialogTitle = R.string.linkDialogTitle;
    /**
     * mailDateLabel through mailToLabel are separate label ids; mailFromFormat, mailFromLabel and
     * mailFromPrefix are three different strings.
     */
    public static final int mailDateLabel = R.string.mailDateLabel;
    public static final int mailFromFormat = R.string.mailFromFormat;
    public static final int mailFromLabel = R.string.mailFromLabel;
    public static final int mailFromPrefix = R.string.mailFromPrefix;
    public static final int mailSubjectLabel = R.string.mailSubjectLabel;
    public static final int mailToLabel = R.string.mailToLabel;
    public static final int moreLanguages = R.string.moreLanguages;
    public static final int moreNamesFormat = R.string.moreNamesFormat;
    public static final int no_permission = R.string.no_permission;
    public static final int quotedMailHint = R.string.quotedMailHint;
    public static final int replySubjectPrefix = R.string.replySubjectPrefix;
    public static final int richCopiedToast = R.string.richCopiedToast;
    public static final int save = R.string.save;
    public static final int save_image_failed = R.string.save_image_failed;
    public static final int save_image_success = R.string.save_image_success;
    /**
     * save, save_image_failed, save_image_success and save_path_unavailable share a prefix but are
     * four ids.
     */
    public static final int save_path_unavailable = R.string.save_path_unavailable;
    public static final int settingsIcon = R.string.settingsIcon;
    /**
     * today and tomorrow each have an At twin, todayAt and tomorrowAt, which are distinct ids.
     */
    public static final int today = R.string.today;
    public static final int todayAt = R.string.todayAt;
    public static final int tomorrow = R.string.tomorrow;
    public static final int tomorrowAt = R.string.tomorrowAt;
    public static final int translate = R.string.translate;
    public static final int translateSettings = R.string.translateSettings;
    public static final int vibrateWhenEnabledValue = R.string.vibrateWhenEnabledValue;
    /**
     * Three virus strings: a dialog title and two messages, default and warning.
     */
    public static final int virus_default_message = R.string.virus_default_message;
    public static final int virus_dialog_title = R.string.virus_dialog_title;
    public static final int virus_warning_message = R.string.virus_warning_message;

    /**
     * No instances; the class only carries constants.
     */
    private StringResources() {
    }
}
