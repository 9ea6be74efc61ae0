/*
 * Collects eight layout resource ids, one per kind of feedback list item, under camelCase names.
 * Each is a layout id to inflate, so renaming a layout file in resources means updating its R
 * reference here.
 */
package res;

import com.alibaba.cloudmail.R;

/** Item layouts of the feedback list. */
public final class FeedbackLayout {
    public static final int itemCoverImage = R.layout.feedback_item_cover_image;
    public static final int itemEdit = R.layout.feedback_item_edit;
    public static final int itemLine = R.layout.feedback_item_line;
    public static final int itemSectionTitle = R.layout.feedback_item_section_title;
    public static final int itemSectionTitleExpandable = R.layout.feedback_item_section_title_expandable;
    public static final int itemSubTitle = R.layout.feedback_item_sub_title;
    public static final int itemTag = R.layout.feedback_item_tag;
    public static final int itemTitle = R.layout.feedback_item_title;

    private FeedbackLayout() {
    }
}
