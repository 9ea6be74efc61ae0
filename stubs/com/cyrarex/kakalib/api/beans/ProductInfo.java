/*
 * Stand-in for the kakalib scan SDK's product bean (the SDK and its mtop parsers are not served): a
 * scanned product's bar code, title, picture, search keyword and its counter and online prices.
 */
package com.cyrarex.kakalib.api.beans;

import java.io.Serializable;

public class ProductInfo implements Serializable {

    private String barcode;
    private String title;
    private String pic;
    private String keyword;
    private float offLinePrice;
    private float onLinePrice;

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public float getOffLinePrice() {
        return offLinePrice;
    }

    public void setOffLinePrice(float offLinePrice) {
        this.offLinePrice = offLinePrice;
    }

    public float getOnLinePrice() {
        return onLinePrice;
    }

    public void setOnLinePrice(float onLinePrice) {
        this.onLinePrice = onLinePrice;
    }
}
