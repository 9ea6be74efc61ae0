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

    private ResourceIds() {
    }
}
