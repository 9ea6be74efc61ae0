/*
 * Forwards mail-feature analytics events to the user-track listener held by ArtifactRegistry, with
 * one public static method per UI action and a fixed event id for each. Mail screen actions go
 * through trackMail to trackMailWithParams, which sends a page event on page "mail". Widget
 * actions go through trackWidget to trackGeneric, which sends a custom event with no page name.
 * Nearly every method first checks $ipChange; when AndroidInstantRuntime.support accepts that
 * method's key, the call goes to ipc$dispatch and the local body is skipped. No other state is
 * kept, every shown call passes null parameters, and no tracking failure reaches the caller.
 */
package app.bodyscale;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.Map;

import app.context2.ArtifactRegistry;
import app.control.EventListener;

/**
 * 邮件功能专用埋点
 */
public class MailTracker {

    /**
     * Patch hook shared by every guarded method. This class never writes it; it only copies it
     * into a local and asks AndroidInstantRuntime.support whether to delegate.
     */
    private static transient IpChange $ipChange;


    // ==================== 内部工具方法 ====================

    /**
     * 邮件页面下事件埋点，页面名为 mail
     */
    private static void trackMailWithParams(String eventId, Map<String, String> params) {
        // Copying the field into a local makes the support check and the dispatch below use one
        // reference, even if the field is replaced between the two calls.
        IpChange change = $ipChange;
        // The key string is passed unchanged to both support and ipc$dispatch, so the two must
        // match. Each method carries its own key, which lets a patch take over one method without
        // touching the others.
        if (AndroidInstantRuntime.support(change, "2054102484")) {
            // Arguments are boxed in declaration order, eventId then params. The early return
            // keeps the body below from sending the event a second time.
            change.ipc$dispatch("2054102484", new Object[]{eventId, params});
            return;
        }

        // With no registered context the event is dropped silently. Nothing is queued or retried,
        // so events fired before the registry holds a context are lost.
        if (ArtifactRegistry.getContext() == null) {
            return;
        }
        // Catching Throwable covers errors as well as exceptions, from getUserTrack and from the
        // send. A broken tracker therefore cannot interrupt the UI action that fired the event.
        try {
            EventListener userTrack = ArtifactRegistry.getUserTrack();
            // A null tracker also drops the event, and the caller gets no signal.
            if (userTrack != null) {
                // The page name is the literal "mail" for every event routed here, and params pass
                // through as given; the only caller, trackMail, passes null. Example:
                // onMailListScan ends here as sendPageEvent("mail", "mail_list_scan", null).
                userTrack.sendPageEvent("mail", eventId, params);
            }
        } catch (Throwable ignored) {
            // 埋点不得影响主流程
        }
    }

    /**
     * 通用事件埋点
     */
    private static void trackGeneric(String eventId, Map<String, String> params) {
        // Same patch check as trackMailWithParams but with its own key, so the custom-event path
        // can be replaced independently of the page-event path.
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-174016063")) {
            change.ipc$dispatch("-174016063", new Object[]{eventId, params});
            return;
        }

