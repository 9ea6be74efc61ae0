package com.alibaba.alimei.ui.calendar.library.fragment

/**
 * The mail the event screen composes about an event: a reply to the organizer, a reply to all, or
 * a forward.
 */
internal enum class ActionSendMail {
    Reply,
    ReplyAll,
    Forward
}
