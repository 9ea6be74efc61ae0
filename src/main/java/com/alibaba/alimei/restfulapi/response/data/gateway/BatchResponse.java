package com.alibaba.alimei.restfulapi.response.data.gateway;

/**
 * One answer of a gateway batch call: the id of the request it answers, its HTTP status and its
 * body, parsed as the caller's type.
 */
public class BatchResponse<T> {

    public String id;

    public int status;

    public T body;

    public BatchResponse(String id, int status, T body) {
        this.id = id;
        this.status = status;
        this.body = body;
    }
}
