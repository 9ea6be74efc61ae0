/*
 * Builds one row of a mail list in code and fills it from a MailSnippetModel each time the list
 * binds it. The constructor loads shared sizes, colors and strings into static fields once. It
 * then stacks a delete layer under a content layer, whose horizontal wrapper holds an avatar/check
 * column and a vertical column. That column holds the title row, the subject row, the
 * subclass-provided views and a status view. bind picks the address to show, builds the subject
 * text, toggles each icon, runs the helper updaters and subclass hooks, and finally switches
 * between avatar and check icon, animating when that state changes. The star button writes tag
 * "11" back through the account's mail loader and then notifies the data source.
 */
package com.alibaba.alimei.ui.library.maillist;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.account.util.MailUtils;

import com.alibaba.alimei.biz.base.ui.library.attachment.AttachHorizontalListView;
import com.alibaba.alimei.biz.base.ui.library.widget.MailNameTextView;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.displayer.AbsTagDisplayer;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.ui.library.MailSupport;
import com.alibaba.alimei.ui.library.ColorRes2;
import com.alibaba.alimei.ui.library.DimenRes;
import com.alibaba.alimei.ui.library.ResourceDrawables;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.alimei.ui.library.widget.CMailStatusView;
import com.alibaba.alimei.ui.library.widget.TagView;
import com.alibaba.alimei.widget.common.AvatarImageView;
import com.alibaba.mail.base.darkmode.ThemeHelper;
import com.alibaba.mail.base.transition.ScaleTransition;
import com.alibaba.mail.base.widget.IconFontTextView;
import com.alibaba.mail.base.widget.SingleLineView;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.util2.TextHighlighter;
import app.util2.TimeUtils;
import app.util2.ViewUtils2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util4.StringUtils2;
import app.util4.CollectionUtils2;

import app.log4.Logger2;

import app.account.api.FrameworkFacade;
import app.account4.AlimeiSdkProxy;
import app.account4.MailFacade;

import app.bodyscale.MailTracker;

import maillist.MailListDataSource;


/**
 * Subclasses add up to three content views through createPreviewView, createThumbnailView and
 * createExtraView. These factories run inside this class's constructor, before subclass field
 * initializers, so they must not depend on subclass instance fields. Subclasses may also override
 * onBind, onBindContent and onBindPosition, which do nothing here.
 */
public abstract class AbsMailItemView extends FrameLayout {

    /**
     * The mail from the last bind; updateTags reads its tags, and onDetachedFromWindow sets it
     * back to null.
     */
    protected MailSnippetModel currentMail;

    /**
     * Star toggle at the end of the subject row; updateStarButton hides it for invalid accounts
     * and replaces its click listener on every bind.
     */
    public IconFontTextView starButton;

    /**
     * Replied or forwarded glyph in the title row; when a mail has both flags, bind shows the
     * replied glyph.
     */
    public TextView repliedText;

    public View attachmentIcon;

    /**
     * Shown only for drafts with a scheduled send time; updateTime sets its visibility on every
     * bind.
     */
    private View draftIndicator;

    /**
     * Shows the flag or the important glyph, as chosen by updateDraftLabel, or is hidden.
     */
    public TextView draftLabel;

    public View calendarIcon;

    public IconFontTextView urgentIcon;

    public IconFontTextView encryptIcon;

    /**
     * Horizontal wrapper created by initLayout; the avatar column and then the content column are
     * added to it, and setActivated and setBackgroundResource are redirected to it.
     */
    public LinearLayout contentContainer;

    /**
     * Holds avatarView and checkIcon stacked in one FrameLayout; bind sets its visibility and
     * animates it when the selection state changes.
     */
    private ViewGroup avatarContainer;

    public AvatarImageView avatarView;

    public IconFontTextView checkIcon;

    public MailNameTextView senderNameView;

    /**
     * The second-row text view created in createSnippetRow; bind writes the subject, with any
     * draft prefix, into it.
     */
    public SingleLineView subjectView;

    /**
     * createSnippetRow assigns subjectView rather than this field; bind writes a snippet here only
     * when this is non-null.
     */
    public SingleLineView snippetView;

    public SingleLineView timeView;

    public CMailStatusView statusView;

    public TagView tagView;

    /**
     * Badge with the conversation's item count, visible only for conversation mails.
     */
    public SingleLineView conversationCountView;
    public StringBuilder textBuilder;

    private Context appContext;

    public View unreadIndicator;
    /**
     * Position from the last bind, passed on to onBindPosition.
     */
    protected int position;

    /**
     * Taken from the data source in bind or bindAccount; updateTags uses it to check the account
     * and fetch a tag displayer.
     */
    protected String accountName;

    protected UserAccountModel account;
    /**
     * The isEmpty() result from the previous bind; a change between two binds starts a layout
     * transition. It starts false, so a first bind in the isEmpty() state also animates.
     */
    private boolean lastEditMode;
    /**
     * Static style cache shared by every row: initResources fills these once, and they stay until
     * invalidateResources clears the flag, so new values are read only by rows constructed after
     * that call.
     */
    protected static String emptySubjectText;
    protected static String noSenderText;
    protected static String noSubjectText;
    protected static int paddingVertical;
    protected static int paddingStart;
    protected static int paddingEnd;
    protected static int avatarWidth;
    protected static int avatarHeight;
    protected static int avatarEndPadding;
    protected static int avatarBadgeTextSize;
    protected static int smallSpacing;
    protected static int bodyMargin;
    protected static int iconPadding;
    protected static int iconTextSize;
    protected static int iconTextColor;
    protected static int subjectTextSize;
    protected static int subjectTextColor;
    protected static int actionTextSize;
    protected static int actionTextColor;
    protected static int labelTextColor;
    protected static int flagTextColor;
    protected static int draftTextColor;
    protected static int unreadTimeColor;
    protected static int readTimeColor;
    protected static int timeTextSize;
    protected static int labelColor;
    protected static int highlightColor;
    protected static int urgentIconTextSize;
    protected static int snippetTopMargin;
    protected static int subjectLineTextSize;
    protected static int summaryTextColor;
    protected static int tagTextSize;
    protected static int tagTextColor;
    protected static int encryptTextColor;
    protected static int iconSize;
    protected static int cardCornerRadius;
    protected static int smallAvatarSize;
    protected static int rowPadding;
    protected static int rowHeight;
    protected static int smallIconTextSize;
    protected static int defaultIconColor;
    protected static int sublineTextSize;
    protected static int sublineTextColor;
    protected static int tagSize;
    protected static int backgroundColor;
    protected static int dividerColor;
    protected static int dividerHeight;
    protected static int contentMargin;
    protected static int attachTopMargin;
    protected static int attachBottomMargin;
    protected static int cardPadding;
    protected static int paddingMinor;
    protected static int statusMarginTop;

    /**
     * Guards initResources; rows already built keep the sizes and colors they were created with
     * even after it is cleared.
     */
    protected static boolean resourcesLoaded;

    /**
     * Check-icon color for checked rows, read per instance at the end of init.
     */
    private int checkedTextColor;

    /**
     * Check-icon color for unchecked rows, also read in init.
     */
    private int uncheckedTextColor;

    /**
     * Delegates with null attributes.
     */
    public AbsMailItemView(Context context) {
        this(context, null);
    }

    public AbsMailItemView(Context context, AttributeSet attrs) {
        // Passes -1 as the default style attribute to the three-argument constructor.
        this(context, attrs, -1);
    }

