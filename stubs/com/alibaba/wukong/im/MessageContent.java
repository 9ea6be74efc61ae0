package com.alibaba.wukong.im;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for the WuKong IM SDK's message bodies (the IM SDK can't be had). Types: 1 text,
 * 2 image, 3 audio.
 */
public abstract class MessageContent implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_AUDIO = 3;

    private final int type;

    MessageContent(int type) {
        this.type = type;
    }

    public int type() {
        return type;
    }

    public static class TextContent extends MessageContent {
        private static final long serialVersionUID = 1L;
        private final String text;
        private final Map<Long, String> atOpenIds;

        TextContent(String text, Map<Long, String> atOpenIds) {
            super(TYPE_TEXT);
            this.text = text;
            this.atOpenIds = atOpenIds == null ? Collections.<Long, String>emptyMap() : atOpenIds;
        }

        public String text() {
            return text;
        }

        public Map<Long, String> atOpenIds() {
            return atOpenIds;
        }
    }

    public static class ImageContent extends MessageContent {
        private static final long serialVersionUID = 1L;
        private final String url;
        private final int width;
        private final int height;

        ImageContent(String url, int width, int height) {
            super(TYPE_IMAGE);
            this.url = url;
            this.width = width;
            this.height = height;
        }

        public String url() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    public static class AudioContent extends MessageContent {
        private static final long serialVersionUID = 1L;
        private final String url;
        private final long duration;

        AudioContent(String url, long duration) {
            super(TYPE_AUDIO);
            this.url = url;
            this.duration = duration;
        }

        public String url() {
            return url;
        }

        public long duration() {
            return duration;
        }
    }
}
