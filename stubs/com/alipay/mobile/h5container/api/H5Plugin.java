/* Stand-in for the Nebula H5 container (not served by any registry): only the members the app calls. */
package com.alipay.mobile.h5container.api;

/** A JS-bridge plugin: declares its actions in onPrepare and answers them in handleEvent. */
public interface H5Plugin {
    /** Bridge actions of the mail app's own plugins. */
    interface MailEvents {
        String H5_AUDIT_DETAIL = "mailAuditDetail";
        String H5_GATEWAY_REQUEST = "mailGatewayRequest";
        String H5_MAIL_CONTACT_PICKER = "mailContactPicker";
        String H5_CHOOSE_FILE = "mailChooseFile";
    }

    void onPrepare(H5EventFilter filter);

    void onInitialize(H5CoreNode node);

    boolean interceptEvent(H5Event event, H5BridgeContext context);

    boolean handleEvent(H5Event event, H5BridgeContext context);

    void onRelease();
}
