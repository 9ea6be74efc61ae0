package com.alibaba.openim.demo.imkit.session.model;

import java.util.List;

/** A group conversation's icon string, as JSON: {"data":[{"email":..,"displayName":..},..]}. */
public class IMIconModelList {
    private List<IMIconModel> data;

    public List<IMIconModel> getData() {
        return data;
    }
}
