package com.alibaba.doraemon;

import com.alibaba.doraemon.image.ImageMagician;

/**
 * Stand-in for the Doraemon SDK's artifact lookup (the SDK is not served): "IMAGE" is the image
 * loader stand-in; no other artifact is held.
 */
public class Doraemon {
    public static final String ARTIFACT_IMAGE = "IMAGE";

    public static Object getArtifact(String name) {
        return ARTIFACT_IMAGE.equals(name) ? ImageMagician.getInstance() : null;
    }
}
