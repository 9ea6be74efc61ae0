package com.alibaba.alimei.restfulapi.response.data.gateway;

import java.util.List;

/**
 * The answer of a gateway batch call: {"responses":[{"id","status","body"}, ...]}.
 */
public class BatchResponseResult<T> {

    public List<BatchResponse<T>> responses;
}
