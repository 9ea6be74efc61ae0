package com.alibaba.alimei.restfulapi.request.data;

/**
 * Data of the tag calls: the tag's id (update, remove), name and colour (add, update), and whether
 * it is a beebox tag.
 */
public class TagRequestData extends RestfulBaseRequestData {

    private String id;

    private String name;

    private String color;

    private boolean beebox;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setBeebox(boolean beebox) {
        this.beebox = beebox;
    }
}
