/*
 * Exposes layout, view and drawable ids from the app's R class through nested holders, one per
 * resource kind. Each field takes its R id under the same name. Every holder, and the outer class,
 * has only a private constructor, so none can be instantiated.
 */
package com.alibaba.mail.base.component;

import com.alibaba.cloudmail.R;

/**
 * Resources of the base library's test screens, under the names their code uses.
 */
public final class ResourceIds {

    public static final class LayoutIds {
        public static final int activity_main = R.layout.activity_main;

        private LayoutIds() {
        }
    }

    /**
     * Each view id field has the same name as its R id, so code reads the same whichever class it
     * goes through.
     */
    public static final class ViewIds {
        public static final int action_view = R.id.action_view;
        public static final int desc_view = R.id.desc_view;
        public static final int custom_dialog = R.id.custom_dialog;
        public static final int menu_dialog = R.id.menu_dialog;
        public static final int slide_from_top = R.id.slide_from_top;
        public static final int slide_from_bottom = R.id.slide_from_bottom;
        public static final int menu = R.id.menu;
        public static final int home = R.id.home;
        public static final int richedit = R.id.richedit;
        public static final int login = R.id.login;

        private ViewIds() {
        }
    }

    /**
     * Each icon id comes from R.drawable under the identical name.
     */
    public static final class DrawableIds {
        public static final int base_icon_back = R.drawable.base_icon_back;
        public static final int base_icon_send = R.drawable.base_icon_send;
        public static final int base_icon_inbox = R.drawable.base_icon_inbox;

        private DrawableIds() {
        }
    }

    private ResourceIds() {
    }
}
