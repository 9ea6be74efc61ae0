/*
 * Stand-in for the kakalib scan SDK's shop bar-code result bean (the SDK and its mtop parsers are not
 * served): the product's keyword and picture, and its offline and online prices as text with a
 * one-character unit at the end.
 */
package com.cyrarex.kakalib.api.beans;

import java.io.Serializable;

public class TBBarcodeResult implements Serializable {

    private String keyword;
    private String pic;
    private String offline;
    private String online;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getOffline() {
        return offline;
    }

    public void setOffline(String offline) {
        this.offline = offline;
    }

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }
}
