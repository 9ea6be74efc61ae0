package com.alibaba.alimei.eas.jni;

/**
 * Whether the body of an EasMail has been fetched from the server.
 */
public enum EasBodyLoadFlag {

    UNLOADED,
    LOADED;
}
