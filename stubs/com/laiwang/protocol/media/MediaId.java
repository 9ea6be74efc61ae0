package com.laiwang.protocol.media;

/**
 * Stand-in for the Laiwang protocol's media id (the protocol library is not served): where a
 * picture lies and its pixel size.
 */
public class MediaId {
    private final String path;
    private final int width;
    private final int height;

    public MediaId(String path, int width, int height) {
        this.path = path;
        this.width = width;
        this.height = height;
    }

    public String getPath() {
        return path;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
