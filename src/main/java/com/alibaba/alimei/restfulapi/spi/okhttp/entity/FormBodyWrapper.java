package com.alibaba.alimei.restfulapi.spi.okhttp.entity;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * A form body whose fields can still be read by index (okhttp's FormBody is final): the frequency
 * checker reads the fields of a POST through it.
 */
public class FormBodyWrapper extends RequestBody {

    private final FormBody mFormBody;

    public FormBodyWrapper(FormBody formBody) {
        this.mFormBody = formBody;
    }

    public int size() {
        return mFormBody.size();
    }

    public String name(int index) {
        return mFormBody.name(index);
    }

    public String value(int index) {
        return mFormBody.value(index);
    }

    @Override
    public MediaType contentType() {
        return mFormBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return mFormBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        mFormBody.writeTo(sink);
    }
}
