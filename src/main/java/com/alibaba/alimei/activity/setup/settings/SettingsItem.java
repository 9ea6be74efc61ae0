package com.alibaba.alimei.activity.setup.settings;

import com.alibaba.alimei.sdk.model.contact.EmailOpenIdsModel;

/**
 * One row of the group member list: a title row (model null) heading the members who can or
 * cannot chat, or an item row holding one member.
 */
public class SettingsItem {

    public enum ItemType {
        Title, Item
    }

    public final EmailOpenIdsModel model;
    public final ItemType type;
    private boolean canChat;

    public SettingsItem(EmailOpenIdsModel model, ItemType type) {
        this.model = model;
        this.type = type;
    }

    public void setCanChat(boolean canChat) {
        this.canChat = canChat;
    }

    public boolean isCanChat() {
        return canChat;
    }
}
