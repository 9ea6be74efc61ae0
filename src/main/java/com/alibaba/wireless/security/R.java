package com.alibaba.wireless.security;

public final class R {

    public static final class string {
        public static final int app_name = 2131821878;

        private string() {
        }
    }

    private R() {
    }
}