        // Same rule as the page-event path: no context means no event and no error.
        if (ArtifactRegistry.getContext() == null) {
            return;
        }
        try {
            EventListener userTrack = ArtifactRegistry.getUserTrack();
            if (userTrack != null) {
                // Unlike trackMailWithParams, this sends a custom event with no page name, so
                // widget events are not attributed to page "mail". Example: onWidgetEnable reaches
                // sendCustomEvent("mail_widget_enable", null).
                userTrack.sendCustomEvent(eventId, params);
            }
        } catch (Throwable ignored) {
            // 埋点不得影响主流程
        }
    }

    /** 关注按钮 */
    public static void onMailDetailFollowClick() {
        // The argument array is empty because the method takes no parameters. Once a patch takes
        // over, only the patch decides what, if anything, is tracked.
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1086554938")) {
            change.ipc$dispatch("1086554938", new Object[]{});
            return;
        }

        // Trace with no patch taking over: the call passes three guards (here, trackMail,
        // trackMailWithParams) and ends as a "mail" page event with id "mail_detail_follow_click"
        // and null params.
        trackMail("mail_detail_follow_click");
    }

    /** 邮件列表打开文件夹列表 */
    public static void onMailListOpenFolderList() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1121647124")) {
            change.ipc$dispatch("-1121647124", new Object[]{});
            return;
        }

        // Event ids are sent exactly as written. Changing a string changes which analytics key
        // receives the count.
        trackMail("mail_list_open_folder_list");
    }

    /** 转发按钮点击 */
    public static void onMailDetailForwardClick() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-70271274")) {
            change.ipc$dispatch("-70271274", new Object[]{});
            return;
        }

        // onMailDetailMoreForwardClick reports a separate id for forwarding from the more menu, so
        // the two entry points are counted apart.
        trackMail("mail_detail_forward_click");
    }

    /** 邮件列表扫一扫按钮点击 */
    public static void onMailListScan() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-777706349")) {
            change.ipc$dispatch("-777706349", new Object[]{});
            return;
        }

        // Reaches sendPageEvent("mail", "mail_list_scan", null) only when no guard delegates and
        // both a context and a tracker are present.
        trackMail("mail_list_scan");
    }

    /** 添加标签 */
    public static void onMailDetailMoreAddTag() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1117990775")) {
            change.ipc$dispatch("1117990775", new Object[]{});
            return;
        }

        // The more-menu actions share the prefix mail_detail_more_. That prefix is what separates
        // them from similar actions fired elsewhere on the detail page.
        trackMail("mail_detail_more_add_tag");
    }

    /** 搜索按钮点击 */
    public static void onMailListSearch() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-700315010")) {
            change.ipc$dispatch("-700315010", new Object[]{});
            return;
        }

        // Separate from onMailSearchEnter, which reports "mailsearch_enter". Each is counted under
        // its own id.
        trackMail("mail_list_search");
    }

    /** 邮件详情更多按钮点击 */
    public static void onMailDetailMoreClick() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-823505442")) {
            change.ipc$dispatch("-823505442", new Object[]{});
            return;
        }

        // Opening the more menu is tracked apart from the item chosen in it, so one use of the
        // menu can produce two events.
        trackMail("mail_detail_more_click");
    }

    /** 邮件列表滑动移动按钮 */
    public static void onMailListSwipMove() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1940750800")) {
            change.ipc$dispatch("1940750800", new Object[]{});
            return;
        }

        // Swipe actions on the list share the mail_list_swip_ prefix; the string is sent as
        // written.
        trackMail("mail_list_swip_move");
    }

    /** 邮件详情更多菜单完成按钮点击 */
    public static void onMailDetailMoreTokenComplete() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "485366071")) {
            change.ipc$dispatch("485366071", new Object[]{});
            return;
        }

        // Distinct from onMailListSwipTokenComplete and onMailListEditTokenComplete, which report
        // completion from the list swipe and from edit mode.
        trackMail("mail_detail_more_token_complete");
    }

    /** 邮件列表滑动完成按钮 */
    public static void onMailListSwipTokenComplete() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-4136553")) {
            change.ipc$dispatch("-4136553", new Object[]{});
            return;
        }

        // This is the list swipe variant of completion. The detail-page variant is
        // onMailDetailMoreTokenComplete.
        trackMail("mail_list_swip_token_complete");
    }

    /** 删除 */
    public static void onMailDetailMoreDeleteClick() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-261676055")) {
            change.ipc$dispatch("-261676055", new Object[]{});
            return;
        }

        // Sends mail_detail_more_delete_click. onMailDetailMoreTrashMailClick and
        // onMailDetailMoreTrashMailClick2 send two further, different ids.
        trackMail("mail_detail_more_delete_click");
    }

    /** 邮件列表滑动关注按钮 */
    public static void onMailListSwipTokenFollow() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "54814431")) {
            change.ipc$dispatch("54814431", new Object[]{});
            return;
        }

        // The follow and unfollow swipe events are separate ids, so each direction is counted on
        // its own.
        trackMail("mail_list_swip_token_follow");
    }

    /** 邮件详情更多菜单关注按钮点击 */
    public static void onMailDetailMoreTokenFollow() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1092455441")) {
            change.ipc$dispatch("-1092455441", new Object[]{});
            return;
        }

        // More-menu counterpart of onMailListSwipTokenFollow, counted under a detail-page id.
        trackMail("mail_detail_more_token_follow");
    }

    /** 邮件列表滑动取消关注按钮 */
    public static void onMailListSwipTokenUnfollow() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1863216762")) {
            change.ipc$dispatch("-1863216762", new Object[]{});
            return;
        }

        // Pairs with onMailListSwipTokenFollow; both go to page "mail".
        trackMail("mail_list_swip_token_unfollow");
    }

    /** 转发按钮点击 */
    public static void onMailDetailMoreForwardClick() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1099883713")) {
            change.ipc$dispatch("1099883713", new Object[]{});
            return;
        }

        // The id spelled here differs from the "forward" in onMailDetailForwardClick. Both strings
        // go out exactly as written, so they land under separate keys.
        trackMail("mail_detail_more_foward_click");
    }

    /** 邮件列表标为重要按钮点击 */
    public static void onMailListTokenImportant() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-214142721")) {
            change.ipc$dispatch("-214142721", new Object[]{});
            return;
        }

        // List-level mark-important. The detail-menu and edit-mode variants report their own ids.
        trackMail("mail_list_token_important");
    }

    /** 移动按钮点击 */
    public static void onMailDetailMoreMoveClick() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1865264207")) {
            change.ipc$dispatch("1865264207", new Object[]{});
            return;
        }

        // Detail more-menu move. Swipe move and edit-mode move are reported by onMailListSwipMove
        // and onMailListEditTokenMove.
        trackMail("mail_detail_more_move_click");
    }

    /** 撤回按钮点击：mail/mail_parti_revoke_click */
    public static void onMailPartiRevokeClick() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "266366942")) {
            change.ipc$dispatch("266366942", new Object[]{});
            return;
        }

        // Revoke from the participant area. onMailDetailMoreRevokeMailClick reports a separate id
        // from the more menu.
        trackMail("mail_parti_revoke_click");
    }

    /** 重新编辑按钮点击 */
    public static void onMailDetailMoreReeditClick() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1331521797")) {
            change.ipc$dispatch("-1331521797", new Object[]{});
            return;
        }

        // Page event on "mail" with null params, like every trackMail caller.
        trackMail("mail_detail_more_reedit_click");
    }

    /** 标为垃圾邮件：mail/mailaction_spam */
    public static void onMailActionSpam() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1845762892")) {
            change.ipc$dispatch("1845762892", new Object[]{});
            return;
        }

        // The id has no mail_ prefix, but it still goes to page "mail" because it is routed
        // through trackMail.
        trackMail("mailaction_spam");
    }

    /** 全部回复按钮点击 */
    public static void onMailDetailMoreReplyAllClick() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1662715819")) {
            change.ipc$dispatch("-1662715819", new Object[]{});
            return;
        }

        // onMailDetailMoreReplyAllTap sends this same id.
        trackMail("mail_detail_more_reply_all_click");
    }

    /** [小组件]禁用：mail/mail_widget_disable */
    public static void onWidgetDisable() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "791091004")) {
            change.ipc$dispatch("791091004", new Object[]{});
            return;
        }

        // Widget events take the trackWidget route, which sends a custom event with no page name,
        // even though the id starts with mail_.
        trackWidget("mail_widget_disable");
    }

    /**
     * Reports the same id as onMailDetailMoreReplyAllClick, so collected data cannot tell the two
     * entry points apart; only the patch key differs.
     */
    public static void onMailDetailMoreReplyAllTap() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1066718206")) {
            change.ipc$dispatch("1066718206", new Object[]{});
            return;
        }

        trackMail("mail_detail_more_reply_all_click");
    }

    /** [小组件]启用：mail/mail_widget_enable */
    public static void onWidgetEnable() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-276870781")) {
            change.ipc$dispatch("-276870781", new Object[]{});
            return;
        }

        // Sent as sendCustomEvent("mail_widget_enable", null) when nothing delegates.
        trackWidget("mail_widget_enable");
    }

    /** 回复按钮点击 */
    public static void onMailDetailMoreReplyClick() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1321803686")) {
            change.ipc$dispatch("1321803686", new Object[]{});
            return;
        }

        // Single reply from the more menu. Reply-all has its own ids.
        trackMail("mail_detail_more_reply_click");
    }

    /** [小组件]刷新：mail/mail_widget_refresh */
    public static void onWidgetRefresh() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "2088156777")) {
            change.ipc$dispatch("2088156777", new Object[]{});
            return;
        }

        // Custom event, not a page event, so it carries no "mail" page name.
        trackWidget("mail_widget_refresh");
    }

    /** 撤销邮件按钮点击 */
    public static void onMailDetailMoreRevokeMailClick() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-570416869")) {
            change.ipc$dispatch("-570416869", new Object[]{});
            return;
        }

        // Revoke from the more menu, counted apart from onMailPartiRevokeClick.
        trackMail("mail_detail_more_revoke_mail_click");
    }

    /** [小组件]桌面移除小组件：mail/mail_widget_remove */
    public static void onWidgetRemove() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1637157602")) {
            change.ipc$dispatch("1637157602", new Object[]{});
            return;
        }

        // Widget removal goes through trackWidget like the other widget events, so it is gated by
        // the same context and tracker checks.
        trackWidget("mail_widget_remove");
    }

    /** 撤回翻译按钮点击 */
    public static void onMailDetailMoreRevokeTranslate() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1207408996")) {
            change.ipc$dispatch("1207408996", new Object[]{});
            return;
        }

        // Distinct from onMailDetailMoreTranslate, which reports starting translation rather than
        // revoking it.
        trackMail("mail_detail_more_revoke_translate");
    }

    /** [小组件]写邮件按钮点击：mail/mail_widget_write_mail */
    public static void onWidgetWriteMail() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1480626835")) {
            change.ipc$dispatch("-1480626835", new Object[]{});
            return;
        }

        // Custom event via trackGeneric. Four patch keys can intercept it on the way: this
        // method's, trackWidget's, trackGeneric's, and none further.
        trackWidget("mail_widget_write_mail");
    }

    /** 标为钓鱼邮件按钮点击 */
    public static void onMailDetailMoreFishingMailClick() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-115300641")) {
            change.ipc$dispatch("-115300641", new Object[]{});
            return;
        }

        // The id contains "this_fishing_mail", which is different wording from the method name;
        // the string is what gets counted.
        trackMail("mail_detail_more_this_fishing_mail_click");
    }

    /** [小组件]阅读邮件按钮点击：mail/mail_widget_read_mail */
    public static void onWidgetReadMail() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-898232454")) {
            change.ipc$dispatch("-898232454", new Object[]{});
            return;
        }

        // Same widget path: trackWidget, then trackGeneric, then sendCustomEvent with null params.
        trackWidget("mail_widget_read_mail");
    }

    /** 删除邮件按钮点击 */
    public static void onMailDetailMoreTrashMailClick() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "507857613")) {
            change.ipc$dispatch("507857613", new Object[]{});
            return;
        }

        // Sends mail_detail_more_this_trash_mail_click. onMailDetailMoreTrashMailClick2 sends
        // mail_detail_more_trash_mail_click, so the two are separate keys.
        trackMail("mail_detail_more_this_trash_mail_click");
    }

    /** [小组件]跳转到小组件应用邮件列表：mail/mail_widget_to_mail_list */
    public static void onWidgetToMailList() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1126466163")) {
            change.ipc$dispatch("-1126466163", new Object[]{});
            return;
        }

        // Widget navigation to the mail list, sent as a custom event rather than on page "mail".
        trackWidget("mail_widget_to_mail_list");
    }

    /** 邮件详情更多菜单标为重要按钮点击 */
    public static void onMailDetailMoreTokenImportant() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "61420903")) {
            change.ipc$dispatch("61420903", new Object[]{});
            return;
        }

        // More-menu mark-important, separate from list and edit-mode variants.
        trackMail("mail_detail_more_token_important");
    }

    /** 邮件详情更多菜单标为已读按钮 */
    public static void onMailDetailMoreTokenRead() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1451780971")) {
            change.ipc$dispatch("1451780971", new Object[]{});
            return;
        }

        // The read and unread more-menu actions are separate ids; see onMailDetailMoreTokenUnread.
        trackMail("mail_detail_more_token_read");
    }

    /** 邮件详情更多菜单取消关注按钮点击 */
    public static void onMailDetailMoreTokenUnfollow() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-46305953")) {
            change.ipc$dispatch("-46305953", new Object[]{});
            return;
        }

        // Pairs with onMailDetailMoreTokenFollow.
        trackMail("mail_detail_more_token_unfollow");
    }

    /** 邮件详情更多菜单标为未读按钮点击 */
    public static void onMailDetailMoreTokenUnread() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1695992452")) {
            change.ipc$dispatch("1695992452", new Object[]{});
            return;
        }

        // Counterpart of onMailDetailMoreTokenRead.
        trackMail("mail_detail_more_token_unread");
    }

    /** 翻译按钮点击 */
    public static void onMailDetailMoreTranslate() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1010231946")) {
            change.ipc$dispatch("1010231946", new Object[]{});
            return;
        }

        // Pairs with onMailDetailMoreRevokeTranslate.
        trackMail("mail_detail_more_translate");
    }

    /** 删除邮件按钮点击 */
    public static void onMailDetailMoreTrashMailClick2() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "102676811")) {
            change.ipc$dispatch("102676811", new Object[]{});
            return;
        }

        // The id lacks the "this_" segment that onMailDetailMoreTrashMailClick uses, which keeps
        // the two counts apart.
        trackMail("mail_detail_more_trash_mail_click");
    }

    /** 添加短语按钮点击 */
    public static void onMailDetailQuickReplyAddCommonPhraseClick() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-342543205")) {
            change.ipc$dispatch("-342543205", new Object[]{});
            return;
        }

        // The id string is kept as written ("pharse"). Analytics groups by this exact text, so
        // editing it would start a new key.
        trackMail("mail_detail_quick_reply_add_common_pharse_click");
    }

    /** 点击快捷回复部分 */
    public static void onMailDetailQuickReplyClick() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "484951686")) {
            change.ipc$dispatch("484951686", new Object[]{});
            return;
        }

        // Quick-reply events share the prefix mail_detail_quick_reply_ and all go to page "mail".
        trackMail("mail_detail_quick_reply_click");
    }

    /** 点击放大按钮 */
    public static void onMailDetailQuickReplyExpandClick() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1034979200")) {
            change.ipc$dispatch("-1034979200", new Object[]{});
            return;
        }

        // Expand action inside quick reply, reported on its own id.
        trackMail("mail_detail_quick_reply_expand_click");
    }

    /**
     * Funnels every page-level mail event into trackMailWithParams with null params. Its own patch
     * guard lets a patch change all mail page events at once, even for callers whose own guard did
     * not delegate.
     */
    private static void trackMail(String eventId) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1392096879")) {
            change.ipc$dispatch("-1392096879", new Object[]{eventId});
            return;
        }

        // Passing null here means no mail page event carries parameters; to add some, a caller
        // would need to use trackMailWithParams directly.
        trackMailWithParams(eventId, null);
    }

    /** 切换发信邮箱 */
    public static void onMailDetailQuickReplyPickSenderClick() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1243468572")) {
            change.ipc$dispatch("1243468572", new Object[]{});
            return;
        }

        // Sender switch inside quick reply. The compose page reports onMailComposePickSender
        // instead.
        trackMail("mail_detail_quick_reply_pick_sender_click");
    }

    /** 快捷回复回复按钮点击 */
    public static void onMailDetailQuickReplyReplyClick() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "455397374")) {
            change.ipc$dispatch("455397374", new Object[]{});
            return;
        }

        // Separate from onMailDetailMoreReplyClick; the quick-reply path uses its own prefix.
        trackMail("mail_detail_quick_reply_reply_click");
    }

    /**
     * Widget counterpart of trackMail: it routes to trackGeneric with null params, so widget ids
     * are sent as custom events. Its own key lets a patch take over all widget events in one
     * place.
     */
    private static void trackWidget(String eventId) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1399845188")) {
            change.ipc$dispatch("1399845188", new Object[]{eventId});
            return;
        }

        // Null params, matching trackMail. Widget events never carry parameters on this path.
        trackGeneric(eventId, null);
    }

    /** 选择常用短语 */
    public static void onMailDetailQuickReplySelectCommonPhraseClick() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1955470968")) {
            change.ipc$dispatch("-1955470968", new Object[]{});
            return;
        }

        // Uses the same "pharse" spelling as the add-phrase event. Both strings are sent exactly
        // as written.
        trackMail("mail_detail_quick_reply_select_common_pharse_click");
    }

    /** 点击发送按钮 */
    public static void onMailDetailQuickReplySendClick() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1100578222")) {
            change.ipc$dispatch("1100578222", new Object[]{});
            return;
        }

        // Send from quick reply; reported whether or not the send succeeds, since nothing here
        // checks the outcome.
        trackMail("mail_detail_quick_reply_send_click");
    }

    /** 写信页面展示：mail/mailcompose_view */
    public static void onMailComposeView() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1974395556")) {
            change.ipc$dispatch("1974395556", new Object[]{});
            return;
        }

        // Page-view events such as this one, maildetail_view and maillist_view use the _view
        // suffix without a separating mail_ prefix.
        trackMail("mailcompose_view");
    }

    /** 收件人点击 */
    public static void onMailDetailRecipientsClick() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1212548144")) {
            change.ipc$dispatch("1212548144", new Object[]{});
            return;
        }

        // The id is spelled "recipents" and sent exactly as written.
        trackMail("mail_detail_recipents_click");
    }

    /** 邮件详情页面展示：mail/maildetail_view */
    public static void onMailDetailView() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1152882531")) {
            change.ipc$dispatch("1152882531", new Object[]{});
            return;
        }

        // The detail page view is tracked like any click: a page event on "mail" with null params.
        trackMail("maildetail_view");
    }

    /** 全部标记为已读点击：mail/mail_list_more_all_read */
    public static void onMailListMoreAllRead() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1254764997")) {
            change.ipc$dispatch("-1254764997", new Object[]{});
            return;
        }

        // Mark-all-read from the list more menu; onMailListMore counts opening that menu.
        trackMail("mail_list_more_all_read");
    }

    /** 邮件列表页面展示：mail/maillist_view */
    public static void onMailListView() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "243264438")) {
            change.ipc$dispatch("243264438", new Object[]{});
            return;
        }

        // List page view, sent as sendPageEvent("mail", "maillist_view", null) when nothing
        // delegates.
        trackMail("maillist_view");
    }

    /** 批量操作按钮点击：mail/mail_list_more_batch */
    public static void onMailListMoreBatch() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "2116775262")) {
            change.ipc$dispatch("2116775262", new Object[]{});
            return;
        }

        // Entry to batch mode. Actions taken inside it report mail_list_edit_ ids.
        trackMail("mail_list_more_batch");
    }

    /** 搜索按钮点击：mail/mailsearch_enter */
    public static void onMailSearchEnter() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "609203884")) {
            change.ipc$dispatch("609203884", new Object[]{});
            return;
        }

        // Reported separately from onMailListSearch.
        trackMail("mailsearch_enter");
    }

    /** 取消按钮点击：mail/mail_list_edit_cancel */
    public static void onMailListEditCancel() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "462796154")) {
            change.ipc$dispatch("462796154", new Object[]{});
            return;
        }

        // Leaving edit mode without completing, counted apart from onMailListEditTokenComplete.
        trackMail("mail_list_edit_cancel");
    }

    /** 切换账户文件夹：mail/folder_list_account_folder_switch */
    public static void onFolderListAccountFolderSwitch() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-204098468")) {
            change.ipc$dispatch("-204098468", new Object[]{});
            return;
        }

        // Folder-list events use the folder_list_ prefix but are still page events on "mail".
        trackMail("folder_list_account_folder_switch");
    }

    /** 删除按钮点击：mail/mail_list_edit_token_delete */
    public static void onMailListEditTokenDelete() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "341068715")) {
            change.ipc$dispatch("341068715", new Object[]{});
            return;
        }

        // Edit-mode delete, separate from the detail-page delete ids.
        trackMail("mail_list_edit_token_delete");
    }

    /** 账号长按编辑：mail/folder_list_account_long_click */
    public static void onFolderListAccountLongClick() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1855338346")) {
            change.ipc$dispatch("-1855338346", new Object[]{});
            return;
        }

        // Long press on an account, not on a mail; onMailListLongClick covers the list body.
        trackMail("folder_list_account_long_click");
    }

    /** 关注按钮点击：mail/mail_list_edit_follow_click */
    public static void onMailListEditFollowClick() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-489710671")) {
            change.ipc$dispatch("-489710671", new Object[]{});
            return;
        }

        // Follow click in edit mode, separate from onMailListEditTokenFollow, which reports
        // another id.
        trackMail("mail_list_edit_follow_click");
    }

    /** 切换账户：mail/folder_list_account_switch */
    public static void onFolderListAccountSwitch() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1860013554")) {
            change.ipc$dispatch("-1860013554", new Object[]{});
            return;
        }

        // Account switch, counted apart from onFolderListAccountFolderSwitch, which reports
        // switching an account's folder.
        trackMail("folder_list_account_switch");
    }

    /** 移动按钮点击：mail/mail_list_edit_token_move */
    public static void onMailListEditTokenMove() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "6675601")) {
            change.ipc$dispatch("6675601", new Object[]{});
            return;
        }

        // Edit-mode move; swipe move and detail-menu move have their own ids.
        trackMail("mail_list_edit_token_move");
    }

    /** 点击增加账户按钮：mail/folder_list_add_account */
    public static void onFolderListAddAccount() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1393578727")) {
            change.ipc$dispatch("-1393578727", new Object[]{});
            return;
        }

        // Adding an account from the folder list; same page "mail" route.
        trackMail("folder_list_add_account");
    }

    /** 全选按钮点击：mail/mail_list_edit_select_all */
    public static void onMailListEditSelectAll() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1378211391")) {
            change.ipc$dispatch("1378211391", new Object[]{});
            return;
        }

        // Select-all in edit mode.
        trackMail("mail_list_edit_select_all");
    }

    /** 选择文件夹点击：mail/folder_list_folder_switch */
    public static void onFolderListFolderSwitch() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1778530831")) {
            change.ipc$dispatch("1778530831", new Object[]{});
            return;
        }

        // Plain folder selection, as opposed to the account-folder switch above.
        trackMail("folder_list_folder_switch");
    }

    /** 完成按钮点击：mail/mail_list_edit_token_complete */
    public static void onMailListEditTokenComplete() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-357153268")) {
            change.ipc$dispatch("-357153268", new Object[]{});
            return;
        }

        // Edit-mode completion, distinct from the swipe and detail-menu completion ids.
        trackMail("mail_list_edit_token_complete");
    }

    /** 邮箱设置点击：mail/folder_list_setting_click */
    public static void onFolderListSettingClick() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "2135169437")) {
            change.ipc$dispatch("2135169437", new Object[]{});
            return;
        }

        // Settings entry from the folder list, reported on page "mail".
        trackMail("folder_list_setting_click");
    }

    /** 关注按钮点击：mail/mail_list_edit_token_follow */
    public static void onMailListEditTokenFollow() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "2030686724")) {
            change.ipc$dispatch("2030686724", new Object[]{});
            return;
        }

        // Edit-mode follow token; see also onMailListEditFollowClick.
        trackMail("mail_list_edit_token_follow");
    }

    /** 标签卡片点击：mail/folder_list_tag_switch */
    public static void onFolderListTagSwitch() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-128629573")) {
            change.ipc$dispatch("-128629573", new Object[]{});
            return;
        }

        // Tag card selection in the folder list.
        trackMail("folder_list_tag_switch");
    }

    /** 标记按钮点击：mail/mail_list_edit_token_important */
    public static void onMailListEditTokenImportant() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1285850327")) {
            change.ipc$dispatch("-1285850327", new Object[]{});
            return;
        }

        // Edit-mode mark-important.
        trackMail("mail_list_edit_token_important");
    }

    /** 写信页添加照片：mail/mail_compose_attach_camera_click */
    public static void onMailComposeAttachCameraClick() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-653846946")) {
            change.ipc$dispatch("-653846946", new Object[]{});
            return;
        }

        // Compose attachment events share mail_compose_attach_; this one is for the camera source.
        trackMail("mail_compose_attach_camera_click");
    }

    /** 标为已读按钮点击：mail/mail_list_edit_token_read */
    public static void onMailListEditTokenRead() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "562959465")) {
            change.ipc$dispatch("562959465", new Object[]{});
            return;
        }

        // Edit-mode mark-read, paired with onMailListEditTokenUnread.
        trackMail("mail_list_edit_token_read");
    }

    /** 紧急按钮点击：mail/mail_compose_setting_emergency_click */
    public static void onMailComposeSettingEmergencyClick() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1768672905")) {
            change.ipc$dispatch("-1768672905", new Object[]{});
            return;
        }

        // Compose settings toggles share mail_compose_setting_ and are each counted on their own.
        trackMail("mail_compose_setting_emergency_click");
    }

    /** 取消关注按钮点击：mail/mail_list_edit_token_unfollow */
    public static void onMailListEditTokenUnfollow() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "187328349")) {
            change.ipc$dispatch("187328349", new Object[]{});
            return;
        }

        // Edit-mode unfollow, paired with onMailListEditTokenFollow.
        trackMail("mail_list_edit_token_unfollow");
    }

    /** 写信页添加附件：mail/mail_compose_attach_file_click */
    public static void onMailComposeAttachFileClick() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1157143093")) {
            change.ipc$dispatch("1157143093", new Object[]{});
            return;
        }

        // File attachment from compose, separate from the camera and image ids.
        trackMail("mail_compose_attach_file_click");
    }

    /** 标为未读按钮点击：mail/mail_list_edit_token_unread */
    public static void onMailListEditTokenUnread() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-2057950206")) {
            change.ipc$dispatch("-2057950206", new Object[]{});
            return;
        }

        // Edit-mode mark-unread.
        trackMail("mail_list_edit_token_unread");
    }

    /** 写信页添加图片：mail/mail_compose_attach_img_click */
    public static void onMailComposeAttachImgClick() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "2036758734")) {
            change.ipc$dispatch("2036758734", new Object[]{});
            return;
        }

        // Image attachment from compose.
        trackMail("mail_compose_attach_img_click");
    }

    /** 附件：mail/mail_list_filter_attach */
    public static void onMailListFilterAttach() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1768981841")) {
            change.ipc$dispatch("1768981841", new Object[]{});
            return;
        }

        // List filter choices share mail_list_filter_; opening the filter itself is
        // onMailListFilter.
        trackMail("mail_list_filter_attach");
    }

    /** 选择联系人：mail/mail_compose_pick_contacts */
    public static void onMailComposePickContacts() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1552264664")) {
            change.ipc$dispatch("-1552264664", new Object[]{});
            return;
        }

        // Contact picker opened from compose.
        trackMail("mail_compose_pick_contacts");
    }

    /** 筛选：mail/mail_list_filter */
    public static void onMailListFilter() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1236639822")) {
            change.ipc$dispatch("1236639822", new Object[]{});
            return;
        }

        // Opening the filter, counted apart from the individual filter choices.
        trackMail("mail_list_filter");
    }

    /** 切换发件人：mail/mail_compose_pick_sender */
    public static void onMailComposePickSender() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1264409610")) {
            change.ipc$dispatch("1264409610", new Object[]{});
            return;
        }

        // Compose sender switch; the quick-reply variant has its own id.
        trackMail("mail_compose_pick_sender");
    }

    /** 待处理：mail/mail_list_filter_followUp */
    public static void onMailListFilterFollowUp() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-935770726")) {
            change.ipc$dispatch("-935770726", new Object[]{});
            return;
        }

        // The id keeps the camel-case "followUp" exactly as written.
        trackMail("mail_list_filter_followUp");
    }

    /** 单发按钮点击：mail/mail_compose_setting_seperate_click */
    public static void onMailComposeSettingSeperateClick() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "633354299")) {
            change.ipc$dispatch("633354299", new Object[]{});
            return;
        }

        // The id spells "seperate" and is sent as written.
        trackMail("mail_compose_setting_seperate_click");
    }

    /** 标记：mail/mail_list_filter_important */
    public static void onMailListFilterImportant() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1475315474")) {
            change.ipc$dispatch("-1475315474", new Object[]{});
            return;
        }

        // Filter by important marks.
        trackMail("mail_list_filter_important");
    }

    /** 邮件设置按钮点击：mail/mail_compose_setting_click */
    public static void onMailComposeSettingClick() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-162960010")) {
            change.ipc$dispatch("-162960010", new Object[]{});
            return;
        }

        // Opening compose settings, tracked apart from the individual setting toggles.
        trackMail("mail_compose_setting_click");
    }

    /** 未读：mail/mail_list_filter_unread */
    public static void onMailListFilterUnread() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1519481763")) {
            change.ipc$dispatch("-1519481763", new Object[]{});
            return;
        }

        // Filter by unread.
        trackMail("mail_list_filter_unread");
    }

    /** 定时按钮点击：mail/mail_compose_setting_timed_sending_click */
    public static void onMailComposeSettingTimedSendingClick() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1423159369")) {
            change.ipc$dispatch("-1423159369", new Object[]{});
            return;
        }

        // Timed-sending toggle in compose settings.
        trackMail("mail_compose_setting_timed_sending_click");
    }

    /** 邮件列表主体长按：mail/mail_list_long_click */
    public static void onMailListLongClick() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-262294126")) {
            change.ipc$dispatch("-262294126", new Object[]{});
            return;
        }

        // Long press on the list body. Account long press is onFolderListAccountLongClick.
        trackMail("mail_list_long_click");
    }

    /** 邮件详情关闭安全提醒按钮点击 */
    public static void onMailDetailCloseSecurityReminder() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1796772357")) {
            change.ipc$dispatch("-1796772357", new Object[]{});
            return;
        }

        // Closing the security reminder on the detail page; a page event with null params.
        trackMail("mail_detail_close_security_reminder");
    }

    /** 列表部分更多按钮点击：mail/mail_list_more */
    public static void onMailListMore() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1599323797")) {
            change.ipc$dispatch("-1599323797", new Object[]{});
            return;
        }

        // Opening the list more menu; its items, such as all-read and batch, report their own ids.
        trackMail("mail_list_more");
    }

    /** 邮件详情删除邮件按钮点击 */
    public static void onMailDetailDeleteClick() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1917334324")) {
            change.ipc$dispatch("1917334324", new Object[]{});
            return;
        }

        // Direct delete on the detail page, separate from the more-menu delete and trash ids.
        trackMail("mail_detail_delete_click");
    }

    /** 邮件列表新邮件按钮点击：mail/mail_list_new_mail */
    public static void onMailListNewMail() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "575599323")) {
            change.ipc$dispatch("575599323", new Object[]{});
            return;
        }

        // New-mail button on the list, separate from the widget write-mail event, which goes out
        // as a custom event.
        trackMail("mail_list_new_mail");
    }

    /** 邮件详情更多菜单的条目点击 */
    public static void onMoreMenuItemClick() {
        // Unlike the methods above, this one and the next two have no patch guard of their own, so
        // they cannot be intercepted at this level. trackMail's guard and the registry checks
        // still apply.
        trackMail("mail_detail_more_menu_item_click");
    }

    /** 邮件详情举报垃圾邮件 */
    public static void onReportSpamClick() {
        // Reports spam from the detail page. onMailActionSpam sends the separate id
        // mailaction_spam.
        trackMail("mail_detail_report_spam_click");
    }

    /** 邮件详情信任发件人 */
    public static void onTrustSenderClick() {
        // Same route as every trackMail caller; if the context or tracker is missing, the event is
        // dropped silently.
        trackMail("mail_detail_trust_sender_click");
    }
}
