/*
 * Stand-in for the kakalib scan SDK's settings (the SDK is not served): the host app sets them before a scan.
 * Defaults: the SDK's own loading dialog, no start animation, no custom start layout.
 */
package com.cyrarex.kakalib.util;

public class KaKaLibConfig {
    public static boolean useSystemProgressDialog = false;
    public static boolean needInitAnim = false;
    public static int initLayoutId = 0;
}