    /**
     * Every constructor ends here, and init builds the whole view tree, so all view fields are set
     * once construction returns.
     */
    public AbsMailItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Makes the next constructed row reload every static value; existing rows are not touched.
     * When $ipChange supports the method key, the call goes to ipc$dispatch and the body is
     * skipped, as in most methods below.
     */
    public static void invalidateResources() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-686641904")) {
            change.ipc$dispatch("-686641904", new Object[0]);
            return;
        }
        resourcesLoaded = false;
    }

    /**
     * Builds a small icon-font view with the prep glyph, the small icon size, the default icon
     * color and left padding from the conversation-icon dimension. It reads static fields, so
     * initResources must have run first.
     */
    protected static IconFontTextView createPrefixIcon(Context context) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-298789369")) {
            return (IconFontTextView) change.ipc$dispatch("-298789369", new Object[]{context});
        }
        Resources res = context.getResources();
        IconFontTextView iconView = new IconFontTextView(context);
        iconView.setId(ResourceIds.summary_icon);
        iconView.setText(res.getString(UiResourceIds.alm_icon_alimail_prep));
        iconView.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallIconTextSize);
        iconView.setPadding(res.getDimensionPixelSize(DimenRes.alm_mail_list_item_conversation_icon_left_padding), 0, 0, 0);
        iconView.setTextColor(defaultIconColor);

        return iconView;
    }

    /**
     * Returns an attachment strip sized to its content with top and bottom margins from the static
     * cache; the caller adds it to a parent.
     */
    protected static AttachHorizontalListView createAttachView(Context context) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1538159808")) {
            return (AttachHorizontalListView) change.ipc$dispatch("1538159808", new Object[]{context});
        }
        AttachHorizontalListView attachView = new AttachHorizontalListView(context);
        attachView.setId(ResourceIds.attach_list);

        // Margins live in the params, so they take effect only in a parent that honors margin
        // layout params.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, attachTopMargin, 0, attachBottomMargin);
        attachView.setLayoutParams(params);
        return attachView;
    }

    /**
     * Builds a two-line block: a top row with a single-line text and a prefix icon, and a summary
     * line below; both texts ellipsize at the end. Callers find the parts by their ids.
     */
    protected static View createSummaryLayout(Context context) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "828758878")) {
            return (View) change.ipc$dispatch("828758878", new Object[]{context});
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout topLayout = new LinearLayout(context);
        topLayout.setOrientation(LinearLayout.HORIZONTAL);

        {
            // Width 0 with weight 1 lets this text take all width the icon leaves, so long text
            // ends in an ellipsis rather than pushing the icon out.
            SingleLineView subjectView = new SingleLineView(context);
            subjectView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sublineTextSize);
            subjectView.setTextColor(sublineTextColor);
            subjectView.setId(ResourceIds.eventTime);
            subjectView.setSingleLine(true);
            subjectView.setEllipsize(TextUtils.TruncateAt.END);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            topLayout.addView(subjectView, params);
        }

        {
            IconFontTextView iconView = createPrefixIcon(context);
            // Replaces the summary_icon id set by createPrefixIcon, so lookups in this block find
            // the icon as starIcon.
            iconView.setId(ResourceIds.starIcon);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            topLayout.addView(iconView, params);
        }

        SingleLineView summaryView = new SingleLineView(context);
        summaryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sublineTextSize);
        summaryView.setTextColor(sublineTextColor);
        summaryView.setId(ResourceIds.eventLocation);
        summaryView.setSingleLine(true);
        summaryView.setEllipsize(TextUtils.TruncateAt.END);

        // Both lines get a top margin of smallSpacing; params goes with the summary line and
        // params2 with the top row.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, smallSpacing, 0, 0);

        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.setMargins(0, smallSpacing, 0, 0);

        layout.addView(topLayout, params2);
        layout.addView(summaryView, params);

        return layout;
    }

    /**
     * Single factory for the icon-font views in both rows, so a subclass can override it to change
     * all of them at once.
     */
    protected IconFontTextView createIcon() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1746943019")) {
            return (IconFontTextView) change.ipc$dispatch("-1746943019", new Object[]{this});
        }
        return new IconFontTextView(getContext());
    }

    /**
     * Subclass factory; returning null leaves the view out. createContentLayout adds this, the
     * thumbnail and the extra view in that order below the subject row.
     */
    protected abstract View createPreviewView(Context context);

    protected abstract View createThumbnailView(Context context);

    protected abstract View createExtraView(Context context);

    /**
     * Empty hook run at the end of bindAccount, after accountName and account are set.
     */
    protected void onBind(MailListDataSource listDataSource) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1441573154")) {
            change.ipc$dispatch("1441573154", new Object[]{this, listDataSource});
        }
    }

    /**
     * Empty hook run in bind after onBindContent and before updateStatus, with the same position
     * and mail that bind stored.
     */
    protected void onBindPosition(MailListDataSource listDataSource, int position, MailSnippetModel currentMail) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "894017510")) {
            change.ipc$dispatch("894017510", new Object[]{this, listDataSource, position, currentMail});
        }
    }

    /**
     * Empty hook run in bind after the shared icons are set, so a subclass may change them here;
     * updateStatus, updateTime and updateStarButton run after it and overwrite the views they own.
     */
    protected void onBindContent(MailListDataSource listDataSource, MailSnippetModel mailSnippetModel) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1050959593")) {
            change.ipc$dispatch("-1050959593", new Object[]{this, listDataSource, mailSnippetModel});
        }
    }

    /**
     * Writes the time column. Each branch sets the draft indicator's visibility, the bold flag,
     * the color and the text, so a recycled row keeps nothing from the mail it showed before.
     */
    private void updateTime(MailListDataSource listDataSource, MailSnippetModel mailSnippetModel) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "255868914")) {
            change.ipc$dispatch("255868914", new Object[]{this, listDataSource, mailSnippetModel});
            return;
        }

        if (listDataSource == null || mailSnippetModel == null) {
            return;
        }

        String dateText = null;

        boolean isDraftFolder = FolderModel.isDraftFolder(mailSnippetModel.folderType);

        // A draft whose timingSend passes hasValidId shows that scheduled time with the time of
        // day in 24-hour form, bold and in the draft color, with the draft indicator shown.
        if (isDraftFolder && app.util6.MailUtils.hasValidId(mailSnippetModel.timingSend)) {
            long timeStamp = app.util6.MailUtils.parseLongSafe(mailSnippetModel.timingSend);
            dateText = TimeUtils.formatDateRange(getContext(), timeStamp, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR);

            draftIndicator.setVisibility(View.VISIBLE);
            timeView.getPaint().setFakeBoldText(true);
            timeView.setTextColor(draftTextColor);
            timeView.setText(dateText);
        } else {
            // All other mails show the data source's weekday format of timeStamp, not bold, in the
            // read or unread time color.
            dateText = listDataSource.formatWeekDay(mailSnippetModel.timeStamp);

            draftIndicator.setVisibility(View.GONE);
            timeView.getPaint().setFakeBoldText(false);
            timeView.setTextColor(mailSnippetModel.isRead ? readTimeColor : unreadTimeColor);
            timeView.setText(dateText);
        }

    }

    /**
     * Sets the status line from statusCode. Code 0 hides it; code 1 sets the loading text but
     * still hides it; codes 2, 6 and 10 show the system folder name; any other code shows
     * errorMsg, or the folder name when errorMsg is empty. For example, code 7 with an empty
     * errorMsg shows the name MailSupport gives for 7.
     */
    private void updateStatus(MailSnippetModel mailSnippetModel) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1241236320")) {
            change.ipc$dispatch("1241236320", new Object[]{this, mailSnippetModel});
            return;
        }

        // The folder name is looked up for every code but used only by the branches that show the
        // status.
        int statusCode = mailSnippetModel.statusCode;
        String systemFolderName = MailSupport.getSystemFolderName(statusCode);
        boolean needShowStatus = true;
        switch (statusCode) {
            case 0:
                needShowStatus = false;
                break;
            case 1:
                statusView.setStatus(1);
                statusView.setStatusText(UiResourceIds.alm_status_loading);
                needShowStatus = false;
                break;
            case 2:
            case 6:
            case 10:
                statusView.setStatus(2);
                statusView.setStatusText(systemFolderName);
                break;
            default:
                statusView.setStatus(2);
                statusView.setStatusText(TextUtils.isEmpty(mailSnippetModel.errorMsg) ? systemFolderName : mailSnippetModel.errorMsg);
                break;
        }

        if (needShowStatus) {
            statusView.setVisibility(View.VISIBLE);
        } else {
            statusView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the flag glyph when the mail is flagged, else the important glyph when it is marked
     * important, else hides the label; a mail that is both shows the flag.
     */
    private void updateDraftLabel(MailListDataSource listDataSource, MailSnippetModel mailSnippetModel) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1251805244")) {
            change.ipc$dispatch("-1251805244", new Object[]{this, listDataSource, mailSnippetModel});
            return;
        }

        if (listDataSource == null || mailSnippetModel == null) {
            return;
        }

        if (MailSupport.isFlagged(listDataSource.getName(), mailSnippetModel)) {
            draftLabel.setVisibility(View.VISIBLE);
            draftLabel.setText(UiResourceIds.alm_icon_alimail_flag);
            draftLabel.setTextColor(getContext().getResources().getColor(ColorRes2.alm_mail_list_item_label_flag));
        } else if (MailSupport.isMarkedImportant(listDataSource.getName(), mailSnippetModel)) {
            draftLabel.setVisibility(View.VISIBLE);
            draftLabel.setText(UiResourceIds.alm_icon_alimail_important);
            draftLabel.setTextColor(getContext().getResources().getColor(ColorRes2.alm_mail_list_item_label_important));
        } else {
            draftLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the star for an account MailUtils rejects. Otherwise it shows the marked glyph in the
     * marked color when tag 11 is present, or the prep glyph in the default icon color, and
     * installs a new click listener.
     */
    private void updateStarButton(MailListDataSource listDataSource, MailSnippetModel mailSnippetModel) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-274312830")) {
            change.ipc$dispatch("-274312830", new Object[]{this, listDataSource, mailSnippetModel});
            return;
        }

        if (listDataSource == null || mailSnippetModel == null) {
            return;
        }

        if (!MailUtils.isValidAccount(listDataSource.getName())) {
            starButton.setVisibility(View.GONE);
            return;
        }

        if (starButton.getVisibility() != View.VISIBLE) {
            starButton.setVisibility(View.VISIBLE);
        }

        if (MailSupport.isMarkedTag11(listDataSource.getName(), mailSnippetModel)) {
            starButton.setText(UiResourceIds.alm_icon_alimail_marked);
            starButton.setTextColor(getContext().getResources().getColor(
                    ColorRes2.alm_mail_list_item_star_marked));
        } else {
            starButton.setText(UiResourceIds.alm_icon_alimail_prep);
            starButton.setTextColor(defaultIconColor);
        }

        // The lambda captures this bind's data source and mail, and the next bind replaces it, so
        // a click acts on the mail the row currently shows.
        starButton.setOnClickListener(view -> toggleStar(listDataSource, mailSnippetModel, view));
    }

    /**
     * Flips tag "11" on the mail. It first edits the local tags list so the next read sees the new
     * state, then asks the account's mail loader to add or remove the tag by serverId, passing
     * isConversation, and finally calls notifyDataSetChanged on the data source. It runs without
     * the $ipChange check.
     */
    private static void toggleStar(MailListDataSource mailListDataSource, MailSnippetModel mailSnippetModel, View v) {
        MailTracker.onMailListTokenImportant();
        if (MailSupport.isMarkedTag11(mailListDataSource.getName(),
                mailSnippetModel)) {
            if (mailSnippetModel.tags != null) {
                // List.remove(Object) drops only the first "11", so a list holding it twice still
                // reads as marked.
                mailSnippetModel.tags.remove("11");
            }

            List<String> removeTagIds = Arrays.asList(new String[]{"11"});

            MailSupport.getMailLoader(mailListDataSource.getName()).addAndRemoveTag(
                    mailSnippetModel.isConversation, null, removeTagIds,
                    null, mailSnippetModel.serverId);
        } else {
            // A null tags list is replaced by a new list first, so a mail with no tags can be
            // starred.
            if (mailSnippetModel.tags == null) {
                mailSnippetModel.tags = new ArrayList<>();
            }

            mailSnippetModel.tags.add("11");

            List<String> addTagIds = Arrays.asList(new String[]{"11"});

            MailSupport.getMailLoader(mailListDataSource.getName()).addAndRemoveTag(
                    mailSnippetModel.isConversation, addTagIds, null,
                    null, mailSnippetModel.serverId);
        }

        mailListDataSource.notifyDataSetChanged();
    }

    /**
     * Looks up a tag displayer for accountName and maps the tags to colors; the view is hidden
     * when no colors come back or no displayer is found. It reads currentMail, which bind sets
     * before calling here. For an invalid account it returns without touching the tag view, so the
     * view keeps its earlier visibility.
     */
    private void updateTags(MailListDataSource listDataSource, MailSnippetModel mailSnippetModel) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1984929432")) {
            change.ipc$dispatch("1984929432", new Object[]{this, listDataSource, mailSnippetModel});
            return;
        }

        if (listDataSource == null || mailSnippetModel == null) {
            return;
        }

        if (!MailUtils.isValidAccount(accountName)) {
            return;
        }

        AbsTagDisplayer tagDisplayer = AlimeiSdkProxy.getTagDisplayer(accountName);
        if (tagDisplayer != null) {
            List<Integer> tagColors = tagDisplayer.getTagColors(currentMail.tags);
            tagView.setColors(tagColors);
            // An empty or null color list hides the view, so a mail whose tags map to no colors
            // shows no tag dots.
            tagView.setVisibility(CollectionUtils2.isCollectionEmpty(tagColors) ? View.GONE : View.VISIBLE);
        } else {
            Logger2.verbose("AbsMailItemView", "updateTagView fail for tagDisplayer is null");
            tagView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the avatar column: a container that wraps its width and matches the row height, with
     * end padding, holding the avatar under a top margin and a hidden check icon of the same size,
     * centered vertically. It adds itself to contentContainer, so initLayout must have run first.
     */
    private View createAvatarLayout(Context context) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-408980718")) {
            return (View) change.ipc$dispatch("-408980718", new Object[]{this, context});
        }
        Resources res = context.getResources();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

        FrameLayout container = new FrameLayout(context);
        container.setPadding(0, 0, avatarEndPadding, 0);
        container.setId(ResourceIds.avatar_container);

        FrameLayout.LayoutParams avatarParams = new FrameLayout.LayoutParams(avatarWidth, avatarHeight);
        avatarParams.topMargin = context.getResources().getDimensionPixelSize(
                DimenRes.alm_mail_list_item_avatar_top_margin);
        avatarView = new AvatarImageView(context);
        avatarView.setId(ResourceIds.avatar);
        container.addView(avatarView, avatarParams);

        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(avatarWidth, avatarHeight);
        params2.gravity = Gravity.CENTER_VERTICAL;
        // The check icon overlaps the avatar in the FrameLayout; bind shows one of the two at a
        // time.
        checkIcon = createIcon();
        checkIcon.setId(ResourceIds.check_icon);
        checkIcon.setGravity(Gravity.CENTER);
        checkIcon.setText(context.getString(UiResourceIds.alm_icon_alimail_contact_uncheck));
        checkIcon.setTextColor(res.getColor(ColorRes2.alm_mail_list_item_icon_default));
        checkIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, avatarBadgeTextSize);
        checkIcon.setVisibility(View.GONE);
        container.addView(checkIcon, params2);
        avatarContainer = container;

        contentContainer.addView(container, params);

        return container;
    }

    /**
     * Stacks the title row, the subject row, the three subclass views and the status view from top
     * to bottom, skipping any that are null, and adds the column to contentContainer after the
     * avatar column so it sits to its right.
     */
    private View createContentLayout(Context context) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1977561889")) {
            return (View) change.ipc$dispatch("1977561889", new Object[]{this, context});
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP;
        layout.addView(createTitleRow(context));

        layout.addView(createSnippetRow(context));

        View previewView = createPreviewView(context);
        if (previewView != null) {
            layout.addView(previewView);
        }

        View thumbnailView = createThumbnailView(context);
        if (thumbnailView != null) {
            layout.addView(thumbnailView);
        }

        View extraView = createExtraView(context);
        if (extraView != null) {
            layout.addView(extraView);
        }

        View statusView = createStatusView(context);
        if (statusView != null) {
            layout.addView(statusView);
        }

        contentContainer.addView(layout, params);

        return layout;
    }

    /**
     * Builds the first row from left to right: unread dot, replied icon, name, tag colors, flag
     * label, calendar, attachment, draft indicator, encrypt icon and time. Only the name has a
     * weight, so it takes the leftover width and ellipsizes while the icons and time keep their
     * natural widths.
     */
    private View createTitleRow(Context context) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "878794222")) {
            return (View) change.ipc$dispatch("878794222", new Object[]{this, context});
        }
        Resources res = context.getResources();

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP;

        LinearLayout layout = new LinearLayout(context);
        layout.setId(ResourceIds.title_row);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(layoutParams);

        // 未读提示
        FrameLayout.LayoutParams unreadIndicatorParams = null;
        IconFontTextView unreadIndicator = createIcon();
        unreadIndicator.setId(ResourceIds.unread_indicator);
        unreadIndicator.setGravity(Gravity.CENTER);
        unreadIndicator.setPadding(iconPadding, 0, iconPadding, 0);
        unreadIndicator.setText(res.getString(UiResourceIds.alm_icon_alimail_ellipse));
        // The dot uses half of iconTextSize; for example 24 px becomes 12 px.
        unreadIndicator.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconTextSize >> 1);
        unreadIndicator.setTextColor(iconTextColor);
        unreadIndicatorParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        unreadIndicatorParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        layout.addView(unreadIndicator, unreadIndicatorParams);
        this.unreadIndicator = unreadIndicator;

        // 回复、转发提示
        FrameLayout.LayoutParams repliedTextParams = null;
        TextView repliedText = createIcon();
        repliedText.setId(ResourceIds.replied_icon);
        repliedText.setPadding(0, 0, smallSpacing, 0);
        repliedText.setText(res.getString(UiResourceIds.alm_icon_alimail_replied));
        repliedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, actionTextSize);
        repliedText.setTextColor(actionTextColor);
        repliedText.setVisibility(View.GONE);
        repliedTextParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        repliedTextParams.gravity = Gravity.CENTER_VERTICAL;
        layout.addView(repliedText, repliedTextParams);
        this.repliedText = repliedText;


        // 发件人
        LinearLayout.LayoutParams senderNameParams = null;
        // Shows the address or name chosen in bind; bind always makes it bold.
        MailNameTextView senderNameView = new MailNameTextView(context);
        senderNameView.setId(ResourceIds.sender_name);
        senderNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, subjectTextSize);
        senderNameView.setTextColor(subjectTextColor);
        senderNameView.setSingleLine(true);
        senderNameView.setEllipsize(TextUtils.TruncateAt.END);
        senderNameParams = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        senderNameParams.weight = 1;
        senderNameParams.gravity = Gravity.CENTER_VERTICAL;
        layout.addView(senderNameView, senderNameParams);
        this.senderNameView = senderNameView;


        // The tag view is a square whose side comes from the conversation-icon left padding
        // dimension.
        int size = getResources().getDimensionPixelSize(DimenRes.alm_mail_list_item_conversation_icon_left_padding);

        TagView tagView = new TagView(getContext());
        tagView.setId(ResourceIds.tag_view);
        tagView.setPadding(smallSpacing, 0, 0, 0);
        FrameLayout.LayoutParams tagViewParams = new FrameLayout.LayoutParams(size, size);
        tagViewParams.gravity = Gravity.CENTER_VERTICAL;
        layout.addView(tagView, tagViewParams);
        this.tagView = tagView;

        // 旗标、重要标记
        FrameLayout.LayoutParams draftParams = null;
        // Created with the flag glyph and label color; updateDraftLabel sets its glyph, color and
        // visibility on each bind.
        TextView draftLabel = createIcon();
        draftLabel.setId(ResourceIds.flag_label);
        draftLabel.setPadding(smallSpacing, 0, 0, 0);
        draftLabel.setText(res.getString(UiResourceIds.alm_icon_alimail_flag));
        draftLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, actionTextSize);
        draftLabel.setTextColor(labelTextColor);
        draftParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        draftParams.gravity = Gravity.CENTER_VERTICAL;
        layout.addView(draftLabel, draftParams);
        this.draftLabel = draftLabel;


        // 日历
        FrameLayout.LayoutParams calendarIconParams = null;
        IconFontTextView calendarIcon = createIcon();
        calendarIcon.setId(ResourceIds.calendar_icon);
        calendarIcon.setPadding(smallSpacing, 0, 0, 0);
        calendarIcon.setText(res.getString(UiResourceIds.alm_icon_alimail_event));
        calendarIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, actionTextSize);
        calendarIcon.setTextColor(flagTextColor);
        calendarIconParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        calendarIconParams.gravity = Gravity.CENTER_VERTICAL;
        layout.addView(calendarIcon, calendarIconParams);
        this.calendarIcon = calendarIcon;


        // 附件
        FrameLayout.LayoutParams attachmentIconParams = null;
        IconFontTextView attachmentIcon = createIcon();
        attachmentIcon.setId(ResourceIds.attachment_icon);
        attachmentIcon.setPadding(smallSpacing, 0, 0, 0);
        attachmentIcon.setText(res.getString(UiResourceIds.alm_icon_alimail_attach));
        attachmentIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, actionTextSize);
        attachmentIcon.setTextColor(actionTextColor);
        attachmentIconParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        attachmentIconParams.gravity = Gravity.CENTER_VERTICAL;
        layout.addView(attachmentIcon, attachmentIconParams);
        this.attachmentIcon = attachmentIcon;

        // 草稿标签
        IconFontTextView draftIndicator = createIcon();
        // Hidden at first; only updateTime shows it, for scheduled drafts.
        draftIndicator.setId(ResourceIds.draft_indicator);
        draftIndicator.setPadding(smallSpacing, 0, 0, 0);
        draftIndicator.setText(res.getString(UiResourceIds.alm_icon_alimail_draft));
        draftIndicator.setTextSize(TypedValue.COMPLEX_UNIT_PX, actionTextSize);
        draftIndicator.setTextColor(draftTextColor);

        FrameLayout.LayoutParams draftIndicatoreParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        draftIndicatoreParams.gravity = Gravity.CENTER_VERTICAL;
        layout.addView(draftIndicator, draftIndicatoreParams);

        this.draftIndicator = draftIndicator;
        this.draftIndicator.setVisibility(View.GONE);

        // 加密邮件
        IconFontTextView encryptView = new IconFontTextView(context);
        // Hidden until bind finds an encrypted mail.
        encryptView.setId(ResourceIds.encrypt_icon);
        encryptView.setTextSize(TypedValue.COMPLEX_UNIT_PX, actionTextSize);
        encryptView.setText(res.getString(UiResourceIds.alm_icon_alimail_prep));
        encryptView.setPadding(smallSpacing, 0, 0, 0);
        encryptView.setTextColor(encryptTextColor);

        FrameLayout.LayoutParams encryptViewParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        encryptViewParams.gravity = Gravity.CENTER_VERTICAL;
        layout.addView(encryptView, encryptViewParams);

        // Overwrites the prep glyph set above, so the encrypt glyph is what shows.
        encryptView.setText(UiResourceIds.alm_icon_alimail_encrypt);
        this.encryptIcon = encryptView;
        encryptIcon.setVisibility(View.GONE);
        // 时间
        FrameLayout.LayoutParams timeViewParams = null;
        // Starts in the unread color; updateTime sets the real color, bold flag and text on every
        // bind.
        SingleLineView timeView = new SingleLineView(context);
        timeView.setId(ResourceIds.time);
        timeView.setPadding(smallSpacing, 0, 0, 0);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeTextSize);
        timeView.setTextColor(unreadTimeColor);
        timeView.setSingleLine(true);
        timeViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        timeViewParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        layout.addView(timeView, timeViewParams);
        this.timeView = timeView;


        return layout;
    }

    /**
     * Builds the second row: a hidden urgent icon, the subject text that takes the leftover width,
     * the conversation count badge and the star button. The subject view is stored in subjectView
     * and the urgent view in urgentIcon.
     */
    private View createSnippetRow(Context context) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "435684529")) {
            return (View) change.ipc$dispatch("435684529", new Object[]{this, context});
        }

        FrameLayout.LayoutParams preParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        preParams.setMargins(0, snippetTopMargin, 0, 0);

        LinearLayout subLayout = new LinearLayout(context);
        subLayout.setId(ResourceIds.subject_row);
        subLayout.setOrientation(LinearLayout.HORIZONTAL);
        subLayout.setLayoutParams(preParams);

        IconFontTextView starView = createIcon();
        starView.setId(ResourceIds.urgent_icon);
        starView.setTextColor(labelColor);
        starView.setTextSize(TypedValue.COMPLEX_UNIT_PX, urgentIconTextSize);

        FrameLayout.LayoutParams starParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        starParams.setMargins(0, 0, 0, 0);
        subLayout.addView(starView, starParams);
        this.urgentIcon = starView;
        starView.setText(UiResourceIds.alm_icon_alimail_urgent);
        starView.setVisibility(View.GONE);

        // End margin of smallSpacing keeps the subject from touching the count badge; weight 1
        // makes it the only part that shrinks.
        SingleLineView snippetView = new SingleLineView(context);
        snippetView.setId(ResourceIds.subject);
        snippetView.setTextSize(TypedValue.COMPLEX_UNIT_PX, subjectLineTextSize);
        snippetView.setTextColor(summaryTextColor);
        snippetView.setSingleLine(true);
        snippetView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams snippetParams = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        snippetParams.setMargins(0, 0, smallSpacing, 0);
        snippetParams.weight = 1;
        snippetParams.gravity = Gravity.CENTER_VERTICAL;
        subLayout.addView(snippetView, snippetParams);
        this.subjectView = snippetView;

        SingleLineView countView = new SingleLineView(context);
        countView.setId(ResourceIds.conversation_count);
        countView.setPadding(smallSpacing, 0, smallSpacing, 0);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tagTextSize);
        countView.setTextColor(tagTextColor);
        countView.setBackgroundResource(ResourceDrawables.alm_mail_list_item_count_bg);
        countView.setSingleLine(true);

        FrameLayout.LayoutParams countParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        countParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        subLayout.addView(countView, countParams);
        this.conversationCountView = countView;

        // Created with no glyph or listener; updateStarButton sets both on each bind.
        starButton = createIcon();
        subLayout.addView(starButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return subLayout;
    }

    /**
     * Creates the status view, stores it in statusView for updateStatus, and returns it with a top
     * margin; subclasses may override it.
     */
    protected View createStatusView(Context context) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-80845555")) {
            return (View) change.ipc$dispatch("-80845555", new Object[]{this, context});
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, statusMarginTop, 0, 0);
        statusView = new CMailStatusView(context);
        statusView.setLayoutParams(params);
        return statusView;
    }

    /**
     * Order matters: static resources first because every builder reads them, then initLayout
     * because it creates contentContainer, then the avatar column before the content column so
     * they appear left to right.
     */
    private void init(Context context) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1138027154")) {
            change.ipc$dispatch("1138027154", new Object[]{this, context});
            return;
        }

        // bind uses the application context for the unknown-sender, encrypt and empty-snippet
        // strings and for the avatar cache.
        appContext = context.getApplicationContext();

        textBuilder = new StringBuilder();

        initResources(context);
        initLayout(context);
        createAvatarLayout(context);
        createContentLayout(context);

        checkedTextColor = getResources().getColor(ColorRes2.alm_app_theme);
        uncheckedTextColor = getResources().getColor(ColorRes2.alm_gray_weak);
    }

    /**
     * Builds two full-size layers in this frame: a delete layer with a white icon and label, and
     * the content layer added after it. FrameLayout draws later children on top, so the content
     * layer covers the delete layer.
     */
    private void initLayout(Context context) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1643409735")) {
            change.ipc$dispatch("-1643409735", new Object[]{this, context});
            return;
        }

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // 设置焦点
        setClickable(false);
        // Blocking focus for all descendants keeps child views from taking focus; it does not stop
        // click listeners such as the star button's.
        setFocusable(false);
        setFocusableInTouchMode(false);
        setDescendantFocusability(android.view.ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        setLayoutParams(params);

        {
            FrameLayout deleteContainer = new FrameLayout(context);
            deleteContainer.setId(ResourceIds.delete_container);


            LinearLayout deleteIconContainer = new LinearLayout(context);
            deleteIconContainer.setId(ResourceIds.delete_icon_container);
            deleteIconContainer.setOrientation(LinearLayout.HORIZONTAL);
            int deleteIconPadding = context.getResources().getDimensionPixelOffset(DimenRes.alm_mail_list_view_item_delete_container_padding);
            deleteIconContainer.setPadding(deleteIconPadding, deleteIconContainer.getPaddingTop(), deleteIconPadding, deleteIconContainer.getPaddingBottom());
            deleteIconContainer.setGravity(Gravity.CENTER_VERTICAL);


            IconFontTextView deleteIconTextView = new IconFontTextView(context);
            deleteIconTextView.setId(ResourceIds.delete_icon);
            // dpToPx(20) with COMPLEX_UNIT_PX yields a 20 dp size; at density 2.0 that is 40 px.
            // The label below uses 16 dp the same way.
            deleteIconTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils2.dpToPx(context, 20));
            deleteIconTextView.setPadding(deleteIconTextView.getPaddingLeft(), deleteIconTextView.getPaddingTop(), context.getResources().getDimensionPixelOffset(DimenRes.alm_mail_list_view_item_delete_icon_right_padding), deleteIconTextView.getPaddingBottom());
            deleteIconTextView.setGravity(Gravity.CENTER_VERTICAL);
            deleteIconTextView.setTextColor(context.getResources().getColor(ColorRes2.alm_white));
            TextView deleteTextView = new TextView(context);
            deleteTextView.setId(ResourceIds.delete_text);
            deleteTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils2.dpToPx(context, 16));
            deleteTextView.setGravity(Gravity.CENTER_VERTICAL);
            deleteTextView.setTextColor(context.getResources().getColor(ColorRes2.alm_white));

            deleteIconContainer.addView(deleteIconTextView);
            deleteIconContainer.addView(deleteTextView);

            deleteContainer.addView(deleteIconContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

            addView(deleteContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        LinearLayout contentWrapper = new LinearLayout(context);
        contentWrapper.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        FrameLayout contentLayout = new FrameLayout(context);
        contentLayout.setId(ResourceIds.content_container);
        // Horizontal padding is applied twice: contentLayout uses paddingStart and paddingEnd, and
        // the wrapper adds paddingStart on both sides, so with paddingStart 16 the avatar starts
        // 32 px from the left edge.
        contentLayout.setPadding(paddingStart, 0, paddingEnd, 0);
        contentLayout.addView(contentWrapper, contentParams);
        contentWrapper.setPadding(paddingStart, paddingVertical, paddingStart, paddingVertical);

        FrameLayout containerLayout = new FrameLayout(context);
        containerLayout.setId(ResourceIds.content_container);
        containerLayout.addView(contentLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        addView(containerLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        contentContainer = contentWrapper;

        // Called on the child frame, not on this view, so the overridden setBackgroundResource
        // below does not run here.
        containerLayout.setBackgroundResource(ColorRes2.alm_mail_list_item_bg);
    }

    /**
     * Loads every static size, color and string while the flag is clear. It refreshes night mode
     * on both the application and the passed context first, so colors resolve for the current
     * theme. The values are shared by all rows until invalidateResources.
     */
    private void initResources(Context context) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1130184823")) {
            change.ipc$dispatch("-1130184823", new Object[]{this, context});
            return;
        }

        if (!resourcesLoaded) {
            Context appContext = context.getApplicationContext();
            ThemeHelper.updateNightModeIfChanged(appContext);
            ThemeHelper.updateNightModeIfChanged(context);
            Resources res = context.getResources();

            // The empty-snippet text comes from the application context; the other strings come
            // from the passed context's resources.
            emptySubjectText = appContext.getString(UiResourceIds.alm_generic_mail_no_snippet);
            noSenderText = res.getString(UiResourceIds.alm_generic_mail_no_sender);
            noSubjectText = res.getString(UiResourceIds.alm_generic_mail_no_subject);

            paddingVertical = res.getDimensionPixelSize(
                    DimenRes.alm_mail_list_item_padding_vertical);
            paddingStart = res.getDimensionPixelSize(DimenRes.alm_mail_list_item_padding_start);

            paddingEnd = res.getDimensionPixelSize(DimenRes.alm_mail_list_item_padding_end);
            avatarWidth = res.getDimensionPixelSize(DimenRes.alm_mail_list_item_avatar_width);

            avatarHeight = res.getDimensionPixelSize(DimenRes.alm_mail_list_item_avatar_height);

            avatarEndPadding = res.getDimensionPixelSize(DimenRes.alm_mail_list_item_avatar_end_padding);

            avatarBadgeTextSize = res.getDimensionPixelSize(DimenRes.alm_mail_list_item_avatar_badge_text_size);

            smallSpacing = res.getDimensionPixelSize(DimenRes.alm_mail_list_item_spacing_small);
            bodyMargin = res.getDimensionPixelSize(DimenRes.alm_mail_list_item_title_margin);

            iconPadding = res.getDimensionPixelSize(DimenRes.alm_mail_list_item_icon_padding);
            iconTextSize = res.getDimensionPixelSize(DimenRes.alm_mail_list_item_icon_text_size);
            iconTextColor = res.getColor(ColorRes2.alm_mail_list_item_icon_text_color);

            subjectTextSize = res.getDimensionPixelSize(DimenRes.alm_mail_list_item_subject_text_size);
            subjectTextColor = res.getColor(ColorRes2.alm_text_color_dark);

            actionTextSize = res.getDimensionPixelSize(DimenRes.alm_mail_list_item_action_icon_text_size);
            actionTextColor = res.getColor(ColorRes2.alm_text_color_super_light);

            labelTextColor = res.getColor(ColorRes2.alm_mail_list_item_label_text);
            flagTextColor = res.getColor(ColorRes2.alm_mail_list_item_calendar_icon);
            draftTextColor = res.getColor(ColorRes2.alm_mail_list_item_draft_indicator_text_color);

            unreadTimeColor = res.getColor(ColorRes2.alm_mail_time_unread);
            timeTextSize = res.getDimensionPixelSize(DimenRes.alm_mail_list_item_time_text_size);
            // Copied from labelTextColor; createSnippetRow uses it to tint the urgent icon.
            labelColor = labelTextColor;

            urgentIconTextSize = res.getDimensionPixelSize(DimenRes.alm_mail_list_item_urgent_icon_text_size);
            smallAvatarSize = res.getDimensionPixelSize(DimenRes.alm_mail_list_item_small_avatar_size);
            rowPadding = res.getDimensionPixelSize(DimenRes.alm_mail_list_item_row_padding);

            snippetTopMargin = res.getDimensionPixelOffset(DimenRes.alm_mail_list_item_snippet_margin_top);
            subjectLineTextSize = res.getDimensionPixelSize(DimenRes.alm_mail_list_item_row_subject_text_size);
            summaryTextColor = res.getColor(ColorRes2.alm_mail_list_item_snippet_text_color);

            tagTextSize = res.getDimensionPixelSize(DimenRes.alm_mail_list_item_tag_size);
            tagTextColor = res.getColor(ColorRes2.alm_mail_list_item_tag_color);

            encryptTextColor = res.getColor(ColorRes2.alm_mail_list_item_icon_encrypt_color);
            iconSize = res.getDimensionPixelSize(DimenRes.alm_mail_list_item_icon_size);

            cardCornerRadius = res.getDimensionPixelSize(DimenRes.alm_mail_list_item_subline_text_size);

            readTimeColor = res.getColor(ColorRes2.alm_mail_time_read);

            // Shares the icon size dimension with iconSize; createPrefixIcon uses it as its text
            // size.
            smallIconTextSize = res.getDimensionPixelSize(DimenRes.alm_mail_list_item_icon_size);

            defaultIconColor = res.getColor(ColorRes2.alm_mail_list_item_icon_default);

            sublineTextSize = res.getDimensionPixelSize(DimenRes.alm_mail_list_item_subline_text_size);
            sublineTextColor = res.getColor(ColorRes2.alm_mail_list_item_tag_color);

            tagSize = res.getDimensionPixelSize(DimenRes.alm_mail_list_item_tag_size);

            dividerColor = res.getColor(ColorRes2.alm_gray_divider);

            contentMargin = res.getDimensionPixelSize(DimenRes.alm_card_horizontal_margin);
            attachTopMargin = res.getDimensionPixelOffset(DimenRes.alm_mail_list_item_attach_margin_top);

            attachBottomMargin = res.getDimensionPixelOffset(DimenRes.alm_mail_list_item_attach_margin_bottom);

            highlightColor = res.getColor(ColorRes2.alm_blue_background_86);
            dividerHeight = res.getDimensionPixelSize(DimenRes.alm_mail_item_meeting_divider_height);

            cardPadding = res.getDimensionPixelSize(DimenRes.alm_mail_item_card_padding);

            rowHeight = res.getDimensionPixelSize(DimenRes.alm_mail_item_row_height);

            backgroundColor = res.getColor(ColorRes2.alm_gray_light_version1);

            paddingMinor = res.getDimensionPixelSize(DimenRes.alm_mail_item_meeting_padding_small);

            statusMarginTop = res.getDimensionPixelOffset(DimenRes.alm_mail_list_item_status_margin_top);

            // Set only after every value above has been read.
            resourcesLoaded = true;
        }
    }

    /**
     * Binds one mail in a fixed order: store the mail and account, choose the address and name to
     * show, build the subject text, toggle the row icons, run updateDraftLabel and updateTags, the
     * two hooks, then updateStatus, updateTime and updateStarButton. After that it loads the
     * avatar, writes the snippet and switches between avatar and check icon. listDataSource and
     * mailSnippetModel must be non-null.
     */
    public void bind(MailListDataSource listDataSource, int position, MailSnippetModel mailSnippetModel) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-408640913")) {
            change.ipc$dispatch("-408640913", new Object[]{this, listDataSource, position, mailSnippetModel});
            return;
        }

        // Read once per bind; it decides avatar loading, the transition type and whether the
        // avatar column stays visible.
        boolean needNewAnimation = MailFacade.getSession().isNewAnimationEnabled();

        // Set before updateTags runs, since that method reads tags from currentMail.
        currentMail = mailSnippetModel;
        this.position = position;
        accountName = listDataSource.getName();
        account = listDataSource.getUserAccount();

        // Stores the mail on the view under mail_snippet_tag, so code that holds only the view can
        // reach its mail.
        setTag(ResourceIds.mail_snippet_tag, mailSnippetModel);

        mailSnippetModel.getFrom();

        // 如果是草稿及已发送文件夹，则显示收件人
        FolderModel mFolderRowModel = listDataSource.getFolder();
        // The address stays null and the name empty until one of the branches below fills them.
        String receiverAddress = null;
        String receiverName = "";

        // In draft and sent folders the row shows the first To recipient; Cc is read only when the
        // To list is null or empty. If the first To entry is null, neither list is used and the
        // sender is taken below.
        if (mFolderRowModel != null && (mFolderRowModel.isDraftFolder()
                || mFolderRowModel.isSendFolder())) {
            List<AddressModel> receivers = mailSnippetModel.getTo();
            if (receivers != null && receivers.size() > 0) {
                AddressModel addressModel = receivers.get(0);
                if (addressModel != null) {
                    receiverAddress = addressModel.address;
                    receiverName = addressModel.alias;
                }
            } else {
                receivers = mailSnippetModel.getCc();
                if (receivers != null && receivers.size() > 0) {
                    AddressModel addressModel = receivers.get(0);
                    if (addressModel != null) {
                        receiverAddress = addressModel.address;
                        receiverName = addressModel.alias;
                    }
                }
            }
        }


        // 取发件人信息
        if (TextUtils.isEmpty(receiverAddress)) {
            if (mailSnippetModel.getFrom() != null) {
                receiverAddress = mailSnippetModel.getFrom().address;
                receiverName = mailSnippetModel.getFrom().alias;
            } else {
                receiverAddress = appContext.getString(UiResourceIds.alm_string_unknown_sender);
                receiverName = mailSnippetModel.getFromName();
            }
        }

        // 主题
        String subject = mailSnippetModel.subject;
        String snippet = mailSnippetModel.snippet;

        CharSequence highlightedSubject = "";
        // subjectStr starts as the raw subject, possibly null, and becomes the trimmed subject
        // when one exists.
        CharSequence subjectStr = subject;
        if (subject != null) {
            subject = subject.trim();
            subjectStr = subject;
        }

        if (snippet != null) {
            snippet = snippet.trim();
        }

        // In search mode (the list holds a search key) the subject shown is the highlighted one.
        // If highlighting throws, highlightedSubject stays "", and the row shows the no-subject
        // text.
        if (!TextUtils.isEmpty(listDataSource.getAccountEmail())) {
            try {

                senderNameView.setSearchKey(listDataSource.getAccountEmail());

                highlightedSubject = TextHighlighter.highlight(subject, listDataSource.getAccountEmail(), false);

                TextHighlighter.highlight(snippet, listDataSource.getAccountEmail(), false);

            } catch (Throwable e) {
                Logger2.error("AbsMailItemView", "highlight error", e);
            }
            subjectStr = highlightedSubject;
        }

        // 草稿前缀
        String draftLabel = null;
        // A positive draftLocalId puts a bracketed draft word before the subject. For example, if
        // that string were "Draft", the subject "Hi" becomes "[Draft]Hi", and the color span
        // covers indices 0 to 7.
        if (mailSnippetModel.draftLocalId > 0) {
            Context context = getContext();
            String leftBracket = "[";
            String draftString = context.getString(UiResourceIds.alm_string_mail_opend_bottom_toolbar_draft);
            String rightBracket = "]";
            draftLabel = StringUtils2.concatStrings(leftBracket, draftString, rightBracket);
        }


        SpannableString subjectSpan;
        // A null or empty subject uses noSubjectText, still behind the draft prefix when there is
        // one.
        if (subjectStr != null && subjectStr.length() != 0) {
            if (draftLabel != null) {
                subjectSpan = new SpannableString(draftLabel + subjectStr);
            } else {
                subjectSpan = new SpannableString(subjectStr);
            }
        } else {
            if (draftLabel != null) {
                subjectSpan = new SpannableString(draftLabel + noSubjectText);
            } else {
                subjectSpan = new SpannableString(noSubjectText);
            }
        }
        if (draftLabel != null) {
            // SPAN_INCLUSIVE_EXCLUSIVE colors text later inserted at the start of the prefix, but
            // not text inserted right after it.
            subjectSpan.setSpan(
                    new ForegroundColorSpan(getResources().getColor(ColorRes2.alm_mail_list_item_icon_encrypt_color)), 0,
                    draftLabel.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        boolean isRead = mailSnippetModel.isRead;

        // The name is bold for read and unread mails alike; read state shows only through the
        // unread dot and the time color.
        senderNameView.getPaint().setFakeBoldText(true);

        if (isRead) {
            unreadIndicator.setVisibility(View.GONE);
        } else {
            unreadIndicator.setVisibility(View.VISIBLE);
        }

        // Read once and passed to the name view, the avatar loader and the snippet logic.
        boolean isLoading = listDataSource.isLoading();

        // bindCachedName gets the loading flag along with address and alias; noSenderText is used
        // only when the address is empty.
        if (!TextUtils.isEmpty(receiverAddress)) {
            senderNameView.bindCachedName(receiverAddress, receiverName, isLoading);
        } else {
            senderNameView.setText(noSenderText);
        }
        senderNameView.setTag(mailSnippetModel.hashCode());


        urgentIcon.setVisibility(mailSnippetModel.isEnmergency() ? View.VISIBLE : View.GONE);

        subjectView.setText(subjectSpan);

        // When both replied and forwarded are set, the replied glyph wins.
        if (mailSnippetModel.hasBeenRepliedTo || mailSnippetModel.hasBeenForwarded) {
            repliedText.setVisibility(View.VISIBLE);
            if (mailSnippetModel.hasBeenRepliedTo) {
                repliedText.setText(UiResourceIds.alm_icon_alimail_replied);
            } else {
                repliedText.setText(UiResourceIds.alm_icon_alimail_forward);
            }
        } else {
            repliedText.setVisibility(View.GONE);
        }

        if (mailSnippetModel.isEncryptMail()) {
            encryptIcon.setVisibility(View.VISIBLE);
        } else {
            encryptIcon.setVisibility(View.GONE);
        }

        if (mailSnippetModel.hasAttachment) {
            attachmentIcon.setVisibility(View.VISIBLE);
        } else {
            attachmentIcon.setVisibility(View.GONE);
        }

        updateDraftLabel(listDataSource, mailSnippetModel);

        updateTags(listDataSource, mailSnippetModel);

        // Any non-null calendar object shows the icon, whatever it contains.
        if (mailSnippetModel.calendar != null) {
            calendarIcon.setVisibility(View.VISIBLE);
        } else {
            calendarIcon.setVisibility(View.GONE);
        }

        // Runs after the shared icons and before updateStatus, updateTime and updateStarButton, so
        // a subclass change to the status, time or star views is overwritten by those calls.
        onBindContent(listDataSource, mailSnippetModel);

        onBindPosition(listDataSource, position, mailSnippetModel);

        updateStatus(mailSnippetModel);

        updateTime(listDataSource, mailSnippetModel);

        updateStarButton(listDataSource, mailSnippetModel);

        // itemCount is shown as a plain number; for example 3 shows as "3".
        if (mailSnippetModel.isConversation) {
            conversationCountView.setText(String.valueOf(mailSnippetModel.itemCount));
            conversationCountView.setVisibility(View.VISIBLE);
        } else {
            conversationCountView.setVisibility(View.GONE);
        }

        // Avatars load only under the new animation setting; the old setting never shows the
        // avatar. A cached bitmap for the address is set directly; otherwise loadAvatarV2 fetches
        // it with the name and loading flag.
        if (needNewAnimation) {
            if (receiverAddress != null) {
                Bitmap bitmap = AvatarImageView.getAvatarCache(appContext, receiverAddress);
                avatarView.setEmail(receiverAddress);
                if (bitmap != null) {
                    avatarView.setImageBitmap(bitmap);
                } else {
                    avatarView.loadAvatarV2(receiverAddress, receiverName, isLoading);
                }
            } else {
                avatarView.loadAvatar(null, null);
            }
        }

        // Encrypted mails show a fixed description instead of the snippet. The snippet is read
        // again from the model here, so the trimmed copy above is not what this block shows.
        boolean isEncryptSnippet = mailSnippetModel.isEncryptMail();

        if (snippetView != null) {
            if (isEncryptSnippet) {
                snippet = appContext.getString(UiResourceIds.alm_string_encrypt_mail_description);
            } else {
                snippet = mailSnippetModel.snippet;
            }
            // While the list is loading, an empty snippet shows only the placeholder. When not
            // loading, an empty snippet also calls setSyncWindow with the mail's account id, uid
            // and folder id before showing the placeholder.
            if (isLoading) {
                snippet = TextUtils.isEmpty(snippet) ? emptySubjectText : snippet;
                snippetView.setText(snippet);
            } else if (TextUtils.isEmpty(snippet)) {
                AlimeiSdkProxy.setSyncWindow(listDataSource.getName(), mailSnippetModel.accountId,
                        mailSnippetModel.uid, mailSnippetModel.folderId);
                snippetView.setText(emptySubjectText);
            } else {
                snippetView.setText(snippet);
            }
        }

        // A transition starts only when isEmpty() differs from the previous bind. The new setting
        // scales the avatar container; the old one runs a 200 ms AutoTransition on the whole
        // content wrapper, with its fade and bounds changes running together.
        if (lastEditMode != listDataSource.isEmpty()) {
            if (needNewAnimation) {
                TransitionManager.beginDelayedTransition(avatarContainer, new ScaleTransition());
            } else {
                TransitionSet set = new AutoTransition();
                set.setDuration(200);
                set.setOrdering(TransitionSet.ORDERING_TOGETHER);
                TransitionManager.beginDelayedTransition(contentContainer, set);
            }
        }

        // When isEmpty() is true the check icon replaces the avatar, and isFolderVisible(serverId)
        // picks the checked glyph in the theme color or the unchecked glyph in gray. Under the new
        // setting the avatar column stays visible in both states.
        if (needNewAnimation) {
            avatarContainer.setVisibility(View.VISIBLE);
            if (listDataSource.isEmpty()) {
                // 此处为选择模式
                avatarView.setVisibility(View.GONE);
                checkIcon.setVisibility(View.VISIBLE);

                if (listDataSource.isFolderVisible(mailSnippetModel.serverId)) {
                    checkIcon.setText(UiResourceIds.alm_icon_alimail_contact_check);
                    checkIcon.setTextColor(checkedTextColor);
                } else {
                    checkIcon.setText(UiResourceIds.alm_icon_alimail_contact_uncheck);
                    checkIcon.setTextColor(uncheckedTextColor);
                }
            } else {
                // 此处为普通模式
                avatarView.setVisibility(View.VISIBLE);
                checkIcon.setVisibility(View.GONE);
            }
        } else {
            // 此处为选择模式 - 老动画机制
            if (listDataSource.isEmpty()) {
                avatarContainer.setVisibility(View.VISIBLE);
                avatarView.setVisibility(View.GONE);
                checkIcon.setVisibility(View.VISIBLE);

                if (listDataSource.isFolderVisible(mailSnippetModel.serverId)) {
                    checkIcon.setText(UiResourceIds.alm_icon_alimail_contact_check);
                    checkIcon.setTextColor(checkedTextColor);
                } else {
                    checkIcon.setText(UiResourceIds.alm_icon_alimail_contact_uncheck);
                    checkIcon.setTextColor(uncheckedTextColor);
                }
            } else {
                checkIcon.setVisibility(View.GONE);
                avatarContainer.setVisibility(View.GONE);
            }
        }
        // Stored after the layout switch, so the next bind compares against this bind's state.
        lastEditMode = listDataSource.isEmpty();

    }

    /**
     * Sets the account without binding a mail: the account comes from the framework data store,
     * the tag displayer field is fetched once, and only for an account found there that is not a
     * common account. onBind runs last.
     */
    public void bindAccount(MailListDataSource listDataSource) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1194269121")) {
            change.ipc$dispatch("1194269121", new Object[]{this, listDataSource});
            return;
        }
        this.accountName = listDataSource.getName();
        this.account = FrameworkFacade.getDataStore().queryAccount(accountName);
        if (tagDisplayer == null && account != null && !account.isCommonAccount()) {
            tagDisplayer = MailFacade.getTagDisplayer(accountName);
        }
        onBind(listDataSource);
    }

    @Override
    protected void onDetachedFromWindow() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1376935808")) {
            change.ipc$dispatch("1376935808", new Object[]{this});
            return;
        }
        super.onDetachedFromWindow();
        // The next bind sets the mail again; until then updateTags would have no mail to read.
        currentMail = null;
    }

    @Override
    public void setActivated(boolean activated) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1275749032")) {
            change.ipc$dispatch("-1275749032", new Object[]{this, activated});
            return;
        }
        contentContainer.setActivated(activated);
    }

    @Override
    public void setBackgroundResource(int resid) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1254600062")) {
            change.ipc$dispatch("-1254600062", new Object[]{this, resid});
            return;
        }
        ThemeHelper.updateNightModeIfChanged(contentContainer.getContext());
        contentContainer.setBackgroundResource(resid);
    }

    /**
     * Filled once by bindAccount; updateTags fetches its own displayer instead of reading this
     * field.
     */
    private AbsTagDisplayer tagDisplayer;

    /**
     * Read at the top of most methods; when it supports a method's key, that call is forwarded to
     * ipc$dispatch.
     */
    private static transient IpChange $ipChange;

}
