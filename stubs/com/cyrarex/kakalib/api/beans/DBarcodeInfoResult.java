/*
 * Stand-in for the kakalib scan SDK's URL check result bean (the SDK and its mtop parsers are not
 * served): the checked content and whether the URL is on the black or the white list.
 */
package com.cyrarex.kakalib.api.beans;

import java.io.Serializable;

public class DBarcodeInfoResult implements Serializable {

    private String content;
    private boolean urlBlack;
    private boolean urlWhite;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isUrlBlack() {
        return urlBlack;
    }

    public void setUrlBlack(boolean urlBlack) {
        this.urlBlack = urlBlack;
    }

    public boolean isUrlWhite() {
        return urlWhite;
    }

    public void setUrlWhite(boolean urlWhite) {
        this.urlWhite = urlWhite;
    }
}
