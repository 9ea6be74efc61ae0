/*
 * Gathers view ids from R in three groups: the note activity and folder picker ids, the note list
 * and detail ids, and a group whose R names start with alilang. The fields are plain ids, so
 * finding a view still needs findViewById on an inflated layout that declares it.
 */
package res;

import com.alibaba.cloudmail.R;

/** View ids of the note screens (the note activities' container, the folder picker list, the note row). */
public final class IdRes {
    public static final int fragment_container = R.id.note_fragment_container;
    public static final int folder_list = R.id.note_folder_list;
    public static final int firstView = R.id.note_row_first_view;
    public static final int secondView = R.id.note_row_second_view;

    public static final int note_list_view = R.id.note_list_view;
    public static final int author = R.id.note_author;
    public static final int authorContainer = R.id.note_author_container;
    public static final int avatar = R.id.note_avatar;
    public static final int loading = R.id.note_loading;
    public static final int retry = R.id.note_retry;
    public static final int time = R.id.note_time;
    public static final int title = R.id.note_title;
    public static final int webView = R.id.note_web_view;
    public static final int rowSubject = R.id.note_row_subject;
    public static final int rowSummary = R.id.note_row_summary;
    public static final int rowTime = R.id.note_row_time;

    /**
     * These four ids come from the alilang dialog resources, not the note ones, even though they
     * share this holder.
     */
    public static final int message = R.id.alilang_dialog_message;
    public static final int primaryButton = R.id.alilang_dialog_primary_button;
    public static final int secondaryButton = R.id.alilang_dialog_secondary_button;
    public static final int loadingMessage = R.id.alilang_loading_message;

    private IdRes() {
    }
}
