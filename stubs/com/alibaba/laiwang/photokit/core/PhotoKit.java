package com.alibaba.laiwang.photokit.core;

import android.content.Context;

/**
 * Stand-in for the Laiwang photokit's sizing rules (the kit is not served): a chat picture is
 * shown inside a frame of 60 to 140 dp a side (on the screen's density), keeping its aspect ratio.
 */
public class PhotoKit {
    private static PhotoKit sInstance;
    private final Context context;
    private boolean initialized;

    private PhotoKit(Context context) {
        this.context = context;
    }

    public static synchronized PhotoKit getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PhotoKit(context == null ? null : context.getApplicationContext());
        }
        return sInstance;
    }

    public void init() {
        initialized = true;
    }

    /** The frame a picture of this size is shown in; null for a picture with no size. */
    public static Frame getFrame(Context context, Size original) {
        if (original == null || original.getWidth() <= 0 || original.getHeight() <= 0) {
            return null;
        }
        float density = context == null ? 1f : context.getResources().getDisplayMetrics().density;
        return new Frame(new Size((int) (140 * density), (int) (140 * density)),
                new Size((int) (60 * density), (int) (60 * density)));
    }

    /** The original scaled into the frame: no side above the frame's, none below its minimum. */
    public static Size fit(Frame frame, Size original) {
        Size fitted = fit(frame.getSize(), original);
        Size min = frame.getMinSize();
        if (fitted.getWidth() < min.getWidth() && fitted.getHeight() < min.getHeight()) {
            float scale = Math.min(min.getWidth() / (float) Math.max(1, fitted.getWidth()),
                    min.getHeight() / (float) Math.max(1, fitted.getHeight()));
            fitted = new Size(Math.round(fitted.getWidth() * scale), Math.round(fitted.getHeight() * scale));
        }
        return fitted;
    }

    /** The original scaled down (never up) to fit into the bound, keeping its aspect ratio. */
    public static Size fit(Size bound, Size original) {
        if (original.getWidth() <= 0 || original.getHeight() <= 0) {
            return bound;
        }
        float scale = Math.min(1f, Math.min(bound.getWidth() / (float) original.getWidth(),
                bound.getHeight() / (float) original.getHeight()));
        return new Size(Math.max(1, Math.round(original.getWidth() * scale)),
                Math.max(1, Math.round(original.getHeight() * scale)));
    }

    public static class Size {
        private final int width;
        private final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    public static class Frame {
        private final Size size;
        private final Size minSize;

        public Frame(Size size, Size minSize) {
            this.size = size;
            this.minSize = minSize;
        }

        public Size getSize() {
            return size;
        }

        public Size getMinSize() {
            return minSize;
        }
    }
}
