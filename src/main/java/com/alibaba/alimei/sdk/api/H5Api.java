package com.alibaba.alimei.sdk.api;

import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.sdk.model.h5.H5Model;

import java.util.List;
import java.util.Map;

/**
 * The account's H5 apps: the list the server grants it and the badge number of each app.
 */
public interface H5Api {

    void getAccountAppList(ResultCallback<List<H5Model>> callback);

    void getBadgeNum(List<String> appOuterIds, ResultCallback<Map<String, Integer>> callback);
}
