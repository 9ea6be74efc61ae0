/*
 * Plain holder of page width, font size, scale and content settings; each number starts at its
 * DEFAULT_ constant, while content, mailServerId and both flags start null or false.
 */
package com.alibaba.alimei.widget.mail;

public class TitleBarJsConfig {

    public static final float DEFAULT_PAGE_WIDTH = 360;
    public static final float DETAULT_FONT_SIZE = 18;
    public static final float DEFAULT_SCALE = 1;
    
    public static final float DEFAULT_CONTENT_WIDTH = 0;
    
    public float contentWidth = DEFAULT_CONTENT_WIDTH;
    public float pageWidth = DEFAULT_PAGE_WIDTH;
    public float fontSize = DETAULT_FONT_SIZE;
    public float scale = DEFAULT_SCALE;
    public String content;
    public boolean tableFix;
    public boolean contentNull;
    
    public String mailServerId;

}
