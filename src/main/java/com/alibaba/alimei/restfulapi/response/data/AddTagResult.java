package com.alibaba.alimei.restfulapi.response.data;

/**
 * Answer of adding a mail tag: the id the server gave the tag and its colour.
 */
public class AddTagResult {

    private String id;

    private String color;

    public String getId() {
        return id;
    }

    public String getColor() {
        return color;
    }
}
